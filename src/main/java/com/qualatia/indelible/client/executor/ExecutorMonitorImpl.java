/*
 * Buffers log messages for one remote reader and hands them over on each status poll. addMessage
 * appends to the queue, drops the oldest entry once it is full, and wakes waiters on this object
 * when the queue passes a threshold. getStatus records the poll time, takes a status from
 * executorStatus or else waits on this object, then drains the queue into its result.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogMessage;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ExecutorMonitorImpl extends UnicastRemoteObject implements ExecutorMonitor
{
	static final long serialVersionUID = -1879700294338316232L;
	protected ArrayList<LogMessage>messageQueue;
	static final int kMaxMessages = 1000;
	/**
	 * This is 900: past that queue size, addMessage wakes a waiter even if sendThreshold is
	 * higher.
	 */
	static final int kSendThreshold = kMaxMessages * 9 / 10;
	/**
	 * It is 0 until setMessageSendThreshold is called, so by default the first queued message
	 * already wakes a waiter.
	 */
	protected int sendThreshold;
	private ExecutorStatus executorStatus;
	private long lastStatusReadTime;
	private ControlImplBase parent;
	
	
	public ExecutorMonitorImpl(ExecutorStatus executorStatus, ControlImplBase parent) throws RemoteException
	{
		messageQueue = new ArrayList<LogMessage>();
		this.parent = parent;
		this.executorStatus = executorStatus;
		lastStatusReadTime = System.currentTimeMillis();	// a new monitor counts as just read
	}




	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.executor.ExecutorMonitor#getStatus(long)
	 */
	@Override
	public ExecutorStatusInfo getStatus(long timeoutMS) throws RemoteException
	{
		int returnStatus;
		lastStatusReadTime = System.currentTimeMillis();
		if (executorStatus != null)	// Normal case
		{
			int [] statusInfo = executorStatus.getEngineStatus(timeoutMS);
			returnStatus = statusInfo[0];
		}
		else
		{
			// With no ExecutorStatus the status is 0 and the call waits on this object; addMessage
			// or close can end the wait early. A timeoutMS of 0 waits until one of them notifies.
			returnStatus = 0;
			synchronized(this)
			{
				try {
					wait(timeoutMS);
				} catch (InterruptedException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
		LogMessage[] messages;
		// Copying and clearing under one lock means each message is returned to exactly one poll.
		synchronized(messageQueue)
		{
			messages = new LogMessage[messageQueue.size()];
			messages = messageQueue.toArray(messages);
			messageQueue.clear();
		}
		return new ExecutorStatusInfo(returnStatus, messages);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.executor.ExecutorMonitor#setMessageSendThreshold(int)
	 */
	@Override
	public void setMessageSendThreshold(int messageSendThreshold) throws RemoteException
	{
		sendThreshold = messageSendThreshold;
	}
	
	public void addMessage(LogMessage addMessage)
	{
		synchronized(messageQueue)
		{
			// The oldest entry is removed only when more than 1000 are held, so the queue tops out
			// at 1001: at 1001, one is removed and the add brings it back to 1001.
			if (messageQueue.size() > kMaxMessages)
				messageQueue.remove(0);
			messageQueue.add(addMessage);
		}
		// For example, with sendThreshold 50 the 51st queued message wakes a waiter; with a
		// threshold of 2000, the 901st does.
		if (messageQueue.size() > sendThreshold || messageQueue.size() > kSendThreshold)
		{
			synchronized(this)
			{
				notifyAll();
			}
		}
	}
	
	public long getLastStatusReadTime()
	{
		return lastStatusReadTime;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.executor.ExecutorMonitor#release()
	 */
	@Override
	public void release() throws RemoteException
	{
		parent.releaseExecutorMonitor(this);
	}

	/**
	 * Called when the parent drops this monitor: wakes a waiting reader and stops serving calls.
	 */
	public void close()
	{
		synchronized(this)
		{
			notifyAll();
		}
		try
		{
			// true unexports the object even while calls are in progress.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e)
		{
			// Already unexported
		}
	}
}
