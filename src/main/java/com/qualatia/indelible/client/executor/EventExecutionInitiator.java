/*
 * Runs event-triggered plans: plans accepted by canProcessPlan are parked in waitForEventQueue,
 * while events from volume additions, power-off notices or direct processEvent calls are appended
 * to eventQueue and wake the run thread. The run loop takes events one at a time, oldest first. It
 * hands every waiting plan whose initiating events include an equal event to
 * selectEngineAndExecute. Plans stay parked after they fire, so a later equal event starts them
 * again until removeExecutionPlan drops them. Each queue has its own lock, and the thread sleeps
 * on this object's monitor.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SystemShutdownEvent;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.logging.exceptionmsgs.AbortedLogMessage;
import com.qualatia.util.PowerManager;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.powermanagement.PowerManagementEvent;
import com.qualatia.util.powermanagement.PowerManagementListener;
import com.qualatia.util.powermanagement.SystemWillNotPowerOff;
import com.qualatia.util.powermanagement.SystemWillPowerOff;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventExecutionInitiator extends Initiator implements PropertyChangeListener, PowerManagementListener
{
	/**
	 * Plans waiting for an event; every access here locks the vector itself, and queuePlan keeps
	 * duplicates out.
	 */
	Vector<ExecutionPlan> waitForEventQueue;
	/**
	 * Events not yet matched, in arrival order; producers add under its lock and then notify on
	 * this object, which is where run waits.
	 */
	Vector<InitiatorEvent>eventQueue;
	PowerManager powerManager;

	boolean shuttingDown = false;

    public EventExecutionInitiator()
    {
        super(Logger.getLogger(EventExecutionInitiator.class));
        waitForEventQueue = new Vector<ExecutionPlan>();
        eventQueue = new Vector<InitiatorEvent>();
        // Each volume the volume manager reports under volumeAdded becomes a VolumeMountedEvent
        // through propertyChange.
        SystemInfo.getSystemInfo().getVolumeManager().addPropertyChangeListener("volumeAdded", this);
        try
        {
			// Without power-management support, powerManager stays null and this object never gets
			// power-off notices; construction still succeeds.
			powerManager = SystemInfo.getSystemInfo().getPowerManager();
			powerManager.addPowerManagementListener(this);
		} catch (FeatureNotSupportedException e)
		{
			logger.error(new ErrorLogMessage("PowerManagement is not supported on this platform"));
		}
    }
    
    /**
     * Removing a plan that is not parked here changes nothing and only logs an error.
     */
    public synchronized void removeExecutionPlan(ExecutionPlan removePlan)
    {
        synchronized(waitForEventQueue)
        {
	        if (waitForEventQueue.contains(removePlan))
	        {
	        	waitForEventQueue.remove(removePlan);
	        	logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "EventExecutionInitiator.1", new Serializable[]{removePlan.getName()} ));
	        } else
	        {
	        	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "EventExecutionInitiator.2", new Serializable[]{removePlan.getName()} ));
	        }
        }
    }

    @Override
    public boolean canProcessPlan(ExecutionPlan checkPlan)
    {
        // Only scheduled plans with at least one initiating event qualify; a
        // ScheduledExecutionPlan whose getNumEvents() is 0, or any other plan type, returns false.
        if (ScheduledExecutionPlan.class.isAssignableFrom(checkPlan.getClass()))
        {
        	ScheduledExecutionPlan checkSchedPlan = (ScheduledExecutionPlan)checkPlan;
        	if (checkSchedPlan.getNumEvents() > 0)
        		return true;
        }
        return false;
    }
    
    /**
     * Always returns true; queuing the same plan twice logs it twice but keeps one entry, since
     * contains compares with equals.
     */
    boolean queuePlan(ExecutionPlan planToQueue)
    {
        synchronized(waitForEventQueue)
        {
        	logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "EventExecutionInitiator.queuedEventPlanMsg", new Serializable[]{planToQueue.getName()} ));
        	if (!waitForEventQueue.contains(planToQueue))	// Only add it if we don't have it already
        		waitForEventQueue.add(planToQueue);
        }
        return true;
    }

    public synchronized void processEvent(InitiatorEvent event)
    {
        synchronized(eventQueue)
        {
            eventQueue.add(event);
        }
        // The caller must hold this object's monitor to call notify; it wakes the run thread
        // blocked in wait.
        notify();
    }

    public void run()
    {
        while(true)
        {
            try
            {
	            synchronized(this)
	            {
	                // The condition is re-checked after each wake-up, so spurious wake-ups and
	                // interrupts just resume waiting; wait releases the monitor so processEvent
	                // can get in.
	                while (eventQueue.size() == 0)
	                    try
	                    {
	                        wait();
	                    } catch (InterruptedException e){}
	            }
	        	try
				{
					// An abort is only logged; the loop still goes on to handle the event.
					myPauser.checkPauseAndAbort();
				} catch (AbortedException e1)
				{
					logger.error(new AbortedLogMessage(), e1);
				}
	            InitiatorEvent checkEvent;
	            synchronized(eventQueue)
	            {
	                // Only run removes from eventQueue here, so the head seen non-empty above is
	                // still present.
	                checkEvent = eventQueue.get(0);
	                eventQueue.remove(0);
	            }
	            synchronized(waitForEventQueue)
	            {
	                Iterator<ExecutionPlan> waitForEventQueueIterator = waitForEventQueue.iterator();
	                while(waitForEventQueueIterator.hasNext())
	                {
	                    // The cast assumes only plans that passed canProcessPlan were queued; a
	                    // failure is caught by the Throwable handler below, and the rest of this
	                    // event's matching is skipped.
	                    ScheduledExecutionPlan checkPlan = (ScheduledExecutionPlan)waitForEventQueueIterator.next();
	                    InitiatorEvent [] events = checkPlan.getInitiatingEvents();
	                    // A plan listing an equal event twice is started once per matching entry.
	                    for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
	                        if (events[curEventNum].equals(checkEvent))
	                            selectEngineAndExecute(checkPlan);
	                }
	            }
            } catch (Throwable t)
            {
            	// Catching everything keeps the event thread looping after a failure while
            	// handling one event.
            	logger.error(new ErrorLogMessage("Caught unexpected exception in EventExecutionInitiator"), t);
            }
        }
    }
    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The new value is taken to be the added Volume.
        Volume newVolume = (Volume)evt.getNewValue();
        VolumeMountedEvent mountedEvent = new VolumeMountedEvent(newVolume);
        processEvent(mountedEvent);
    }
    /**
     * @see com.qualatia.util.powermanagement.PowerManagementListener#powerManagementChange(com.qualatia.util.powermanagement.PowerManagementEvent)
     */
    @Override
	public synchronized boolean powerManagementChange(PowerManagementEvent evt)
	{
		// Only a power-off with some waiting plan triggered by a SystemShutdownEvent is
		// intercepted: the shutdown event is queued for those plans and false is returned, which
		// the debug message describes as aborting the shutdown. Every other notice returns true.
		if (evt instanceof SystemWillPowerOff && hasEventInQueue(new SystemShutdownEvent()))
		{
			logger.debug(new DebugLogMessage("Received system shutdown event with tasks to run at shutdown - aborting shutdown"));
	        SystemShutdownEvent event = new SystemShutdownEvent();
	        processEvent(event);
			shuttingDown  = true;	// Set a flag to say that we're shutting down
			return false;
		}
		else if (evt instanceof SystemWillNotPowerOff)
		{
		}
		return true;
	}

	/**
	 * Returns true if the specified event exists in the wait for event queue.
	 */
	@Override
	protected boolean hasEventInQueue(InitiatorEvent checkEvent)
	{
        synchronized(waitForEventQueue)
        {
            Iterator<ExecutionPlan> waitForEventQueueIterator = waitForEventQueue.iterator();
            while(waitForEventQueueIterator.hasNext())
            {
                ScheduledExecutionPlan checkPlan = (ScheduledExecutionPlan)waitForEventQueueIterator.next();
                InitiatorEvent [] events = checkPlan.getInitiatingEvents();
                for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
                    if (events[curEventNum].equals(checkEvent))
                        return true;
            }
        }
        return false;
	}
}
