/*
 * Remote interface for polling executor status with a timeout, setting a message-send threshold
 * and releasing the monitor.
 */
package com.qualatia.indelible.client.executor;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ExecutorMonitor extends Remote
{

	ExecutorStatusInfo getStatus(long timeoutMS) throws RemoteException;

	void setMessageSendThreshold(int messageSendThreshold)
			throws RemoteException;

	void release() throws RemoteException;

}
