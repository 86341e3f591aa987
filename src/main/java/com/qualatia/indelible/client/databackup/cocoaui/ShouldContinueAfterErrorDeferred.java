/*
 * Asks on the deferred thread whether to continue after a burn failure, and hands the answer to a
 * waiting thread. fireDeferredEvent stores the factory's answer and sets dialogCompleted, then
 * wakes the threads blocked in getReturnValue.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.discburning.BurnFailedException;

import java.beans.PropertyVetoException;
import java.util.EventObject;

public class ShouldContinueAfterErrorDeferred extends DeferredEventProcessor 
{

	CocoaMVCFactory cocoaFactory;
	boolean dialogCompleted = false, returnValue;
	BurnFailedException e;
    
	public ShouldContinueAfterErrorDeferred(CocoaMVCFactory cocoaFactory, BurnFailedException e) 
	{
		super(cocoaFactory);
		this.cocoaFactory = cocoaFactory;
		this.e = e;
	}

	public void fireEvent(EventObject eventToFire) 
	{
	}

	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException {
	}

	public void notifyFiringThread() {
	}

	
	/**
	 * Holds the monitor for the whole question, so getReturnValue can only read the answer after
	 * it is stored.
	 */
	public synchronized void fireDeferredEvent() 
	{
		returnValue = cocoaFactory.shouldContinueAfterErrorOnCurrentThread(e);
		dialogCompleted = true;
		notifyAll();
	}

	/**
	 * Blocks until fireDeferredEvent has stored the answer; wait releases the monitor so that it
	 * can run.
	 */
	public synchronized boolean getReturnValue() throws InterruptedException
	{
		while(!dialogCompleted)
		{
			wait();
		}
		return returnValue;
	}
	
}
