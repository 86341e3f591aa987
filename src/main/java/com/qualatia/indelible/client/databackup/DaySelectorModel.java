/*
 * Holds the date chosen in a day picker and the range of years the picker offers, and fires a
 * "date" event on each set.
 */
package com.qualatia.indelible.client.databackup;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DaySelectorModel extends DataBackupChangeModel 
{
	private Date date;
	private int startYear, endYear;
	private boolean setStartYearAutomatically;
	public static final String kDatePropertyName = "date";
	
	
	public DaySelectorModel()
	{
        this(true, 0);
	}
	
    public DaySelectorModel(boolean setStartYearAutomatically, int startYear)
    {
        this.setStartYearAutomatically = setStartYearAutomatically;
        this.startYear = startYear;
        setDate(new Date());
    }
	
	public void setDate(Date newDate)
	{
		Date oldDate = date;
		// The date is cloned on the way in and on the way out, so callers can't change the stored
		// date. newDate must not be null.
		date = (Date)newDate.clone();
		GregorianCalendar workCalendar = new GregorianCalendar();
		Date now = new Date();
		
		// Adjust the start year and end year if necessary
		workCalendar.setTime(newDate);
		int setYear = workCalendar.get(Calendar.YEAR);
		workCalendar.setTime(now);
		int curYear = workCalendar.get(Calendar.YEAR);
		if (setStartYearAutomatically)
		{
		    // In automatic mode the range starts at the earlier of the set year and the current
		    // year. The end is always five years after the current year.
		    if (setYear < curYear)
		        startYear = setYear;
		    else
		        startYear = curYear;
		}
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
