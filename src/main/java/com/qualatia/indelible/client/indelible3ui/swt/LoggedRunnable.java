/*
 * Wraps a Runnable so that any Throwable it throws, Errors included, is logged at error level
 * through the given logger instead of reaching the caller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;

class LoggedRunnable implements Runnable
{
	private Logger logger;
	private Runnable runnable;
	
	public LoggedRunnable(Logger logger, Runnable runnable)
	{
		this.logger = logger;
		this.runnable = runnable;
	}

	@Override
	public void run() 
	{
		try
		{
			runnable.run();
		}
		catch (Throwable t)
		{
			logger.error(new ErrorLogMessage("Caught unexpected throwable"), t);
		}
		
	}
}
