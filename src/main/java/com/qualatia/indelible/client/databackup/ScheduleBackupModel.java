/*
 * Holds one schedule being built: a list of events plus four selector sub-models that this model
 * listens to. When a sub-model fires "selectedDate" or "selectedEvent", the new value is appended
 * to the events list. Each list change is announced to this model's own listeners as "events".
 * Single adds and removes also fire "eventAdded" or "eventRemoved" with the index. The list
 * methods are synchronized on this model.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Contains all of the models used by panels that allow the user to schedule 
 * backups
 */
public class ScheduleBackupModel extends DataBackupChangeModel implements PropertyChangeListener
{
	SelectedDatesModel							selectedDatesModel;
	DayOfWeekSelectorModel						dayOfWeekSelectorModel;
	SelectedEventsModel							selectedEventsModel;
	IntervalSelectorModel						intervalSelectorModel;
	/**
	 * Holds dates and initiator events in the order they were added; elements are untyped so both
	 * kinds share one list.
	 */
	Vector 										events;

	public ScheduleBackupModel()
	{
		events = new Vector();
		selectedDatesModel = new SelectedDatesModel();
		dayOfWeekSelectorModel = new DayOfWeekSelectorModel();
		selectedEventsModel = new SelectedEventsModel();
		intervalSelectorModel = new IntervalSelectorModel();
		selectedDatesModel.addPropertyChangeListener(this);
		dayOfWeekSelectorModel.addPropertyChangeListener(this);
		selectedEventsModel.addPropertyChangeListener(this);
		// Registering here routes each sub-model's selections through propertyChange into
		// addEvent.
		intervalSelectorModel.addPropertyChangeListener(this);
	}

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
	
	public synchronized Object[] getEvents()
	{
		// The array is sized to the current count under the lock, so toArray fills it rather than
		// allocating another.
		Object [] returnObjects = new Object[events.size()];
		returnObjects = events.toArray(returnObjects);
		return returnObjects;
	}
	
	public synchronized Object getEventAtIndex(int index)
	{
		return events.get(index);
	}
	
	public synchronized void removeEventAtIndex(int index)
	{
		events.remove(index);
		firePropertyChange("events", false, true);
		// The old value -1 stands for no index; the new value is the removed position, e.g.
		// removing the third entry sends 2.
		firePropertyChange("eventRemoved", -1, index);
	}
	
	public synchronized void addEvent(Object newEvent)
	{
		events.add(newEvent);
		firePropertyChange("events", false, true);
		// The index is read after the add, so it is the new element's position: adding to a list
		// of two sends 2.
		firePropertyChange("eventAdded", -1, events.size() - 1);
	}

	public synchronized void resetEventsList()
	{
		events.removeAllElements();
		firePropertyChange("events", false, true);
	}
	
	public void setDestinationIsCDDVD(boolean isCDVD)
	{
		// A destination mount event is offered only when the destination is not a CD or DVD.
		selectedEventsModel.setDestinationMountEventPossible(this, !isCDVD);
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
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
		firePropertyChange("scheduleFinished", false, true);
	}
/**
 * 	Resets the scheduler - clears all previously set events and clears all the various daytime,
 * 	day of week, interval and initatior event fields
 */
	public void reset()
	{
		// The events list is cleared first, then each sub-model is reset.
		resetEventsList();
		selectedDatesModel.reset();
		dayOfWeekSelectorModel.reset();
		selectedEventsModel.reset();
		intervalSelectorModel.reset();
	}
}
