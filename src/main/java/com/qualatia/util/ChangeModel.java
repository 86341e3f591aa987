/*
 * Every plain change goes through fireEventOnCorrectThread and every vetoable one through
 * fireVetoablePropertyChange; the boolean overloads box their values, and the overloads without a
 * source name the model itself. A DeferredPropertyChange carries an off-thread event, the support
 * that fires it and, for a vetoable change, the veto back to the waiting caller. Plain changes are
 * not waited for, so the firing thread runs on before listeners see them.
 */
package com.qualatia.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.EventObject;

/**
 * Base of the models of the model-view-controller screens. Property changes reach the listeners on
 * the event dispatch thread of the CheckCorrectDispatchThread given to the constructor: at once when
 * fired on that thread (or when there is none), else later through a DeferredEventProcessor.
 * A vetoable change fired on another thread waits until the dispatch thread has asked the listeners,
 * and throws their veto.
 */
public abstract class ChangeModel
{
	/**
	 * When this is null, every change fires on the calling thread.
	 */
	protected CheckCorrectDispatchThread checker;
	private PropertyChangeSupport changeSupport;
	/**
	 * Vetoable listeners are added only by property name, so each one hears only changes of that
	 * property.
	 */
	private VetoableChangeSupport vetoableChangeSupport;

	public ChangeModel(CheckCorrectDispatchThread inChecker)
	{
		checker = inChecker;
		changeSupport = new PropertyChangeSupport(this);
		vetoableChangeSupport = new VetoableChangeSupport(this);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener)
	{
		vetoableChangeSupport.addVetoableChangeListener(propertyName, listener);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		firePropertyChange(this, propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
	{
		firePropertyChange(this, propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
	}

	public void firePropertyChange(Object source, String propertyName, Object oldValue, Object newValue)
	{
		// PropertyChangeSupport drops an event whose old and new values are equal and non-null, so
		// firing ("x", true, true) reaches no listener.
		fireEventOnCorrectThread(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
	}

	public void firePropertyChange(Object source, String propertyName, boolean oldValue, boolean newValue)
	{
		firePropertyChange(source, propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
	}

	public void fireVetoablePropertyChange(Object source, String propertyName, Object oldValue, Object newValue) throws PropertyVetoException
	{
		PropertyChangeEvent changeEvent = new PropertyChangeEvent(source, propertyName, oldValue, newValue);
		if (checker == null || checker.isEventDispatchThread())
		{
			vetoableChangeSupport.fireVetoableChange(changeEvent);
		}
		else
		{
			// A null changeSupport makes fireDeferredEvent take the vetoable path.
			DeferredPropertyChange deferredChange = new DeferredPropertyChange(checker, null, vetoableChangeSupport, changeEvent);
			checker.fireEventsOnDispatchThread(deferredChange);
			// The change is handed over before waiting; the caller blocks until the dispatch
			// thread has asked every listener.
			deferredChange.waitForFiring();
		}
	}

	public void fireVetoablePropertyChange(Object source, String propertyName, boolean oldValue, boolean newValue) throws PropertyVetoException
	{
		fireVetoablePropertyChange(source, propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
	}

	public void fireEvent(PropertyChangeEvent changeEvent)
	{
		fireEventOnCorrectThread(changeEvent);
	}

	public void fireEventOnCorrectThread(PropertyChangeEvent changeEvent)
	{
		fireEventOnCorrectThread(checker, changeSupport, changeEvent);
	}

	/**
	 * Takes the checker and support as arguments, so it needs no model instance.
	 */
	static void fireEventOnCorrectThread(CheckCorrectDispatchThread checker, PropertyChangeSupport changeSupport, PropertyChangeEvent changeEvent)
	{
		if (checker == null || checker.isEventDispatchThread())
			changeSupport.firePropertyChange(changeEvent);
		else
			checker.fireEventsOnDispatchThread(new DeferredPropertyChange(checker, changeSupport, null, changeEvent));
	}

	/**
	 * One property change, fired on the dispatch thread. A vetoable one (vetoableChangeSupport set)
	 * keeps the veto for the thread waiting in waitForFiring.
	 */
	static class DeferredPropertyChange extends DeferredEventProcessor
	{
		PropertyChangeSupport changeSupport;
		VetoableChangeSupport vetoableChangeSupport;
		PropertyChangeEvent changeEvent;
		/**
		 * Written on the dispatch thread before notifyFiringThread takes the lock, and read after
		 * waitForFiring sees fired under the same lock, so the waiter sees it.
		 */
		PropertyVetoException veto;
		boolean fired = false;

		DeferredPropertyChange(CheckCorrectDispatchThread inChecker, PropertyChangeSupport inChangeSupport,
				VetoableChangeSupport inVetoableChangeSupport, PropertyChangeEvent inChangeEvent)
		{
			super(inChecker);
			changeSupport = inChangeSupport;
			vetoableChangeSupport = inVetoableChangeSupport;
			changeEvent = inChangeEvent;
		}

		public void fireDeferredEvent()
		{
			try
			{
				// Only one of the two supports is non-null, and that choice decides the path.
				if (vetoableChangeSupport != null)
					fireVetoableEvent(changeEvent);
				else
					fireEvent(changeEvent);
			}
			catch (PropertyVetoException e)
			{
				veto = e;
			}
			finally
			{
				// Wakes the waiter even if a listener throws an unchecked exception; with no veto
				// stored, the caller then returns as though the change was accepted.
				notifyFiringThread();
			}
		}

		public void fireEvent(EventObject eventToFire)
		{
			changeSupport.firePropertyChange((PropertyChangeEvent)eventToFire);
		}

		public void fireVetoableEvent(EventObject eventToFire) throws PropertyVetoException
		{
			vetoableChangeSupport.fireVetoableChange((PropertyChangeEvent)eventToFire);
		}

		public synchronized void notifyFiringThread()
		{
			fired = true;
			notifyAll();
		}

		synchronized void waitForFiring() throws PropertyVetoException
		{
			boolean interrupted = false;
			// The loop covers spurious wakeups and a firing that finished before wait was reached,
			// since fired is then already true.
			while (!fired)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					// An interrupt does not end the wait, because the dispatch thread still fires
					// the change; the interrupt status is restored afterwards.
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
			// The listener's own exception is rethrown on the caller's thread.
			if (veto != null)
				throw veto;
		}
	}
}
