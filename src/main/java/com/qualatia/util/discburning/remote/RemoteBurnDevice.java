/*
 * Declares the calls one process can make over Java RMI on a burn device owned by another process.
 * RemoteBurnDeviceImpl answers each call through the BurnDevice method of the same name.
 * RemoteBurnDeviceClient wraps a stub of this interface back into a BurnDevice. Every method
 * throws RemoteException, so any call can fail in transport even where the device itself would
 * not.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A BurnDevice seen from another process. Status changes are sent to the event delivery set with
 * setEventDelivery.
 */
public interface RemoteBurnDevice extends Remote
{
	public boolean acquireExclusiveAccess() throws RemoteException;
	public void askForMediaReservation() throws RemoteException;
	public boolean canTrayOpen() throws RemoteException;
	public void closeTray() throws RemoteException;
	public void ejectMedia() throws RemoteException;
	public long getAvailableSpace() throws RemoteException;
	public double [] getAvailableSpeeds() throws RemoteException;
	public BurnState getBurnState() throws RemoteException;
	/**
	 * Both sides use this ID as the key to find the same device, in the maps of
	 * RemoteDiscBurningClient and RemoteDiscBurningImpl.
	 */
	public BurnDeviceID getID() throws RemoteException;
	public MediaState getMediaState() throws RemoteException;
	public MediaStatus getMediaStatus() throws RemoteException;
	public MediaType getMediaType() throws RemoteException;
	public String getName() throws RemoteException;
	public boolean isAccessExclusive() throws RemoteException;
	public boolean isMediaReserved() throws RemoteException;
	public boolean isTrayOpen() throws RemoteException;
	public void openTray() throws RemoteException;
	public void releaseExclusiveAccess() throws RemoteException;
	public void releaseMediaReservation() throws RemoteException;
	/**
	 * Passing null stops delivery, while replacing one delivery with another only changes where
	 * events go.
	 */
	public void setEventDelivery(RemoteDiscBurningEventDelivery eventDelivery) throws RemoteException;
}
