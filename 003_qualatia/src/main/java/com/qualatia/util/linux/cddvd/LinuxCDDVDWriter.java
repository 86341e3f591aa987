package com.qualatia.util.linux.cddvd;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnDeviceEventListener;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

import standin.discburner.DiscBurnerDevice;

/**
 * Disc burning on Linux: the CD/DVD writers attached, and burns of a volume's layout onto the
 * disc in one of them, phase by phase.
 */
public class LinuxCDDVDWriter implements DiscBurning
{
	/**
	 * Burn phases as the drive reports them, in the order of BurnState's phases.
	 */
	private static final BurnState [] kPhaseStates = {BurnState.kPreparingState, BurnState.kSessionOpenState, BurnState.kTrackOpenState, 
		BurnState.kBurningState, BurnState.kTrackCloseState, BurnState.kSessionCloseState, BurnState.kVerifyingState};

	private Logger logger;
	private LinkedHashMap<BurnDeviceID, LinuxCDDVDDevice> devices = new LinkedHashMap<BurnDeviceID, LinuxCDDVDDevice>();
	private ArrayList<BurnDeviceEventListener> listeners = new ArrayList<BurnDeviceEventListener>();

	public LinuxCDDVDWriter(Logger logger)
	{
		this.logger = logger;
		DiscBurnerDevice [] drives = DiscBurnerDevice.getDevices();
		for (int curDriveNum = 0; curDriveNum < drives.length; curDriveNum++)
		{
			LinuxCDDVDDevice newDevice = new LinuxCDDVDDevice(drives[curDriveNum]);
			devices.put(newDevice.getID(), newDevice);
		}
	}

	public synchronized BurnDevice[] getBurningDevices()
	{
		return devices.values().toArray(new BurnDevice[devices.size()]);
	}

	public synchronized BurnDevice getBurnDeviceForID(BurnDeviceID deviceID)
	{
		return devices.get(deviceID);
	}

	/**
	 * The writers are those attached when this was made; none come or go afterwards.
	 */
	public synchronized void addBurnDeviceEventListener(BurnDeviceEventListener listener)
	{
		listeners.add(listener);
	}

	public BurnVolume createRecordableVolume(String volumeName, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (pauser != null)
			pauser.checkPauseAndAbort();
		return new LinuxCDDVDVolume(volumeName);
	}

	public void discardRecordableVolume(BurnVolume volumeToDiscard) throws IOException
	{
		volumeToDiscard.close();
	}

	/**
	 * Burns the volume's layout onto the device's disc, ejecting it afterwards when asked. A pause
	 * or abort asked for through the pauser is checked at each progress report; an abort stops
	 * the burn.
	 */
	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties,
			final BurnProgressIndicator progress, final PauserControlleeIF pauser) throws BurnFailedException, AbortedException
	{
		final LinuxCDDVDDevice device = (LinuxCDDVDDevice)burnDevice;
		LinuxCDDVDVolume volume = (LinuxCDDVDVolume)volumeToBurn;
		final AbortedException [] aborted = new AbortedException[1];
		DiscBurnerDevice.BurnListener listener = new DiscBurnerDevice.BurnListener()
		{
			public boolean burnProgress(int phase, float fraction)
			{
				device.setBurnState(kPhaseStates[phase]);
				float percentComplete = fraction * 100;
				if (progress != null)
				{
					switch (phase)
					{
					case 0:
						progress.updatePreparingProgress(percentComplete);
						break;
					case 1:
						progress.updateSessionOpenProgress(percentComplete);
						break;
					case 2:
						progress.updateTrackOpenProgress(percentComplete);
						break;
					case 3:
						progress.updateBurnProgress(percentComplete);
						break;
					case 4:
						progress.updateTrackCloseProgress(percentComplete);
						break;
					case 5:
						progress.updateSessionCloseProgress(percentComplete);
						break;
					case 6:
						progress.updateVerifyProgress(percentComplete);
						break;
					}
				}
				if (pauser != null && aborted[0] == null)
				{
					try
					{
						pauser.checkPauseAndAbort();
					}
					catch (AbortedException e)
					{
						logger.debug(new DebugLogMessage("Burn aborted"));
						aborted[0] = e;
						if (progress != null)
							progress.burnAborting();
					}
				}
				return aborted[0] == null;
			}
		};
		try
		{
			device.getDrive().burn(volume.getVolumeName(), volume.getDiscPaths(), volume.getSourcePaths(), burnProperties.isLeaveDiscAppendable(),
					burnProperties.isVerifyBurn(), burnProperties.isTestBurn(), listener);
			if (burnProperties.isEjectAfterBurn())
				device.getDrive().eject();
		}
		catch (IOException e)
		{
			if (aborted[0] != null)
				throw aborted[0];
			logger.error(new ErrorLogMessage("Burn on {0} failed", new Serializable[]{device.getName()}), e);
			throw new BurnFailedException(e.getMessage());
		}
		finally
		{
			device.setBurnState(BurnState.kIdleState);
			device.fireStatusChanged();
		}
	}

	public void close()
	{
	}
}
