package com.qualatia.indelible.client;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date that repeats every amount units (minutes, hours, days or weeks) from its start date, e.g. every 2
 * hours from today at 00:15.  As a RepeatingDate, a ScheduledExecutionPlan schedules it by getNextTime.
 * Days and weeks keep the start's time of day across a daylight saving change, unless fixedLength is set:
 * then every interval is the same number of milliseconds.  As a Date it holds the time it was made.
 */
public class IntervalDate extends RepeatingDate
{
	static final long serialVersionUID = 2371539468022197305L;
	public static final int kMinutes = 0;
	public static final int kHours = 1;
	public static final int kDays = 2;
	public static final int kWeeks = 3;

	/**
	 * The calendar field, length and name of each unit, by unit type
	 */
	private static final int kUnitFields[] = {Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR};
	private static final long kUnitMillis[] = {60L * 1000L, 60L * 60L * 1000L, 24L * 60L * 60L * 1000L, 7L * 24L * 60L * 60L * 1000L};
	private static final String kUnitNames[] = {"minute", "hour", "day", "week"};

	private Date startDate;
	private IntervalDateUnit unit;
	private int amount;
	private boolean fixedLength;

	public IntervalDate(Date startDate, int unitType, int amount, boolean fixedLength)
	{
		super();
		this.startDate = new Date(startDate.getTime());
		unit = new IntervalDateUnit(unitType);
		this.amount = amount;
		this.fixedLength = fixedLength;
	}

	public Date getStartDate()
	{
		return new Date(startDate.getTime());
	}

	public int getUnitType()
	{
		return unit.unitType;
	}

	public int getAmount()
	{
		return amount;
	}

	/**
	 * The first of start, start + amount units, start + 2 * amount units ... at or after fromTime; strictly
	 * after it if afterFromTime is set.  Long.MAX_VALUE if amount is below 1.
	 */
	public long getNextTime(long fromTime, boolean afterFromTime)
	{
		if (amount < 1)
			return Long.MAX_VALUE;
		long intervalMillis = kUnitMillis[unit.unitType] * amount;
		// Skip the intervals wholly gone by, less one, as a day of the calendar may be an hour short
		long intervalsPassed = 0;
		if (fromTime > startDate.getTime())
			intervalsPassed = Math.max((fromTime - startDate.getTime()) / intervalMillis - 1, 0);
		if (fixedLength)
		{
			long checkTime = startDate.getTime() + intervalsPassed * intervalMillis;
			while (checkTime < fromTime || (afterFromTime && checkTime == fromTime))
				checkTime += intervalMillis;
			return checkTime;
		}
		GregorianCalendar checkCalendar = new GregorianCalendar();
		checkCalendar.setTime(startDate);
		checkCalendar.add(kUnitFields[unit.unitType], (int)(intervalsPassed * amount));
		while (checkCalendar.getTimeInMillis() < fromTime || (afterFromTime && checkCalendar.getTimeInMillis() == fromTime))
			checkCalendar.add(kUnitFields[unit.unitType], amount);
		return checkCalendar.getTimeInMillis();
	}

	/**
	 * E.g. "every 2 hours from 17 Dec 2026, 00:15" or "every day from ..."
	 */
	public String toString()
	{
		String unitName = kUnitNames[unit.unitType];
		if (amount != 1)
			unitName = amount + " " + unitName + "s";
		return "every " + unitName + " from " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(startDate);
	}
}
