/*
 * Holds seven day-selected flags, indexed 0 to 6, together with a time-of-day model. Each day
 * change fires a property event named by the day's index, and dateFinished publishes the combined
 * RepeatingDate as "selectedDate".
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.RepeatingDate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DayOfWeekSelectorModel extends DataBackupChangeModel  implements PropertyChangeListener
{
	boolean [] daySelected = new boolean[7];
	TimeSelectorModel timeModel;
	
	public DayOfWeekSelectorModel()
	{
		timeModel = new TimeSelectorModel();
		timeModel.addPropertyChangeListener(this);
	}
	
	public void setDaySelected(int dayOfWeek, boolean value)
	{
		boolean oldValue = daySelected[dayOfWeek];
		daySelected[dayOfWeek] = value;
		// The property name is the index as a string, for example "3" for day 3. The controller
		// recognizes day events by this single digit.
		firePropertyChange(Integer.toString(dayOfWeek), oldValue, daySelected[dayOfWeek]);
	}
	
    /**
     * 
     * @param dayOfWeek - day index, 0 to 6
     * @return whether the day is selected
     */
	public boolean isDaySelected(int dayOfWeek)
	{
		return daySelected[dayOfWeek];
	}
	
	public RepeatingDate getDate()
	{
		RepeatingDate returnDate = new RepeatingDate();
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++)
			returnDate.setDayOfWeek(dayOfWeek+1, daySelected[dayOfWeek]);
		
		returnDate.setHour(timeModel.getHour(), true);
		returnDate.setMinute(timeModel.getMinute(), true);
		return returnDate;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}
	
	public void dateFinished()
	{
		this.firePropertyChange("selectedDate", null, getDate()); //$NON-NLS-1$
	}

	/**
	 * @return the timeModel
	 */
	public TimeSelectorModel getTimeModel()
	{
		return timeModel;
	}
	
	public void reset()
	{
		for (int curDayNum = 0; curDayNum < 7; curDayNum++)
			setDaySelected(curDayNum, false);
		timeModel.setHour(0);
		timeModel.setMinute(0);
	}

	public boolean areAnySelected()
	{
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++)
		{
			if (daySelected[dayOfWeek])
				return true;
		}
		return false;
	}
}
