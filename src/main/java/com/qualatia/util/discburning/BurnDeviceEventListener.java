package com.qualatia.util.discburning;

import java.util.EventListener;

/**
 * Told when burn devices appear or disappear.
 */
public interface BurnDeviceEventListener extends EventListener
{
	public void burnDeviceEvent(BurnDeviceEvent firedEvent);
}
