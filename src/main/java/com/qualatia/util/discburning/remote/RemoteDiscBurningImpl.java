/*
 * Serves a local DiscBurning to other processes. It is exported when constructed and forwards
 * volume and close calls. Each local BurnDevice it hands out is turned into a
 * RemoteBurnDeviceImpl, kept in a map by device ID. It registers as a BurnDeviceEventListener on
 * the first non-null delivery and forwards device events to whichever delivery is currently set.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceEvent;
import com.qualatia.util.discburning.BurnDeviceEventListener;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Exports a local DiscBurning over RMI. Each device is exported once and the same remote device
 * is handed out for it on every call.
 */
public class RemoteDiscBurningImpl extends UnicastRemoteObject implements RemoteDiscBurning, BurnDeviceEventListener
{
	private static final long serialVersionUID = 1L;
	private transient DiscBurning discBurning;
	private transient HashMap<BurnDeviceID, RemoteBurnDeviceImpl> remoteDevices = new HashMap<BurnDeviceID, RemoteBurnDeviceImpl>();
	private transient RemoteDiscBurningEventDelivery eventDelivery;
	/**
	 * Set to true once this object is added as a listener to discBurning, and never reset.
	 */
	private transient boolean listening = false;

	public RemoteDiscBurningImpl(DiscBurning discBurning) throws RemoteException
	{
		super();
		this.discBurning = discBurning;
	}

	/**
	 * Declared exceptions thrown by the local burn are returned to the remote caller as thrown.
	 */
	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties,
			BurnProgressIndicator progress, PauserControlleeIF pauser) throws RemoteException, BurnFailedException, AbortedException
	{
		// The device comes as the other process's copy: the burn uses this side's device with its ID.
		discBurning.burnVolume(discBurning.getBurnDeviceForID(burnDevice.getID()), volumeToBurn, burnProperties, progress, pauser);
	}

	public void close() throws RemoteException
	{
		// Closes the local DiscBurning for every client; RemoteDiscBurningClient.close does not
		// call this method.
		discBurning.close();
	}

	public BurnVolume createRecordableVolume(String volumeName, PauserControlleeIF pauser) throws RemoteException, IOException, AbortedException
	{
		return discBurning.createRecordableVolume(volumeName, pauser);
	}

	public void discardRecordableVolume(BurnVolume volumeToDiscard) throws RemoteException, IOException
	{
		discBurning.discardRecordableVolume(volumeToDiscard);
	}

	public RemoteBurnDevice getBurnDeviceForID(BurnDeviceID deviceID) throws RemoteException
	{
		BurnDevice device = discBurning.getBurnDeviceForID(deviceID);
		if (device == null)
			return null;
		return getRemoteDevice(device);
	}

	public RemoteBurnDevice[] getBurningDevices() throws RemoteException
	{
		BurnDevice [] devices = discBurning.getBurningDevices();
		RemoteBurnDevice [] returnDevices = new RemoteBurnDevice[devices.length];
		for (int curDeviceNum = 0; curDeviceNum < devices.length; curDeviceNum++)
			returnDevices[curDeviceNum] = getRemoteDevice(devices[curDeviceNum]);
		return returnDevices;
	}

	protected synchronized RemoteBurnDeviceImpl getRemoteDevice(BurnDevice device) throws RemoteException
	{
		// A cached export is reused only if it wraps this exact device object. If DiscBurning
		// hands out a new object for the same ID, a fresh export replaces the map entry.
		RemoteBurnDeviceImpl returnDevice = remoteDevices.get(device.getID());
		if (returnDevice == null || returnDevice.getBurnDevice() != device)
		{
			returnDevice = new RemoteBurnDeviceImpl(device);
			remoteDevices.put(device.getID(), returnDevice);
		}
		return returnDevice;
	}

	/**
	 * Device appear/disappear events go to the given delivery from now on; null stops them.
	 */
	public void setBurnDeviceEventDelivery(RemoteDiscBurningEventDelivery eventDelivery) throws RemoteException
	{
		boolean addListener;
		synchronized(this)
		{
			// The flag is set under the lock so two racing calls can't both register, while the
			// registration itself is made outside the lock. For example, delivery A adds the
			// listener, null only clears the field, and a later B reuses the existing
			// registration.
			addListener = (!listening && eventDelivery != null);
			if (addListener)
				listening = true;
			this.eventDelivery = eventDelivery;
		}
		// DiscBurning has no way to remove a listener, so this one stays registered and drops
		// events while no delivery is set.
		if (addListener)
			discBurning.addBurnDeviceEventListener(this);
	}

	public void burnDeviceEvent(BurnDeviceEvent firedEvent)
	{
		RemoteDiscBurningEventDelivery deliverTo;
		synchronized(this)
		{
			// The field is read under the lock and the event is delivered outside it, so a slow
			// remote listener does not block setBurnDeviceEventDelivery.
			deliverTo = eventDelivery;
		}
		if (deliverTo != null)
		{
			try
			{
				deliverTo.burnDeviceEvent(firedEvent);
			}
			catch (RemoteException e)
			{
				// The failure is logged and this event is lost; the delivery stays set for later
				// events.
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not deliver burn device event"), e);
			}
		}
	}
}
