package com.qualatia.util;

import com.qualatia.util.powermanagement.PowerManagementListener;

import java.util.ArrayList;

/**
 * Tells listeners that the system is about to sleep or power off (and about the opposite); a
 * listener answering false asks for that not to happen.
 */
public abstract class PowerManager
{
	private ArrayList<PowerManagementListener> listeners = new ArrayList<PowerManagementListener>();
	
	public synchronized void addPowerManagementListener(PowerManagementListener listener)
	{
		listeners.add(listener);
	}
}
