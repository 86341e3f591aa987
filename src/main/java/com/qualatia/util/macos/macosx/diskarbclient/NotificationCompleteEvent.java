/*
 * Event marking that notification has finished for one message type. The type number is stored as
 * given and shown unchanged by toString.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

public class NotificationCompleteEvent extends DiskArbitrationEvent
{
	int messageType;
	public NotificationCompleteEvent(Object source, int messageType) {
		super(source, DiskArbitrationEvent.kNotificationCompleteEvent);
		this.messageType = messageType;
	}
	
	public String toString()
	{
		return new StringBuffer("Notification complete for message type ").append(messageType).toString();
	}
	public int getMessageType() {
		return messageType;
	}


}
