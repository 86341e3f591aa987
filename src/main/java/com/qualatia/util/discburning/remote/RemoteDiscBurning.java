/*
 * Declares the disc burning calls one process can make on another over Java RMI. They cover
 * listing and looking up devices, creating, discarding and burning volumes, closing, and event
 * delivery. RemoteDiscBurningImpl serves this interface and RemoteDiscBurningClient turns a stub
 * of it back into a DiscBurning.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A DiscBurning seen from another process. Device appear/disappear events are sent to the event
 * delivery set with setBurnDeviceEventDelivery.
 */
public interface RemoteDiscBurning extends Remote
{
	/**
	 * The device is the caller's local BurnDevice; the serving side matches it to its own device
	 * by ID before burning.
	 */
	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties, 
			BurnProgressIndicator progress, PauserControlleeIF pauser) throws RemoteException, BurnFailedException, AbortedException;
	public void close() throws RemoteException;
	public BurnVolume createRecordableVolume(String volumeName, PauserControlleeIF pauser) throws RemoteException, IOException, AbortedException;
	public void discardRecordableVolume(BurnVolume volumeToDiscard) throws RemoteException, IOException;
	/**
	 * Returns null when the serving side has no device with this ID.
	 */
	public RemoteBurnDevice getBurnDeviceForID(BurnDeviceID deviceID) throws RemoteException;
	public RemoteBurnDevice [] getBurningDevices() throws RemoteException;
	public void setBurnDeviceEventDelivery(RemoteDiscBurningEventDelivery eventDelivery) throws RemoteException;
}
