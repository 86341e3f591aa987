package com.qualatia.indelible.client.executor;

/**
 * The executor's keep-running flag.  The main thread waits on it and wakes when it changes.
 */
public class RunningWaitor
{
	private boolean keepRunning = true;

	public synchronized boolean booleanValue()
	{
		return keepRunning;
	}

	public synchronized void setKeepRunning(boolean newKeepRunning)
	{
		keepRunning = newKeepRunning;
		notifyAll();
	}

	/**
	 * Waits until the flag is changed or timeout ms have passed
	 */
	public synchronized void waitForChange(long timeout) throws InterruptedException
	{
		boolean startValue = keepRunning;
		long endTime = System.currentTimeMillis() + timeout;
		long waitTime = timeout;
		while (keepRunning == startValue && waitTime > 0)
		{
			wait(waitTime);
			waitTime = endTime - System.currentTimeMillis();
		}
	}
}
