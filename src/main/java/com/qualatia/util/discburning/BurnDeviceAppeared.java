package com.qualatia.util.discburning;

/**
 * A burn device was attached.
 */
public class BurnDeviceAppeared extends BurnDeviceEvent
{
	private static final long serialVersionUID = 1L;

	public BurnDeviceAppeared(BurnDeviceID deviceID)
	{
		super(deviceID);
	}
}
