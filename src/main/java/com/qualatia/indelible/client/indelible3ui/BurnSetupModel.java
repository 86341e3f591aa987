/*
 * Keeps the burners that the disc burning service reports, the one the user chose and the options
 * for a burn. It hands them to the controller as property changes and to the executor as
 * BurnSetupProperties. setDiscBurning loads the device list and subscribes to appear and disappear
 * events, which arrive through addDevice and removeDevice. Choosing a burner releases the one
 * reserved before, reserves the new one and follows its status; each status change fires
 * kSelectedDeviceMediaLoaded and rebuilds the speed list. Every device request starts a new
 * thread, so requests made close together can finish in any order.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceAppeared;
import com.qualatia.util.discburning.BurnDeviceDisappeared;
import com.qualatia.util.discburning.BurnDeviceEvent;
import com.qualatia.util.discburning.BurnDeviceEventListener;
import com.qualatia.util.discburning.BurnDeviceStatusChanged;
import com.qualatia.util.discburning.BurnDeviceStatusChangedListener;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The burners the executor offers for a disc, the one chosen and how to burn with it.  The chosen
 * burner is reserved, and its status changes reach the listeners as kSelectedDeviceMediaLoaded.
 * Device requests run on threads of their own, so the caller never waits on a drive.
 */
public class BurnSetupModel extends IndelibleChangeModel implements BurnDeviceEventListener, BurnDeviceStatusChangedListener
{
	/**
	 * kNumDevicesPropertyName carries the old and new device counts and kSelectedSpeedMultiple the
	 * new index; for the others the controller rereads the model.
	 */
	public static final String kNumDevicesPropertyName = "numDevices";
	public static final String kSelectedDeviceMediaLoaded = "mediaLoaded";
	public static final String kSpeedMultiples = "speedMultiples";
	public static final String kSelectedSpeedMultiple = "selectedSpeedMultiple";
	private boolean verifyBurn;
	private boolean ejectAfterBurn;
	/**
	 * The maximum speed handed to the executor; it is 0.0 with the single "Maximum possible"
	 * entry.
	 */
	private double burnSpeed;
	/**
	 * The labels in the speed list, parallel to burnSpeeds, so entry i of one matches entry i of
	 * the other; it is null until setupSpeedMultiples first runs.
	 */
	private String [] speedMultiples;
	private double [] burnSpeeds;
	private int selectedSpeedMultipleIndex;
	private DiscBurning discBurning;
	private ArrayList<BurnDevice> devices = new ArrayList<BurnDevice>();
	/**
	 * An index into devices; after a removal it can point past the end, and then no device is
	 * selected.
	 */
	private int selectedDeviceNum;
	/**
	 * The device that is reserved and whose status is followed; null before any reservation and
	 * after the reserved device disappears with none to take its place.
	 */
	private BurnDevice reservedDevice;
	private String executingBackupName;
	private String newVolumeName;
	private int copyNum;

	public BurnSetupModel()
	{
		// With no devices yet, setSelectedDeviceNum(0) returns at once, so only the two flags take
		// effect.
		resetToDefaults();
	}

	public void resetToDefaults()
	{
		setSelectedDeviceNum(0);
		verifyBurn = true;
		ejectAfterBurn = true;
	}

	public void setDiscBurning(DiscBurning discBurning)
	{
		this.discBurning = discBurning;
		discBurning.addBurnDeviceEventListener(this);
		// The listener goes on before the list is read; a device reported both ways is added once,
		// because addDevice skips duplicates.
		devices.clear();
		for (BurnDevice addDevice:discBurning.getBurningDevices())
			addDevice(addDevice);
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			runOnDeviceThread(selectedDevice, kReserve, "ReserveThread");
			selectedDevice.addStatusChangedListener(this);
		}
		reservedDevice = selectedDevice;
		// Fired even with no device, so listeners show the waiting state; setupSpeedMultiples then
		// leaves at least the Maximum possible entry.
		firePropertyChange(kSelectedDeviceMediaLoaded, false, true);
		setupSpeedMultiples();
	}

	protected synchronized void addDevice(BurnDevice addDevice)
	{
		int oldNumDevices = devices.size();
		// A device already in the list fires nothing; a new one fires the count change, for
		// example from 0 to 1 for the first burner.
		if (!devices.contains(addDevice))
		{
			devices.add(addDevice);
			firePropertyChange(this, kNumDevicesPropertyName, oldNumDevices, devices.size());
		}
	}

	protected synchronized void removeDevice(BurnDevice disappearedDevice)
	{
		int oldNumDevices = devices.size();
		int removedIndex = devices.indexOf(disappearedDevice);
		// The selection follows the chosen burner; if that one went, the one now at its index is
		// reserved instead.
		if (removedIndex >= 0 && removedIndex < selectedDeviceNum)
			selectedDeviceNum--;
		// With devices A, B, C and B selected at index 1, removing B leaves the index at 1, so C
		// is reserved; removing A instead moves the index to 0, which is still B. Removing the
		// last device while it is selected leaves the index past the end, and setSelectedDeviceNum
		// then reserves nothing.
		if (devices.remove(disappearedDevice) && disappearedDevice == reservedDevice)
		{
			// The vanished device gets no release request; it only loses this listener.
			disappearedDevice.removeStatusChangedListener(this);
			reservedDevice = null;
			setSelectedDeviceNum(selectedDeviceNum);
		}
		if (removedIndex >= 0)
			firePropertyChange(this, kNumDevicesPropertyName, oldNumDevices, devices.size());
	}

	public synchronized BurnDevice [] getBurnDevices()
	{
		// A new array, so later changes to the list do not alter what the caller holds.
		return devices.toArray(new BurnDevice[devices.size()]);
	}

	public void burnDeviceEvent(BurnDeviceEvent firedEvent)
	{
		if (firedEvent instanceof BurnDeviceAppeared)
		{
			// Devices are looked up by ID; an ID the service no longer knows is ignored.
			BurnDevice appearedDevice = discBurning.getBurnDeviceForID(((BurnDeviceAppeared)firedEvent).getDeviceID());
			if (appearedDevice != null)
				addDevice(appearedDevice);
		}
		if (firedEvent instanceof BurnDeviceDisappeared)
		{
			BurnDevice disappearedDevice = discBurning.getBurnDeviceForID(((BurnDeviceDisappeared)firedEvent).getDeviceID());
			if (disappearedDevice != null)
				removeDevice(disappearedDevice);
		}
	}

	public int getSelectedDeviceNum()
	{
		return selectedDeviceNum;
	}

	/**
	 * Releases the burner chosen before and reserves this one.  An index past the burners is
	 * ignored.
	 */
	public synchronized void setSelectedDeviceNum(int newSelectedDeviceNum)
	{
		if (newSelectedDeviceNum >= devices.size())
			return;
		BurnDevice oldSelectedDevice = reservedDevice;
		// Choosing the device that is already reserved does nothing, so no second reservation or
		// status listener is added.
		if (oldSelectedDevice == devices.get(newSelectedDeviceNum))
			return;
		if (oldSelectedDevice != null)
		{
			oldSelectedDevice.removeStatusChangedListener(this);
			// The release and the new reservation run on separate threads, so neither is sure to
			// finish before the other.
			runOnDeviceThread(oldSelectedDevice, kRelease, "ReleaseThread");
		}
		selectedDeviceNum = newSelectedDeviceNum;
		BurnDevice newSelectedDevice = devices.get(selectedDeviceNum);
		runOnDeviceThread(newSelectedDevice, kReserve, "ReserveThread");
		newSelectedDevice.addStatusChangedListener(this);
		reservedDevice = newSelectedDevice;
		firePropertyChange(kSelectedDeviceMediaLoaded, false, true);
		setupSpeedMultiples();
	}

	/**
	 * Null when there is no burner.
	 */
	public synchronized BurnDevice getSelectedDevice()
	{
		if (selectedDeviceNum < devices.size())
			return devices.get(selectedDeviceNum);
		return null;
	}

	public boolean isEjectAfterBurn()
	{
		return ejectAfterBurn;
	}

	public void setEjectAfterBurn(boolean ejectAfterBurn)
	{
		this.ejectAfterBurn = ejectAfterBurn;
	}

	public boolean isVerifyBurn()
	{
		return verifyBurn;
	}

	public void setVerifyBurn(boolean verifyBurn)
	{
		this.verifyBurn = verifyBurn;
	}

	/**
	 * The choices for the executor; a burner must be selected.
	 */
	public BurnSetupProperties getBurnProperties()
	{
		BurnSetupProperties returnProperties = new BurnSetupProperties();
		returnProperties.setBurnDeviceID(getSelectedDevice().getID());
		returnProperties.setEjectAfterBurn(ejectAfterBurn);
		returnProperties.setVerifyBurn(verifyBurn);
		returnProperties.setBurnSpeedMax(burnSpeed);
		return returnProperties;
	}

	public void burnDeviceStatusChanged(BurnDeviceStatusChanged event)
	{
		// This arrives only for the reserved device, because the status listener is attached just
		// there.
		firePropertyChange(kSelectedDeviceMediaLoaded, false, true);
		setupSpeedMultiples();
	}

	public MediaState getMediaState()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		return selectedDevice != null ? selectedDevice.getMediaState() : null;
	}

	public MediaType getMediaType()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		return selectedDevice != null ? selectedDevice.getMediaType() : null;
	}

	public MediaStatus getMediaStatus()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		return selectedDevice != null ? selectedDevice.getMediaStatus() : null;
	}

	/**
	 * The speeds the selected burner offers ("4x" ...), or one entry for the fastest it can.  A new
	 * list selects its last entry.
	 */
	void setupSpeedMultiples()
	{
		String [] newSpeedMultiples = new String[]{__("Maximum possible")};
		// Reset on each call, so a burner without speed data falls back to the single 0.0 entry.
		burnSpeeds = new double[]{0.0};
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			int [] intMultiples = selectedDevice.getAvailableSpeedMultiples();
			if (intMultiples != null && intMultiples.length > 0)
			{
				burnSpeeds = selectedDevice.getAvailableSpeeds();
				newSpeedMultiples = new String[intMultiples.length];
				for (int curMultipleNum = 0; curMultipleNum < intMultiples.length; curMultipleNum++)
					newSpeedMultiples[curMultipleNum] = intMultiples[curMultipleNum] + "x";
			}
		}
		// An equal list keeps the user's chosen index; a new one selects its last entry, which is
		// index 2 for three speeds.
		if (speedMultiples == null || !Arrays.equals(speedMultiples, newSpeedMultiples))
		{
			speedMultiples = newSpeedMultiples;
			firePropertyChange(kSpeedMultiples, false, true);
			setSelectedSpeedMultipleIndex(this, speedMultiples.length - 1);
		}
	}

	public String [] getAvailableSpeedMultiples()
	{
		return speedMultiples;
	}

	public int getSelectedSpeedMultipleIndex()
	{
		return selectedSpeedMultipleIndex;
	}

	/**
	 * source is told apart by the listeners, so that a view's own choice isn't sent back to it.
	 */
	public void setSelectedSpeedMultipleIndex(Object source, int newSelectedSpeedMultipleIndex)
	{
		// This needs a speed list to exist, since speedMultiples stays null until
		// setupSpeedMultiples runs.
		if (newSelectedSpeedMultipleIndex < 0 || newSelectedSpeedMultipleIndex >= speedMultiples.length)
			throw new IllegalArgumentException("Selected speed multiple index is out of range");
		selectedSpeedMultipleIndex = newSelectedSpeedMultipleIndex;
		// An index past burnSpeeds keeps the previous burnSpeed.
		if (burnSpeeds != null && burnSpeeds.length > newSelectedSpeedMultipleIndex)
			burnSpeed = burnSpeeds[newSelectedSpeedMultipleIndex];
		// The old value is -1, so the event differs from any valid index.
		firePropertyChange(source, kSelectedSpeedMultiple, -1, newSelectedSpeedMultipleIndex);
	}

	public boolean canTrayOpen()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		return selectedDevice != null && selectedDevice.canTrayOpen();
	}

	public boolean isTrayOpen()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		return selectedDevice != null && selectedDevice.isTrayOpen();
	}

	public void eject()
	{
		// These requests go to the device selected at the time of the call; with none selected
		// they do nothing.
		runOnDeviceThread(getSelectedDevice(), kEject, "EjectThread");
	}

	public void openTray()
	{
		runOnDeviceThread(getSelectedDevice(), kOpenTray, "OpenThread");
	}

	public void closeTray()
	{
		runOnDeviceThread(getSelectedDevice(), kCloseTray, "CloseThread");
	}

	/**
	 * Releases the chosen burner and stops following its status.
	 */
	public void releaseAll()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			selectedDevice.removeStatusChangedListener(this);
			runOnDeviceThread(selectedDevice, kRelease, "ReleaseThread");
		}
	}

	/**
	 * Releases the chosen burner while still following its status (a disc to be erased by
	 * another program).
	 */
	public void releaseDevice()
	{
		// The status listener stays, so the controller sees the disc change and can call
		// reserveDevice.
		runOnDeviceThread(getSelectedDevice(), kRelease, "ReleaseThread");
	}

	public void reserveDevice()
	{
		runOnDeviceThread(getSelectedDevice(), kReserve, "ReserveThread");
	}

	private static final int kReserve = 0, kRelease = 1, kEject = 2, kOpenTray = 3, kCloseTray = 4;

	private void runOnDeviceThread(final BurnDevice device, final int request, String threadName)
	{
		if (device == null)
			return;
		// Each request gets a new named thread, and runTrapped makes the device call there.
		new Thread(new TrappedRunnable()
		{
			protected void runTrapped() throws Exception
			{
				switch(request)
				{
				case kReserve:
					device.askForMediaReservation();
					break;
				case kRelease:
					device.releaseMediaReservation();
					break;
				case kEject:
					device.ejectMedia();
					break;
				case kOpenTray:
					device.openTray();
					break;
				case kCloseTray:
					device.closeTray();
					break;
				}
			}
		}, threadName).start();
	}

	public String getExecutingBackupName()
	{
		return executingBackupName;
	}

	public void setExecutingBackupName(String executingBackupName)
	{
		this.executingBackupName = executingBackupName;
	}

	public String getNewVolumeName()
	{
		return newVolumeName;
	}

	public void setNewVolumeName(String newVolumeName)
	{
		this.newVolumeName = newVolumeName;
	}

	/**
	 * copyNum is only stored and read back here.
	 */
	public void setCopyNum(int copyNum)
	{
		this.copyNum = copyNum;
	}

	public int getCopyNum()
	{
		return copyNum;
	}
}
