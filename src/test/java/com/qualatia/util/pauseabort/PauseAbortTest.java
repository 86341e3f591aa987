/*
 * Checks PauseAbort from the worker's side: each worker thread calls checkPauseAndAbort once and
 * records either that it finished or the exception it caught. A pause must block the worker until
 * resume or abort. An abort must throw an exception that both the older and the pauseabort
 * AbortedException types catch, and pause and resume notifications must fire once each.
 */
package com.qualatia.util.pauseabort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.junit.Test;

public class PauseAbortTest
{
	/**
	 * A worker written against the older exception class, as the G1 code is.
	 */
	private static Thread startOldStyleWorker(final PauserControlleeIF pauser, final AtomicReference<Object> result)
	{
		Thread worker = new Thread()
		{
			public void run()
			{
				try
				{
					pauser.checkPauseAndAbort();
					result.set("finished");
				}
				catch (com.qualatia.util.exceptions.AbortedException e)
				{
					// Storing the caught exception lets the test check that it is also a
					// pauseabort AbortedException, so the thrown object must be an instance of
					// both classes.
					result.set(e);
				}
			}
		};
		worker.start();
		return worker;
	}

	private static void waitUntilBlocked(Thread worker) throws InterruptedException
	{
		// Polls up to 200 times at 10 ms, about two seconds, for the worker to block in an untimed
		// wait.
		for (int tries = 0; tries < 200 && worker.getState() != Thread.State.WAITING; tries++)
			Thread.sleep(10);
		assertEquals(Thread.State.WAITING, worker.getState());
	}

	@Test
	public void abortIsCaughtByCodeCatchingTheOldException() throws Exception
	{
		PauseAbort pauser = new PauseAbort(Logger.getLogger(getClass()));
		// Aborting before the worker starts means its first check throws at once; the abort type
		// passed in is kept.
		pauser.abort(2);
		AtomicReference<Object> result = new AtomicReference<Object>();
		startOldStyleWorker(pauser, result).join(5000);
		assertTrue(result.get() instanceof AbortedException);
		assertEquals(2, pauser.getAbortType());
	}

	@Test
	public void pauseBlocksTheWorkerUntilResumed() throws Exception
	{
		final AtomicInteger pauses = new AtomicInteger(), resumes = new AtomicInteger();
		PauseAbort pauser = new PauseAbort(Logger.getLogger(getClass()))
		{
			public void pauseNotify()
			{
				pauses.incrementAndGet();
			}
			public void resumeNotify()
			{
				resumes.incrementAndGet();
			}
		};
		pauser.pause();
		AtomicReference<Object> result = new AtomicReference<Object>();
		Thread worker = startOldStyleWorker(pauser, result);
		waitUntilBlocked(worker);
		assertEquals(null, result.get());

		pauser.resume();
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertEquals("finished", result.get());
		assertEquals(1, pauses.get());
		assertEquals(1, resumes.get());
		assertEquals(0, pauser.getAbortType());
	}

	@Test
	public void abortEndsAPause() throws Exception
	{
		PauseAbort pauser = new PauseAbort(Logger.getLogger(getClass()));
		pauser.pause();
		AtomicReference<Object> result = new AtomicReference<Object>();
		Thread worker = startOldStyleWorker(pauser, result);
		waitUntilBlocked(worker);

		pauser.abort(1);
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertTrue(result.get() instanceof AbortedException);
	}
}
