/*
 * Runs the burn-device setup sheet from a deferred event and hands the chosen burn properties to a
 * thread waiting in getBurnDeviceProperties. fireDeferredEvent delegates to fireDeferredEvents,
 * which loops over the sheet and an abort prompt, stores the result, sets dialogCompleted and
 * calls notifyAll. The getter waits on the same monitor until that flag is set.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSWindow;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.discburning.BurnSetupProperties;

import java.beans.PropertyVetoException;
import java.util.EventObject;

class ShowBurnDeviceSelectionDialogDeferred extends DeferredEventProcessor
{
	private BurnSetupProperties burnDeviceProperties;
	private boolean dialogCompleted;
	private BurnSetupPanel burnSetupPanel;
	private CocoaMVCFactory factory;
	NSWindow parentSheet;
	
	ShowBurnDeviceSelectionDialogDeferred(BurnSetupPanel burnSetupPanel, CocoaMVCFactory factory, NSWindow parentSheet)
	{
		super(factory);
		dialogCompleted = false;
		this.burnSetupPanel = burnSetupPanel;
		this.parentSheet = parentSheet;
		this.factory = factory;
	}


	/* (non-Javadoc)
	 * @see com.qualatia.util.DeferredEventProcessor#fireEvent(java.util.EventObject)
	 */
	public void fireEvent(EventObject eventToFire)
	{
	}


	/* (non-Javadoc)
	 * @see com.qualatia.util.DeferredEventProcessor#notifyFiringThread()
	 */
	public void notifyFiringThread()
	{
	}


	/* (non-Javadoc)
	 * @see com.qualatia.util.DeferredEventProcessor#fireVetoableEvent(java.util.EventObject)
	 */
	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException
	{

	}


	@Override
	public void fireDeferredEvent()
	{
		fireDeferredEvents();
	}


	@Override
	public synchronized void fireDeferredEvents()
	{
    	boolean keepAsking = true;
    	while (keepAsking)
    	{
    		if (burnSetupPanel.showSheet(parentSheet))
    		{
    			burnDeviceProperties = burnSetupPanel.getModel().getBurnProperties();
    			keepAsking = false;
    		}
    		else
    		{
    			// A true answer from askUserReallyAbort shows the sheet again; false ends the loop
    			// with null properties.
    			keepAsking = factory.askUserReallyAbort(parentSheet);
    			burnDeviceProperties = null;
    		}
    	}		
		dialogCompleted = true;
		notifyAll();
	}

	/**
	 * This function waits until the dialog has finished execution and then returns any properties that were set
	 * by the user
	 */
	public synchronized BurnSetupProperties getBurnDeviceProperties() throws InterruptedException
	{
		// fireDeferredEvents holds this monitor for the whole dialog, and wait releases it so the
		// final notifyAll can wake this loop; dialogCompleted is never cleared, so later calls
		// return the stored result at once.
		while(!dialogCompleted)
			wait();
		return burnDeviceProperties;
	}
}
