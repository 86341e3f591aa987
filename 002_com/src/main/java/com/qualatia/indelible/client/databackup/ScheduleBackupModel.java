/*
 * Collects a backup schedule as a list of trigger values supplied by four sub-models. The
 * constructor creates the date, day-of-week, event and interval sub-models and registers this
 * model as a listener on each. A "selectedDate" or "selectedEvent" change from any of them appends
 * its new value to the list. Every add, remove or clear fires "events" with old false and new
 * true, so views re-read the list through getNumEvents and getEventAtIndex.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class ScheduleBackupModel extends DataBackupChangeModel implements PropertyChangeListener
{
    public ScheduleBackupModel()
    {
        selectedDatesModel = new SelectedDatesModel();
        dayOfWeekSelectorModel = new DayOfWeekSelectorModel();
        selectedEventsModel = new SelectedEventsModel();
        intervalSelectorModel = new IntervalSelectorModel();

        selectedDatesModel.addPropertyChangeListener(this);
        dayOfWeekSelectorModel.addPropertyChangeListener(this);
        selectedEventsModel.addPropertyChangeListener(this);
        intervalSelectorModel.addPropertyChangeListener(this);
    }
    SelectedDatesModel selectedDatesModel;
    DayOfWeekSelectorModel dayOfWeekSelectorModel;
    SelectedEventsModel selectedEventsModel;
    IntervalSelectorModel intervalSelectorModel;
    /**
     * Holds the values taken from sub-model events, such as the Date sent by SelectedDatesModel or
     * the InitiatorEvent sent by SelectedEventsModel.
     */
    Vector events = new Vector();

    public SelectedDatesModel getSelectedDatesModel()
    {
        return selectedDatesModel;
    }

    public DayOfWeekSelectorModel getDayOfWeekSelectorModel()
    {
        return dayOfWeekSelectorModel;
    }

    public SelectedEventsModel getSelectedEventsModel()
    {
        return selectedEventsModel;
    }

    public IntervalSelectorModel getIntervalSelectorModel()
    {
        return intervalSelectorModel;
    }

    public int getNumEvents()
    {
        return events.size();
    }

    public Object getEventAtIndex(int index)
    {
        return events.get(index);
    }

    public void removeEventAtIndex(int index)
    {
        events.remove(index);
        this.firePropertyChange("events", false, true);
    }

    public void addEvent(Object newEvent)
    {
        events.add(newEvent);
        this.firePropertyChange("events", false, true);
        
    }

    public void resetEventsList()
    {
        events.removeAllElements();
        this.firePropertyChange("events", false, true);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Other property names are ignored, such as the "date" change SelectedDatesModel fires on
        // every day or time edit, so only finished selections become entries.
        if (evt.getPropertyName().equals("selectedDate"))
        {
            addEvent(evt.getNewValue());
        }
        if (evt.getPropertyName().equals("selectedEvent"))
        {
            addEvent(evt.getNewValue());
        }
    }

    public void scheduleFinished()
    {
        // Only signals that the schedule is complete; the events list is left unchanged.
        this.firePropertyChange("scheduleFinished", false, true);
    }

    public void reset()
    {
        // The list is cleared first and each sub-model is then reset.
        resetEventsList();
        selectedDatesModel.reset();
        dayOfWeekSelectorModel.reset();
        selectedEventsModel.reset();
        intervalSelectorModel.reset();
    }
}
