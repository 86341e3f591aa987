/*
 * Receives burn device events sent from another process over RMI and hands each one to a single
 * local listener. The UnicastRemoteObject constructor exports it at creation, and the client
 * classes unexport it when they stop listening.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceEvent;
import com.qualatia.util.discburning.BurnDeviceEventListener;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Receives burn device events from another process and hands them to a local listener.
 */
public class RemoteDiscBurningEventDeliveryImpl extends UnicastRemoteObject implements RemoteDiscBurningEventDelivery
{
	private static final long serialVersionUID = 1L;
	private transient BurnDeviceEventListener listener;

	public RemoteDiscBurningEventDeliveryImpl(BurnDeviceEventListener listener) throws RemoteException
	{
		super();
		this.listener = listener;
	}

	public void burnDeviceEvent(BurnDeviceEvent firedEvent) throws RemoteException
	{
		// Runs on an RMI thread, not on the thread that created this object.
		listener.burnDeviceEvent(firedEvent);
	}
}
