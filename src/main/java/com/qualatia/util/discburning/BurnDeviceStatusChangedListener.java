package com.qualatia.util.discburning;

import java.util.EventListener;

/**
 * Told when the status of one burn device changes.
 */
public interface BurnDeviceStatusChangedListener extends EventListener
{
	public void burnDeviceStatusChanged(BurnDeviceStatusChanged event);
}
