package com.qualatia.util;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders dates from earliest to latest.
 */
public class DateComparator implements Comparator<Date>
{
	public int compare(Date date1, Date date2)
	{
		return date1.compareTo(date2);
	}
}
