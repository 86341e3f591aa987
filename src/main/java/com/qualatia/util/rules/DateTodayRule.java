/*
 * Matches a file when its date lies between today's midnight and tomorrow's.
 */
package com.qualatia.util.rules;

import java.util.Date;

/**
 * Matches files dated today.
 */
public class DateTodayRule extends DateRule
{
	private static final long serialVersionUID = 1L;

	public DateTodayRule(int dateType)
	{
		super(dateType);
	}

	protected boolean matchesDate(Date fileDate)
	{
		// The time is read on each call, so the same file stops matching once the clock passes
		// midnight.
		Date now = new Date();
		return !fileDate.before(startOfDay(now, 0)) && fileDate.before(startOfDay(now, 1));
	}

	public String toString()
	{
		return getDateName()+" is today";
	}
}
