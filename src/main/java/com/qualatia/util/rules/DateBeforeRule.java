/*
 * Matches a file when its date falls before the midnight that starts the given date's day.
 */
package com.qualatia.util.rules;

import java.text.DateFormat;
import java.util.Date;

/**
 * Matches files dated before the day of the given date.
 */
public class DateBeforeRule extends DateRule
{
	private static final long serialVersionUID = 1L;
	private Date date;

	public DateBeforeRule(Date date, int dateType)
	{
		super(dateType);
		this.date = date;
	}

	protected boolean matchesDate(Date fileDate)
	{
		// With a date at noon on a given day, the bound is that day's midnight. Any time later on
		// that same day fails.
		return fileDate.before(startOfDay(date, 0));
	}

	public String toString()
	{
		return getDateName()+" is before "+DateFormat.getDateInstance().format(date);
	}
}
