/*
 * Checks how interval schedules pick their next run time, first for a plan with a 15-minute
 * interval and for a lone fortnightly IntervalDate. Day intervals are then tested across a
 * daylight-saving change, with the default zone set to Berlin for the duration.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class IntervalDateTest
{
	private static Date time(int month, int day, int hour, int minute)
	{
		// The month is a Calendar constant counted from 0; the year is 2024 and seconds are always
		// zero, in the default time zone.
		return new GregorianCalendar(2024, month, day, hour, minute, 0).getTime();
	}

	@Test
	public void aPlanRunsEveryIntervalFromTheStart()
	{
		ScheduledExecutionPlan plan = new ScheduledExecutionPlan();
		plan.addExecutionAtDate(new IntervalDate(time(Calendar.MARCH, 5, 14, 0), IntervalDate.kMinutes, 15, false));

		// Before the start the start comes first; at a run time the next one
		assertEquals(time(Calendar.MARCH, 5, 14, 0), plan.getNextExecutionTime(time(Calendar.MARCH, 5, 13, 0)));
		assertEquals(time(Calendar.MARCH, 5, 14, 15), plan.getNextExecutionTime(time(Calendar.MARCH, 5, 14, 0)));
		// From 9:07 on 6 March, the next 15-minute step counted from 14:00 the day before is 9:15,
		// 77 steps later.
		assertEquals(time(Calendar.MARCH, 6, 9, 15), plan.getNextExecutionTime(time(Calendar.MARCH, 6, 9, 7)));

		// Every 2 weeks from Monday 4 March at 09:30
		IntervalDate fortnightly = new IntervalDate(time(Calendar.MARCH, 4, 9, 30), IntervalDate.kWeeks, 2, false);
		// With true, a run at exactly the given time is skipped, so 4 March gives 18 March; with
		// false, as the next line shows, 18 March gives itself.
		assertEquals(time(Calendar.MARCH, 18, 9, 30).getTime(), fortnightly.getNextTime(time(Calendar.MARCH, 4, 9, 30).getTime(), true));
		assertEquals(time(Calendar.MARCH, 18, 9, 30).getTime(), fortnightly.getNextTime(time(Calendar.MARCH, 18, 9, 30).getTime(), false));
		// From 20 March, the next two-week step after 18 March is 1 April.
		assertEquals(time(Calendar.APRIL, 1, 9, 30).getTime(), fortnightly.getNextTime(time(Calendar.MARCH, 20, 0, 0).getTime(), true));
	}

	@Test
	public void daysKeepTheirTimeOfDayAcrossADaylightSavingChangeUnlessOfFixedLength()
	{
		TimeZone savedZone = TimeZone.getDefault();
		// Switching the default zone makes time() build Berlin local times.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try
		{
			// Clocks go forward on 31 March 2024 in Berlin
			Date start = time(Calendar.MARCH, 29, 12, 0);
			long fromTime = time(Calendar.APRIL, 1, 0, 0).getTime();
			// Calendar day steps keep 12:00 local time on 1 April, even though the night of 31
			// March was an hour short.
			assertEquals(time(Calendar.APRIL, 1, 12, 0).getTime(), new IntervalDate(start, IntervalDate.kDays, 1, false).getNextTime(fromTime, true));
			// With the last flag set, each day counts as 24 hours of elapsed time: 29 March 12:00
			// CET is 11:00 UTC, and three days later that is 11:00 UTC, or 13:00 CEST.
			assertEquals(time(Calendar.APRIL, 1, 13, 0).getTime(), new IntervalDate(start, IntervalDate.kDays, 1, true).getNextTime(fromTime, true));
		}
		finally
		{
			// Restoring the saved zone keeps the change from reaching other tests in the same JVM.
			TimeZone.setDefault(savedZone);
		}
	}
}
