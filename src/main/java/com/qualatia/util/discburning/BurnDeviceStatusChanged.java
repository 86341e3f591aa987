package com.qualatia.util.discburning;

/**
 * The media or tray state of a burn device changed.
 */
public class BurnDeviceStatusChanged extends BurnDeviceEvent
{
	private static final long serialVersionUID = 1L;

	public BurnDeviceStatusChanged(BurnDeviceID deviceID)
	{
		super(deviceID);
	}
}
