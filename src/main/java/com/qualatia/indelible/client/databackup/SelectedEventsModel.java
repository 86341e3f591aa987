/*
 * Holds which initiator event is selected, as one of four int codes starting at system startup,
 * plus a flag telling whether a destination-mount event may be chosen. Setters take a source
 * object that goes to firePropertyChange, so listeners can tell who made the change. eventFinished
 * turns the current code into a matching InitiatorEvent and fires it as "selectedEvent".
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.SystemShutdownEvent;
import com.qualatia.indelible.client.SystemStartupEvent;
import com.qualatia.indelible.client.VolumeMountedEvent;

public class SelectedEventsModel extends DataBackupChangeModel
{
	/**
	 * Event-type codes stored in eventType and switched on in eventFinished.
	 */
	public final static int kSystemStartupEvent = 1;
	public final static int kDestinationVolumeMountedEvent = 2;
	public final static int kSourceVolumeMountedEvent = 3;
	public final static int kSystemShutdownEvent = 4;
    
    public final static String kDestinationMountEventPossiblePropertyName = "destinationMountEventPossible";
    public final static String kEventTypePropertyName = "eventType";
	
	private int eventType;
	private boolean destinationMountEventPossible;

	
	public SelectedEventsModel()
	{
		eventType = kSystemStartupEvent;
	}
	
	public void setEventType(Object source, int newEventType)
	{
		int oldEventType = eventType;
		eventType = newEventType;
        firePropertyChange(source, kEventTypePropertyName, oldEventType, eventType);
	}
	
	public int getEventType()
	{
        return eventType;
	}

	/**
	 * @return Returns the destinationMountEventPossible.
	 */
	public boolean isDestinationMountEventPossible()
	{
		return destinationMountEventPossible;
	}
	/**
	 * @param destinationMountEventPossible The destinationMountEventPossible to set.
	 */
	public void setDestinationMountEventPossible(Object source, boolean destinationMountEventPossible)
	{
		boolean oldDestinationMountEventPossible = this.destinationMountEventPossible;
		this.destinationMountEventPossible = destinationMountEventPossible;
		firePropertyChange(source, kDestinationMountEventPossiblePropertyName, oldDestinationMountEventPossible, destinationMountEventPossible);
	}
	
	public void eventFinished()
	{
		InitiatorEvent event = null;
		// Both mount codes build a VolumeMountedEvent, told apart by its argument: false for
		// destination, true for source. A code outside these four leaves event null, and null is
		// still fired.
		switch(eventType)
		{
			case kSystemStartupEvent:
				event = new SystemStartupEvent();
				break;
			case kDestinationVolumeMountedEvent:
				event = new VolumeMountedEvent(false);
				break;
			case kSourceVolumeMountedEvent:
				event = new VolumeMountedEvent(true);
				break;

			case kSystemShutdownEvent:
				event = new SystemShutdownEvent();
				break;
				
		}
		// The old value is null, so the event always carries a change.
		firePropertyChange(this, "selectedEvent", null, event);
	}

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.databackup.DataBackupChangeModel#reset()
     */
    public void reset()
    {
        // Reset passes this model as the source, not a controller.
        setEventType(this, kSystemStartupEvent);
    }
}
