/*
 * Mirrors pause state into the engine status monitor: pausing saves the engine's current status
 * and sets 3, and resuming restores the saved value. The paused flag turns repeated pause or
 * resume calls into no-ops.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.PauseAbort;

import org.apache.log4j.Logger;

public class ExecutionEnginePauseAbort extends PauseAbort
{
	int executionEngineNum;
	int prePauseStatus;
	EngineStatusMonitor esm;
	boolean paused = false;
	public ExecutionEnginePauseAbort(Logger inLogger, int inExecutionEngineNum, EngineStatusMonitor inESM)
	{
		super(inLogger);
		esm = inESM;
		executionEngineNum = inExecutionEngineNum;
	}

	public void pauseNotify()
	{
		if (!paused)
		{	
			int [] status = esm.getEngineStatus(0);
			prePauseStatus = status[executionEngineNum];
			esm.setEngineStatus(executionEngineNum, 3);
			paused = true;
		}
	}
	public void resumeNotify()
	{
		if (paused)
		{
			esm.setEngineStatus(executionEngineNum, prePauseStatus);
			paused = false;
		}
	}
}
