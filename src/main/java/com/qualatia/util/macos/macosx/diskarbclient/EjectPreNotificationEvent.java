/*
 * Event built by the client's eject pre-notification callback; it fixes the type code to
 * kEjectPreNotificationEvent and exposes the disk identifier and flags unchanged through getters.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

public class EjectPreNotificationEvent extends DiskArbitrationEvent
{
	String		diskIdentifier;
	int			flags;
	public EjectPreNotificationEvent(Object source, String inDiskIdentifier, int inFlags) 
	{
		super(source, kEjectPreNotificationEvent);
		diskIdentifier = inDiskIdentifier;
		flags = inFlags;

	}
	/**
	 * @return Returns the diskIdentifier.
	 */
	public String getDiskIdentifier() 
	{
		return diskIdentifier;
	}
	/**
	 * @return Returns the flags.
	 */
	public int getFlags() 
	{
		return flags;
	}

}
