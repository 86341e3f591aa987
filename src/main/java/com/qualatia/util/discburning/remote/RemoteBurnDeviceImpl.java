/*
 * Serves one local BurnDevice to other processes. It is exported as an RMI object when
 * constructed, and each RemoteBurnDevice method calls the same BurnDevice method and returns its
 * result. While a remote delivery is set, it is registered as a status listener on the device and
 * forwards each change to that delivery.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnDeviceStatusChanged;
import com.qualatia.util.discburning.BurnDeviceStatusChangedListener;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;
import com.qualatia.util.logging.ErrorLogMessage;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/**
 * Exports a local BurnDevice over RMI.
 */
public class RemoteBurnDeviceImpl extends UnicastRemoteObject implements RemoteBurnDevice, BurnDeviceStatusChangedListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * These fields are transient because they refer to local objects; the exported object reaches
	 * other processes as an RMI stub, not as a serialized copy.
	 */
	private transient BurnDevice burnDevice;
	private transient RemoteDiscBurningEventDelivery eventDelivery;

	public RemoteBurnDeviceImpl(BurnDevice burnDevice) throws RemoteException
	{
		super();
		this.burnDevice = burnDevice;
	}

	/**
	 * Lets RemoteDiscBurningImpl tell whether a cached export still wraps the current device
	 * object.
	 */
	public BurnDevice getBurnDevice()
	{
		return burnDevice;
	}

	public boolean acquireExclusiveAccess() throws RemoteException
	{
		return burnDevice.acquireExclusiveAccess();
	}

	public void askForMediaReservation() throws RemoteException
	{
		burnDevice.askForMediaReservation();
	}

	public boolean canTrayOpen() throws RemoteException
	{
		return burnDevice.canTrayOpen();
	}

	public void closeTray() throws RemoteException
	{
		burnDevice.closeTray();
	}

	public void ejectMedia() throws RemoteException
	{
		burnDevice.ejectMedia();
	}

	public long getAvailableSpace() throws RemoteException
	{
		return burnDevice.getAvailableSpace();
	}

	public double[] getAvailableSpeeds() throws RemoteException
	{
		return burnDevice.getAvailableSpeeds();
	}

	public BurnState getBurnState() throws RemoteException
	{
		return burnDevice.getBurnState();
	}

	public BurnDeviceID getID() throws RemoteException
	{
		return burnDevice.getID();
	}

	public MediaState getMediaState() throws RemoteException
	{
		return burnDevice.getMediaState();
	}

	public MediaStatus getMediaStatus() throws RemoteException
	{
		return burnDevice.getMediaStatus();
	}

	public MediaType getMediaType() throws RemoteException
	{
		return burnDevice.getMediaType();
	}

	public String getName() throws RemoteException
	{
		return burnDevice.getName();
	}

	public boolean isAccessExclusive() throws RemoteException
	{
		return burnDevice.isAccessExclusive();
	}

	public boolean isMediaReserved() throws RemoteException
	{
		return burnDevice.isMediaReserved();
	}

	public boolean isTrayOpen() throws RemoteException
	{
		return burnDevice.isTrayOpen();
	}

	public void openTray() throws RemoteException
	{
		burnDevice.openTray();
	}

	public void releaseExclusiveAccess() throws RemoteException
	{
		burnDevice.releaseExclusiveAccess();
	}

	public void releaseMediaReservation() throws RemoteException
	{
		burnDevice.releaseMediaReservation();
	}

	/**
	 * Status changes of the device go to the given delivery from now on; null stops them.
	 */
	public synchronized void setEventDelivery(RemoteDiscBurningEventDelivery eventDelivery) throws RemoteException
	{
		// Adds or removes itself as a listener only when the delivery goes from null to set or
		// from set to null, so it is on the device at most once. For example, setting A, then B,
		// then null adds the listener once and removes it once.
		if (this.eventDelivery == null && eventDelivery != null)
			burnDevice.addStatusChangedListener(this);
		else if (this.eventDelivery != null && eventDelivery == null)
			burnDevice.removeStatusChangedListener(this);
		this.eventDelivery = eventDelivery;
	}

	public void burnDeviceStatusChanged(BurnDeviceStatusChanged event)
	{
		RemoteDiscBurningEventDelivery deliverTo;
		synchronized(this)
		{
			// The field is read under the lock but the remote call is made outside it, so a slow
			// or hung delivery does not block setEventDelivery.
			deliverTo = eventDelivery;
		}
		if (deliverTo != null)
		{
			try
			{
				deliverTo.burnDeviceEvent(event);
			}
			catch (RemoteException e)
			{
				// A failed delivery is logged and that change is lost. The delivery stays set, so
				// later changes are still sent to it.
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not deliver burn device status change"), e);
			}
		}
	}
}
