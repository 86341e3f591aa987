package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;

/**
 * A task for the UI thread.  Anything runTrapped throws is logged rather than passed back to the
 * event loop.
 */
public abstract class TrappedRunnable implements Runnable
{
	public final void run()
	{
		try
		{
			runTrapped();
		}
		catch (Throwable t)		// Trap any and all exceptions so that we can catch them in the error log
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Exception in runTrapped"), t);
		}
	}

	protected abstract void runTrapped() throws Exception;
}
