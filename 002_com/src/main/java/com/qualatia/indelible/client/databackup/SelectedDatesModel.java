package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This object represents a single date and time.  It manages the day and time models for
 * a dialog view that allows a single day and time to be entered.
 */

public class SelectedDatesModel extends DataBackupChangeModel implements PropertyChangeListener
{
    DaySelectorModel daySelectorModel = new DaySelectorModel();
    TimeSelectorModel timeSelectorModel = new TimeSelectorModel();
    Date curDate;
    /**
     * workCalendar holds the date being edited; curDate is its last published value.
     */
    GregorianCalendar workCalendar = new GregorianCalendar();
    
    public SelectedDatesModel()
    {
        setDate(new Date());

        daySelectorModel.addPropertyChangeListener(this);
        timeSelectorModel.addPropertyChangeListener(this);
    }

    /**
     * @return Returns the daySelectorModel.
     */
    public DaySelectorModel getDaySelectorModel()
    {
        return daySelectorModel;
    }
    /**
     * @return Returns the timeSelectorModel.
     */
    public TimeSelectorModel getTimeSelectorModel()
    {
        return timeSelectorModel;
    }


    public synchronized void setDate(Date newDate)
    {
        curDate =  newDate;
        workCalendar.setTime(curDate);
        workCalendar.set(Calendar.SECOND, 0);   // Zero out the seconds
        curDate = workCalendar.getTime();
        // Need to prevent events from firing until we get the time and date set
        daySelectorModel.removePropertyChangeListener(this);
        timeSelectorModel.removePropertyChangeListener(this);
        // With the listeners removed, the echoed day, hour and minute events can't rebuild
        // workCalendar from a half-updated time model. For example, the new hour would arrive
        // while the minute is still old.
        daySelectorModel.setDate(curDate);
        timeSelectorModel.setHour(workCalendar.get(Calendar.HOUR_OF_DAY));
        timeSelectorModel.setMinute(workCalendar.get(Calendar.MINUTE));
        // setDate fires no "date" event, so the add button state isn't refreshed by it.
        daySelectorModel.addPropertyChangeListener(this);
        timeSelectorModel.addPropertyChangeListener(this);  
    }

    public synchronized void propertyChange(PropertyChangeEvent evt)
    {
        String changedPropName = evt.getPropertyName();
        if (changedPropName.equals("day"))
        {
            // The day's Date supplies only the calendar day. Hour and minute come from the time
            // model.
            workCalendar.setTime((Date) evt.getNewValue());
            workCalendar.set(Calendar.HOUR_OF_DAY, timeSelectorModel.getHour());
            workCalendar.set(Calendar.MINUTE, timeSelectorModel.getMinute());
            dateChanged();
        }
        if (changedPropName.equals("hour"))
        {
            int newHour = ((Integer)evt.getNewValue()).intValue();
            // An hour equal to the calendar's is ignored, which also absorbs echoes of setHour.
            if (newHour != workCalendar.get(Calendar.HOUR_OF_DAY))
            {
                // The minute is read again because a rounded minute can roll the hour. From 10:45,
                // setMinute(50) fires "hour" first, giving 11:45, and then "minute" 0, giving
                // 11:00.
                workCalendar.set(Calendar.HOUR_OF_DAY, timeSelectorModel.getHour());
                workCalendar.set(Calendar.MINUTE, timeSelectorModel.getMinute());
                dateChanged();
            }
        }
        if (changedPropName.equals("minute"))
        {
            int newMinute = ((Integer)evt.getNewValue()).intValue();
            if (newMinute != workCalendar.get(Calendar.MINUTE))
            {
                workCalendar.set(Calendar.MINUTE, newMinute);
                dateChanged();
            }
        }
    }
    /**
     * Fire off a property change event to indicate the date has changed.  Note that this event is NOT the selectedDate event.
     * That event is fired off when a date is selected (add button hit on the view).
     */
    public void dateChanged()
    {
        Date oldDate = curDate;
        curDate = workCalendar.getTime();
        firePropertyChange("date", oldDate, curDate);
    }
    
    public void dateFinished()
    {
        // Publishes workCalendar. The null old value makes every confirmation fire, even for an
        // unchanged date.
        curDate = workCalendar.getTime();
        firePropertyChange("selectedDate", null, curDate);
    }
    
    public Date getDate()
    {
        return curDate;
    }

    public void reset()
    {
        setDate(new Date());
    }
}
