/*
 * Keeps one shared status table for all execution engines and the list of engine objects, indexed
 * by the same engine number. addExecutionEngine appends an engine, grows the status array, and
 * then hands the engine its index. setEngineStatus stores a value and wakes threads blocked in
 * getEngineStatus(timeout). The pause, resume, abort and subprocess calls look up the engine by
 * that index and forward to it. Status access goes through synchronized methods on the one
 * instance.
 */
package com.qualatia.indelible.client.executor;

import java.util.Vector;

public class ExecutorStatus implements EngineStatusMonitor {
	/**
	 * Slot n holds the status of engine n as one of the k constants below.
	 */
	private int[] executionEngineStatus;
	public static final int kIdle 							= 0;
	public static final int kBackupScanning					= 1;
	public static final int kBackupCopying 					= 2;
	public static final int kBackupPaused 					= 3;
	public static final int kBackupCopyingAndScanning		= 4;
	public static final int kRestoreCopying					= 5;
	public static final int kRestorePaused					= 6;
	public static final int kRestoreScanning				= 7;
	public static final int kRestoreCopyingAndScanning 		= 8;
	public static final int kRemovingOldVersion 			= 9;
	public static final int kSynchronizeScanning 			= 10;
	public static final int kSynchronizing 					= 11;
	public static final int kSynchronizePaused 				= 12;
	Vector						engines;
	/**
	 * Created once in the static block and returned by getExecutorStatus, so every caller shares
	 * this instance.
	 */
	static ExecutorStatus		status;
	
	static{
		status = new ExecutorStatus();
	}
	
	public static ExecutorStatus getExecutorStatus()
	{
		return status;
	}
	
	public ExecutorStatus()
	{
		engines = new Vector();
	}
	
	protected synchronized void addExecutionEngine(ExecutionEngine newEngine)
	{
		engines.add(newEngine);
		// The array is grown before the engine learns its number, so the engine can report status
		// for its slot at once. For example, with two engines already added, the third gets index
		// 2 in a three-slot array.
		setNumExecutionEngines(engines.size());
		newEngine.setEngineNum(engines.size() - 1, this);
	}
	
	synchronized void setNumExecutionEngines(int numEngines)
	{
		int curEngineNum;
		int[] newEngineStatus = new int[numEngines];
		
		for (curEngineNum = 0; curEngineNum < numEngines; curEngineNum++)
		{
			// Existing statuses are copied into the new array, and slots beyond the old length
			// start at 0, which is kIdle.
			if (executionEngineStatus != null && curEngineNum < executionEngineStatus.length)
				newEngineStatus[curEngineNum] = executionEngineStatus[curEngineNum];
			else
				newEngineStatus[curEngineNum] = 0;
		}
		executionEngineStatus = newEngineStatus;
	}
    public synchronized void setEngineStatus(int engineNum, int status)
    {
        // The index must be below the number of added engines, or the array access throws.
        executionEngineStatus[engineNum] = status;
        notifyAll();
    }
    public synchronized int[] getEngineStatus(int timeout)
    {
        // Wait "timeout" milliseconds or until someone changes the status, then return it
        try
        {
            // A timeout of zero or less returns immediately. Otherwise the call returns after a
            // status change or after the timeout, whichever is first. An interrupt is ignored.
            if (timeout > 0)
                wait(timeout);
        } catch (InterruptedException e)
        {
        }
        // Returns the live array, not a copy, so later status changes show through it.
        return executionEngineStatus;
    }
    public synchronized int [] getEngineStatus()
    {
        return executionEngineStatus;
    }
    public void pauseExecutionEngine(int engineNum)
    {
    	// Vector.get throws for an index out of range. The null check only covers a null element.
    	ExecutionEngine pauseEngine = (ExecutionEngine)engines.get(engineNum);
    	if (pauseEngine != null)
    		pauseEngine.pause();
    }
    
    public void resumeExecutionEngine(int engineNum)
    {
    	ExecutionEngine pauseEngine = (ExecutionEngine)engines.get(engineNum);
    	if (pauseEngine != null)
    		pauseEngine.resume();
    }

    public void abortExecutionEngine(int engineNum)
    {
    	ExecutionEngine pauseEngine = (ExecutionEngine)engines.get(engineNum);
    	if (pauseEngine != null)
    		pauseEngine.abort();
    }
	public void setSubprocessControl(int engineNum, SubprocessControl subProcessControl)
	{
		ExecutionEngine setEngine = (ExecutionEngine)engines.get(engineNum);
		if (setEngine != null)
		{
			setEngine.setSubprocessControl(subProcessControl);
		}
		
	}
}
