package com.qualatia.util.discburning;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the burn devices have in common: the ID, the burn state this program's writer keeps while
 * it burns, the status listeners, and the speeds as multiples. Two devices are equal when they are
 * of one kind and their IDs are equal. A device sent to another process goes without its listeners.
 */
public abstract class BurnDeviceBase implements BurnDevice, Serializable
{
	protected BurnDeviceID deviceID;
	private BurnState burnState = BurnState.kIdleState;
	private transient ArrayList<BurnDeviceStatusChangedListener> statusListeners = new ArrayList<BurnDeviceStatusChangedListener>();

	protected BurnDeviceBase(BurnDeviceID deviceID)
	{
		this.deviceID = deviceID;
	}

	public BurnDeviceID getID()
	{
		return deviceID;
	}

	public synchronized BurnState getBurnState()
	{
		return burnState;
	}

	public synchronized void setBurnState(BurnState newState)
	{
		burnState = newState;
	}

	/**
	 * The speeds as multiples of the loaded media's 1x (a CD's when no disc is in).
	 */
	public int[] getAvailableSpeedMultiples()
	{
		double [] speeds = getAvailableSpeeds();
		if (speeds == null)
			return null;
		MediaType mediaType = getMediaType();
		if (mediaType == null)
			mediaType = MediaType.kMediaTypeCDR;
		return mediaType.getSpeedMultiples(speeds);
	}

	public synchronized void addStatusChangedListener(BurnDeviceStatusChangedListener listener)
	{
		statusListeners.add(listener);
	}

	public synchronized void removeStatusChangedListener(BurnDeviceStatusChangedListener listener)
	{
		statusListeners.remove(listener);
	}

	protected synchronized boolean hasStatusChangedListeners()
	{
		return statusListeners.size() > 0;
	}

	/**
	 * Tells the listeners that the device's tray, disc or burn changed.
	 */
	public void fireStatusChanged()
	{
		fireStatusChanged(new BurnDeviceStatusChanged(deviceID));
	}

	protected void fireStatusChanged(BurnDeviceStatusChanged event)
	{
		BurnDeviceStatusChangedListener [] listeners;
		synchronized(this)
		{
			listeners = statusListeners.toArray(new BurnDeviceStatusChangedListener[statusListeners.size()]);
		}
		for (int curListenerNum = 0; curListenerNum < listeners.length; curListenerNum++)
			listeners[curListenerNum].burnDeviceStatusChanged(event);
	}

	public boolean equals(Object checkObject)
	{
		if (checkObject != null && checkObject.getClass() == getClass())
			return deviceID.equals(((BurnDeviceBase)checkObject).deviceID);
		return false;
	}

	public int hashCode()
	{
		return deviceID.hashCode();
	}

	public String toString()
	{
		return getName();
	}
}
