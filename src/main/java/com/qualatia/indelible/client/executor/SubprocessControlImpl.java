/*
 * Server side of SubprocessControl in the engine process. Pause, resume and abort go straight to
 * the engine's pauser, and setLogDestination moves the plan log to a new localhost socket.
 * getExecutorMonitor is not defined here and comes from ControlImplBase.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.pauseabort.PauserControllerIF;

import java.rmi.RemoteException;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;

public class SubprocessControlImpl extends ControlImplBase implements SubprocessControl 
{
	PauserControllerIF pauser;
	public SubprocessControlImpl(PauserControllerIF inPauser)
	{
		pauser = inPauser;
	}
	
	public void pauseExecutor() throws RemoteException 
	{
		pauser.pause();
	}

	public void resumeExecutor() throws RemoteException 
	{
		pauser.resume();
	}

	public void abortCurrentPlan(int abortReason) throws RemoteException 
	{
		pauser.abort(abortReason);
	}

	public void setLogDestination(int socketNum) throws RemoteException 
	{
		// Every SocketAppender already on the plan logger is removed and closed before the new one
		// is added. This includes one added at startup for the log port.
		SocketAppender newAppender = new SocketAppender("localhost", socketNum);
		Logger curLogger = Logger.getLogger("executionEngine.ExecutionPlan");
		Enumeration<Appender>allAppenders = curLogger.getAllAppenders();
		while (allAppenders.hasMoreElements())
		{
			Appender curAppender = allAppenders.nextElement();
			if (curAppender instanceof SocketAppender)
			{
				curLogger.removeAppender(curAppender);
				curAppender.close();
			}
		}
		curLogger.addAppender(newAppender);
	}

}
