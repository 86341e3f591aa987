package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the executor as its own process (no arguments, as root) on fresh preferences and talks to it
 * as a client does.
 */
public class ExecutorStartTest
{
	private static final long kDayMillis = 24L * 60 * 60 * 1000;
	private TestExecutor executor;
	private File logDir;
	// One password directory for every executor this test starts: the client side keeps the password
	// it was given for this user, and each executor reuses the one found there.
	private static File passwordDir;

	/**
	 * Connected as the desktop program and the command line are, with no trial started.
	 */
	private ExecutorControl startExecutor(Properties extraPreferences) throws Exception
	{
		if (passwordDir != null)
			extraPreferences.setProperty("com.qualatia.indelible.client.PasswordDirectory", passwordDir.getAbsolutePath());
		executor = new TestExecutor("executorStart", extraPreferences, null, new String[0], false);
		if (passwordDir == null)
			passwordDir = new File(executor.baseDir, "passwords");
		logDir = new File(executor.baseDir, "logs");
		return executor.executorControl;
	}

	private static File touch(File dir, String name) throws IOException
	{
		File newFile = new File(dir, name);
		newFile.createNewFile();
		return newFile;
	}

	@After
	public void stopExecutor() throws InterruptedException
	{
		if (executor != null)
			executor.stop();
	}

	@Test
	public void startsServesStartsATrialCleansUpLogsAndShutsDown() throws Exception
	{
		ExecutorControl executorControl = startExecutor(new Properties());
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String oldDay = dayFormat.format(new Date(System.currentTimeMillis() - 20 * kDayMillis));
		String newDay = dayFormat.format(new Date(System.currentTimeMillis() - 2 * kDayMillis));
		File oldExecutorLog = touch(logDir, "executor.log."+oldDay);
		File oldSummaryLog = touch(logDir, oldDay+"-10-00-00.summarylog");
		File newExecutorLog = touch(logDir, "executor.log."+newDay);
		File newSummaryLog = touch(logDir, newDay+"-10-00-00.summarylog");

		assertTrue(new File(logDir, "executor.log").exists());
		assertEquals(ExecutorControl.kNotRegistered, executorControl.registrationStatus());
		// Registered, the executor starts its engine and runs the clean-up plan on the start-up event
		assertTrue(oldExecutorLog.exists());

		executorControl.requestTrial();
		assertEquals(ExecutorControl.kTrialPeriod, executorControl.registrationStatus());
		assertEquals(30, executorControl.daysRemainingInTrial());

		long giveUp = System.currentTimeMillis() + 30000;
		while ((oldExecutorLog.exists() || oldSummaryLog.exists()) && System.currentTimeMillis() < giveUp)
			Thread.sleep(200);
		assertFalse(oldExecutorLog.exists());
		assertFalse(oldSummaryLog.exists());
		assertTrue(newExecutorLog.exists());
		assertTrue(newSummaryLog.exists());

		executorControl.shutdown();
		assertTrue(executor.waitForExit(30));
	}

	@Test
	public void anExpiredTrialIsReportedAndCannotBeRestarted() throws Exception
	{
		Properties expiredTrial = new Properties();
		expiredTrial.setProperty("com.qualatia.indelible.databackup.trialStart", Long.toString(System.currentTimeMillis() - 31 * kDayMillis));
		ExecutorControl executorControl = startExecutor(expiredTrial);
		assertEquals(ExecutorControl.kTrialExpired, executorControl.registrationStatus());
		assertEquals(0, executorControl.daysRemainingInTrial());
		try
		{
			executorControl.requestTrial();
			fail("A new trial was started after the first one expired");
		} catch (IllegalArgumentException e)
		{
			// expected
		}
		// A made-up code is refused and leaves the status as it was
		executorControl.register("ABCD-EFGH-JKLM-NPQR-STUV", "user", "company");
		assertEquals(ExecutorControl.kTrialExpired, executorControl.registrationStatus());
	}
}
