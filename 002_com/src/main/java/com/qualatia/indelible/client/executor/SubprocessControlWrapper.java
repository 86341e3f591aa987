package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.exceptionmsgs.RemoteLogMessage;
import com.qualatia.util.pauseabort.PauserControllerIF;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Adapts the remote control to PauserControllerIF. A RemoteException is logged and not rethrown,
 * so callers see no sign that the remote call failed.
 */
public class SubprocessControlWrapper implements PauserControllerIF
{
	SubprocessControl control;
	
	public SubprocessControlWrapper(SubprocessControl inControl)
	{
		super();
		control = inControl;
	}
	public void pause() 
	{
		try
		{
			control.pauseExecutor();
		}
		catch (RemoteException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new RemoteLogMessage(), e);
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
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new RemoteLogMessage(), e);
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
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new RemoteLogMessage(), e);
		}
	}

}
