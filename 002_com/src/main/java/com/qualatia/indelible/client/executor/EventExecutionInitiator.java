package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.AbortedLogMessage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.AbortedException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * EventExecutionInitiator receives events, checks them against the plans waiting for
 * initiating events and, if they match, calls selectEngineAndExecute
 * to start the ExecutionPlan up.
 */

public class EventExecutionInitiator extends Initiator implements PropertyChangeListener
{
	/**
	 * waitForEventQueue holds plans waiting for a matching event; eventQueue holds events not yet
	 * handled. Each list is guarded by its own lock.
	 */
	Vector				waitForEventQueue;
	Vector				eventQueue;

	public EventExecutionInitiator()
	{
		super(Logger.getLogger(EventExecutionInitiator.class));
		waitForEventQueue = new Vector();
		eventQueue = new Vector();
		// Volume mounts reach this class through propertyChange as VolumeMountedEvents.
		SystemInfo.getSystemInfo().getVolumeManager().addPropertyChangeListener("volumeAdded", this);
	}


	public synchronized void removeExecutionPlan(ExecutionPlan removePlan)
	{
		synchronized(waitForEventQueue)
		{
			if (waitForEventQueue.contains(removePlan))
			{
				waitForEventQueue.remove(removePlan);
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages",
						"EventExecutionInitiator.1", new Object[]{removePlan.getName()}));
			}
			else
			{
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages",
						"EventExecutionInitiator.2", new Object[]{removePlan.getName()}));
			}
		}

	}

	public boolean canProcessPlan(ExecutionPlan checkPlan)
	{

		// Only scheduled plans with at least one initiating event are accepted.
		if (ScheduledExecutionPlan.class.isAssignableFrom(checkPlan.getClass()))
		{
			ScheduledExecutionPlan checkSchedPlan = (ScheduledExecutionPlan)checkPlan;
			if (checkSchedPlan.getNumEvents() > 0)	// If we have events that will kick off this plan, queue it up
				return true;
		}
		return false;
	}

	/**
	 * Adds an ExecutionPlan to the end of the waitForEventQueue if it is not already there
	 */
	boolean queuePlan(ExecutionPlan planToQueue)
	{
		synchronized(waitForEventQueue)
		{
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages",
					"EventExecutionInitiator.queuedEventPlanMsg", new Object[]{planToQueue.getName()}));
			// A plan already waiting is not added twice; the method always returns true.
			if (!waitForEventQueue.contains(planToQueue))
				waitForEventQueue.add(planToQueue);
		}
		return true;
	}

	/**
	 * This is the method that other objects will call to submit events to be processed.  The event is queued
	 * and the processing thread is woken up.
	 * @param event - The event to process
	 */
	public synchronized	void processEvent(InitiatorEvent event)
	{
		synchronized(eventQueue)
		{
			eventQueue.add(event);
		}
		// notify needs this object's lock, which is why the method is synchronized; it wakes the
		// wait in run.
		notify();
	}

	/**
	 * This is the main method for the thread that processes the eventQueue
	 */

	public void run()
	{
		while (true)
		{
			synchronized(this)
			{
				// Checks the size again after every wake-up, so spurious wake-ups and ignored
				// interrupts only lead to another wait.
				while (eventQueue.size() == 0)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e){}
				}
			}
			try
			{
				myPauser.checkPauseAndAbort();
			} catch (AbortedException e1)
			{
				logger.error(new AbortedLogMessage(), e1);
			}	// If we're aborted, log it and keep going
			InitiatorEvent	checkEvent;
			synchronized (eventQueue)
			{
				// Oldest event first.
				checkEvent = (InitiatorEvent)eventQueue.get(0);
				eventQueue.remove(0);
			}
			synchronized(waitForEventQueue)
			{
				Iterator waitForEventQueueIterator = waitForEventQueue.iterator();
				while (waitForEventQueueIterator.hasNext())
				{
					ScheduledExecutionPlan checkPlan = (ScheduledExecutionPlan)waitForEventQueueIterator.next();
					InitiatorEvent []events = checkPlan.getInitiatingEvents();
					for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
					{
						// Plans stay queued after they start, so later matching events start them
						// again. A plan listing the same event twice is started once per match.
						if (events[curEventNum].equals(checkEvent))
						{
							selectEngineAndExecute(checkPlan);
						}
					}
				}
			}
		}
	}
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// For volumeAdded, the new value is the Volume that was added.
		Volume newVolume = (Volume) evt.getNewValue();
		VolumeMountedEvent mountedEvent = new VolumeMountedEvent(newVolume);
		processEvent(mountedEvent);
	}
}
