/*
 * Checks that the SystemInfo file watcher reports a change to a watched file through the
 * dispatcher set with setDispatcher, so the listener runs on that dispatcher's thread.
 */
package com.qualatia.util;

import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SystemInfoTest
{
	/**
	 * The timeout bounds the loop below, which otherwise keeps going until the watcher reports.
	 */
	@Test(timeout = 60000)
	public void fileStateChangesReachTheListenerOnTheDispatchThread() throws Exception
	{
		UIThreadForTests uiThread = new UIThreadForTests();
		SystemInfo systemInfo = SystemInfo.getSystemInfo();
		systemInfo.setDispatcher(uiThread);
		File watched = File.createTempFile("watched", ".txt");
		LinkedBlockingQueue<Thread> calledOn = new LinkedBlockingQueue<Thread>();
		Thread listenerThread;
		try
		{
			systemInfo.addFileStateChangedListener(systemInfo.getClientFileForFile(watched), event -> calledOn.add(Thread.currentThread()));
			// Changed until the watcher, which looks every two seconds, has seen it change
			long modified = watched.lastModified();
			// Each pass moves the modify time a second further and waits up to 100 ms for a call,
			// so repeated passes span the watcher's interval.
			do
				watched.setLastModified(modified += 1000);
			while ((listenerThread = calledOn.poll(100, TimeUnit.MILLISECONDS)) == null);
		}
		finally
		{
			// Reset in finally, so the dispatcher and the temporary file are cleared even if the
			// loop fails or times out.
			systemInfo.setDispatcher(null);
			watched.delete();
		}
		uiThread.finish();
		assertSame(uiThread.getThread(), listenerThread);
	}
}
