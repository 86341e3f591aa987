/*
 * Matches a file when its date falls on or after the midnight that ends the given date's day.
 */
package com.qualatia.util.rules;

import java.text.DateFormat;
import java.util.Date;

/**
 * Matches files dated after the day of the given date.
 */
public class DateAfterRule extends DateRule
{
	private static final long serialVersionUID = 1L;
	private Date date;

	public DateAfterRule(Date date, int dateType)
	{
		super(dateType);
		this.date = date;
	}

	protected boolean matchesDate(Date fileDate)
	{
		// With a date at noon on a given day, the bound is midnight starting the next day. Any
		// time on the given day fails.
		return !fileDate.before(startOfDay(date, 1));
	}

	public String toString()
	{
		return getDateName()+" is after "+DateFormat.getDateInstance().format(date);
	}
}
