package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.SystemStartupEvent;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.indelible3ui.SelectedEventsViewIF.EventType;

/**
 * The event a backup starts on.  Startup is the default.
 */
public class SelectedEventsModel extends IndelibleChangeModel
{
	public final static String kDestinationMountEventPossiblePropertyName = "destinationMountEventPossible";
	public final static String kEventTypePropertyName = "eventType";

	private EventType eventType = EventType.kSystemStartupEvent;
	private boolean destinationMountEventPossible = true;

	public void setEventType(Object source, EventType newEventType)
	{
		EventType oldEventType = eventType;
		eventType = newEventType;
		firePropertyChange(source, kEventTypePropertyName, oldEventType, eventType);
	}

	public EventType getEventType()
	{
		return eventType;
	}

	public boolean isDestinationMountEventPossible()
	{
		return destinationMountEventPossible;
	}

	public void setDestinationMountEventPossible(Object source, boolean destinationMountEventPossible)
	{
		boolean oldDestinationMountEventPossible = this.destinationMountEventPossible;
		this.destinationMountEventPossible = destinationMountEventPossible;
		firePropertyChange(source, kDestinationMountEventPossiblePropertyName, oldDestinationMountEventPossible, destinationMountEventPossible);
	}

	/**
	 * The event for the current type.  A volume mount event names no volume yet: the set's source
	 * or destination volume is filled in when the schedule is saved.
	 */
	public InitiatorEvent getEvent()
	{
		switch(eventType)
		{
		case kDestinationVolumeMountedEvent:
			// The flag is false for a destination volume mount and true for a source volume mount.
			return new VolumeMountedEvent(false);
		case kSourceVolumeMountedEvent:
			return new VolumeMountedEvent(true);
		default:
			return new SystemStartupEvent();
		}
	}

	public void setEvent(Object source, InitiatorEvent showEvent)
	{
		if (showEvent instanceof VolumeMountedEvent)
		{
			if (((VolumeMountedEvent)showEvent).isSourceVolume())
				setEventType(source, EventType.kSourceVolumeMountedEvent);
			else
				setEventType(source, EventType.kDestinationVolumeMountedEvent);
		}
		else
			setEventType(source, EventType.kSystemStartupEvent);
	}
}
