package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.util.pauseabort.PauseAbort;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base for classes that take execution plans on their own thread and give them to the least busy
 * engine.
 */
public abstract class Initiator implements Runnable 
{
	Vector executionEngines;						// List of execution engines to schedule execution plans onto
	Thread myThread;
	PauseAbort myPauser;
	
	protected Logger logger;								// Where log messages go
	
	public Initiator(Logger inLogger)
	{
		// Daemon, so this thread never keeps the JVM alive. It only runs once start() is called.
		myThread = new Thread(this, "Initiator");
		myThread.setDaemon(true);
		executionEngines = new Vector();
		logger = inLogger;
		myPauser = new PauseAbort(logger);
	}

	public void start()
	{
		myThread.start();
	}
	
	/**
	 * Sets the pause state only. The run loop honors it at its next pause check.
	 */
	public void suspend()
	{
		myPauser.pause();
	}
	
	public void resume()
	{
		myPauser.resume();
	}
	/**
	 * Synchronized so queuePlan runs holding this monitor, which a notify inside it requires.
	 */
	public synchronized boolean addExecutionPlan(ExecutionPlan newExecPlan)
	{
		boolean returnVal;
		
		returnVal = queuePlan(newExecPlan);					// Add to the buffer for processing
		
		return returnVal;
	}

	public synchronized void addExecutionEngine(ExecutionEngine runEngine)
	{
		executionEngines.add(runEngine);
	}

    /**
     * Returns true if this initiator can handle the plan or false if not
     * @param checkPlan
     * @return true if the plan can be processed
     */
    public abstract boolean canProcessPlan(ExecutionPlan checkPlan);
    
    abstract boolean queuePlan(ExecutionPlan execPlanToQueue);

    /**
	 * Hands the plan to the least busy execution engine.
	 * @param planToExecute
	 */	
	void selectEngineAndExecute(ExecutionPlan planToExecute)
	{	
		/* Schedule by looking for the least busy engine. */
		int minimumBusy = Integer.MAX_VALUE;
		// Needs at least one added engine. With none, this stays null and the queuePlan call below
		// throws. Ties go to the lowest index, since only a strictly smaller count replaces it.
		ExecutionEngine leastBusyEngine = null;
		for (int curExecutionEngineNum = 0; curExecutionEngineNum < executionEngines.size(); curExecutionEngineNum++)
		{
			ExecutionEngine curExecutionEngine = (ExecutionEngine) executionEngines.elementAt(curExecutionEngineNum);
			if (curExecutionEngine.howBusy() < minimumBusy)
			{
				leastBusyEngine = curExecutionEngine;
				minimumBusy = curExecutionEngine.howBusy();
			}
		}
		
		leastBusyEngine.queuePlan(planToExecute);
	}
	
	public abstract void removeExecutionPlan(ExecutionPlan planToRemove);

	/**
	 * Returns true if a plan waiting in this initiator is started by the event.  Initiators that
	 * don't wait for events have none.
	 */
	protected boolean hasEventInQueue(InitiatorEvent checkEvent)
	{
		return false;
	}
}
