package com.qualatia.util.powermanagement;

/**
 * Told of sleep and power-off events. For the events that ask (CanSystemSleep,
 * CanSystemPowerOff, SystemWillPowerOff ...), returning false asks the system not to go ahead.
 */
public interface PowerManagementListener
{
	public boolean powerManagementChange(PowerManagementEvent evt);
}
