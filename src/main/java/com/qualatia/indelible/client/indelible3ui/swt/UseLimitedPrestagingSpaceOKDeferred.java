package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.util.DeferredEventProcessor;

import java.beans.PropertyVetoException;
import java.util.EventObject;

/**
 * Runs the limited-prestaging-space dialog through the deferred event mechanism. The requesting
 * thread blocks in getReturnValue until the dialog finishes.
 */
public class UseLimitedPrestagingSpaceOKDeferred extends DeferredEventProcessor
{
	SWTMVCFactory swtFactory;
	/**
	 * Set only after returnValue is stored, so true means the result is ready.
	 */
	boolean dialogCompleted = false;
	int returnValue;
	long spaceAvailable,
	prestagingSpaceAvailable,
	totalSpaceAvailable;
	
	public UseLimitedPrestagingSpaceOKDeferred(SWTMVCFactory argSWTFactory,
			long argSpaceAvailable,
			long argPrestagingSpaceAvailable,
			long argTotalSpaceAvailable)
	{
		super(argSWTFactory);
		swtFactory = argSWTFactory;
		spaceAvailable = argSpaceAvailable;
		prestagingSpaceAvailable = argPrestagingSpaceAvailable;
		totalSpaceAvailable = argTotalSpaceAvailable;
	}

	// Don't fire any events - we don't need to update any listeners
	@Override public void fireEvent(EventObject eventToFire) {}
	// Don't fire any events - we don't need to update any listeners
	@Override public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException {}
	// Waiters are notified by fireDeferredEvent instead
	@Override	public void notifyFiringThread() {}
	// Do the dialog and then notify waiting threads that we've completed.  The result is an int, read through getReturnValue.
	@Override
	public synchronized void fireDeferredEvent()
	{
		// Runs under this object's monitor, so the flag and result are set before waiters wake.
		returnValue = swtFactory.useLimitedPrestagingSpaceOKOnCurrentThread(spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
		dialogCompleted = true;
		notifyAll();
	}
	
	public synchronized int getReturnValue() throws InterruptedException
	{
		while (!dialogCompleted)
			wait();
		return returnValue;
	}
}
