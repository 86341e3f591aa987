/*
 * Combines a DaySelectorModel and a TimeSelectorModel into a single Date with seconds zeroed,
 * built in a shared GregorianCalendar. It listens to both sub-models: a new day resets the
 * calendar and reapplies the time model's hour and minute, while hour and minute events update
 * only those fields. Each update fires "date" with old and new values, and dateFinished fires
 * "selectedDate" to report a finished choice. setDate and propertyChange are synchronized on the
 * model, and both write the shared calendar.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 Model for the selections
 */

public class SelectedDatesModel extends DataBackupChangeModel implements PropertyChangeListener
{
	DaySelectorModel daySelectorModel;
	TimeSelectorModel timeSelectorModel;
    Date curDate;
    GregorianCalendar workCalendar;
    

	public SelectedDatesModel()
	{
		super();
		workCalendar = new GregorianCalendar();
		daySelectorModel = new DaySelectorModel();
		timeSelectorModel = new TimeSelectorModel();
		daySelectorModel.addPropertyChangeListener(this);
		timeSelectorModel.addPropertyChangeListener(this);
        setDate(new Date());
	}
	
	public DaySelectorModel getDaySelectorModel()
	{
		return daySelectorModel;
	}
	
	public TimeSelectorModel getTimeSelectorModel()
	{
		return timeSelectorModel;
	}

	public synchronized void setDate(Date newDate)
	{
        curDate = newDate;
        workCalendar.setTime(curDate);
        workCalendar.set(Calendar.SECOND, 0);
        curDate = workCalendar.getTime();
        // Listeners are detached while values are pushed into the sub-models, so their events do
        // not re-enter propertyChange midway; the date is recomputed once at the end.
        daySelectorModel.removePropertyChangeListener(this);
        timeSelectorModel.removePropertyChangeListener(this);
        daySelectorModel.setDate(curDate);
		timeSelectorModel.setHour(workCalendar.get(Calendar.HOUR_OF_DAY));
		timeSelectorModel.setMinute(workCalendar.get(Calendar.MINUTE));
        daySelectorModel.addPropertyChangeListener(this);
        timeSelectorModel.addPropertyChangeListener(this);
        getHourAndMinuteFromTimeSelectorModel();
   }
	
	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		String changedPropName = evt.getPropertyName();
		if (changedPropName.equals("date"))
		{
			// setTime with the day model's date also replaces the time of day, so the hour and
			// minute are restored from the time model next.
			workCalendar.setTime((Date)evt.getNewValue());
            getHourAndMinuteFromTimeSelectorModel();
		
		}
		if (changedPropName.equals("hour"))
		{
			int newHour = ((Integer)evt.getNewValue()).intValue();
			// Hours matching the calendar are skipped as echoes; a real hour change reapplies both
			// hour and minute from the time model.
			if (newHour != workCalendar.get(Calendar.HOUR_OF_DAY))
				getHourAndMinuteFromTimeSelectorModel();
		}
		if (changedPropName.equals("minute"))
		{
			int newMinute = ((Integer)evt.getNewValue()).intValue();
			if (newMinute != workCalendar.get(Calendar.MINUTE))
				getMinuteFromTimeSelectorModel(newMinute);
		}
	}
    
    private void getMinuteFromTimeSelectorModel(int newMinute)
    {
        workCalendar.set(Calendar.MINUTE, newMinute);
        dateChanged();
    }
    
    private void getHourAndMinuteFromTimeSelectorModel()
    {
        workCalendar.set(Calendar.HOUR_OF_DAY, timeSelectorModel.getHour());
        workCalendar.set(Calendar.MINUTE, timeSelectorModel.getMinute());
        dateChanged();
    }
    
    public void dateChanged()
    {
    	Date oldDate = curDate;
    	curDate = workCalendar.getTime();
        firePropertyChange(this, "date", oldDate, curDate);
    }
    
    public void dateFinished()
    {
    	curDate = workCalendar.getTime();
        // The old value is null, so this event always differs from its new value.
        firePropertyChange(this, "selectedDate", null, curDate);
    }

	/**
	 * @return Returns the date.
	 */
	public Date getDate()
	{
		return curDate;
	}

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.DataBackupChangeModel#reset()
     */
    public void reset()
    {
        setDate(new Date());
    }
}
