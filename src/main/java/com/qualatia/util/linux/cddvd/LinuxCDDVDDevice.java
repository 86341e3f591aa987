package com.qualatia.util.linux.cddvd;

import com.qualatia.util.discburning.BurnDeviceBase;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.BurnDeviceStatusChangedListener;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

import standin.discburner.DiscBurnerDevice;

/**
 * A CD/DVD writer on Linux. The drive is asked about its tray and disc each time; the burn state,
 * exclusive access and media reservation are kept here, for this program's users of the drive.
 * Tray and disc changes, and burns, are told to the status listeners: those made from outside this
 * program (a disc put in by hand) are found by looking at the drive every second while anyone
 * listens, until the writer is closed.
 */
public class LinuxCDDVDDevice extends BurnDeviceBase
{
	private DiscBurnerDevice drive;
	private boolean accessExclusive, mediaReserved, closed;
	private Thread driveWatcher;

	LinuxCDDVDDevice(DiscBurnerDevice drive)
	{
		super(new BurnDeviceID(drive.getID()));
		this.drive = drive;
	}

	DiscBurnerDevice getDrive()
	{
		return drive;
	}

	public String getName()
	{
		return drive.getName();
	}

	public MediaState getMediaState()
	{
		if (drive.isDiscLoaded())
			return MediaState.kPresentState;
		return MediaState.kEmptyState;
	}

	/**
	 * A disc that can't take another session is not writable; rewritable discs are erasable.
	 */
	public MediaStatus getMediaStatus()
	{
		MediaType mediaType = getMediaType();
		boolean erasable = MediaType.kMediaTypeCDRW.equals(mediaType) || MediaType.kMediaTypeDVDPlusRW.equals(mediaType);
		return new MediaStatus(drive.isBlank(), drive.isAppendable(), erasable, drive.isDiscLoaded() && !drive.isAppendable());
	}

	/**
	 * Null when no disc is in the drive or its kind is unknown.
	 */
	public MediaType getMediaType()
	{
		String typeName = drive.getMediaType();
		MediaType [] mediaTypes = MediaType.values();
		for (int curTypeNum = 0; curTypeNum < mediaTypes.length; curTypeNum++)
		{
			if (mediaTypes[curTypeNum].toString().equals(typeName))
				return mediaTypes[curTypeNum];
		}
		return null;
	}

	public long getAvailableSpace()
	{
		return drive.getFreeSpace();
	}

	public double[] getAvailableSpeeds()
	{
		return drive.getSpeeds();
	}

	public boolean canTrayOpen()
	{
		return true;
	}

	public boolean isTrayOpen()
	{
		return drive.isTrayOpen();
	}

	public void openTray()
	{
		try
		{
			drive.openTray();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not open the tray of {0}", new Serializable[]{getName()}), e);
		}
		fireStatusChanged();
	}

	public void closeTray()
	{
		try
		{
			drive.closeTray();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not close the tray of {0}", new Serializable[]{getName()}), e);
		}
		fireStatusChanged();
	}

	public void ejectMedia()
	{
		try
		{
			drive.eject();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not eject the disc in {0}", new Serializable[]{getName()}), e);
		}
		fireStatusChanged();
	}

	public synchronized boolean acquireExclusiveAccess()
	{
		if (accessExclusive)
			return false;
		accessExclusive = true;
		return true;
	}

	public synchronized void releaseExclusiveAccess()
	{
		accessExclusive = false;
	}

	public synchronized boolean isAccessExclusive()
	{
		return accessExclusive;
	}

	public synchronized void askForMediaReservation()
	{
		mediaReserved = true;
	}

	public synchronized void releaseMediaReservation()
	{
		mediaReserved = false;
	}

	public synchronized boolean isMediaReserved()
	{
		return mediaReserved;
	}

	public synchronized void addStatusChangedListener(BurnDeviceStatusChangedListener listener)
	{
		super.addStatusChangedListener(listener);
		if (driveWatcher == null && !closed)
		{
			final String firstDriveState = getDriveState();
			driveWatcher = new Thread(new Runnable()
			{
				public void run()
				{
					String lastDriveState = firstDriveState;
					while (isWatched())
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
						String driveState = getDriveState();
						if (!driveState.equals(lastDriveState))
							fireStatusChanged();
						lastDriveState = driveState;
					}
				}
			}, "Drive watcher");
			driveWatcher.setDaemon(true);
			driveWatcher.start();
		}
	}

	private synchronized boolean isWatched()
	{
		if (closed || !hasStatusChangedListeners())
			driveWatcher = null;
		return driveWatcher != null;
	}

	private String getDriveState()
	{
		return drive.isTrayOpen()+" "+drive.getLabel()+" "+drive.isBlank()+" "+drive.isAppendable();
	}

	synchronized void close()
	{
		closed = true;
	}

	/**
	 * Where the disc in the drive is read, null when there is none or it is blank.
	 */
	public File getMountPoint()
	{
		return drive.getMountPoint();
	}
}
