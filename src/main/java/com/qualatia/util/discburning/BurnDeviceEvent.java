package com.qualatia.util.discburning;

import java.io.Serializable;

/**
 * Something happened to a burn device. Events travel over RMI, so they carry the device's ID
 * rather than the device.
 */
public abstract class BurnDeviceEvent implements Serializable
{
	private static final long serialVersionUID = 1L;
	private BurnDeviceID deviceID;

	protected BurnDeviceEvent(BurnDeviceID deviceID)
	{
		this.deviceID = deviceID;
	}

	public BurnDeviceID getDeviceID()
	{
		return deviceID;
	}
}
