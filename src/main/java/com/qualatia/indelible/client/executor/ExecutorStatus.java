/*
 * Keeps one status code per execution engine in a single shared instance and passes pause, resume,
 * abort and plan queries on to the engine with a given number. Engines register through
 * addExecutionEngine, which grows the status array and tells each engine its number. Engines then
 * report through setEngineStatus, which wakes any thread blocked in getEngineStatus(timeout), so a
 * poller sees a change before its timeout ends.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;

import java.util.Vector;

public class ExecutorStatus implements EngineStatusMonitor
{
	/**
	 * Indexed by engine number; each entry holds one of the k constants below.
	 */
	private int [] executionEngineStatus;
	
	public static final int kIdle = 0;
	public static final int kBackupScanning = 1;
	public static final int kBackupCopying = 2;
	public static final int kBackupPaused = 3;
	public static final int kBackupCopyingAndScanning = 4;
	public static final int kRestoreCopying = 5;
	public static final int kRestorePaused = 6;
	public static final int kRestoreScanning = 7;
	public static final int kRestoreCopyingAndScanning = 8;
	public static final int kRemovingOldVersion = 9;
	public static final int kSynchronizeScanning = 10;
	public static final int kSynchronizing = 11;
	public static final int kSynchronizePaused = 12;
	public static final int kStartingOperation = 13;
	
	public static final int kPreStagingDisc = 14;
	public static final int kBurningDisc = 15;
	
	Vector<ExecutionEngine>engines = new Vector<ExecutionEngine>();
	
    static ExecutorStatus status = new ExecutorStatus();

    public static ExecutorStatus getExecutorStatus()
    {
    	return status;
    }
    
    /**
     * An engine's number is its index here, so the third engine added gets 2. Adding an engine
     * grows the status array; the new engine starts at kIdle and the others keep their status.
     */
    protected synchronized void addExecutionEngine(ExecutionEngine newEngine)
    {
    	engines.add(newEngine);
    	setNumExecutionEngines(engines.size());
    	// Called after the array has grown, so the engine's index is valid before it can report a
    	// status.
    	newEngine.setEngineNum(engines.size() - 1, this);
    }
    
	/**
	 * Replaces the array, keeping the statuses of engines that were already there.
	 */
	synchronized void setNumExecutionEngines(int numEngines)
	{
		int [] newEngineStatus = new int[numEngines];
		for (int curEngineNum = 0; curEngineNum < numEngines; curEngineNum++)
		{
			if (executionEngineStatus != null && curEngineNum < executionEngineStatus.length)
				newEngineStatus[curEngineNum] = executionEngineStatus[curEngineNum];
			else
				newEngineStatus[curEngineNum] = kIdle;
		}
		executionEngineStatus = newEngineStatus;
	}

	public synchronized void setEngineStatus(int engineNum, int status)
	{
		// engineNum must be below the number of registered engines, or the array access throws.
		executionEngineStatus[engineNum] = status;
		notifyAll();
	}
	
	/**
	 * Waits up to timeout milliseconds or until a status changes. A timeout of 0 or less returns
	 * at once, because wait(0) would block until notified. Callers get the array itself.
	 */
	public synchronized int[] getEngineStatus(long timeout)
	{
		try
		{
			if (timeout > 0)
				wait(timeout);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		return executionEngineStatus;
	}
	
	public synchronized int[] getEngineStatus()
	{
		return executionEngineStatus;
	}
	
	public void pauseExecutionEngine(int engineNum)
	{
		// An index outside the Vector throws; the null check covers only a null element.
		ExecutionEngine pauseEngine = engines.get(engineNum);
		if (pauseEngine != null)
			pauseEngine.pause();
	}
	
	public void resumeExecutionEngine(int engineNum)
	{
		ExecutionEngine pauseEngine = engines.get(engineNum);
		if (pauseEngine != null)
			pauseEngine.resume();
	}
	
	public void abortExecutionEngine(int engineNum)
	{
		ExecutionEngine pauseEngine = engines.get(engineNum);
		if (pauseEngine != null)
			pauseEngine.abort();
	}

	public void setSubprocessControl(int engineNum, SubprocessControl subProcessControl)
	{
		ExecutionEngine setEngine = engines.get(engineNum);
		if (setEngine != null)
			setEngine.setSubprocessControl(subProcessControl);
		
	}
	
	/**
	 * Returns an empty string when the slot holds null.
	 */
	public String getExecutingPlanName(int engineNum)
	{
		ExecutionEngine retrieveEngine = engines.get(engineNum);
		if (retrieveEngine != null)
		{
			return retrieveEngine.getExecutingPlanName();
		}
		else
			return "";
	}
	
	public ExecutionPlan getExecutingPlan(int engineNum)
	{
		ExecutionEngine retrieveEngine = engines.get(engineNum);
		if (retrieveEngine != null)
		{
			return retrieveEngine.getExecutingPlan();
		}
		else
			return null;
	}
}
