/*
 * Adapts a remote SubprocessControl to the local PauserControllerIF, so a subprocess engine can be
 * paused, resumed or aborted like a local one.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.exceptionmsgs.RemoteLogMessage;
import com.qualatia.util.pauseabort.PauserControllerIF;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class SubprocessControlWrapper implements PauserControllerIF
{
	SubprocessControl control;
	Logger logger;
	
	public SubprocessControlWrapper(SubprocessControl inControl)
	{
		// Remote failures go to this class's own logger.
		this(inControl, Logger.getLogger(SubprocessControlWrapper.class));
	}
	
	/**
	 * RemoteExceptions are logged to inLogger
	 */
	public SubprocessControlWrapper(SubprocessControl inControl, Logger inLogger)
	{
		super();
		control = inControl;
		logger = inLogger;
	}
	/**
	 * A RemoteException is logged and swallowed, so the caller gets no sign the request failed.
	 * resume and abort behave the same way.
	 */
	public void pause() 
	{
		try
		{
			control.pauseExecutor();
		}
		catch (RemoteException e)
		{
			logger.error(new RemoteLogMessage(), e);
		}
	}

	public void resume() 
	{
		try
		{
			control.resumeExecutor();
		}
		catch (RemoteException e)
		{
			logger.error(new RemoteLogMessage(), e);
		}
	}

	public void abort(int abortReason)
	{
		try
		{
			control.abortCurrentPlan(abortReason);
		}
		catch (RemoteException e)
		{
			logger.error(new RemoteLogMessage(), e);
		}
	}

}
