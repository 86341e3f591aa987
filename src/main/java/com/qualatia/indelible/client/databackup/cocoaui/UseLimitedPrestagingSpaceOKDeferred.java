/*
 * Runs the limited-prestaging-space prompt on whichever thread calls fireDeferredEvent, while
 * another thread waits in getReturnValue for the answer. Both methods lock this object, so the
 * result and the completion flag are published together. The remaining event hooks do nothing.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.util.DeferredEventProcessor;

import java.beans.PropertyVetoException;
import java.util.EventObject;

public class UseLimitedPrestagingSpaceOKDeferred extends DeferredEventProcessor
{
	CocoaMVCFactory cocoaFactory;
    long        spaceAvailable;
    long        prestagingSpaceAvailable;
    long        totalSpaceAvailable;
    int returnValue;
	boolean dialogCompleted = false;
    
	public UseLimitedPrestagingSpaceOKDeferred(CocoaMVCFactory cocoaFactory, long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
	{
		super(cocoaFactory);
		this.cocoaFactory = cocoaFactory;
		this.spaceAvailable = spaceAvailable;
		this.prestagingSpaceAvailable = prestagingSpaceAvailable;
		this.totalSpaceAvailable = totalSpaceAvailable;
	}
	
	@Override
	public void fireEvent(EventObject eventToFire)
	{
	}

	@Override
	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException
	{
	}

	@Override
	public void notifyFiringThread()
	{
	}

	@Override
	public synchronized void fireDeferredEvent()
	{
		returnValue = cocoaFactory.useLimitedPrestagingSpaceOKOnCurrentThread(spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
		dialogCompleted = true;
		notifyAll();
	}
	public synchronized int getReturnValue() throws InterruptedException
	{
		// Looping on the flag covers spurious wakeups and also a call made after the dialog has
		// finished; an interrupt ends the wait with InterruptedException.
		while (!dialogCompleted)
			wait();
		return returnValue;
	}
}
