/*
 * Checks that ExecutorControlImpl.shutdown throws IllegalArgumentException when the
 * SASL-authenticated user recorded in SystemInfo is another user or is null; clearCaller resets
 * that user after each test so it does not leak into later tests.
 */
package com.qualatia.indelible.client.executor;

import static org.junit.Assert.fail;

import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;

import org.junit.After;
import org.junit.Test;

public class ExecutorControlShutdownTest
{
	@After
	public void clearCaller()
	{
		SystemInfo.setSASLAuthenticatedUser(null);
	}

	private void assertRefused(User caller) throws Exception
	{
		SystemInfo.setSASLAuthenticatedUser(caller);
		// No executor behind it: shutdown may only get as far as refusing the caller
		ExecutorControlImpl executorControl = new ExecutorControlImpl(null);
		try
		{
			executorControl.shutdown();
			// Reached only when shutdown returns normally instead of refusing the caller.
			fail("shutdown accepted from "+caller);
		} catch (IllegalArgumentException e)
		{
			// expected
		}
	}

	@Test
	public void shutdownIsRefusedForAnotherUser() throws Exception
	{
		assertRefused(SystemInfo.getSystemInfo().getUserInfoForName("nobody"));
	}

	@Test
	public void shutdownIsRefusedForACallerWhoDidNotAuthenticate() throws Exception
	{
		assertRefused(null);
	}
}
