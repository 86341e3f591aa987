package com.qualatia.util.macos.macosx.cddvd;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceAppeared;
import com.qualatia.util.discburning.BurnDeviceDisappeared;
import com.qualatia.util.discburning.BurnDeviceEvent;
import com.qualatia.util.discburning.BurnDeviceEventListener;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.discburning.DiscBurningBase;
import com.qualatia.util.discburning.SimpleBurnVolume;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import org.apache.log4j.Logger;

/**
 * Disc burning through Mac OS X's Disc Recording framework. The native side reports devices
 * coming and going and their status changes back to this object, and reports a burn's progress
 * phase by phase.
 */
public class MacOSXCDDVDWriter extends DiscBurningBase
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	private long notificationHandle;

	/**
	 * Starts watching for devices; the listener, if given, hears of devices from then on. With
	 * debugToFile the native side logs its Disc Recording commands to a file.
	 */
	public MacOSXCDDVDWriter(Logger logger, BurnDeviceEventListener listener, boolean debugToFile)
	{
		super(logger);
		if (listener != null)
			listeners.add(listener);
		String [] ioRegPaths = getDeviceIORegPaths();
		for (int curPathNum = 0; curPathNum < ioRegPaths.length; curPathNum++)
			addDevice(ioRegPaths[curPathNum]);
		notificationHandle = startNotifications(debugToFile);
	}

	/**
	 * Burns the volume's layout onto the device's disc. A pause or abort asked for through the
	 * pauser is checked at each progress report; an abort stops the burn.
	 */
	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties,
			BurnProgressIndicator progress, PauserControlleeIF pauser) throws BurnFailedException, AbortedException
	{
		MacOSXCDDVDDevice device = (MacOSXCDDVDDevice)burnDevice;
		SimpleBurnVolume volume = (SimpleBurnVolume)volumeToBurn;
		BurnProgressCallback callback = new BurnProgressCallback(device, progress, pauser);
		String failureReason;
		try
		{
			failureReason = burn(device.getIORegPath(), volume.getVolumeName(), volume.getDiscPaths(), volume.getSourcePaths(),
					burnProperties.getBurnSpeedMax(), burnProperties.isVerifyBurn(), burnProperties.isEjectAfterBurn(), 
					burnProperties.isLeaveDiscAppendable(), burnProperties.isTestBurn(), callback);
		}
		finally
		{
			device.setBurnState(BurnState.kIdleState);
		}
		if (callback.aborted != null)
			throw callback.aborted;
		if (failureReason != null)
			throw new BurnFailedException(failureReason);
	}

	public synchronized void close()
	{
		if (notificationHandle != 0)
		{
			stopNotifications(notificationHandle);
			notificationHandle = 0;
		}
	}

	private synchronized MacOSXCDDVDDevice addDevice(String ioRegPath)
	{
		MacOSXCDDVDDevice newDevice = new MacOSXCDDVDDevice(ioRegPath);
		if (devices.containsKey(newDevice.getID()))
			return null;
		devices.put(newDevice.getID(), newDevice);
		return newDevice;
	}

	/**
	 * Called from the native side when a writer is attached.
	 */
	void deviceAppeared(String ioRegPath)
	{
		MacOSXCDDVDDevice newDevice = addDevice(ioRegPath);
		if (newDevice != null)
			fireBurnDeviceEvent(new BurnDeviceAppeared(newDevice.getID()));
	}

	/**
	 * Called from the native side when a writer is detached. The event goes out before the device
	 * is dropped, so listeners can still look it up by its ID.
	 */
	void deviceDisappeared(String ioRegPath)
	{
		BurnDeviceID goneID = new BurnDeviceID(ioRegPath);
		if (getBurnDeviceForID(goneID) == null)
			return;
		fireBurnDeviceEvent(new BurnDeviceDisappeared(goneID));
		synchronized(this)
		{
			devices.remove(goneID);
		}
	}

	/**
	 * Called from the native side when a writer's media or tray changes.
	 */
	void deviceStatusChanged(String ioRegPath)
	{
		MacOSXCDDVDDevice changedDevice = (MacOSXCDDVDDevice)getBurnDeviceForID(new BurnDeviceID(ioRegPath));
		if (changedDevice != null)
			changedDevice.fireStatusChanged();
	}

	private void fireBurnDeviceEvent(BurnDeviceEvent firedEvent)
	{
		BurnDeviceEventListener [] fireTo;
		synchronized(this)
		{
			fireTo = listeners.toArray(new BurnDeviceEventListener[listeners.size()]);
		}
		for (int curListenerNum = 0; curListenerNum < fireTo.length; curListenerNum++)
		{
			try
			{
				fireTo[curListenerNum].burnDeviceEvent(firedEvent);
			}
			catch (Throwable t)
			{
				logger.error(new ErrorLogMessage("Burn device listener failed"), t);
			}
		}
	}

	/**
	 * Receives the native burn's progress: the phase (an index into the burn phases) and how far
	 * into it the burn is. Its return value asks the native side to stop the burn.
	 */
	class BurnProgressCallback extends BurnProgressReporter
	{
		BurnProgressCallback(MacOSXCDDVDDevice device, BurnProgressIndicator progress, PauserControlleeIF pauser)
		{
			super(device, progress, pauser);
		}
	}

	/**
	 * The I/O Registry paths of the writers attached now.
	 */
	private static native String [] getDeviceIORegPaths();

	/**
	 * Registers for Disc Recording's device notifications, which call deviceAppeared,
	 * deviceDisappeared and deviceStatusChanged on this object; returns the registration.
	 */
	private native long startNotifications(boolean debugToFile);

	private native void stopNotifications(long notificationHandle);

	/**
	 * Burns the layout (paths on the disc, each with the local file it is burned from, null for a
	 * directory) and returns null, or the failure's description. A burn speed of 0 is the fastest.
	 */
	private native String burn(String ioRegPath, String volumeName, String [] discPaths, String [] sourcePaths,
			double burnSpeed, boolean verify, boolean eject, boolean leaveAppendable, boolean testBurn, BurnProgressCallback callback);
}
