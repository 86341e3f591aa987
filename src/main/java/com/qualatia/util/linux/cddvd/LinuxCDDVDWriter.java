package com.qualatia.util.linux.cddvd;

import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnState;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.discburning.DiscBurningBase;
import com.qualatia.util.discburning.SimpleBurnVolume;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

import standin.discburner.DiscBurnerDevice;

/**
 * Disc burning on Linux: the CD/DVD writers attached, and burns of a volume's layout onto the
 * disc in one of them, phase by phase.
 */
public class LinuxCDDVDWriter extends DiscBurningBase
{
	/**
	 * The writers are those attached when this was made; none come or go afterwards.
	 */
	public LinuxCDDVDWriter(Logger logger)
	{
		super(logger);
		DiscBurnerDevice [] drives = DiscBurnerDevice.getDevices();
		for (int curDriveNum = 0; curDriveNum < drives.length; curDriveNum++)
		{
			LinuxCDDVDDevice newDevice = new LinuxCDDVDDevice(drives[curDriveNum]);
			devices.put(newDevice.getID(), newDevice);
		}
	}

	/**
	 * Burns the volume's layout onto the device's disc, ejecting it afterwards when asked. A pause
	 * or abort asked for through the pauser is checked at each progress report; an abort stops
	 * the burn.
	 */
	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties,
			BurnProgressIndicator progress, PauserControlleeIF pauser) throws BurnFailedException, AbortedException
	{
		LinuxCDDVDDevice device = (LinuxCDDVDDevice)burnDevice;
		SimpleBurnVolume volume = (SimpleBurnVolume)volumeToBurn;
		final BurnProgressReporter reporter = new BurnProgressReporter(device, progress, pauser);
		DiscBurnerDevice.BurnListener listener = new DiscBurnerDevice.BurnListener()
		{
			public boolean burnProgress(int phase, float fraction)
			{
				return !reporter.burnProgress(phase, fraction * 100);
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
			if (reporter.aborted != null)
				throw reporter.aborted;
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
		for (BurnDevice curDevice:getBurningDevices())
			((LinuxCDDVDDevice)curDevice).close();
	}
}
