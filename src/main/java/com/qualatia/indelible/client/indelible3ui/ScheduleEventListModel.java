package com.qualatia.indelible.client.indelible3ui;

import java.util.Vector;

/**
 * The schedule of the set being edited, saved with the set as its scheduled plan.
 */
public class ScheduleEventListModel extends IndelibleChangeModel
{
	/**
	 * Fired with false/true for any change to the list.
	 */
	public static final String kEventsPropertyName = "events";
	private Vector<ScheduleEvent> events = new Vector<ScheduleEvent>();

	public synchronized int getNumEvents()
	{
		return events.size();
	}

	public synchronized ScheduleEvent getEventAtIndex(int index)
	{
		return events.get(index);
	}

	public synchronized ScheduleEvent[] getEvents()
	{
		return events.toArray(new ScheduleEvent[events.size()]);
	}

	/**
	 * Loads a set's schedule; the list counts as unchanged afterwards.
	 */
	public void setEvents(Object source, ScheduleEvent[] newEvents)
	{
		synchronized(this)
		{
			events.clear();
			for (ScheduleEvent curEvent:newEvents)
				events.add(curEvent);
		}
		firePropertyChange(source, kEventsPropertyName, false, true);
		setChanged(source, false);
	}

	public void addEvent(Object source, ScheduleEvent newEvent)
	{
		synchronized(this)
		{
			events.add(newEvent);
		}
		firePropertyChange(source, kEventsPropertyName, false, true);
		setChanged(source, true);
	}

	public void setEventAtIndex(Object source, int index, ScheduleEvent newEvent)
	{
		synchronized(this)
		{
			events.set(index, newEvent);
		}
		firePropertyChange(source, kEventsPropertyName, false, true);
		setChanged(source, true);
	}

	public void removeEventAtIndex(Object source, int index)
	{
		synchronized(this)
		{
			events.remove(index);
		}
		firePropertyChange(source, kEventsPropertyName, false, true);
		setChanged(source, true);
	}
}
