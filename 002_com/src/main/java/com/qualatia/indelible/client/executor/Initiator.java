/*
 * Base for objects that accept execution plans and pass them to engines. The constructor builds,
 * but does not start, a thread that runs the subclass's run method, along with a pause and abort
 * controller. addExecutionPlan holds this object's lock while it calls the subclass's queuePlan,
 * so queuing and the subclass's wait and notify share one monitor. selectEngineAndExecute chooses
 * the registered engine with the lowest howBusy value and queues the plan there.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.util.PauseAbort;

import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class Initiator implements Runnable {
	Vector executionEngines;
	Thread	myThread;
	PauseAbort myPauser;
	protected Logger logger;
	
	public Initiator(Logger inLogger)
	{
		// The thread is only created here. Nothing runs until start is called.
		myThread = new Thread(this, "Initiator");
		executionEngines = new Vector();
		logger = inLogger;
		myPauser = new PauseAbort(logger);
	}
	
	public void start()
	{
		myThread.start();
	}
	
	public void suspend()
	{
		// This only sets the pauser's state. It takes effect when run next checks it.
		myPauser.pause();
	}
	
	public void resume()
	{
		myPauser.resume();
	}
    
    /**
     * @return - true if execution plan was queued, false otherwise
     */
	public synchronized boolean addExecutionPlan(ExecutionPlan newExecPlan)
	{
		boolean returnVal = queuePlan(newExecPlan);
		return returnVal;
	}
	
	public synchronized void addExecutionEngine(ExecutionEngine runEngine)
	{
		executionEngines.add(runEngine);
	}
	
	public abstract void removeExecutionPlan(ExecutionPlan planToRemove);
	
	abstract boolean queuePlan(ExecutionPlan execPlanToQueue);
	
	void selectEngineAndExecute(ExecutionPlan planToExecute)
	{
		// The strict less-than keeps the earliest engine on a tie. For example, busy values 2, 0,
		// 0 select the engine at index 1.
		int minimumBusy = Integer.MAX_VALUE;
		ExecutionEngine leastBusyEngine = null;
		logger.debug("Selecting engine (from " + executionEngines.size() + " engines) to queue plan " + planToExecute.getName() + " to");
		for (int curExecutionEngineNum = 0; curExecutionEngineNum < executionEngines.size(); curExecutionEngineNum++)
		{
			ExecutionEngine curExecutionEngine = (ExecutionEngine)(executionEngines.elementAt(curExecutionEngineNum));
			if (curExecutionEngine.howBusy() < minimumBusy)
			{
				leastBusyEngine = curExecutionEngine;
				minimumBusy = curExecutionEngine.howBusy();
			}
		}
		// This needs at least one engine added first, since with none leastBusyEngine stays null.
		logger.debug("Selected engine " + leastBusyEngine.engineNum + " to queue to");
		if (leastBusyEngine.running)
			logger.debug("Engine " + leastBusyEngine.engineNum + " is executing a plan");
		else
			logger.debug("Engine " + leastBusyEngine.engineNum + " is idle");

        leastBusyEngine.queuePlan(planToExecute);
	}
    
    public abstract boolean canProcessPlan(ExecutionPlan checkPlan);
}
