package com.qualatia.indelible.client.databackup;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;

import java.util.EventObject;

/**
 * The reason that this is needed is that the View's JRadioButtons don't get updated properly if we 
 * change them while they're in the middle of being pressed / selected (which is the case in this
 * app because the change comes from a controller that is tied to the event of a radio button being
 * pressed / selected
 */

class SetBackupTypeDeferred extends DeferredEventProcessor
{
	BackupDestinationSelectorController controller;
	int backupType;
	/**
	 * The backup type is captured now but applied only when the processor fires. The dispatch
	 * thread check is passed to the superclass.
	 */
	SetBackupTypeDeferred(CheckCorrectDispatchThread inChecker, BackupDestinationSelectorController inController, int inBackupType)
	{
		super(inChecker);
		controller = inController;
		backupType = inBackupType;
	}
	
	@Override
	public void fireDeferredEvent() 
	{
		fireDeferredEvents();
		
	}

	@Override
	public void fireDeferredEvents()
	{
		controller.setBackupTypeButtons(backupType);		
	}

	@Override
	public void fireEvent(EventObject eventToFire) {	
		
	}

	@Override
	public void notifyFiringThread()
	{	}
	
}
