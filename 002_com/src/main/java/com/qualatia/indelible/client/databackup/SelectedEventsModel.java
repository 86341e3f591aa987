/*
 * Turns a chosen event-type code into an InitiatorEvent once the user finishes choosing.
 * setEventType stores the code, and eventFinished builds the matching event and fires it as the
 * new value of "selectedEvent". ScheduleBackupModel then appends that value to its events list.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.SystemStartupEvent;
import com.qualatia.indelible.client.VolumeMountedEvent;

/**
 * This is the model for the SelectedEventsView.
 * <P>
 * When the selected event is finished, this model fires a selectedEvent event.
 * 
 */
public class SelectedEventsModel extends DataBackupChangeModel
{
    public static final int kSystemStartupEvent = 1;
    public static final int kVolumeMountedEvent = 2;
    
    /**
     * If setEventType is never called, eventFinished builds a SystemStartupEvent.
     */
    int eventType = kSystemStartupEvent;    // Just sane default
    
    public SelectedEventsModel()
    {
        
    }
    
    public void setEventType(int newEventType)
    {
        eventType = newEventType;
    }
    
    public int getEventType()
    {
        return eventType;
    }

    public void eventFinished()
    {
        InitiatorEvent event = null;
        switch(eventType)
        {
            case kSystemStartupEvent:
                event = new SystemStartupEvent();
                break;
            case kVolumeMountedEvent:
                // The event is built with a null argument.
                event = new VolumeMountedEvent(null);
                break;
        }
        firePropertyChange("selectedEvent", null, event);
    }

    public void reset()
    {
        
    }
}
