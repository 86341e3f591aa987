/*
 * Carries the details of one disk appearance as a disk arbitration event. The constructor stores
 * each value once and the getters only read it back, so an instance does not change after it is
 * built.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

public class DiskAppearedCompleteEvent extends DiskArbitrationEvent
{

	String diskIdentifier;
	int flags;
	String mountpoint;
	String ioContent;
	String deviceTreePath;
	int sequenceNumber;
	double timeAppeared;
	String fsType;
	String fsName;
	
	public DiskAppearedCompleteEvent(Object source, String diskIdentifier, int flags, String mountpoint,
			String ioContent, String deviceTreePath, int sequenceNumber, 
			double timeAppeared, String fsType, String fsName) {
		// The kind passed to the superclass is kDiskAppearedEvent, so code that dispatches on the
		// kind receives this class under that constant.
		super(source, DiskArbitrationEvent.kDiskAppearedEvent);
		this.diskIdentifier = diskIdentifier;
		this.flags = flags;
		this.mountpoint = mountpoint;
		this.ioContent = ioContent;
		this.deviceTreePath = deviceTreePath;
		this.sequenceNumber = sequenceNumber;
		this.timeAppeared = timeAppeared;
		this.fsType = fsType;
		this.fsName = fsName;
	}
	public String getDeviceTreePath() {
		return deviceTreePath;
	}


	public String getDiskIdentifier() {
		return diskIdentifier;
	}


	public int getFlags() {
		return flags;
	}


	public String getFsName() {
		return fsName;
	}


	public String getFsType() {
		return fsType;
	}


	public String getIoContent() {
		return ioContent;
	}


	public String getMountpoint() {
		return mountpoint;
	}


	public int getSequenceNumber() {
		return sequenceNumber;
	}


	public double getTimeAppeared() {
		return timeAppeared;
	}
	
	public String toString()
	{
		// Joins every field into one line for logging. StringBuffer.append writes a null field as
		// the text "null", so missing values such as an absent mount point do not throw. The flags
		// value is printed as a plain decimal number and is not decoded.
		return new StringBuffer("Disk appeared - id = ").append(diskIdentifier).append(", flags = ").append(flags).append(", mountpoint = ").
		append(mountpoint).append(" ioContent = ").append(ioContent).append(" deviceTreePath = ").append(this.deviceTreePath).append(
				" sequenceNumber = ").append(sequenceNumber).append(" timeAppeared = ").append(timeAppeared).append(" fsType = ").append(fsType).append(
						" fsName = ").append(fsName).toString();
	}


}
