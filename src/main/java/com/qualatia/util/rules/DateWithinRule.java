package com.qualatia.util.rules;

import java.util.Date;

/**
 * Matches files dated within a period (a DateWithinPeriod index) up to now.
 */
public class DateWithinRule extends DateRule
{
	private static final long serialVersionUID = 1L;
	private int period;

	public DateWithinRule(int period, int dateType)
	{
		super(dateType);
		this.period = period;
	}

	protected boolean matchesDate(Date fileDate)
	{
		return !fileDate.before(DateWithinPeriod.forValue(period).getStartDate(new Date()));
	}

	public String toString()
	{
		return getDateName()+" is within "+DateWithinPeriod.forValue(period);
	}
}
