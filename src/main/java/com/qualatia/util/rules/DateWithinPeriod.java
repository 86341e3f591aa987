package com.qualatia.util.rules;

import java.util.Calendar;
import java.util.Date;

/**
 * The periods a DateWithinRule can look back over, in the order the rule builders list them.
 */
public enum DateWithinPeriod
{
	kLastDay(Calendar.DAY_OF_MONTH, 1),
	kLast2Days(Calendar.DAY_OF_MONTH, 2),
	kLast3Days(Calendar.DAY_OF_MONTH, 3),
	kLastWeek(Calendar.WEEK_OF_YEAR, 1),
	kLast2Weeks(Calendar.WEEK_OF_YEAR, 2),
	kLast3Weeks(Calendar.WEEK_OF_YEAR, 3),
	kLastMonth(Calendar.MONTH, 1),
	kLast2Months(Calendar.MONTH, 2),
	kLast3Months(Calendar.MONTH, 3),
	kLast6Months(Calendar.MONTH, 6);

	private int calendarField;
	private int amount;

	private DateWithinPeriod(int calendarField, int amount)
	{
		this.calendarField = calendarField;
		this.amount = amount;
	}

	public static DateWithinPeriod forValue(int value)
	{
		return values()[value];
	}

	/**
	 * The moment the period starts, counting back from the given one.
	 */
	public Date getStartDate(Date from)
	{
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(from);
		startCalendar.add(calendarField, -amount);
		return startCalendar.getTime();
	}
}
