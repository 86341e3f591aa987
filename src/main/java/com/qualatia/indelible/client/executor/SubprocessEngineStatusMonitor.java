/*
 * Status store for the subprocess engine. Each setEngineStatus is kept in a local array and also
 * sent to the parent's ExecutorControl.
 */
package com.qualatia.indelible.client.executor;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class SubprocessEngineStatusMonitor implements EngineStatusMonitor
{
	ExecutorControl execControl;
	int status[];
	
	public SubprocessEngineStatusMonitor(ExecutorControl inExecControl)
	{
		status = new int[1];
		execControl = inExecControl;
	}
	
	public synchronized void setEngineStatus(int engineNum, int inStatus)
	{
		// Grows the array to engineNum + 1 and keeps the old values. For example, length 1 and
		// engineNum 3 give length 4, with index 0 copied.
		if (engineNum + 1 > status.length)
		{
			int newStatus[] = new int[engineNum + 1];
			System.arraycopy(status, 0, newStatus, 0, status.length);
			status = newStatus;
		}
		try
		{
			status[engineNum] = inStatus;
			// If the remote call fails, the local value is still set and the error is only logged.
			execControl.setEngineStatus(engineNum, inStatus);
		}
		catch (RemoteException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception RemoteException", e);
		}
	}

	public int[] getEngineStatus(long timeout)
	{
		// Returns the array itself rather than a copy, and does not take the lock.
		return status;
	}
}
