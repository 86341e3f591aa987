package com.qualatia.util;

/**
 * The event dispatch thread of a user interface. Models fire their events on it: on that thread at
 * once, from any other thread through a DeferredEventProcessor handed to fireEventsOnDispatchThread.
 */
public interface CheckCorrectDispatchThread
{
	public boolean isEventDispatchThread();

	/**
	 * Has the dispatch thread call processor.fireDeferredEvent().
	 */
	public void fireEventsOnDispatchThread(DeferredEventProcessor processor);
}
