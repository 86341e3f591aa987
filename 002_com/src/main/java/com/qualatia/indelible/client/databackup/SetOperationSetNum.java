package com.qualatia.indelible.client.databackup;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;

import java.util.EventObject;

/**
 * The View might be asking us to change the OperationSetNum in response to a change that is being made.
 * Make sure that we call back from the OS Dispatch Queue (that should allow the Swing and SWT redispatch
 * queues to finish)
 */

class SetOperationSetNum extends DeferredEventProcessor
{
	MainViewModel model;
	int operationSetNum;
	/**
	 * The plan number is captured now and applied only when the processor fires, through the
	 * dispatch thread check passed to the superclass.
	 */
	SetOperationSetNum(CheckCorrectDispatchThread inChecker, MainViewModel inModel, int inOperationSetNum)
	{
		super(inChecker);
		model = inModel;
		operationSetNum = inOperationSetNum;
		
	}
	
	@Override
	public void fireDeferredEvent() 
	{
		fireDeferredEvents();
		
	}

	@Override
	public void fireDeferredEvents()
	{
		model.setOperationSet(operationSetNum);		
	}

	@Override
	public void fireEvent(EventObject eventToFire) {	
		
	}

	@Override
	public void notifyFiringThread()
	{	}
	
}
