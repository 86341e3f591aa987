/*
 * Records one unmount post-notification: a disk identifier, an error code and a process ID, all
 * set at construction. Its kind is kUnmountPostNotificationEvent, and toString shows only the disk
 * identifier.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

public class UnmountPostNotificationEvent extends DiskArbitrationEvent
{

	String diskIdentifier;
	String volumePath;
	int errorCode;
	int pid;
	
	public UnmountPostNotificationEvent(Object source, String diskIdentifier,
			int errorCode, int pid) {
		super(source, DiskArbitrationEvent.kUnmountPostNotificationEvent);
		this.diskIdentifier = diskIdentifier;
		this.errorCode = errorCode;
		this.pid = pid;
	}
	public String getDiskIdentifier() {
		return diskIdentifier;
	}
	
	public String toString()
	{
		return new StringBuffer("UnmountPostNotification for disk ").append(diskIdentifier).toString();
	}
	/**
	 * The mount point the volume had, where the notification names it; null otherwise.
	 */
	public String getVolumePath() {
		return volumePath;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public int getPid() {
		return pid;
	}


}
