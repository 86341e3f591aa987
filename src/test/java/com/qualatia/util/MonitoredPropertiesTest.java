/*
 * Tests MonitoredProperties, a Properties that fires PropertyChangeEvents. Each test attaches a
 * recording listener through listen. It then changes values with setProperty, load,
 * replaceProperties, put or a clone and checks which events arrive. With a dispatcher, it also
 * checks which thread the events arrive on.
 */
package com.qualatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MonitoredPropertiesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<PropertyChangeEvent> listen(MonitoredProperties properties)
	{
		// Synchronized because, with a dispatcher, the listener can run on a thread other than the
		// test's.
		final List<PropertyChangeEvent> events = Collections.synchronizedList(new ArrayList<PropertyChangeEvent>());
		properties.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				events.add(evt);
			}
		});
		return events;
	}

	@Test
	public void aChangeIsFiredAndTheValuesSurviveStoreAndLoad() throws Exception
	{
		// The dispatcher is null and the events are checked right after each call, so delivery is
		// expected on the calling thread.
		MonitoredProperties properties = new MonitoredProperties(null);
		List<PropertyChangeEvent> events = listen(properties);
		properties.setProperty("com.qualatia.indelible.client.RegistryPort", "2002");
		assertEquals(1, events.size());
		assertEquals("com.qualatia.indelible.client.RegistryPort", events.get(0).getPropertyName());
		// The key was unset before, so the old value is null.
		assertNull(events.get(0).getOldValue());
		assertEquals("2002", events.get(0).getNewValue());

		File file = folder.newFile("indelible.properties");
		FileOutputStream out = new FileOutputStream(file);
		properties.store(out, "test");
		out.close();

		// Built around an empty Properties; the listener is attached before load, so loading the
		// one stored property fires exactly one event.
		MonitoredProperties loaded = new MonitoredProperties(new Properties(), null);
		List<PropertyChangeEvent> loadEvents = listen(loaded);
		FileInputStream in = new FileInputStream(file);
		loaded.load(in);
		in.close();
		assertEquals("2002", loaded.getProperty("com.qualatia.indelible.client.RegistryPort"));
		assertEquals(1, loadEvents.size());
	}

	@Test
	public void replaceFiresForEachKeyItAltersOnly()
	{
		MonitoredProperties properties = new MonitoredProperties(null);
		properties.setProperty("same", "1");
		properties.setProperty("gone", "2");
		properties.setProperty("changed", "3");
		// The listener is attached after the setup, so only events from replaceProperties are
		// counted.
		List<PropertyChangeEvent> events = listen(properties);

		Properties newProperties = new Properties();
		newProperties.setProperty("same", "1");
		newProperties.setProperty("changed", "4");
		newProperties.setProperty("added", "5");
		// Expected outcome: "gone" is removed, "changed" goes from 3 to 4 and "added" is new, each
		// with one event; "same" keeps its value and fires nothing.
		properties.replaceProperties(newProperties);

		assertEquals("1", properties.getProperty("same"));
		assertNull(properties.getProperty("gone"));
		assertEquals("4", properties.getProperty("changed"));
		assertEquals("5", properties.getProperty("added"));
		List<String> names = new ArrayList<String>();
		for (PropertyChangeEvent event : events)
			names.add(event.getPropertyName());
		// Sorted so the check does not depend on the order in which replaceProperties fires its
		// events.
		Collections.sort(names);
		assertEquals(List.of("added", "changed", "gone"), names);
	}

	@Test
	public void aChangeMadeOffTheDispatchThreadReachesListenersOnIt() throws Exception
	{
		UIThreadForTests uiThread = new UIThreadForTests();
		MonitoredProperties properties = new MonitoredProperties(uiThread);
		final List<Thread> firedOn = Collections.synchronizedList(new ArrayList<Thread>());
		properties.addPropertyChangeListener("key", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				firedOn.add(Thread.currentThread());
			}
		});
		// put, the Map method, fires too; the test thread is not the UI thread, so the event is
		// handed to the dispatcher.
		properties.put("key", "value");
		// finish waits for the queued events to run before the count is checked.
		uiThread.finish();
		assertEquals(1, firedOn.size());
		assertSame(uiThread.getThread(), firedOn.get(0));
	}

	@Test
	public void aCloneDoesNotTellTheOriginalsListeners()
	{
		MonitoredProperties properties = new MonitoredProperties(null);
		List<PropertyChangeEvent> events = listen(properties);
		// Only the clone is changed; the original gets no event and no key.
		Properties copy = (Properties)properties.clone();
		copy.setProperty("key", "value");
		assertTrue(events.isEmpty());
		assertNull(properties.getProperty("key"));
	}
}
