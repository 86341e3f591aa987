package com.qualatia.indelible.client;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date that repeats: every selected minute of every selected hour on every selected day of the week.
 * Days are numbered as Calendar numbers them, 1 (Sunday) to 7 (Saturday).  As a Date it holds the time
 * it was made.
 */
public class RepeatingDate extends Date
{
	static final long serialVersionUID = -4781320664715281904L;
	private boolean [] daysOfWeek = new boolean[8];
	private boolean [] hours = new boolean[24];
	private boolean [] minutes = new boolean[60];

	public RepeatingDate()
	{
		super();
	}

	public void setDayOfWeek(int dayOfWeek, boolean selected)
	{
		daysOfWeek[dayOfWeek] = selected;
	}

	public void setHour(int hour, boolean selected)
	{
		hours[hour] = selected;
	}

	public void setMinute(int minute, boolean selected)
	{
		minutes[minute] = selected;
	}

	public boolean isDayOfWeekSelected(int dayOfWeek)
	{
		return daysOfWeek[dayOfWeek];
	}

	public boolean isHourSelected(int hour)
	{
		return hours[hour];
	}

	public boolean isMinuteSelected(int minute)
	{
		return minutes[minute];
	}

	/**
	 * The next time from now
	 */
	public long getNextTime()
	{
		return getNextTime(System.currentTimeMillis(), true);
	}

	/**
	 * The first whole minute that is selected, at or after fromTime; strictly after it if
	 * afterFromTime is set.  Long.MAX_VALUE if no day, hour or minute is selected.
	 */
	public long getNextTime(long fromTime, boolean afterFromTime)
	{
		GregorianCalendar checkCalendar = new GregorianCalendar();
		checkCalendar.setTimeInMillis(fromTime);
		checkCalendar.set(Calendar.SECOND, 0);
		checkCalendar.set(Calendar.MILLISECOND, 0);
		if (checkCalendar.getTimeInMillis() < fromTime || (afterFromTime && checkCalendar.getTimeInMillis() == fromTime))
			checkCalendar.add(Calendar.MINUTE, 1);
		// Every day of the week comes up within 8 days
		for (int curDay = 0; curDay < 8; curDay++)
		{
			if (daysOfWeek[checkCalendar.get(Calendar.DAY_OF_WEEK)])
			{
				for (int curHour = checkCalendar.get(Calendar.HOUR_OF_DAY); curHour < 24; curHour++)
				{
					if (hours[curHour])
					{
						int firstMinute = (curHour == checkCalendar.get(Calendar.HOUR_OF_DAY)) ? checkCalendar.get(Calendar.MINUTE) : 0;
						for (int curMinute = firstMinute; curMinute < 60; curMinute++)
						{
							if (minutes[curMinute])
							{
								checkCalendar.set(Calendar.HOUR_OF_DAY, curHour);
								checkCalendar.set(Calendar.MINUTE, curMinute);
								return checkCalendar.getTimeInMillis();
							}
						}
					}
				}
			}
			checkCalendar.add(Calendar.DAY_OF_MONTH, 1);
			checkCalendar.set(Calendar.HOUR_OF_DAY, 0);
			checkCalendar.set(Calendar.MINUTE, 0);
		}
		return Long.MAX_VALUE;
	}

	/**
	 * The selected days and times, e.g. "Mon Wed 00:00 12:30"
	 */
	public String toString()
	{
		StringBuffer returnBuffer = new StringBuffer();
		String [] dayNames = new DateFormatSymbols().getShortWeekdays();
		for (int curDay = 1; curDay <= 7; curDay++)
		{
			if (daysOfWeek[curDay])
				returnBuffer.append(dayNames[curDay]).append(' ');
		}
		for (int curHour = 0; curHour < 24; curHour++)
		{
			for (int curMinute = 0; hours[curHour] && curMinute < 60; curMinute++)
			{
				if (minutes[curMinute])
					returnBuffer.append(String.format("%02d:%02d ", curHour, curMinute));
			}
		}
		return returnBuffer.toString().trim();
	}
}
