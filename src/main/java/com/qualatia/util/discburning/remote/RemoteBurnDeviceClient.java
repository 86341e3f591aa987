/*
 * Presents a burn device of another process as a local BurnDevice. Every query and action is
 * forwarded to the RemoteBurnDevice stub; a RemoteException is logged and replaced by a fallback
 * answer, or swallowed for void calls. Status changes travel the other way. While at least one
 * status listener is registered, an exported RemoteDiscBurningEventDeliveryImpl is handed to the
 * remote device, which calls burnDeviceEvent here, and fireStatusChanged passes each change on to
 * the listeners. The first listener creates the delivery object and removing the last one
 * unexports it.
 */
package com.qualatia.util.discburning.remote;

import com.qualatia.util.discburning.BurnDeviceBase;
import com.qualatia.util.discburning.BurnDeviceEvent;
import com.qualatia.util.discburning.BurnDeviceEventListener;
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
 * A burn device of another process, used as a local BurnDevice. A call that fails over RMI is
 * logged and answers as a device with nothing to report would (null, false or 0).
 */
public class RemoteBurnDeviceClient extends BurnDeviceBase implements BurnDeviceEventListener
{
	private RemoteBurnDevice remoteDevice;
	/**
	 * Non-null only while exported and registered with the remote device; the listener methods
	 * change it under this object's lock.
	 */
	private RemoteDiscBurningEventDeliveryImpl eventDelivery;
	private transient Logger logger = Logger.getLogger(getClass());

	public RemoteBurnDeviceClient(RemoteBurnDevice remoteDevice) throws RemoteException
	{
		// getID is itself a remote call, which is why the constructor can throw RemoteException.
		// The inherited deviceID then names the device in every log message.
		super(remoteDevice.getID());
		this.remoteDevice = remoteDevice;
	}

	private void logFailure(RemoteException e)
	{
		logger.error(new ErrorLogMessage("Could not reach burn device {0}", deviceID), e);
	}

	/**
	 * Force-unexports the delivery object so the remote side can no longer call it, even with
	 * calls pending; a failure is only logged.
	 */
	private void unexportDelivery()
	{
		if (eventDelivery == null)
			return;
		try
		{
			UnicastRemoteObject.unexportObject(eventDelivery, true);
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public String getName()
	{
		try
		{
			return remoteDevice.getName();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			// Falls back to the text of the ID, so callers still get a name they can show when the
			// device can't be reached.
			return deviceID.toString();
		}
	}

	public MediaState getMediaState()
	{
		try
		{
			return remoteDevice.getMediaState();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return null;
		}
	}

	public MediaStatus getMediaStatus()
	{
		try
		{
			return remoteDevice.getMediaStatus();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return null;
		}
	}

	public MediaType getMediaType()
	{
		try
		{
			return remoteDevice.getMediaType();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return null;
		}
	}

	public BurnState getBurnState()
	{
		try
		{
			return remoteDevice.getBurnState();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return null;
		}
	}

	public long getAvailableSpace()
	{
		try
		{
			return remoteDevice.getAvailableSpace();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return 0;
		}
	}

	public double[] getAvailableSpeeds()
	{
		try
		{
			return remoteDevice.getAvailableSpeeds();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			// Returns an empty array rather than null, so callers can loop over the speeds without
			// a null check.
			return new double[0];
		}
	}

	public boolean canTrayOpen()
	{
		try
		{
			return remoteDevice.canTrayOpen();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return false;
		}
	}

	public boolean isTrayOpen()
	{
		try
		{
			return remoteDevice.isTrayOpen();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return false;
		}
	}

	public void openTray()
	{
		try
		{
			remoteDevice.openTray();
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public void closeTray()
	{
		try
		{
			remoteDevice.closeTray();
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public void ejectMedia()
	{
		try
		{
			remoteDevice.ejectMedia();
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public boolean acquireExclusiveAccess()
	{
		try
		{
			return remoteDevice.acquireExclusiveAccess();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return false;
		}
	}

	public void releaseExclusiveAccess()
	{
		try
		{
			remoteDevice.releaseExclusiveAccess();
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public boolean isAccessExclusive()
	{
		try
		{
			return remoteDevice.isAccessExclusive();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return false;
		}
	}

	public void askForMediaReservation()
	{
		try
		{
			remoteDevice.askForMediaReservation();
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public void releaseMediaReservation()
	{
		try
		{
			remoteDevice.releaseMediaReservation();
		}
		catch (RemoteException e)
		{
			logFailure(e);
		}
	}

	public boolean isMediaReserved()
	{
		try
		{
			return remoteDevice.isMediaReserved();
		}
		catch (RemoteException e)
		{
			logFailure(e);
			return false;
		}
	}

	/**
	 * The device's status changes come over RMI while anyone listens here.
	 */
	public synchronized void addStatusChangedListener(BurnDeviceStatusChangedListener listener)
	{
		super.addStatusChangedListener(listener);
		if (eventDelivery == null)
		{
			try
			{
				// The constructor exports the delivery object. If setEventDelivery then fails, the
				// object is unexported and the field is cleared, so the next added listener tries
				// again; the listener just added stays registered locally.
				eventDelivery = new RemoteDiscBurningEventDeliveryImpl(this);
				remoteDevice.setEventDelivery(eventDelivery);
			}
			catch (RemoteException e)
			{
				logFailure(e);
				unexportDelivery();
				eventDelivery = null;
			}
		}
	}

	public synchronized void removeStatusChangedListener(BurnDeviceStatusChangedListener listener)
	{
		super.removeStatusChangedListener(listener);
		// Only removing the last listener tears delivery down. The remote side is told to stop
		// first, and the local object is unexported and cleared even if that call fails.
		if (!hasStatusChangedListeners() && eventDelivery != null)
		{
			try
			{
				remoteDevice.setEventDelivery(null);
			}
			catch (RemoteException e)
			{
				logFailure(e);
			}
			unexportDelivery();
			eventDelivery = null;
		}
	}

	/**
	 * A status change delivered from the device's process.
	 */
	public void burnDeviceEvent(BurnDeviceEvent firedEvent)
	{
		// Other event kinds are ignored, because this device only relays status changes.
		if (firedEvent instanceof BurnDeviceStatusChanged)
			fireStatusChanged((BurnDeviceStatusChanged)firedEvent);
	}
}
