/*
 * Base class for disk arbitration events: it carries the client as source plus an integer type
 * code from the constants below, which subclasses such as the eject events pass in.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

import java.util.EventObject;

public class DiskArbitrationEvent extends EventObject
{
	/**
	 * Plain sequential codes, not bit flags; compare them with ==.
	 */
	public static final int kDiskAppearedEvent = 1;
	public static final int kNotificationCompleteEvent = 2;
	public static final int kUnmountPostNotificationEvent = 3;
	public static final int kEjectPreNotificationEvent = 4;
	public static final int kEjectPostNotificationEvent = 5;
	int eventType;
	public DiskArbitrationEvent(Object source, int inEventType)
	{
		super(source);
		eventType = inEventType;
	}
	/**
	 * @return Returns the eventType.
	 */
	public int getEventType() 
	{
		return eventType;
	}
}
