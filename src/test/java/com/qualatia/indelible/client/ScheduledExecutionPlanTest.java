/*
 * Checks that ScheduledExecutionPlan merges one-off dates with repeating ones and returns the
 * earliest date strictly after the given moment, or null when none is left.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ScheduledExecutionPlanTest
{
	/**
	 * Every date is in March 2024, local time, with the seconds at zero.
	 */
	private static Date time(int day, int hour, int minute)
	{
		return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute, 0).getTime();
	}

	@Test
	public void theNextRunIsTheEarliestDateStillAhead()
	{
		ScheduledExecutionPlan plan = new ScheduledExecutionPlan();
		RepeatingDate dailyAtNine = new RepeatingDate();
		for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++)
			dailyAtNine.setDayOfWeek(dayOfWeek, true);
		dailyAtNine.setHour(9, true);
		dailyAtNine.setMinute(0, true);
		plan.addExecutionAtDate(dailyAtNine);
		plan.addExecutionAtDate(time(5, 8, 0));
		plan.addExecutionAtDate(time(6, 12, 0));

		// At 7:00 the one-off date at 8:00 comes before the daily 9:00.
		assertEquals(time(5, 8, 0), plan.getNextExecutionTime(time(5, 7, 0)));
		// A date already past (or now) is skipped for the repeating one
		assertEquals(time(5, 9, 0), plan.getNextExecutionTime(time(5, 8, 0)));
		// Exactly at 9:00 on the 5th, that run no longer counts. Daily 9:00 on the 6th beats the
		// one-off 12:00 on the 6th.
		assertEquals(time(6, 9, 0), plan.getNextExecutionTime(time(5, 9, 0)));
		assertEquals(time(6, 12, 0), plan.getNextExecutionTime(time(6, 9, 30)));
		// Both one-off dates have passed, so only the daily date is left.
		assertEquals(time(7, 9, 0), plan.getNextExecutionTime(time(6, 12, 0)));
	}

	@Test
	public void aPlanWhoseDatesHavePassedHasNoNextRun()
	{
		ScheduledExecutionPlan plan = new ScheduledExecutionPlan();
		// A plan with no dates at all has no next run.
		assertNull(plan.getNextExecutionTime(time(5, 7, 0)));
		plan.addExecutionAtDate(time(5, 8, 0));
		// The only date equals the given moment, so null comes back: a date has to be strictly
		// later.
		assertNull(plan.getNextExecutionTime(time(5, 8, 0)));
	}
}
