package com.qualatia.indelible.client.indelible3ui;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A day, chosen from the years startYear (this year, or the date's year if earlier) to five years
 * from now.
 */
public class DaySelectorModel extends IndelibleChangeModel
{
	private Date date;
	private int startYear, endYear;
	public static final String kDatePropertyName = "date";

	public DaySelectorModel()
	{
		setDate(new Date());
	}

	/**
	 * Stored as a copy, and getDate also returns a copy, so no caller shares the model's Date.
	 */
	public void setDate(Date newDate)
	{
		Date oldDate = date;
		date = (Date)newDate.clone();
		GregorianCalendar workCalendar = new GregorianCalendar();
		workCalendar.setTime(newDate);
		int setYear = workCalendar.get(Calendar.YEAR);
		workCalendar.setTime(new Date());
		int curYear = workCalendar.get(Calendar.YEAR);
		if (setYear < curYear)
			startYear = setYear;
		else
			startYear = curYear;
		endYear = curYear + 5;
		firePropertyChange(this, kDatePropertyName, oldDate, date);
	}

	public Date getDate()
	{
		return (Date)date.clone();
	}

	public int getEndYear()
	{
		return endYear;
	}

	public int getStartYear()
	{
		return startYear;
	}
}
