/*
 * Pause/abort controller for one engine that mirrors pausing in the engine's slot of the status
 * monitor: pausing saves the current status and shows kBackupPaused, and resuming restores the
 * saved value. An abort can carry a reason that getAbortReason returns afterwards.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.util.pauseabort.PauseAbort;

import org.apache.log4j.Logger;

public class ExecutionEnginePauseAbort extends PauseAbort
{
    int executionEngineNum;
    int prePauseStatus;
    boolean paused = false;
    EngineStatusMonitor esm;
    OperationFailureReason abortReason;

    public ExecutionEnginePauseAbort(Logger logger, int inExecutionEngineNum, EngineStatusMonitor inESM)
    {
        super(logger);
        esm = inESM;
        executionEngineNum = inExecutionEngineNum;
    }
    
    public void pauseNotify()
    {
        // The guard stops a second pause from overwriting the saved status with kBackupPaused, which resume
        // would then restore.
        if (!paused)
        {
            int [] status = esm.getEngineStatus(0);
            prePauseStatus = status[executionEngineNum];
            esm.setEngineStatus(executionEngineNum, ExecutorControl.kBackupPaused);
            paused = true;
        }
    }
    
    public void resumeNotify()
    {
        // A resume without a prior pause leaves the status untouched.
        if (paused)
        {
            esm.setEngineStatus(executionEngineNum, prePauseStatus);
            paused = false;
        }
    }

	public void abort(int type, OperationFailureReason abortReason)
	{
		// The reason is stored before the abort is passed on, so it is already set for anything
		// reacting to the abort.
		this.abortReason = abortReason;
		super.abort(type);
	}

	public OperationFailureReason getAbortReason()
	{
		return abortReason;
	}
}
