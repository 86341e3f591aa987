/*
 * Holds a weekly schedule choice: seven day flags plus a nested TimeSelectorModel for the hour and
 * minute. Changing a flag fires an event named by that day's index. dateFinished packs the flags
 * and the time into a RepeatingDate and fires it as "selectedDate".
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.RepeatingDate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DayOfWeekSelectorModel extends DataBackupChangeModel implements
        PropertyChangeListener
{
    /**
     * Indexed 0 to 6. getDate passes each index plus one, so index 0 becomes day 1 of the
     * RepeatingDate.
     */
    boolean daySelected[] = new boolean[7];
    TimeSelectorModel timeModel;
    
    public DayOfWeekSelectorModel()
    {
        timeModel = new TimeSelectorModel();
        timeModel.addPropertyChangeListener(this);
    }
    public void setDaySelected(int dayNum, boolean selected)
    {
        boolean oldValue = daySelected[dayNum];
        daySelected[dayNum] = selected;
        // The property name is the day index as text, e.g. "3" for index 3, so listeners can tell
        // which day changed.
        firePropertyChange(Integer.toString(dayNum), oldValue, daySelected[dayNum]);
    }
    
    public boolean isDaySelected(int dayNum)
    {
        return daySelected[dayNum];
    }
    
    public RepeatingDate getDate()
    {
        RepeatingDate returnDate = new RepeatingDate();
        for (int curDayNum = 0; curDayNum < 7; curDayNum++)
        {
            returnDate.setDayOfWeek(curDayNum + 1, daySelected[curDayNum]);
        }
        returnDate.setHour(timeModel.getHour(), true);
        returnDate.setMinute(timeModel.getMinute(), true);
        return returnDate;
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
    }
    
    public void dateFinished()
    {
        // The old value is null, and a fresh RepeatingDate is built on each call from the current
        // flags and time.
        firePropertyChange(this, "selectedDate", null,getDate());
    }
    public TimeSelectorModel getTimeModel()
    {
        return timeModel;
    }
    
    public void reset()
    {
        // Clears through setDaySelected so that a change event fires for each day, not just a
        // silent array clear.
        for (int curDayNum = 0; curDayNum < 7; curDayNum++)
        {
            setDaySelected(curDayNum, false);
        }
        timeModel.setHour(0);
        timeModel.setMinute(0);
    }
    public boolean areAnySelected()
    {
        for (int curDayNum = 0; curDayNum < 7; curDayNum++)
        {
            if (daySelected[curDayNum])
                return true;
        }
        return false;
    }
}
