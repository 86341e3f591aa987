package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the executor as its own process (no arguments, as root) on fresh preferences and talks to it
 * as a client does.
 */
public class ExecutorStartTest
{
	private static final long kDayMillis = 24L * 60 * 60 * 1000;
	private Process executorProcess;
	private File baseDir, logDir;
	private int registryPort;
	// One password directory for every executor this test starts: the client side keeps the password
	// it was given for this user, and each executor reuses the one found there.
	private static File passwordDir;

	private void startExecutor(Properties extraPreferences) throws Exception
	{
		baseDir = Files.createTempDirectory("executorStart").toFile();
		logDir = new File(baseDir, "logs");
		logDir.mkdirs();
		File prefsDir = new File(new File(baseDir, "global"), "com.qualatia.indelible");
		prefsDir.mkdirs();
		try (ServerSocket freePort = new ServerSocket(0))
		{
			registryPort = freePort.getLocalPort();
		}
		Properties prefs = new Properties();
		prefs.setProperty("com.qualatia.indelible.client.RegistryPort", Integer.toString(registryPort));
		prefs.setProperty("com.qualatia.indelible.client.LogFileDirectory", logDir.getAbsolutePath());
		if (passwordDir == null)
			passwordDir = new File(baseDir, "passwords");
		prefs.setProperty("com.qualatia.indelible.client.PasswordDirectory", passwordDir.getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.QueueStorageDir", new File(baseDir, "queues").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.CDDVDPrestagingDir", new File(baseDir, "prestaging").getAbsolutePath());
		prefs.putAll(extraPreferences);
		try (FileOutputStream prefsOut = new FileOutputStream(new File(prefsDir, IndelibleClientPreferences.kPropertiesFileName)))
		{
			prefs.store(prefsOut, null);
		}
		System.setProperty("com.qualatia.util.globalPreferencesDir", new File(baseDir, "global").getAbsolutePath());
		System.setProperty("com.qualatia.util.userPreferencesDir", new File(baseDir, "user").getAbsolutePath());
		ProcessBuilder builder = new ProcessBuilder(new File(new File(System.getProperty("java.home"), "bin"), "java").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dcom.qualatia.util.globalPreferencesDir="+System.getProperty("com.qualatia.util.globalPreferencesDir"),
				"-Dcom.qualatia.util.userPreferencesDir="+System.getProperty("com.qualatia.util.userPreferencesDir"),
				"com.qualatia.indelible.client.executor.Executor");
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(baseDir, "executor.out"));
		executorProcess = builder.start();
	}

	/**
	 * Connects as the desktop program and the command line do: SASL with the password the executor
	 * hands this user, then the ExecutorControl bound in the registry.
	 */
	private ExecutorControl connect() throws Exception
	{
		IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread()
		{
			public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
			{
				throw new InternalError("Should not be called");
			}

			public boolean isEventDispatchThread()
			{
				return true;
			}
		});
		System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
		Sasl.setSaslServerFactory(new ServerFactory());
		Sasl.setSaslClientFactory(new ClientFactory());
		long giveUp = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				RemoteObjectStorage.initStorage(IndelibleClientPreferences.getProperties());
				break;
			} catch (Exception e)
			{
				if (!executorProcess.isAlive())
					fail("Executor exited: "+new String(Files.readAllBytes(new File(baseDir, "executor.out").toPath())));
				if (System.currentTimeMillis() > giveUp)
					throw e;
				Thread.sleep(500);
			}
		}
		return (ExecutorControl) LocateRegistry.getRegistry("127.0.0.1", registryPort).lookup(
				"//127.0.0.1:"+registryPort+"/com.qualatia.indelible.client.executor.ExecutorControl");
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
		if (executorProcess != null && executorProcess.isAlive())
		{
			executorProcess.destroy();
			executorProcess.waitFor(20, TimeUnit.SECONDS);
		}
	}

	@Test
	public void startsServesStartsATrialCleansUpLogsAndShutsDown() throws Exception
	{
		startExecutor(new Properties());
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String oldDay = dayFormat.format(new Date(System.currentTimeMillis() - 20 * kDayMillis));
		String newDay = dayFormat.format(new Date(System.currentTimeMillis() - 2 * kDayMillis));
		File oldExecutorLog = touch(logDir, "executor.log."+oldDay);
		File oldSummaryLog = touch(logDir, oldDay+"-10-00-00.summarylog");
		File newExecutorLog = touch(logDir, "executor.log."+newDay);
		File newSummaryLog = touch(logDir, newDay+"-10-00-00.summarylog");

		ExecutorControl executorControl = connect();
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
		assertTrue(executorProcess.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void anExpiredTrialIsReportedAndCannotBeRestarted() throws Exception
	{
		Properties expiredTrial = new Properties();
		expiredTrial.setProperty("com.qualatia.indelible.databackup.trialStart", Long.toString(System.currentTimeMillis() - 31 * kDayMillis));
		startExecutor(expiredTrial);
		ExecutorControl executorControl = connect();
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
