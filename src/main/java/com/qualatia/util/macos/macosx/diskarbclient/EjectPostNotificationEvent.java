/*
 * Event built by the client's eject post-notification callback, keeping the disk identifier, error
 * code and process id as received in package-private fields.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

public class EjectPostNotificationEvent extends DiskArbitrationEvent
{
	String 		diskIdentifier;
	int 		errorCode;
	int			pid;
	public EjectPostNotificationEvent(Object source, String inDiskIdentifier, int inErrorCode, int inPID) 
	{
		super(source, DiskArbitrationEvent.kEjectPostNotificationEvent);
		diskIdentifier = inDiskIdentifier;
		errorCode = inErrorCode;
		pid = inPID;
	}

}
