/*
 * Checks how RepeatingDate finds the next moment after a given time that falls on one of its
 * selected weekdays, hours and minutes. Each test switches on days, hours and minutes, then
 * compares getNextTime with instants built in local time. The boolean argument decides what
 * happens to a start that lies exactly on a match: with false that same time comes back, with true
 * the next one does.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class RepeatingDateTest
{
	/**
	 * Builds the instant in the default time zone. The month is zero-based, so the tests pass
	 * Calendar constants such as Calendar.MARCH.
	 */
	private static long time(int year, int month, int day, int hour, int minute, int second)
	{
		return new GregorianCalendar(year, month, day, hour, minute, second).getTimeInMillis();
	}

	@Test
	public void dailyMidnightComesNextAtTheFollowingMidnight()
	{
		RepeatingDate midnight = new RepeatingDate();
		// Values 1 through 7 are Calendar.SUNDAY through Calendar.SATURDAY, so every weekday is
		// selected.
		for (int dow = 1; dow <= 7; dow++)
			midnight.setDayOfWeek(dow, true);
		midnight.setHour(0, true);
		midnight.setMinute(0, true);

		assertEquals(time(2024, Calendar.MARCH, 6, 0, 0, 0), midnight.getNextTime(time(2024, Calendar.MARCH, 5, 13, 20, 5), true));
		// Exactly at a selected time: the same time when it may be included, the next one when not
		assertEquals(time(2024, Calendar.MARCH, 6, 0, 0, 0), midnight.getNextTime(time(2024, Calendar.MARCH, 6, 0, 0, 0), false));
		// With true, a start exactly at midnight on the 6th moves on to midnight on the 7th.
		assertEquals(time(2024, Calendar.MARCH, 7, 0, 0, 0), midnight.getNextTime(time(2024, Calendar.MARCH, 6, 0, 0, 0), true));
	}

	@Test
	public void onlySelectedDaysAndTimesAreReturned()
	{
		// Wednesdays at 09:30 and 17:45; 2024-03-06 is a Wednesday
		RepeatingDate wednesdays = new RepeatingDate();
		wednesdays.setDayOfWeek(Calendar.WEDNESDAY, true);
		wednesdays.setHour(9, true);
		wednesdays.setHour(17, true);
		wednesdays.setMinute(30, true);
		wednesdays.setMinute(45, true);

		// The start is Monday the 4th at 10:00 and no Wednesday slot comes before it, so the
		// earliest combination on the 6th, 9:30, comes back.
		assertEquals(time(2024, Calendar.MARCH, 6, 9, 30, 0), wednesdays.getNextTime(time(2024, Calendar.MARCH, 4, 10, 0, 0), true));
		// Selected hours and minutes combine freely, so 9:31 leads to 9:45 in the same hour rather
		// than to 17:30.
		assertEquals(time(2024, Calendar.MARCH, 6, 9, 45, 0), wednesdays.getNextTime(time(2024, Calendar.MARCH, 6, 9, 31, 0), true));
		assertEquals(time(2024, Calendar.MARCH, 6, 17, 30, 0), wednesdays.getNextTime(time(2024, Calendar.MARCH, 6, 9, 46, 0), true));
		// At 17:45 with true, the last slot of the 6th is used up, so the next Wednesday, the
		// 13th, at 9:30 follows.
		assertEquals(time(2024, Calendar.MARCH, 13, 9, 30, 0), wednesdays.getNextTime(time(2024, Calendar.MARCH, 6, 17, 45, 0), true));
	}
}
