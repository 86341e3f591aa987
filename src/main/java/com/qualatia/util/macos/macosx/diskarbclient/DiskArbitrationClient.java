/*
 * Turns native disk arbitration callbacks into event objects and delivers them to registered
 * listeners on a separate thread. Callbacks that build an event add it to eventQueue under this
 * object's monitor and call notifyAll. On the event dispatch thread, run moves the queue into an
 * array, fires each event, then waits up to one second. getDiskArbitrationClient creates the one
 * instance lazily, and start must be called to launch its two daemon threads.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DiskArbitrationClient implements Runnable
{
	/**
	 * Single shared instance, created on the first call to getDiskArbitrationClient and then
	 * returned unchanged.
	 */
	private static DiskArbitrationClient runningClient = null;
	/**
	 * Bit flags: zero means no bit set and each value below is a distinct power of two, so they
	 * can be ORed together, e.g. PreUnmount | PostEject = 2 | 16 = 18, and tested with &.
	 */
	public static final int			kDiskArbCompletedNothing = 0;
	public static final int			kDiskArbCompletedDiskAppeared = 1;
	public static final int			kDiskArbCompletedPreUnmount = 1 << 1;
	public static final int			kDiskArbCompletedPostUnmount = 1 << 2;
	public static final int			kDiskArbCompletedPreEject = 1 << 3;
	public static final int			kDiskArbCompletedPostEject = 1 << 4;

	public static DiskArbitrationClient getDiskArbitrationClient()
	{
		if (runningClient == null)
			runningClient = new DiskArbitrationClient();
		return runningClient;
	}
	

	/**
	 * Guarded by this object's monitor; fireDiskArbitrationEvent iterates a copy rather than this
	 * list.
	 */
	Vector	listeners = new Vector();
	/**
	 * Filled by the callbacks and emptied by run, always while holding this object's monitor.
	 */
	Vector	eventQueue = new Vector();
	Thread	diskArbitrationRunThread, eventDispatchThread;
	Logger 			logger;
	DiskArbitrationLoopRunner 			runner;
	CheckCorrectDispatchThread			dispatcher;
	
	private DiskArbitrationClient()
	{
		super();
		logger = Logger.getLogger(getClass());
		logger.debug("Starting DiskArbitrationClient");
		runner = new DiskArbitrationLoopRunner(this);
		diskArbitrationRunThread = new Thread(runner, "DiskArbitrationRunLoop thread");
		// Daemon threads do not keep the JVM running once the other threads have finished.
		diskArbitrationRunThread.setDaemon(true);
		eventDispatchThread = new Thread(this, "DiskArbitration Event Dispatch thread");
		eventDispatchThread.setDaemon(true);
	}
	
	public void start()
	{
		// Only the constructor creates these threads, so a second call to start throws
		// IllegalThreadStateException from Thread.start.
		diskArbitrationRunThread.start();
		eventDispatchThread.start();
	}

	public synchronized void addDiskArbitrationListener(DiskArbitrationListener newListener)
	{
		listeners.add(newListener);
	}
	
	public synchronized void removeDiskArbitrationListener(DiskArbitrationListener removeListener)
	{
		listeners.remove(removeListener);
	}
	
	protected synchronized void queueDiskArbitrationEvent(DiskArbitrationEvent queueEvent)
	{
		eventQueue.add(queueEvent);
		// Wakes run if it is in its timed wait, so the event goes out without waiting out the
		// one-second timeout.
		notifyAll();
	}
	
	/**
	 * With a dispatcher set, events reach the listeners on its thread.
	 */
	public synchronized void setDispatcher(CheckCorrectDispatchThread inDispatcher)
	{
		dispatcher = inDispatcher;
	}
	
	/**
	 * Listeners are called in the order they were added, on the calling thread, or on the
	 * dispatcher's thread when one is set.
	 */
	protected void fireDiskArbitrationEvent(final DiskArbitrationEvent fireEvent)
	{
		CheckCorrectDispatchThread fireDispatcher;
		// Read the dispatcher under the lock and then use the local copy, so listeners are not
		// called while holding the monitor.
		synchronized(this)
		{
			fireDispatcher = dispatcher;
		}
		if (fireDispatcher != null && !fireDispatcher.isEventDispatchThread())
		{
			// When the dispatcher runs the deferred event, fireEvent re-enters this method on the
			// dispatcher's thread, where the check above takes the direct path if
			// isEventDispatchThread reports true.
			fireDispatcher.fireEventsOnDispatchThread(new DeferredEventProcessor(fireDispatcher)
			{
				public void fireDeferredEvent()
				{
					fireEvent(fireEvent);
				}
				
				public void fireEvent(EventObject eventToFire)
				{
					fireDiskArbitrationEvent((DiskArbitrationEvent)eventToFire);
				}
				
				public void notifyFiringThread()
				{
				}
			});
			return;
		}
		// Iterating a copy lets listeners add or remove listeners during delivery; an exception
		// from one listener skips the rest for this event and reaches the caller.
		Iterator listenerIterator = new Vector(listeners).iterator();
		while(listenerIterator.hasNext())
		{
			DiskArbitrationListener curListener = (DiskArbitrationListener)listenerIterator.next();
			curListener.receiveDiskArbitrationEvent(fireEvent);
		}
	}

	// Actual method called from the jni callback
	
    
    void DiskApproval_callback(String diskIdentifier, String possibleMountpoint, String ioContent, String deviceTreePath, int diskType, int isWritable, int isRemovable, int isWhole, String fsType)
    {
    	
    }
    
    void unrecognizedCallback(String diskIdentifier, int diskType, String fsType, String deviceType, int isWritable, int isRemovable, int isWhole)
    {
    	
    }
    
    void UnknownFS_callback(String diskIdentifier, String fsType, String deviceType, int isWritable, int isRemovable, int isWhole)
    {
    	
    }
    
    void DiskWillbeChecked_callback(String diskIdentifier, int flags, String ioContent)
    {
    	
    }
    
    void CallFailed_callback(String diskIdentifier, int type, int error)
    {
    	
    }
    
    void CallSucceeded_callback(String diskIdentifier, int type)
    {
    	
    }
    
    void reserveCallback(String diskIdentifier, int status, int pid)
    {
    	
    }
    
    void willRelease(String diskIdentifier, int releaseToClientPid)
    {
    	
    }
    
    void DiskAppeared2_callback(String diskIdentifier, int flags, String mountpoint, String ioContent, String deviceTreePath, int sequenceNumber)
    {
    	
    }
    	
    void DiskAppearedComplete_callback(String diskIdentifier, int flags, String mountpoint, String ioContent, String deviceTreePath, int sequenceNumber, double timeAppeared, String fsType, String fsName)
    {
    	// Empty strings from the callback become null, e.g. a mountpoint of "" is stored as null,
    	// so listeners only need a null check.
    	if (diskIdentifier != null && diskIdentifier.length() == 0)
    		diskIdentifier = null;
    	if (mountpoint != null && mountpoint.length() == 0)
    		mountpoint = null;
    	if (ioContent != null && ioContent.length() == 0)
    		ioContent = null;
    	if (deviceTreePath != null && deviceTreePath.length() == 0)
    		deviceTreePath = null;
    	if (fsType != null && fsType.length() == 0)
    		fsType = null;
    	if (fsName != null && fsName.length() == 0)
    		fsName = null;

    	DiskAppearedCompleteEvent appearedEvent =  new DiskAppearedCompleteEvent(this, diskIdentifier, flags, mountpoint, ioContent, deviceTreePath, sequenceNumber, timeAppeared, fsType, fsName);
    	// Queued rather than fired, so the callback returns at once and listeners run on the
    	// dispatch thread.
    	queueDiskArbitrationEvent(appearedEvent);
    }
    
    void UnmountPreNotification_callback(String diskIdentifier, int flags)
    {
    	
    }
    
    void DiskApprovedAck_callback(String diskIdentifier, int flags)
    {
    	
    }
    
    void UnmountPostNotification_callback(String diskIdentifier, int errorCode, int pid)
    {
    	// Unlike the appeared callback, the identifier is passed on as received, so an empty
    	// string stays empty.
    	UnmountPostNotificationEvent unmountEvent =  new UnmountPostNotificationEvent(this, diskIdentifier, errorCode, pid);
    	queueDiskArbitrationEvent(unmountEvent);
    }
    void EjectPreNotification_callback(String diskIdentifier, int flags)
    {
    	EjectPreNotificationEvent ejectEvent =  new EjectPreNotificationEvent(this, diskIdentifier, flags);
    	queueDiskArbitrationEvent(ejectEvent);
    }
    
    void ClientDisconnected_callback()
    {
    	
    }
    
    void EjectPostNotification_callback(String diskIdentifier, int errorCode, int pid)
    {
    	EjectPostNotificationEvent ejectEvent =  new EjectPostNotificationEvent(this, diskIdentifier, errorCode, pid);
    	queueDiskArbitrationEvent(ejectEvent);
    }
    
    void DiskChanged_callback(String diskIdentifier, String mountpoint, String newVolumeName, int flags, int success)
    {
    	
    }
    
    void NotificationComplete_callback(int messageType)
    {
    	NotificationCompleteEvent completionEvent =  new NotificationCompleteEvent(this, messageType);
    	queueDiskArbitrationEvent(completionEvent);
    }

	public void run()
	{
		while(true)
		{
			DiskArbitrationEvent [] eventsToFire;
			synchronized(this)
			{
				// Copying and clearing in one locked block means no event is lost or fired twice;
				// callbacks can queue again as soon as the lock is released.
				eventsToFire = new DiskArbitrationEvent[eventQueue.size()];
				eventsToFire = (DiskArbitrationEvent[]) eventQueue.toArray(eventsToFire);
				eventQueue.removeAllElements();
			}
			for (int curEventNum = 0; curEventNum < eventsToFire.length; curEventNum++)
			{
				DiskArbitrationEvent fireEvent = eventsToFire[curEventNum];
				// Catching both Exception and Error keeps the dispatch thread alive, so one
				// failing event does not stop later ones.
				try
				{
					fireDiskArbitrationEvent(fireEvent);
				} catch (Exception e)
				{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception in DiskArbitrationClient event dispatch", e);
				} catch (Error e)
				{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught error in DiskArbitrationClient event dispatch", e);
				}
				
			}
			synchronized(this)
			{
				try
				{
					// An event queued while listeners were running finds no waiter for its
					// notifyAll, so it is fired after this wait ends, about one second later at
					// most.
					wait(1000);
				}
				catch(InterruptedException e)
				{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception InterruptedException",e);
					
				}
			}
		}
	}
}
