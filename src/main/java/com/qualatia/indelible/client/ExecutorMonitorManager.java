/*
 * Runs a daemon thread that polls an executor monitor for status and log messages and passes them
 * on to registered status monitors and log targets. Each poll passes timeToSleep to getStatus:
 * zero on the first round and kTimeToSleep afterwards. A remote failure is reported to the
 * monitors as kNotRunning. Add and remove replace the listener arrays under the object lock, and
 * the polling thread copies them under the same lock, so callbacks run without holding it. stop
 * ends the loop through a volatile flag and releases the remote monitor.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogMessage;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ExecutorMonitorManager implements Runnable
{
	public static final int kTimeToSleep = 500;
	private ExecutorMonitor	executorMonitor;
	private Thread monitorThread;
	private ExecutorStatusMonitor [] statusMonitors;
	private LogMessageTarget [] logTargets;
	/**
	 * volatile so that a stop() call on another thread is seen by the polling loop.
	 */
	private volatile boolean keepRunning = true;
	public ExecutorMonitorManager(ExecutorMonitor executorMonitor)
	{
		this.executorMonitor = executorMonitor;
		// A RemoteException here is only logged; the manager is still built with empty listener
		// arrays.
		try
		{
			executorMonitor.setMessageSendThreshold(100);
		}
		catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		logTargets = new LogMessageTarget[0];
		statusMonitors = new ExecutorStatusMonitor[0];
	}
	
	public void start()
	{
		// A thread is created only when none is alive; keepRunning is not reset here, so after
		// stop() a new thread leaves its loop at once.
		if (monitorThread == null || !monitorThread.isAlive())
		{
			monitorThread = new Thread(this, "Executor Monitor");
			// Daemon thread, so the monitor does not keep the JVM alive on its own.
			monitorThread.setDaemon(true);
			monitorThread.start();
		}
	}
	
	public void run()
	{
		monitorExecutor();
	}
	
	public void stop()
	{
		// The loop sees the flag at its next check; a poll already in progress finishes first.
		keepRunning = false;
		try
		{
			executorMonitor.release();
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	private void monitorExecutor()
	{
		// Zero for the first poll only; it becomes kTimeToSleep after the first round that gets
		// past the status call.
		int timeToSleep = 0;
		while(keepRunning)
		{
			try
			{

				int executorStatus;
				LogMessage [] messages;
				try
				{
					ExecutorStatusInfo statusInfo = executorMonitor.getStatus(timeToSleep);
					executorStatus = statusInfo.getStatus();
					messages = statusInfo.getMessages();
				}
				catch (RemoteException e)
				{
					// kNotRunning marks a lost connection. No messages are delivered for this round, and
					// polling continues after a pause, so a call that keeps failing does not spin.
					executorStatus = ExecutorControl.kNotRunning;	// Executor disconnected
					messages = new LogMessage[0];
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Lost connection with Executor"), e);
					Thread.sleep(kTimeToSleep);
				}
				timeToSleep = kTimeToSleep;
				// The arrays are copied under the lock, and add and remove swap in new arrays
				// rather than changing old ones, so changes made during delivery take effect next
				// round.
				if (statusMonitors.length > 0)
				{
					ExecutorStatusMonitor [] deliverMonitors;
					synchronized(this)
					{
						deliverMonitors = new ExecutorStatusMonitor[statusMonitors.length];
						System.arraycopy(statusMonitors, 0, deliverMonitors, 0, statusMonitors.length);	
					}
					for (int curTargetNum = 0; curTargetNum < deliverMonitors.length; curTargetNum++)
					{
						deliverMonitors[curTargetNum].setExecutorStatus(executorStatus);
					}
				}
				// Messages are delivered only when at least one target is registered; otherwise
				// they are dropped for that round. Each message goes to every target before the
				// next message is sent.
				if (logTargets.length > 0)
				{
					LogMessageTarget [] deliverTargets;
					synchronized(this)
					{
						deliverTargets = new LogMessageTarget[logTargets.length];			
						System.arraycopy(logTargets, 0, deliverTargets, 0, logTargets.length);
					}
					for (int curMessageNum = 0; curMessageNum < messages.length; curMessageNum++)
						for (int curTargetNum = 0; curTargetNum < deliverTargets.length; curTargetNum++)
						{
							deliverTargets[curTargetNum].updateFromMessage(messages[curMessageNum]);
						}
				}
			}
			catch (Throwable e)
			{
				// Catch everything so the monitor thread keeps running
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				try
				{
					// A pause after an unexpected error keeps a repeating failure from spinning
					// the thread.
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e1)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
	}

	public synchronized void addLogMessageTarget(LogMessageTarget newTarget)
	{
		if (newTarget == null)
			throw new IllegalArgumentException("Trying to add null target");
		// Targets are compared by identity, so adding the same object again does nothing.
		for (int curTargetNum = 0; curTargetNum < logTargets.length; curTargetNum++)
			if (logTargets[curTargetNum] == newTarget)	// Check to see if we already have the target
				return;
		// The array is copied on write: a new array one longer replaces the old one, which the
		// polling thread may still be reading.
		LogMessageTarget [] newTargets = new LogMessageTarget[logTargets.length + 1];
		System.arraycopy(logTargets, 0, newTargets, 0, logTargets.length);
		newTargets[logTargets.length] = newTarget;
		logTargets = newTargets;
	}
	
	public synchronized void removeLogMessageTarget(LogMessageTarget removeTarget)
	{
		ArrayList newTargets = new ArrayList();
		for (int curTargetNum = 0; curTargetNum < logTargets.length; curTargetNum++)
		{
			if (logTargets[curTargetNum] != removeTarget)
				newTargets.add(logTargets[curTargetNum]);
		}
		// Example: removing B from [A, B, C] leaves 2 entries, which equals 3 - 1, so the array is
		// replaced. Removing an absent target leaves 3 entries and nothing changes, while a target
		// stored twice leaves fewer and raises InternalError.
		if (newTargets.size() < logTargets.length - 1)
			throw new InternalError("Removed target more than once");	// This should never happen since we check for duplicates when add is called
		if (newTargets.size() == logTargets.length - 1)	// We successfully removed a target
		{
			logTargets = new LogMessageTarget[newTargets.size()];
			logTargets = (LogMessageTarget[])newTargets.toArray(logTargets);
		}
	}
	
	public synchronized void addExecutorStatusMonitor(ExecutorStatusMonitor newMonitor)
	{
		if (newMonitor == null)
			throw new IllegalArgumentException("Trying to add null target");
		for (int curMonitorNum = 0; curMonitorNum < statusMonitors.length; curMonitorNum++)
			if (statusMonitors[curMonitorNum] == newMonitor)	// Check to see if we already have the target
				return;
		// Same copy-on-write append as for log targets, so a monitor already present is not added
		// twice.
		ExecutorStatusMonitor [] newMonitors = new ExecutorStatusMonitor[statusMonitors.length + 1];
		System.arraycopy(statusMonitors, 0, newMonitors, 0, statusMonitors.length);
		newMonitors[statusMonitors.length] = newMonitor;
		statusMonitors = newMonitors;
	}
	
	public synchronized void removeExecutorStatusMonitor(ExecutorStatusMonitor removeMonitor)
	{
		ArrayList newMonitors = new ArrayList();
		for (int curTargetNum = 0; curTargetNum < statusMonitors.length; curTargetNum++)
		{
			if (statusMonitors[curTargetNum] != removeMonitor)
				newMonitors.add(statusMonitors[curTargetNum]);
		}
		// Same count check as for log targets: exactly one fewer replaces the array, no change
		// leaves it alone, and fewer raises InternalError.
		if (newMonitors.size() < statusMonitors.length - 1)
			throw new InternalError("Removed target more than once");	// This should never happen since we check for duplicates when add is called
		if (newMonitors.size() == statusMonitors.length - 1)	// We successfully removed a target
		{
			statusMonitors = new ExecutorStatusMonitor[newMonitors.size()];
			statusMonitors = (ExecutorStatusMonitor[])newMonitors.toArray(statusMonitors);
		}
	}
}
