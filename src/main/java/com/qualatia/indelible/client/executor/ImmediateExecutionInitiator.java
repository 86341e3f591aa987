/*
 * Accepts ImmediateExecutionPlan objects and runs them in the order they arrive. queuePlan adds
 * each ready plan to a Vector and notifies. The run loop, on the initiator's thread, waits on the
 * same monitor, takes the oldest plan and hands it to selectEngineAndExecute. queuePlan is reached
 * through the synchronized addExecutionPlan, which holds the monitor that notify needs.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.logging.exceptionmsgs.AbortedLogMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.util.pauseabort.AbortedException;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ImmediateExecutionInitiator extends Initiator 
{

	static Class immediateExecutionInitiatorClassRef;
	static Class immediateExecutionPlanClassRef;
	public ImmediateExecutionInitiator()
	{
		super(Logger.getLogger(immediateExecutionInitiatorClassRef == null ? (immediateExecutionInitiatorClassRef = loadClass("com.qualatia.indelible.client.executor.ImmediateExecutionInitiator")) : immediateExecutionInitiatorClassRef));
	}
	public boolean canProcessPlan(ExecutionPlan checkPlan) 
	{
		
		// isAssignableFrom also accepts subclasses of ImmediateExecutionPlan.
		if ((immediateExecutionPlanClassRef == null ? (immediateExecutionPlanClassRef = loadClass("com.qualatia.indelible.client.ImmediateExecutionPlan")) : immediateExecutionPlanClassRef).isAssignableFrom(checkPlan.getClass()))
			return true;
		else
			return false;
	}

	public void removeExecutionPlan(ExecutionPlan planToRemove) {
		

	}

	Vector executionQueue = new Vector();						// Queue of execution plans that are waiting
	ExecutionPlanStorage eps = ObjectStorage.getExecutionPlanStorage();

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while (true)
		{
			try
			{
				ImmediateExecutionPlan curExecPlan;
				while (true)
				{
					curExecPlan = null;
					synchronized(this)
					{

						try {
							// Blocks here while the initiator is suspended. An abort is only
							// logged, and the loop carries on.
							myPauser.checkPauseAndAbort();
						} catch (AbortedException e1) {
							logger.error(new AbortedLogMessage(), e1);
						}
						
						if (executionQueue.size() == 0)
						{
							try {
								// wait releases the monitor so that addExecutionPlan can enqueue.
								// After waking, the loop checks the queue again.
								wait(); // Wait for plans to be added to buffer.
							} catch (InterruptedException e) {}
						}
						else
						{
							//retrieve next execute plan out of queue
							curExecPlan = (ImmediateExecutionPlan) executionQueue.get(0);
							executionQueue.remove(0);
							// Runs while the lock is held, so new plans cannot be added until this
							// plan is on an engine's queue.
							selectEngineAndExecute(curExecPlan);
						}
					}
				}
			}
			catch (RuntimeException e)
			{
				// A RuntimeException is logged and the outer loop restarts, so the thread keeps
				// serving the queue.
				Logger logger = Logger.getLogger(getClass());
				logger.error("Caught exception RuntimeException", e);
			}
		}
	}

	boolean queuePlan(ExecutionPlan execPlanToQueue)
	{
		ImmediateExecutionPlan planToQueue = (ImmediateExecutionPlan)execPlanToQueue;
		// A plan that is not ready is rejected with false and never queued.
		if (planToQueue.isReadyToExecute())
		{
			executionQueue.add(planToQueue);
			notify();
			return true;
		}
		return false;
	}
	
	public ImmediateExecutionPlan[] getQueue()
	{
		// Locks the Vector itself, matching its own synchronized methods, and returns a copy taken
		// at that moment.
		synchronized(executionQueue)
		{
			ImmediateExecutionPlan[] returnQueue = new ImmediateExecutionPlan[executionQueue.size()];
			returnQueue = (ImmediateExecutionPlan[])executionQueue.toArray(returnQueue);
			return returnQueue;
		}
	}
    static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			ncdfe.initCause(e);
			throw ncdfe;
		}
	}
}
