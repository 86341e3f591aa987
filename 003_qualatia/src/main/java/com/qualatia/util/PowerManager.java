package com.qualatia.util;

import com.qualatia.util.powermanagement.PowerManagementEvent;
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
	
	public synchronized void removePowerManagementListener(PowerManagementListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * True when every listener allows what the event announces.
	 */
	protected boolean firePowerManagementEvent(PowerManagementEvent event)
	{
		ArrayList<PowerManagementListener> curListeners;
		synchronized(this)
		{
			curListeners = new ArrayList<PowerManagementListener>(listeners);
		}
		boolean allowed = true;
		for (PowerManagementListener curListener:curListeners)
		{
			if (!curListener.powerManagementChange(event))
				allowed = false;
		}
		return allowed;
	}
}
