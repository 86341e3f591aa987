package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Carries burn device events from the process that owns the devices to the one listening.
 */
public interface RemoteDiscBurningEventDelivery extends Remote
{
	public void burnDeviceEvent(BurnDeviceEvent firedEvent) throws RemoteException;
}
