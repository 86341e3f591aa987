package com.qualatia.indelible.client.executor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Exported by each subprocess engine and handed to ExecutorControl under its engine number.
 */
public interface SubprocessControl extends Remote 
{
	public void pauseExecutor() throws RemoteException;
	
	public void resumeExecutor() throws RemoteException;
	
	public void abortCurrentPlan(int abortReason) throws RemoteException;
	
	/**
	 * logReceivePort is a localhost port for a log4j SocketAppender.
	 */
	public void setLogDestination(int logReceivePort) throws RemoteException;
	
	/**
	 * The monitor through which the parent reads this engine's status and log messages
	 */
	public ExecutorMonitor getExecutorMonitor() throws RemoteException;
}
