/*
 * Shows a burn-device setup sheet and hands the chosen burn properties to a waiting thread.
 * fireDeferredEvents repeats the sheet until the user confirms or declines to keep asking, then
 * sets dialogCompleted and wakes the threads blocked in getBurnDeviceProperties, which returns the
 * properties or null.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.discburning.BurnSetupProperties;

import java.beans.PropertyVetoException;
import java.util.EventObject;

import org.apache.log4j.Logger;

class ShowBurnDeviceSelectionDialogDeferred extends DeferredEventProcessor
{
	private BurnSetupPanel burnSetupPanel;
	private BurnSetupProperties burnDeviceProperties;
	private boolean dialogCompleted = false;
	private CocoaMVCFactory factory;
	CocoaNativeObjectBase parentSheet;

	ShowBurnDeviceSelectionDialogDeferred(BurnSetupPanel burnSetupPanel, CocoaMVCFactory factory, CocoaNativeObjectBase parentSheet)
	{
		super(factory);
		this.burnSetupPanel = burnSetupPanel;
		this.parentSheet = parentSheet;
		this.factory = factory;
	}
	
	public void fireDeferredEvent() 
	{
		fireDeferredEvents();
	}

	@Override
	public synchronized void fireDeferredEvents() 
	{
		try
		{
			boolean keepAsking = true;
			// A cancelled sheet leads to the factory's abort question. A true answer loops back to
			// the sheet, and a false one leaves the loop with null properties.
			while (keepAsking)
			{
				if (burnSetupPanel.showSheet(parentSheet))
				{
					burnDeviceProperties = burnSetupPanel.getModel().getBurnProperties();
					keepAsking = false;
				}
				else
				{
					keepAsking = factory.askUserReallyAbort(parentSheet);
					burnDeviceProperties = null;
				}
			}
			dialogCompleted = true;
			notifyAll();
		}
		catch (Throwable t)
		{
			Logger.getLogger(getClass()).error("Got throwable while selecting burn device", t);
			dialogCompleted = true;
			notifyAll();
		}
	}

	public void fireEvent(EventObject eventToFire) 
	{
		
	}

	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException 
	{
	}

	public void notifyFiringThread() 
	{
	}
	
	/**
	 * Blocks until fireDeferredEvents finishes, then returns null if the user gave up or an error
	 * occurred.
	 */
	public synchronized BurnSetupProperties getBurnDeviceProperties()
	throws InterruptedException
	{
		while (!dialogCompleted)
		{
			wait();
		}
		return burnDeviceProperties;
	}
}
