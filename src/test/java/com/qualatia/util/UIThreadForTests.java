package com.qualatia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A dispatch thread for the tests: one thread that runs the processors handed to it in turn.
 */
class UIThreadForTests implements CheckCorrectDispatchThread
{
	private volatile Thread uiThread;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		uiThread = new Thread(runnable, "test UI thread");
		return uiThread;
	});

	public boolean isEventDispatchThread()
	{
		return Thread.currentThread() == uiThread;
	}

	public void fireEventsOnDispatchThread(final DeferredEventProcessor processor)
	{
		executor.execute(processor::fireDeferredEvent);
	}

	Thread getThread()
	{
		return uiThread;
	}

	/**
	 * Waits until every processor handed over so far has run, then stops the thread.
	 */
	void finish() throws InterruptedException
	{
		executor.shutdown();
		executor.awaitTermination(5, TimeUnit.SECONDS);
	}
}
