/*
 * Runs plans that must execute at once on a dedicated initiator thread. Only
 * ImmediateExecutionPlan instances are accepted, and only plans that report ready are queued, in
 * arrival order. The thread sleeps on this object's monitor while the queue is empty. When
 * queuePlan notifies it, the thread takes the head plan and gives it to the least busy engine.
 * Before each step it checks the pause and abort controller, and an abort ends the thread.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.ObjectStorage;
import com.qualatia.indelible.client.logging.exceptionmsgs.AbortedLogMessage;
import com.qualatia.util.exceptions.AbortedException;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ImmediateExecutionInitiator extends Initiator {
    Vector executionQueue;
    ExecutionPlanStorage	eps;
    
    public ImmediateExecutionInitiator()
    {
        super(Logger.getLogger(ImmediateExecutionInitiator.class));
        executionQueue = new Vector();
        eps = ObjectStorage.getExecutionPlanStorage();
    }
    
    public boolean canProcessPlan(ExecutionPlan checkPlan)
    {
    	boolean canProcess = false;
    	Class immediateExecutionPlanClass = ImmediateExecutionPlan.class;
    	// isAssignableFrom accepts ImmediateExecutionPlan and any subclass of it.
    	if (immediateExecutionPlanClass.isAssignableFrom(checkPlan.getClass()))
    	{
    		canProcess = true;
    	}
    	return canProcess;
    }
	public void run() {
		while(true){
            try {
				ImmediateExecutionPlan  curExecPlan = null;
				synchronized(this)
				{
                    try {
                        // Checked on every pass, so a suspend blocks here and an abort stops the
                        // loop for good.
                        myPauser.checkPauseAndAbort();
                    } catch (AbortedException e1) {
                        logger.error(new AbortedLogMessage(), e1);
                        return;
                    }
                    if (executionQueue.size() == 0)
					{
						try
						{
							// wait releases the lock so queuePlan can add work. After waking, the
							// loop runs the pause check again before taking a plan.
							wait();
						} catch (InterruptedException e)
						{
						}
					}
					else
					{
						curExecPlan = (ImmediateExecutionPlan)(executionQueue.get(0));
						executionQueue.remove(0);
						// This runs while still holding the lock, so addExecutionPlan callers wait
						// until the plan is handed to an engine.
						selectEngineAndExecute(curExecPlan);
					}
				}
			}
			catch (RuntimeException e)
			{
				// The exception is logged and the loop keeps going, so one failing plan does not
				// stop the thread.
				Logger exceptionLogger = Logger.getLogger(this.getClass());
				exceptionLogger.error("Caught exception RuntimeException", e);
			}
		}
	}
	
	boolean queuePlan(ExecutionPlan execPlanToQueue)
	{
		ImmediateExecutionPlan planToQueue = (ImmediateExecutionPlan)execPlanToQueue;
		// A plan that is not ready is not stored, and false tells the caller it was refused.
		if (planToQueue.isReadyToExecute())
		{
			executionQueue.add(planToQueue);
			// notify needs this object's monitor. The monitor is held because addExecutionPlan,
			// which calls this method, is synchronized.
			notify();
			return true;
		}

		return false;
	}
	
	public void removeExecutionPlan(ExecutionPlan planToRemove) {
	}
}
