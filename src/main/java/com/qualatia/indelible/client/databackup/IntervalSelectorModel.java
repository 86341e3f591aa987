/*
 * Models a repeating backup interval. It holds a unit (minutes, hours, days or weeks), an amount,
 * a time of day from a nested TimeSelectorModel, a weekday for weekly intervals, and a start day
 * from a nested DaySelectorModel for daily ones. Setters fire change events under the public
 * property names. dateFinished turns the current state into an IntervalDate and fires it as
 * "selectedDate".
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IntervalDate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class IntervalSelectorModel extends DataBackupChangeModel 
{
	public static final String kSelectedDatePropertyName = "selectedDate";
	public static final String kAmountPropertyName = "amount";
	public static final String kUnitsPropertyName = "units";
	public static final String kDayOfWeekPropertyName = "dow";
	private int amount;
	private int units;
	private TimeSelectorModel timeSelectorModel;
	private DaySelectorModel startDaySelectorModel;
	private int dayOfWeek;
		
	public IntervalSelectorModel()
	{
        timeSelectorModel = new TimeSelectorModel();
        startDaySelectorModel = new DaySelectorModel();
	}
	
	public String [] getValuesForUnitType(int unitType)
	{
		String [] returnValues = null;
		switch(unitType)
		{
		case kMinutes:
			// Fifteen choices: 1 to 4 in the first four slots, then 5, 10 and so on up to 55 in
			// slots 4 to 14.
			returnValues = new String[15];
			for (int curMinute = 1; curMinute < 5; curMinute++)
				returnValues[curMinute - 1] = Integer.toString(curMinute);
			for (int curMinute = 1; curMinute < 12; curMinute++)
				returnValues[curMinute + 3] = Integer.toString(curMinute * 5);
			break;
		case kHours:
			// Hours run 1 to 23, days 1 to 30 and weeks 1 to 4. An unknown unit returns null.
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
	
	public IntervalDate getIntervalDate()
	{
		IntervalDate returnDate = null;
		int hour = timeSelectorModel.getHour();
		int minute = timeSelectorModel.getMinute();
		GregorianCalendar workCalendar = new GregorianCalendar();
		// Only daily intervals start from the chosen start day; the other units start from today.
		if (units == kDays)
	       workCalendar.setTime(startDaySelectorModel.getDate());
		else
		    workCalendar.setTime(new Date());
		workCalendar.set(Calendar.HOUR_OF_DAY, hour);
		workCalendar.set(GregorianCalendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so the start falls exactly on the chosen minute.
		workCalendar.set(GregorianCalendar.SECOND, 0);
		workCalendar.set(GregorianCalendar.MILLISECOND, 0);
		switch(units)
		{
		case kMinutes:
			// The start is today at the chosen hour, minute 0.
			workCalendar.set(GregorianCalendar.MINUTE, 0); // methodology is to match all minutes at the top of the hour
			Date startDate = workCalendar.getTime();
			returnDate = new IntervalDate(startDate, IntervalDate.kMinutes, amount, false);
			break;
		case kHours:
			// The start is today at hour 0, keeping the chosen minute.
			workCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0); // methodology is to match all hours at the start of the day
            startDate = workCalendar.getTime();
            returnDate = new IntervalDate(startDate, IntervalDate.kHours, amount, false);
			break;
		case kWeeks:
		    int desiredDOW = kDaysToCalendarDays[dayOfWeek];		    
		    // Steps back one day at a time to the most recent desired weekday, today included.
		    // Asking for Monday (0) on a Thursday steps back three days; on a Monday it steps back
		    // none.
		    while (workCalendar.get(Calendar.DAY_OF_WEEK) != desiredDOW)
		    {
		        workCalendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
		    }
		    startDate = workCalendar.getTime();
            returnDate = new IntervalDate(startDate, IntervalDate.kWeeks, amount, false);
            break;
		case kDays:
            startDate = workCalendar.getTime();
            returnDate = new IntervalDate(startDate, IntervalDate.kDays, amount, false);
			break;
		}
		// Returns null if units holds a value other than the four constants.
		return returnDate;
	}

	public void dateFinished() 
	{
		firePropertyChange(this, kSelectedDatePropertyName, null, getIntervalDate());		
	}

	public DaySelectorModel getStartDaySelectorModel() 
	{
		return startDaySelectorModel;
	}

	public TimeSelectorModel getTimeSelectorModel() 
	{
		return timeSelectorModel;
	}

	public void reset() 
	{
		timeSelectorModel.setHour(0);
		timeSelectorModel.setMinute(0);
		// Each setter fires its event, so a listening controller refreshes its view during reset.
		setAmount(1);
		setUnitsType(IntervalSelectorModel.kDays);
		setDayOfWeek(0);  // Monday is the default day of the week
		startDaySelectorModel.setDate(new Date());
	}

    /**
     * @return the dayOfWeek
     */
    public int getDayOfWeek()
    {
        return dayOfWeek;
    }

    /**
     * @param dayOfWeek the dayOfWeek to set
     * Valid values are 0-6 with 0 = Monday 6 = Sunday
     */
    public void setDayOfWeek(int dayOfWeek)
    {
        int oldDayOfWeek = this.dayOfWeek;
        this.dayOfWeek = dayOfWeek;
        firePropertyChange(this, kDayOfWeekPropertyName, oldDayOfWeek, dayOfWeek);
    }
    // Constants
    public static final int kMinutes = 0;
    public static final int kHours = 1;
    public static final int kDays = 2;
    public static final int kWeeks = 3;

    /**
     * Indexed by dayOfWeek; gives the Calendar constant that the weekly case tests against.
     */
    private static final int kDaysToCalendarDays[] = {GregorianCalendar.MONDAY,
        GregorianCalendar.TUESDAY, GregorianCalendar.WEDNESDAY, GregorianCalendar.THURSDAY,
        GregorianCalendar.FRIDAY, GregorianCalendar.SATURDAY, GregorianCalendar.SUNDAY};

    /**
     * Reverse table indexed by Calendar constant: SUNDAY (1) gives 6 and MONDAY (2) gives 0. Slot
     * 0 has no weekday and holds -1.
     */
    private static final int kCalendarDaysToDays[] = {-1, 6, 0, 1, 2, 3, 4, 5};
}
