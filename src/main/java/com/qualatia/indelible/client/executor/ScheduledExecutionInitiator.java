/*
 * Schedules execution plans by their next run time and hands each one to an execution engine when
 * it comes due. executionQueue is shared between the control thread in run and callers of
 * queuePlan and removeExecutionPlan, and this object's monitor guards it. Callers wake the thread
 * with notify or notifyAll after changing the queue. run loops forever: it sleeps while the queue
 * is empty and waits at most a minute at a time for the earliest plan to be due and an engine to
 * exist. It then takes that plan off the queue and calls selectEngineAndExecute.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.logging.exceptionmsgs.AbortedLogMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.util.DateComparator;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.pauseabort.AbortedException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ScheduledExecutionInitiator extends Initiator
{
    /**
     * Keyed by next run time, so firstKey is always the earliest plan. Keys are unique; queuePlan
     * shifts colliding times.
     */
    TreeMap<Date, ScheduledExecutionPlan>executionQueue = new TreeMap<>(new DateComparator());
	ExecutionPlanStorage eps;
		
	public ScheduledExecutionInitiator(ExecutionPlanStorage inEPS)
	{
		super(Logger.getLogger(ScheduledExecutionInitiator.class));
		eps = inEPS;
	}
	
	public synchronized void removeExecutionPlan(ExecutionPlan removePlan)
	{
		if (executionQueue.containsValue(removePlan))
		{
			removeFromQueue(removePlan);
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ScheduledExecutionInitiator.0", new Object[]{removePlan.getName()}));
			notifyAll();	// Wake the control thread so it rechecks the schedule queue
		}
		else
		{
			ErrorLogMessage errorMessage = new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ScheduledExecutionInitiator.1", new Object[]{removePlan.getName()});
			logger.error(errorMessage);
		}
	}
	
	/**
	 * Removing through the values iterator deletes the whole mapping, and every entry equal to the
	 * plan is removed. The caller must hold this object's lock.
	 */
	void removeFromQueue(ExecutionPlan removePlan)
	{
		Collection<ScheduledExecutionPlan>values = executionQueue.values();
		Iterator<ScheduledExecutionPlan>valuesIterator = values.iterator();
		while (valuesIterator.hasNext())
		{
			ExecutionPlan curPlan = valuesIterator.next();
			if (curPlan.equals(removePlan))
			{
				valuesIterator.remove();
			}
		}
	}
	@Override
	public void run() 
	{
		while(true)
		{
			ScheduledExecutionPlan curExecPlan = null;
			synchronized(this)
			{
				while (curExecPlan == null)
				{
					try
					{
						// An abort is only logged here; the loop goes on serving the queue.
						myPauser.checkPauseAndAbort();
					}
					catch (AbortedException e)
					{
						logger.error(new AbortedLogMessage(), e);
					}
					if (executionQueue.size() == 0)
					{
						logger.debug("Schedule queue empty, sleeping...");
						try {
							wait();
						} catch (InterruptedException e) {
							// Do nothing
						}
						// After any wake-up the loop starts over, because the queue may have
						// gained or lost plans.
						continue;
					}
					Date nextExec = executionQueue.firstKey();
					logger.debug("NextExecTime = " + nextExec + " plan = " + executionQueue.get(nextExec).getName());
					if (logger.isDebugEnabled())
					{
						Iterator<Date>keyIterator = executionQueue.keySet().iterator();
						logger.debug("Dumping schedule queue");
						while (keyIterator.hasNext())
						{
							Date dispKey = keyIterator.next();
							ScheduledExecutionPlan dispPlan = executionQueue.get(dispKey);
							logger.debug(dispPlan.getName() + " scheduled for " + dispKey);
						}
					}
					// Runs only when both conditions hold: the earliest time has passed and at
					// least one engine is registered.
					if (nextExec.getTime() <= System.currentTimeMillis() && !executionEngines.isEmpty())
					{
						curExecPlan = executionQueue.get(nextExec);
						// The plan leaves the queue before it runs, so it is only scheduled again
						// if queuePlan is called for it.
						executionQueue.remove(nextExec);
						logger.debug("Preparing to execute " + curExecPlan.getName());
					}
					else
					{
						try 
						{
							// For a plan 5 minutes away, waitTime is 300000 and is capped to
							// 60000, so the thread wakes every minute and re-reads the clock. A
							// due plan with no engine also waits 60000.
							long waitTime = nextExec.getTime() - System.currentTimeMillis();
							// Due, but no engine yet: wait rather than spin, rechecking within a minute.
							if (waitTime <= 0 && executionEngines.isEmpty())
								waitTime = 60000;
						
							if (waitTime > 0)
							{
								if (waitTime > 60000)
									waitTime = 60000;
								logger.debug("Not time to execute yet, waiting for " + waitTime + " ms");
								wait(waitTime);
							}
						} catch (InterruptedException e) {
							// Do nothing
						}
					}
				}
				
				// Runs while holding this object's lock, so queuePlan and removeExecutionPlan
				// callers block until it returns.
				selectEngineAndExecute(curExecPlan);
			}
			
		}
	}
	/**
	 * Calls notify, which Java only allows while holding this object's monitor, so callers must be
	 * synchronized on it. Returns false and queues nothing when the plan has no future run time.
	 */
	boolean queuePlan(ExecutionPlan execPlanToQueue) 
	{
		ScheduledExecutionPlan planToQueue = (ScheduledExecutionPlan)execPlanToQueue;
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ScheduledExecutionInitiator.3", new Object[]{planToQueue.getName()})); //$NON-NLS-1$
		if (executionQueue.containsValue(planToQueue))
		{
			removeFromQueue(planToQueue);
			logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ScheduledExecutionInitiator.4", new Object[]{planToQueue.getName()})); //$NON-NLS-1$
		}
		Date now = new Date(), nextExecTime = planToQueue.getNextExecutionTime(now);
		if (nextExecTime != null)
		{
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ScheduledExecutionInitiator.5", new Object[]{planToQueue.getName(), nextExecTime})); //$NON-NLS-1$
			// If another plan already has the same time, the key moves forward 1 ms at a time
			// until it is free, for example T to T+1.
			while(executionQueue.containsKey(nextExecTime))
				nextExecTime = new Date(nextExecTime.getTime() + 1);		// Bump it until we find a free slot to avoid collision
			executionQueue.put(nextExecTime, planToQueue); 
			notify();	// Wake up the control thread to check the schedule queue
			return true;
		}
		return false;
	}
	@Override
	public boolean canProcessPlan(ExecutionPlan checkPlan) 
	{
		// Only ScheduledExecutionPlan instances, including subclasses, with at least one date are
		// accepted.
		if (ScheduledExecutionPlan.class.isAssignableFrom(checkPlan.getClass()))
		{
			ScheduledExecutionPlan checkSchedPlan = (ScheduledExecutionPlan)checkPlan;
			if (checkSchedPlan.getNumDates() > 0)
				return true;
		}
		return false;
	}

}
