package com.qualatia.util.pauseabort;

import org.apache.log4j.Logger;

/**
 * Pauses and aborts a worker thread. The controller calls pause, resume and abort; the worker calls
 * checkPauseAndAbort, which blocks while paused and throws AbortedException once aborted. An abort
 * also ends a pause. Subclasses hear of pauses and resumes through pauseNotify and resumeNotify.
 */
public class PauseAbort implements PauserControlleeIF, PauserControllerIF
{
	protected Logger logger;
	private boolean paused = false;
	private boolean aborted = false;
	private int abortType = 0;

	public PauseAbort(Logger inLogger)
	{
		logger = inLogger;
	}

	public synchronized void checkPauseAndAbort() throws AbortedException
	{
		boolean interrupted = false;
		while (paused && !aborted)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				// Only resume or abort ends a pause; the interrupt is passed on afterwards
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		if (aborted)
			throw new AbortedException("Aborted ("+abortType+")");
	}

	public void pause()
	{
		synchronized(this)
		{
			paused = true;
		}
		pauseNotify();
	}

	public void resume()
	{
		synchronized(this)
		{
			paused = false;
			notifyAll();
		}
		resumeNotify();
	}

	public synchronized void abort(int inAbortType)
	{
		abortType = inAbortType;
		aborted = true;
		notifyAll();
	}

	/**
	 * @return the type given to abort, or 0 if there has been no abort
	 */
	public synchronized int getAbortType()
	{
		return abortType;
	}

	/**
	 * Called after the pauser is set to pause.
	 */
	public void pauseNotify()
	{
	}

	/**
	 * Called after the pauser is set to resume.
	 */
	public void resumeNotify()
	{
	}
}
