/*
 * Holds a repeating-schedule choice as an amount plus a unit (minutes, hours, days or weeks), with
 * a time of day kept in its TimeSelectorModel. The setters fire "units" and "amount" property
 * changes that the controller listens to. getValuesForUnitType supplies the choices for each unit.
 * dateFinished builds an IntervalDate starting today at the chosen time and publishes it as
 * "selectedDate".
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IntervalDate;

import java.util.Date;
import java.util.GregorianCalendar;

public class IntervalSelectorModel extends DataBackupChangeModel
{
	/**
	 * Count of units between runs; units holds one of the k constants below.
	 */
	int amount;
	int units;
	
	TimeSelectorModel timeSelectorModel = new TimeSelectorModel();
	
	public static final int kMinutes = 0;
	public static final int kHours = 1;
	public static final int kDays = 2;
	public static final int kWeeks = 3;
	
	/**
	 * Returns the popup labels for a unit, or null for an unknown unit. Minutes give 15 labels: 1
	 * to 4, then 5 to 55 in steps of 5, so index 4 holds "5" and index 14 holds "55". Hours give 1
	 * to 23, days 1 to 30 and weeks 1 to 4.
	 */
	public String [] getValuesForUnitType(int unitType)
	{
		String [] returnValues = null;
		switch (unitType)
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
		}
		return returnValues;
	}

	public void setUnitsType(int newUnits) 
	{
		int oldUnits = units;
		units = newUnits;
		firePropertyChange("units", oldUnits, units);
	}

	public int getUnitsType()
	{
		return units;
	}

	public void setAmount(int newAmount) 
	{
		int oldAmount = amount;
		amount = newAmount;
		firePropertyChange("amount", oldAmount, amount);
	}
	
	public int getAmount()
	{
		return amount;
	}

	public IntervalDate getIntervalDate()
	{
		IntervalDate returnDate = null;
		int hour = timeSelectorModel.getHour();
		int minute = timeSelectorModel.getMinute();
		
		// The start is today at the chosen hour and minute, with seconds and milliseconds zeroed.
		// For example, hour 14 and minute 30 give today at 14:30:00.000, which may already be in
		// the past.
		GregorianCalendar workCalendar = new GregorianCalendar();
		workCalendar.setTime(new Date());
		workCalendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
		workCalendar.set(GregorianCalendar.MINUTE, minute);
		workCalendar.set(GregorianCalendar.SECOND, 0);
		workCalendar.set(GregorianCalendar.MILLISECOND, 0);
		Date startDate = workCalendar.getTime();
		
		// An units value outside the four constants leaves the result null.
		switch (units)
		{
		case kMinutes:
		{
			workCalendar.set(GregorianCalendar.MINUTE, 0);
			returnDate = new IntervalDate(startDate, IntervalDate.kMinutes, amount, false);
		}
		break;
		case kHours:
			returnDate = new IntervalDate(startDate, IntervalDate.kHours, amount, false);
			break;
		case kDays:
			returnDate = new IntervalDate(startDate, IntervalDate.kDays, amount, false);
			break;
		case kWeeks:
			returnDate = new IntervalDate(startDate, IntervalDate.kWeeks, amount, false);
			break;
		}
		return returnDate;
	}

	public void dateFinished() 
	{
		// Publishes a freshly built IntervalDate to "selectedDate" listeners; nothing is stored in
		// the model.
		firePropertyChange("selectedDate", null, getIntervalDate());
	}
	
    public TimeSelectorModel getTimeSelectorModel()
    {
        return timeSelectorModel;
    }

	public void reset() 
	{
	    // Resets to midnight, amount 1 and minutes. The amount is set before the units, so when
	    // the units listener runs the amount is already 1.
	    timeSelectorModel.setHour(0);
	    timeSelectorModel.setMinute(0);
	    setAmount(1);
	    setUnitsType(kMinutes);
	}
	
}
