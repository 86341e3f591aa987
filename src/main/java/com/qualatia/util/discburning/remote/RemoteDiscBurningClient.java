/*
 * Presents the disc burning of another process as a local DiscBurning. Device lookups go through
 * the RemoteDiscBurning stub, and each returned RemoteBurnDevice is wrapped in a
 * RemoteBurnDeviceClient kept in a map by ID. Device events arrive at an exported
 * RemoteDiscBurningEventDeliveryImpl, which is registered when the first listener is added, and
 * are passed on to every listener. Volume calls are forwarded directly. close stops event delivery
 * without closing the other side.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * The disc burning of another process (the executor), used as a local DiscBurning, e.g. by the
 * burn setup screens. Each device is wrapped once, so the same BurnDevice comes back for it.
 */
public class RemoteDiscBurningClient implements DiscBurning, BurnDeviceEventListener
{
	private RemoteDiscBurning remoteDiscBurning;
	/**
	 * Entries are added but never removed for the life of this client, so a wrapped device keeps
	 * any status listeners attached to it.
	 */
	private HashMap<BurnDeviceID, RemoteBurnDeviceClient> devices = new HashMap<BurnDeviceID, RemoteBurnDeviceClient>();
	private ArrayList<BurnDeviceEventListener> listeners = new ArrayList<BurnDeviceEventListener>();
	private RemoteDiscBurningEventDeliveryImpl eventDelivery;
	private Logger logger = Logger.getLogger(getClass());

	public RemoteDiscBurningClient(RemoteDiscBurning remoteDiscBurning)
	{
		this.remoteDiscBurning = remoteDiscBurning;
	}

	/**
	 * The devices of the other process; none when it can't be reached.
	 */
	public BurnDevice[] getBurningDevices()
	{
		try
		{
			RemoteBurnDevice [] remoteDevices = remoteDiscBurning.getBurningDevices();
			// A RemoteException from the getID call inside getLocalDevice also lands in the catch
			// below, so one unreachable device empties the whole result.
			BurnDevice [] returnDevices = new BurnDevice[remoteDevices.length];
			for (int curDeviceNum = 0; curDeviceNum < remoteDevices.length; curDeviceNum++)
				returnDevices[curDeviceNum] = getLocalDevice(remoteDevices[curDeviceNum]);
			return returnDevices;
		}
		catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Could not list burn devices"), e);
			return new BurnDevice[0];
		}
	}

	public BurnDevice getBurnDeviceForID(BurnDeviceID deviceID)
	{
		try
		{
			RemoteBurnDevice remoteDevice = remoteDiscBurning.getBurnDeviceForID(deviceID);
			if (remoteDevice == null)
				return null;
			return getLocalDevice(remoteDevice);
		}
		catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Could not look up burn device {0}", deviceID), e);
			return null;
		}
	}

	/**
	 * Holds the lock across the remote getID call, so two threads can't create two wrappers for
	 * the same ID.
	 */
	private synchronized RemoteBurnDeviceClient getLocalDevice(RemoteBurnDevice remoteDevice) throws RemoteException
	{
		BurnDeviceID deviceID = remoteDevice.getID();
		RemoteBurnDeviceClient returnDevice = devices.get(deviceID);
		if (returnDevice == null)
		{
			returnDevice = new RemoteBurnDeviceClient(remoteDevice);
			devices.put(deviceID, returnDevice);
		}
		return returnDevice;
	}

	/**
	 * Devices appearing and disappearing in the other process are delivered over RMI from the
	 * first listener on.
	 */
	public synchronized void addBurnDeviceEventListener(BurnDeviceEventListener listener)
	{
		// The list accepts duplicates, so a listener added twice is called twice for each event.
		listeners.add(listener);
		if (eventDelivery == null)
		{
			try
			{
				eventDelivery = new RemoteDiscBurningEventDeliveryImpl(this);
				remoteDiscBurning.setBurnDeviceEventDelivery(eventDelivery);
			}
			catch (RemoteException e)
			{
				logger.error(new ErrorLogMessage("Could not listen for burn devices"), e);
				// Clears eventDelivery, so the next added listener retries the registration;
				// listeners already added stay in the list.
				unexportDelivery();
			}
		}
	}

	private void unexportDelivery()
	{
		if (eventDelivery != null)
		{
			try
			{
				UnicastRemoteObject.unexportObject(eventDelivery, true);
			}
			catch (RemoteException e)
			{
				logger.error(new ErrorLogMessage("Could not stop listening for burn devices"), e);
			}
		}
		eventDelivery = null;
	}

	public void burnDeviceEvent(BurnDeviceEvent firedEvent)
	{
		BurnDeviceEventListener [] fireTo;
		synchronized(this)
		{
			// Copies the listeners under the lock and calls them outside it, so a listener being
			// called can add another listener without blocking.
			fireTo = listeners.toArray(new BurnDeviceEventListener[listeners.size()]);
		}
		for (int curListenerNum = 0; curListenerNum < fireTo.length; curListenerNum++)
			fireTo[curListenerNum].burnDeviceEvent(firedEvent);
	}

	public BurnVolume createRecordableVolume(String volumeName, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// RemoteException extends IOException, so a transport failure reaches the caller as the
		// declared IOException.
		return remoteDiscBurning.createRecordableVolume(volumeName, pauser);
	}

	public void discardRecordableVolume(BurnVolume volumeToDiscard) throws IOException
	{
		remoteDiscBurning.discardRecordableVolume(volumeToDiscard);
	}

	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties,
			BurnProgressIndicator progress, PauserControlleeIF pauser) throws BurnFailedException, AbortedException
	{
		try
		{
			remoteDiscBurning.burnVolume(burnDevice, volumeToBurn, burnProperties, progress, pauser);
		}
		catch (RemoteException e)
		{
			// burnVolume declares no IOException, so a transport failure is turned into a
			// BurnFailedException built from its message.
			throw new BurnFailedException(e.getMessage());
		}
	}

	/**
	 * Stops listening. The other process's disc burning stays open: it belongs to the job that is
	 * burning.
	 */
	public synchronized void close()
	{
		try
		{
			// Listeners stay in the list, so adding one after close exports and registers a new
			// delivery.
			if (eventDelivery != null)
				remoteDiscBurning.setBurnDeviceEventDelivery(null);
		}
		catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Could not close remote disc burning"), e);
		}
		unexportDelivery();
	}
}
