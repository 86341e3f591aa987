package com.qualatia.util.discburning;

/**
 * A burn device was detached.
 */
public class BurnDeviceDisappeared extends BurnDeviceEvent
{
	private static final long serialVersionUID = 1L;

	public BurnDeviceDisappeared(BurnDeviceID deviceID)
	{
		super(deviceID);
	}
}
