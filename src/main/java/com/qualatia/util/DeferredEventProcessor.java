package com.qualatia.util;

import java.beans.PropertyVetoException;
import java.util.EventObject;

/**
 * Work made on one thread and done on the event dispatch thread of a CheckCorrectDispatchThread,
 * which calls fireDeferredEvent. Subclasses fire their events with fireEvent and fireVetoableEvent,
 * and wake a thread waiting for the result in notifyFiringThread.
 */
public abstract class DeferredEventProcessor
{
	protected CheckCorrectDispatchThread checker;

	public DeferredEventProcessor(CheckCorrectDispatchThread inChecker)
	{
		checker = inChecker;
	}

	/**
	 * Called on the dispatch thread.
	 */
	public abstract void fireDeferredEvent();

	/**
	 * Fires every event this processor holds. A processor holds one deferred event unless a subclass
	 * says otherwise.
	 */
	public void fireDeferredEvents()
	{
		fireDeferredEvent();
	}

	public abstract void fireEvent(EventObject eventToFire);

	/**
	 * Fires an event that a listener may veto. A processor that does not tell the two apart fires it
	 * as it fires any other event.
	 */
	public void fireVetoableEvent(EventObject eventToFire) throws PropertyVetoException
	{
		fireEvent(eventToFire);
	}

	public abstract void notifyFiringThread();
}
