/*
 * Shows the burn setup dialog from a deferred event and passes the chosen burn properties to a
 * thread that blocks waiting for them. fireDeferredEvent runs the dialog loop while holding this
 * object's monitor. getBurnDeviceProperties waits on the same monitor until dialogCompleted is
 * set, then returns the properties. Those are null if the user left without burning or the dialog
 * threw.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.BurnSetupModel;
import com.qualatia.indelible.client.indelible3ui.BurnSetupViewIF;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyVetoException;
import java.util.EventObject;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

class ShowBurnDeviceSelectionDialogDeferred extends DeferredEventProcessor
{
	private BurnSetupModel model;
	private BurnSetupProperties burnDeviceProperties;
	/**
	 * Set when the dialog loop ends, whether normally or by exception; guards the wait in
	 * getBurnDeviceProperties.
	 */
	private boolean dialogCompleted = false;
	Shell parent;
	private SWTMVCFactory factory;
	
	ShowBurnDeviceSelectionDialogDeferred(SWTMVCFactory factory, BurnSetupModel model, Shell parent)
	{
		super(factory);
		this.model = model;
		this.parent = parent;
		this.factory = factory;
	}
	
	@Override
	public void fireDeferredEvent()
	{	
		fireDeferredEvents();
	}
	
	public synchronized void fireDeferredEvents()
	{
		try
		{
			boolean keepAsking = true;
			// After a close without Burn, the dialog is shown again while askUserReallyAbort
			// returns true; a false return leaves the loop with null properties.
			while (keepAsking)
			{
				BurnSetupDialog burnSetupDialog = new BurnSetupDialog(parent, SWT.SHEET);
				burnSetupDialog.setModel(model);
				if (burnSetupDialog.open() == BurnSetupViewIF.BurnSetupViewResult.kBurnPressed)
				{
		    		burnDeviceProperties = model.getBurnProperties();
		    		keepAsking = false;
				}
				else
				{
					keepAsking = factory.askUserReallyAbort();
					burnDeviceProperties = null;
				}
			}
			// The flag is set before notifyAll so a thread woken in getBurnDeviceProperties sees
			// it and stops waiting.
			dialogCompleted = true;
			notifyAll();
		} catch (Throwable e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			// Completing here as well keeps a waiting caller from blocking forever when the dialog
			// throws.
			burnDeviceProperties = null;
			dialogCompleted = true;
			notifyAll();
		}
	}

	@Override
	public void fireEvent(EventObject eventToFire) {
    }

    @Override
    public void notifyFiringThread() {
    }

    @Override
    public void fireVetoableEvent(EventObject eventToFire)
            throws PropertyVetoException {
    }
	
	public synchronized BurnSetupProperties getBurnDeviceProperties() throws InterruptedException
	{
		// Loops on the flag to survive spurious wakeups; wait releases the monitor, so the
		// synchronized dialog loop can run even if this was entered first.
		while(!dialogCompleted)
			wait();
		return burnDeviceProperties;
	}

}
