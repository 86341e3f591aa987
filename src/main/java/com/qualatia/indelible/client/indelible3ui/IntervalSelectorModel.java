package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IntervalDate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * "Every amount units", starting at a time of day and, for days, on a start day, for weeks on a
 * day of the week (0 Monday to 6 Sunday).
 */
public class IntervalSelectorModel extends IndelibleChangeModel
{
	public static final String kAmountPropertyName = "amount";
	public static final String kUnitsPropertyName = "units";
	public static final String kDayOfWeekPropertyName = "dow";
	// Constants
	public static final int kMinutes = 0;
	public static final int kHours = 1;
	public static final int kDays = 2;
	public static final int kWeeks = 3;

	/**
	 * Maps dayOfWeek 0-6, Monday first, to the Calendar day constants.
	 */
	private static final int kDaysToCalendarDays[] = {Calendar.MONDAY,
		Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
		Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
	private static final int kUnitsToIntervalUnits[] = {IntervalDate.kMinutes, IntervalDate.kHours, IntervalDate.kDays, IntervalDate.kWeeks};

	private int amount = 1;
	private int units = kDays;
	private int dayOfWeek;
	private TimeSelectorModel timeSelectorModel;
	private DaySelectorModel startDaySelectorModel;

	public IntervalSelectorModel()
	{
		timeSelectorModel = new TimeSelectorModel();
		startDaySelectorModel = new DaySelectorModel();
	}

	/**
	 * The amounts offered for a unit: minutes 1-4 then 5 to 55 in fives, hours 1-23, days 1-30,
	 * weeks 1-4.  Null for an unknown unit.
	 */
	public String [] getValuesForUnitType(int unitType)
	{
		String [] returnValues = null;
		switch(unitType)
		{
		case kMinutes:
			returnValues = new String[15];
			for (int curMinute = 1; curMinute < 5; curMinute++)
				returnValues[curMinute - 1] = Integer.toString(curMinute);
			for (int curMinute = 1; curMinute < 12; curMinute++)
				returnValues[curMinute + 3] = Integer.toString(curMinute * 5);
			break;
		case kHours:
			returnValues = new String[23];
			for (int curHour = 1; curHour < 24; curHour++)
				returnValues[curHour - 1] = Integer.toString(curHour);
			break;
		case kDays:
			returnValues = new String[30];
			for (int curDay = 1; curDay <= 30; curDay++)
				returnValues[curDay - 1] = Integer.toString(curDay);
			break;
		case kWeeks:
			returnValues = new String[4];
			for (int curWeek = 1; curWeek <= 4; curWeek++)
				returnValues[curWeek - 1] = Integer.toString(curWeek);
			break;
		default:
			break;
		}
		return returnValues;
	}

	public void setUnitsType(int newUnits)
	{
		int oldUnits = units;
		units = newUnits;
		firePropertyChange(kUnitsPropertyName, oldUnits, units);
	}

	public int getUnitsType()
	{
		return units;
	}

	public void setAmount(int newAmount)
	{
		int oldAmount = amount;
		amount = newAmount;
		firePropertyChange(kAmountPropertyName, oldAmount, amount);
	}

	public int getAmount()
	{
		return amount;
	}

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		int oldDayOfWeek = this.dayOfWeek;
		this.dayOfWeek = dayOfWeek;
		firePropertyChange(this, kDayOfWeekPropertyName, oldDayOfWeek, dayOfWeek);
	}

	/**
	 * Minutes start at the top of the chosen hour today, hours at the chosen minute past midnight
	 * today, days at the chosen time on the start day, weeks at the chosen time on the latest
	 * chosen weekday up to today.
	 */
	public IntervalDate getIntervalDate()
	{
		GregorianCalendar workCalendar = new GregorianCalendar();
		if (units == kDays)
			workCalendar.setTime(startDaySelectorModel.getDate());
		else
			workCalendar.setTime(new Date());
		workCalendar.set(Calendar.HOUR_OF_DAY, timeSelectorModel.getHour());
		workCalendar.set(Calendar.MINUTE, timeSelectorModel.getMinute());
		workCalendar.set(Calendar.SECOND, 0);
		workCalendar.set(Calendar.MILLISECOND, 0);
		switch(units)
		{
		case kMinutes:
			workCalendar.set(Calendar.MINUTE, 0);
			break;
		case kHours:
			workCalendar.set(Calendar.HOUR_OF_DAY, 0);
			break;
		case kWeeks:
			while (workCalendar.get(Calendar.DAY_OF_WEEK) != kDaysToCalendarDays[dayOfWeek])
				workCalendar.add(Calendar.DAY_OF_MONTH, -1);
			break;
		default:
			break;
		}
		return new IntervalDate(workCalendar.getTime(), kUnitsToIntervalUnits[units], amount, false);
	}

	/**
	 * Shows an interval date: its unit, amount, start time and start day or weekday.
	 */
	public void setIntervalDate(IntervalDate showDate)
	{
		int showUnits = kDays;
		for (int checkUnits = 0; checkUnits < kUnitsToIntervalUnits.length; checkUnits++)
		{
			if (kUnitsToIntervalUnits[checkUnits] == showDate.getUnitType())
				showUnits = checkUnits;
		}
		GregorianCalendar workCalendar = new GregorianCalendar();
		workCalendar.setTime(showDate.getStartDate());
		timeSelectorModel.setHour(workCalendar.get(Calendar.HOUR_OF_DAY));
		timeSelectorModel.setMinute(workCalendar.get(Calendar.MINUTE));
		startDaySelectorModel.setDate(workCalendar.getTime());
		for (int checkDay = 0; checkDay < kDaysToCalendarDays.length; checkDay++)
		{
			if (kDaysToCalendarDays[checkDay] == workCalendar.get(Calendar.DAY_OF_WEEK))
				setDayOfWeek(checkDay);
		}
		setUnitsType(showUnits);
		setAmount(showDate.getAmount());
	}

	public DaySelectorModel getStartDaySelectorModel()
	{
		return startDaySelectorModel;
	}

	public TimeSelectorModel getTimeSelectorModel()
	{
		return timeSelectorModel;
	}
}
