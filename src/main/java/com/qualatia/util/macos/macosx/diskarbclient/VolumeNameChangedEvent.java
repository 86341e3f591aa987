package com.qualatia.util.macos.macosx.diskarbclient;

/**
 * A volume was renamed; it may have been remounted under a new mount point.
 */
public class VolumeNameChangedEvent extends DiskArbitrationEvent
{
	public static final int kVolumeNameChangedEvent = 6;
	String diskIdentifier;
	String newMountPoint;

	public VolumeNameChangedEvent(Object source, String diskIdentifier, String newMountPoint)
	{
		super(source, kVolumeNameChangedEvent);
		this.diskIdentifier = diskIdentifier;
		this.newMountPoint = newMountPoint;
	}

	public String getDiskIdentifier()
	{
		return diskIdentifier;
	}

	public String getNewMountPoint()
	{
		return newMountPoint;
	}
}
