/*
 * Tracks the burn devices a DiscBurning source reports, which one the user has chosen, and the
 * verify, eject and speed settings for a burn, and announces changes as property change events.
 * setDiscBurning fills the device list and subscribes to appear and disappear events.
 * setSelectedDeviceNum reserves the chosen drive on a background thread, listens for its status
 * and rebuilds the speed choices, while the previous drive is unsubscribed and released. The
 * device list and selection index are shared state guarded by the model's own lock.
 * getBurnProperties gathers the settings for a burn once a device is selected.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceAppeared;
import com.qualatia.util.discburning.BurnDeviceDisappeared;
import com.qualatia.util.discburning.BurnDeviceEvent;
import com.qualatia.util.discburning.BurnDeviceEventListener;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnDeviceStatusChanged;
import com.qualatia.util.discburning.BurnDeviceStatusChangedListener;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;

import java.util.ArrayList;

public class BurnSetupModel extends DataBackupChangeModel implements BurnDeviceEventListener, BurnDeviceStatusChangedListener
{
	private boolean verifyBurn;
	private boolean ejectAfterBurn;
	/**
	 * Passed as the maximum speed in getBurnProperties; taken from burnSpeeds whenever a speed
	 * index is selected, and 0.0 goes with the maximum-possible choice.
	 */
	private double burnSpeed;
	/**
	 * Speed labels for the user; null until setupSpeedMultiples first runs, and
	 * setSelectedSpeedMultipleIndex reads its length, so that method must not be called before
	 * then.
	 */
	private String [] speedMultiples;
	/**
	 * Speeds in the same order as speedMultiples, matched by index; the default single label pairs
	 * with 0.0.
	 */
	private double [] burnSpeeds;
	private int selectedSpeedMultipleIndex;
	private DiscBurning discBurning;
	private ArrayList<BurnDevice>devices = new ArrayList<BurnDevice>();
	/**
	 * Index into devices; it may point past the end, for example while no devices are known, and
	 * then getSelectedDevice returns null.
	 */
	private int selectedDeviceNum;
	private String executingBackupName;
	private String newVolumeName;
	
	public static final String kNumDevicesPropertyName = "numDevices";
	/**
	 * Fired after a selection or status change with old false and new true, so it signals that the
	 * selected device should be re-read rather than carrying a real value.
	 */
	public static final String kSelectedDeviceMediaLoaded = "mediaLoaded";
	public static final String kSelectedDeviceMediaType = "mediaType";
	public static final String kSpeedMultiples = "speedMultiples";
	public static final String kSelectedSpeedMultiple = "selectedSpeedMultiple";
	private int	copyNum;
	
	public BurnSetupModel()
	{
		// setSelectedDeviceNum(0) returns at once here because the device list is still empty, so
		// only the two flags take effect until devices exist.
		resetToDefaults();
	}
	
	public void resetToDefaults()
	{
		setSelectedDeviceNum(0);
		verifyBurn = true;
		ejectAfterBurn = true;
	}
	
	/**
	 * Requires a non-null source. It subscribes before reading the current list, and addDevice
	 * skips a device already present, so a drive reported both by an appear event and by
	 * getBurningDevices is kept once. No device is reserved here; a selection takes effect when
	 * setSelectedDeviceNum is called with a listed index.
	 */
	public void setDiscBurning(DiscBurning discBurning)
	{
		this.discBurning = discBurning;
		discBurning.addBurnDeviceEventListener(this);
		devices.clear();
		BurnDevice [] devicesToAdd = this.discBurning.getBurningDevices();
		for (int curDeviceNum = 0; curDeviceNum < devicesToAdd.length; curDeviceNum++)
		{
			addDevice(devicesToAdd[curDeviceNum]);
		}
		firePropertyChange(kSelectedDeviceMediaLoaded, false, true);
	}

	/**
	 * Adds only devices not already listed (by equals) and fires numDevices with the old and new
	 * counts; the selection index stays valid because new devices go at the end.
	 */
	protected synchronized void addDevice(BurnDevice addDevice)
	{
		int oldNumDevices = devices.size();
		if (devices.contains(addDevice) == false)
		{
			devices.add(addDevice);
			firePropertyChange(this, kNumDevicesPropertyName, oldNumDevices, devices.size());
		}
	}
	
	protected synchronized void removeDevice(BurnDevice disappearedDevice)
	{
		int oldNumDevices;
		boolean removed;
		int removedIndex;
		synchronized(this)
		{
			oldNumDevices = devices.size();
			// The index is taken before removal so the selection can be shifted: with the
			// selection at 2 and index 0 removed, the selection drops to 1 and still names the
			// same device.
			removedIndex = devices.indexOf(disappearedDevice);
			removed = devices.remove(disappearedDevice);
		}
		// The selection follows the selected device. If that device went, the one now at its index
		// is reserved and listened to instead.
		if (removed && removedIndex < selectedDeviceNum)
			selectedDeviceNum--;
		else if (removed && removedIndex == selectedDeviceNum)
		{
			disappearedDevice.removeStatusChangedListener(this);
			setSelectedDeviceNum(selectedDeviceNum);
		}
		if (removed)
			firePropertyChange(this, kNumDevicesPropertyName, oldNumDevices, devices.size());
	}

	/**
	 * Returns a copy taken under the model's lock, so callers can iterate it while devices come
	 * and go.
	 */
	public synchronized BurnDevice [] getBurnDevices()
	{
		BurnDevice [] returnDevices = new BurnDevice[devices.size()];
		returnDevices = devices.toArray(returnDevices);
		return returnDevices;
	}

	/**
	 * Relies on setDiscBurning having set discBurning. Each event's ID is resolved through
	 * discBurning, and IDs that resolve to null are ignored; an event of neither kind does
	 * nothing.
	 */
	public void burnDeviceEvent(BurnDeviceEvent firedEvent) 
	{
		if (firedEvent instanceof BurnDeviceAppeared)
		{
			BurnDeviceAppeared appearedEvent = (BurnDeviceAppeared)firedEvent;
			BurnDeviceID appearedID = appearedEvent.getDeviceID();
			BurnDevice appearedDevice = discBurning.getBurnDeviceForID(appearedID);
			if (appearedDevice != null)
				addDevice(appearedDevice);
		}
		if (firedEvent instanceof BurnDeviceDisappeared)
		{
			BurnDeviceDisappeared disappearedEvent = (BurnDeviceDisappeared)firedEvent;
			BurnDeviceID disappearedID = disappearedEvent.getDeviceID();
			BurnDevice disappearedDevice = discBurning.getBurnDeviceForID(disappearedID);
			if (disappearedDevice != null)
				removeDevice(disappearedDevice);
		}
	}
	
	public double getBurnSpeed()
	{
		return burnSpeed;
	}
	
	public void setBurnSpeed(float burnSpeed)
	{
		this.burnSpeed = burnSpeed;
	}
	
	public int getSelectedDeviceNum() {
		return selectedDeviceNum;
	}
	
	/**
	 * An index at or beyond the device count is ignored, which leaves the current selection and
	 * its status listener in place.
	 */
	public synchronized void setSelectedDeviceNum(int selectedDeviceNum) {
		if (selectedDeviceNum >= devices.size())
			return;
		BurnDevice oldSelectedDevice = null;
		if (this.selectedDeviceNum < devices.size())
			oldSelectedDevice = devices.get(this.selectedDeviceNum);
		
		if (oldSelectedDevice != null)
		{
			// Stop listening before release so the released device's status changes no longer
			// reach this model. Release and reserve each run on their own thread, so the caller
			// does not wait on the device.  The device chosen again is only reserved again.
			oldSelectedDevice.removeStatusChangedListener(this);
			if (oldSelectedDevice != devices.get(selectedDeviceNum))
			{
				Thread releaseThread = new Thread(new ReleaseDeviceRunnable(oldSelectedDevice), "ReleaseThread");
				releaseThread.start();
			}
		}
		this.selectedDeviceNum = selectedDeviceNum;
		BurnDevice newSelectedDevice = devices.get(selectedDeviceNum);
		Thread reserveThread = new Thread(new ReserveDeviceRunnable(newSelectedDevice), "ReserveThread");
		reserveThread.start();
		newSelectedDevice.addStatusChangedListener(this);
		firePropertyChange(kSelectedDeviceMediaLoaded, false, true);
		setupSpeedMultiples();												// Update speed multiples
	}
	
	public synchronized BurnDevice getSelectedDevice()
	{
		if (selectedDeviceNum < devices.size())
			return devices.get(selectedDeviceNum);
		else
			return null;
	}

	public boolean isEjectAfterBurn() {
		return ejectAfterBurn;
	}
	
	public void setEjectAfterBurn(boolean ejectAfterBurn) {
		this.ejectAfterBurn = ejectAfterBurn;
	}
	
	public boolean isVerifyBurn() {
		return verifyBurn;
	}

	public void setVerifyBurn(boolean verifyBurn) {
		this.verifyBurn = verifyBurn;
	}

	/**
	 * Needs a selected device, because getSelectedDevice() is used here without a null check.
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
	
	public BurnState deviceState()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
			return selectedDevice.getBurnState();
		else
			return null;
	}

	/**
	 * Any status change from the selected drive, such as media being inserted, is treated as a
	 * media refresh and can change the speed list.
	 */
	public void burnDeviceStatusChanged(BurnDeviceStatusChanged event) 
	{
		firePropertyChange(kSelectedDeviceMediaLoaded, false, true);
		setupSpeedMultiples();
	}

	public MediaState getMediaState()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
			return selectedDevice.getMediaState();
		else
			return null;
	}

	public MediaType getMediaType()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
			return selectedDevice.getMediaType();
		else
			return null;
	}

	public MediaStatus getMediaStatus(){
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
			return selectedDevice.getMediaStatus();
		else
			return null;
	}
	
	/**
	 * The eject runs on its own thread so the caller returns at once; with no selected device
	 * nothing happens.
	 */
	public void eject()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			Thread ejectThread = new Thread(new EjectRunnable(selectedDevice), "EjectThread");
			ejectThread.start();
		}

	}
	
	/**
	 * Starts from a single localized maximum-speed label with speed 0.0. When the drive reports
	 * multiples such as {4, 8, 16}, the labels become "4x", "8x", "16x" and burnSpeeds comes from
	 * getAvailableSpeeds.
	 */
	void setupSpeedMultiples()
	{
		String [] newSpeedMultiples;
		
		newSpeedMultiples = new String[]{Localizable.getString("BurnSetupModel.MaximumPossibleSpeedMultiple")};
		burnSpeeds = new double[]{0.0};
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			int [] intMultiples = selectedDevice.getAvailableSpeedMultiples();
			
			// Speeds replace the default only when multiples are reported, so labels and speeds
			// are matched by index.
			if (intMultiples != null && intMultiples.length > 0)
			{
				burnSpeeds = selectedDevice.getAvailableSpeeds();
				newSpeedMultiples = new String[intMultiples.length];
				for (int curMultipleNum = 0; curMultipleNum < intMultiples.length; curMultipleNum++)
				{
					newSpeedMultiples[curMultipleNum] = new StringBuffer().append(intMultiples[curMultipleNum]).append("x").toString();
				}
			}			
		}
		// Change is judged on labels alone: the same length with equal entries means no event, and
		// the user's speed choice stays. Otherwise the new list replaces the old one and the last
		// entry is selected, e.g. index 2 for "16x", which sets burnSpeed to the speed at that
		// index.
		boolean changed = false;
		if (speedMultiples != null && speedMultiples.length == newSpeedMultiples.length)
		{
			for (int curSpeedMultiple = 0; curSpeedMultiple < speedMultiples.length; curSpeedMultiple++)
			{
				if (!speedMultiples[curSpeedMultiple].equals(newSpeedMultiples[curSpeedMultiple]))
					changed = true;
			}
		}
		else
		{
			changed = true;
		}
		if (changed)
		{
			speedMultiples = newSpeedMultiples;
			firePropertyChange(kSpeedMultiples, false, true);
			setSelectedSpeedMultipleIndex(this, speedMultiples.length - 1);
		}
	}

	public String[] getAvailableSpeedMultiples() {
		return speedMultiples;
	}

	public int getSelectedSpeedMultipleIndex() {
		return selectedSpeedMultipleIndex;
	}

	/**
	 * Throws IllegalArgumentException for an index outside speedMultiples. burnSpeed changes only
	 * when burnSpeeds has an entry at the index; otherwise the previous speed stays. The event
	 * carries -1 as its old value, so it always differs from a valid index, and source is passed
	 * through so listeners can tell who made the choice.
	 */
	public void setSelectedSpeedMultipleIndex(Object source, int selectedSpeedMultipleIndex) {
		int oldSelectedSpeedMultipleIndex = selectedSpeedMultipleIndex;
		if (selectedSpeedMultipleIndex >= 0 && selectedSpeedMultipleIndex < speedMultiples.length)
		{
			this.selectedSpeedMultipleIndex = selectedSpeedMultipleIndex;
			if (burnSpeeds.length > selectedSpeedMultipleIndex)
				burnSpeed = burnSpeeds[selectedSpeedMultipleIndex];
			firePropertyChange(source, kSelectedSpeedMultiple, -1, selectedSpeedMultipleIndex);
		}
		else
		{
			throw new IllegalArgumentException("Selected speed multiple index is out of range");
		}
	}
	
	/**
	 * Without a selected device the tray is reported as neither able to open nor open.
	 */
	public boolean canTrayOpen()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
			return selectedDevice.canTrayOpen();
		else
			return false;
	}
	
	public boolean isTrayOpen()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
			return selectedDevice.isTrayOpen();
		else
		{
			return false;
		}
	}
	
	/**
	 * Like eject, closing and opening the tray run on background threads and do nothing when no
	 * device is selected.
	 */
	public void closeTray()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			Thread closeThread = new Thread(new CloseRunnable(selectedDevice), "CloseThread");
			closeThread.start();
		}
		
	}
	
	public void openTray()
	{
		BurnDevice selectedDevice = getSelectedDevice();
		if (selectedDevice != null)
		{
			Thread openThread = new Thread(new OpenRunnable(selectedDevice), "OpenThread");
			openThread.start();
		}
	}

	/**
	 * Releases the selected drive and stops listening to it. The selection index stays, so
	 * reserveDevice or setSelectedDeviceNum can take the drive again.
	 */
	public synchronized void releaseAll()
	{
		BurnDevice oldSelectedDevice = null;
		if (selectedDeviceNum < devices.size())
			oldSelectedDevice = devices.get(selectedDeviceNum);
		
		if (oldSelectedDevice != null)
		{
			oldSelectedDevice.removeStatusChangedListener(this);
			Thread releaseThread = new Thread(new ReleaseDeviceRunnable(oldSelectedDevice), "ReleaseThread");
			releaseThread.start();
		}

	}

	/**
	 * Unlike releaseAll, this leaves the status listener attached, so status events from the
	 * released drive still reach burnDeviceStatusChanged.
	 */
	public synchronized void releaseDevice()
	{
		BurnDevice oldSelectedDevice = null;
		if (selectedDeviceNum < devices.size())
			oldSelectedDevice = devices.get(selectedDeviceNum);
		
		if (oldSelectedDevice != null)
		{
			Thread releaseThread = new Thread(new ReleaseDeviceRunnable(oldSelectedDevice), "ReleaseThread");
			releaseThread.start();
		}
	}

	/**
	 * Reserves the selected drive again on a background thread without adding a status listener;
	 * this pairs with releaseDevice, which left the listener attached.
	 */
	public synchronized void reserveDevice()
	{
		if (selectedDeviceNum < devices.size())
		{
			BurnDevice deviceToReserve = devices.get(selectedDeviceNum);
			if (deviceToReserve != null)
			{
				Thread reserveThread = new Thread(new ReserveDeviceRunnable(deviceToReserve));
				reserveThread.start();
			}
		}
	}

	/**
	 * The backup name, volume name and copy count are stored only for callers; changing them fires
	 * no property event.
	 */
	public String getExecutingBackupName() {
		return executingBackupName;
	}

	public void setExecutingBackupName(String executingBackupName) {
		this.executingBackupName = executingBackupName;
	}

	public String getNewVolumeName() {
		return newVolumeName;
	}

	public void setNewVolumeName(String newVolumeName) {
		this.newVolumeName = newVolumeName;
	}

	public void setCopyNum(int copyNum) {
		this.copyNum = copyNum;
	}

	public int getCopyNum() {
		return copyNum;
	}
}
