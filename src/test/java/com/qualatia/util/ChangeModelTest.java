/*
 * Tests ChangeModel delivery. A vetoable change fired from the test thread is asked on the
 * dispatcher's thread, and a veto thrown there is rethrown to the caller. An
 * IgnoreSourcePropertyChangeAdapter skips events whose source is its own controller.
 */
package com.qualatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ChangeModelTest
{
	@Test
	public void aVetoFromTheDispatchThreadReachesTheFiringThread() throws Exception
	{
		UIThreadForTests uiThread = new UIThreadForTests();
		ChangeModel model = new ChangeModel(uiThread)
		{
		};
		final List<Thread> askedOn = Collections.synchronizedList(new ArrayList<Thread>());
		model.addVetoableChangeListener("selected", new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				askedOn.add(Thread.currentThread());
				if ("bad".equals(evt.getNewValue()))
					throw new PropertyVetoException("not part of the set", evt);
			}
		});
		// The test thread is not the UI thread, so the listener is asked there; the firing call
		// has to wait for its answer, since the next veto is expected back as an exception from
		// the call itself.
		model.fireVetoablePropertyChange(this, "selected", null, "good");
		try
		{
			model.fireVetoablePropertyChange(this, "selected", "good", "bad");
			fail("The veto was lost");
		}
		catch (PropertyVetoException e)
		{
			assertEquals("not part of the set", e.getMessage());
		}
		// finish waits for the queued work to run, so the list of threads is complete before it is
		// checked.
		uiThread.finish();
		assertEquals(2, askedOn.size());
		for (Thread curThread : askedOn)
			assertSame(uiThread.getThread(), curThread);
	}

	@Test
	public void anAdapterIgnoresChangesFromItsOwnSource()
	{
		// No dispatcher is given, and the checks follow the fire calls with no wait, so delivery
		// is expected on the firing thread.
		ChangeModel model = new ChangeModel(null)
		{
		};
		final Object controller = new Object();
		final List<Object> handled = new ArrayList<Object>();
		model.addPropertyChangeListener("speed", new IgnoreSourcePropertyChangeAdapter(controller)
		{
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				handled.add(evt.getSource());
			}
		});
		// Fired with the controller as source, so the adapter drops it; only the next event, whose
		// source is the model, is handled.
		model.firePropertyChange(controller, "speed", 1, 2);
		model.firePropertyChange(model, "speed", 2, 4);
		assertEquals(List.of(model), handled);
	}
}
