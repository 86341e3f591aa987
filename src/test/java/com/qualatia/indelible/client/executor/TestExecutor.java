/*
 * Starts the executor as a separate JVM on a freshly written preferences folder and connects this
 * JVM's client side to it. The constructor picks a free registry port and writes it, together with
 * per-instance log, password, queue and prestaging folders, into the global preferences file, then
 * calls start. start launches the process with its output appended to executor.out, retries
 * opening remote storage until the executor answers, and looks up ExecutorControl. Tests then
 * queue plans through getExecutionPlanStorage and follow them with waitForCompletion; stop
 * destroys the process, and start can relaunch it on the same folder and port.
 */
package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.LogMessage;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * For the job tests: an executor started as its own process (as root, on fresh preferences), and
 * this JVM connected to it as the desktop program and the command line are.
 */
public class TestExecutor
{
	public final File baseDir;
	/**
	 * Reassigned by every call to start, so a reference read before a restart belongs to the
	 * earlier process.
	 */
	public ExecutorControl executorControl;
	private final String classPath;
	private final String [] jvmArgs;
	/**
	 * Fixed at construction, so a restart listens on the same port that the preferences file
	 * names.
	 */
	private final int registryPort;
	private final boolean startTrial;
	private Process executorProcess;
	/**
	 * The executor this JVM's client side was last set up for
	 */
	private static File clientBaseDir;

	/**
	 * classPath null: this JVM's class path
	 */
	public TestExecutor(String name, Properties extraPreferences, String classPath) throws Exception
	{
		this(name, extraPreferences, classPath, new String[0], true);
	}

	/**
	 * jvmArgs: more options for the executor's JVM (-D...)
	 */
	public TestExecutor(String name, Properties extraPreferences, String classPath, String [] jvmArgs) throws Exception
	{
		this(name, extraPreferences, classPath, jvmArgs, true);
	}

	/**
	 * startTrial: start the trial, when no trial or registration is there yet, once connected
	 */
	public TestExecutor(String name, Properties extraPreferences, String classPath, String [] jvmArgs, boolean startTrial) throws Exception
	{
		this.jvmArgs = jvmArgs;
		this.startTrial = startTrial;
		this.classPath = classPath != null ? classPath : System.getProperty("java.class.path");
		// The properties file is written into global/com.qualatia.indelible under this folder,
		// which must already exist for the FileOutputStream below to open.
		baseDir = TestPreferences.newPreferencesDir(name);
		File prefsDir = new File(new File(baseDir, "global"), "com.qualatia.indelible");
		// Binding port 0 lets the system pick a free port; try-with-resources closes the socket
		// right away so the executor can bind that port.
		try (ServerSocket freePort = new ServerSocket(0))
		{
			registryPort = freePort.getLocalPort();
		}
		Properties prefs = new Properties();
		prefs.setProperty("com.qualatia.indelible.client.RegistryPort", Integer.toString(registryPort));
		prefs.setProperty("com.qualatia.indelible.client.LogFileDirectory", new File(baseDir, "logs").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.PasswordDirectory", new File(baseDir, "passwords").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.QueueStorageDir", new File(baseDir, "queues").getAbsolutePath());
		prefs.setProperty("com.qualatia.indelible.client.CDDVDPrestagingDir", new File(baseDir, "prestaging").getAbsolutePath());
		// Added last, so extra preferences override the defaults above; ExecutorStartTest uses
		// this to share one password folder.
		prefs.putAll(extraPreferences);
		try (FileOutputStream prefsOut = new FileOutputStream(new File(prefsDir, IndelibleClientPreferences.kPropertiesFileName)))
		{
			prefs.store(prefsOut, null);
		}
		start();
	}

	public void start() throws Exception
	{
		// Passes this JVM's global and user preference folder properties to the child, so both
		// look for preferences in the same place; the jvmArgs follow, ahead of the main class.
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(new File(new File(System.getProperty("java.home"), "bin"), "java").getAbsolutePath(),
				"-cp", classPath,
				"-Dcom.qualatia.util.globalPreferencesDir="+System.getProperty("com.qualatia.util.globalPreferencesDir"),
				"-Dcom.qualatia.util.userPreferencesDir="+System.getProperty("com.qualatia.util.userPreferencesDir")));
		command.addAll(Arrays.asList(jvmArgs));
		command.add("com.qualatia.indelible.client.executor.Executor");
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		// Appending keeps the output of earlier starts of this instance, and the exception thrown
		// below includes the whole file.
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(baseDir, "executor.out")));
		executorProcess = builder.start();
		// Reference comparison: the client-side set-up (reloading preferences, naming the client
		// SASL callback handler and reinstalling both SASL factories) runs only when this JVM was
		// last set up for another instance, so a restart of the same instance skips it.
		if (clientBaseDir != baseDir)
		{
			IndelibleClientPreferences.initProperties(TestPreferences.kCallingThread);
			System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
			Sasl.setSaslServerFactory(new ServerFactory());
			Sasl.setSaslClientFactory(new ClientFactory());
			clientBaseDir = baseDir;
		}
		long giveUp = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				// Succeeds only once the executor answers; each failure retries after 500 ms until
				// the process has died or 60 seconds have passed, then throws with executor.out
				// attached.
				RemoteObjectStorage.initStorage(IndelibleClientPreferences.getProperties());
				break;
			} catch (Exception e)
			{
				if (!executorProcess.isAlive() || System.currentTimeMillis() > giveUp)
					throw new Exception("Executor did not start: "+new String(Files.readAllBytes(new File(baseDir, "executor.out").toPath())), e);
				Thread.sleep(500);
			}
		}
		executorControl = (ExecutorControl) LocateRegistry.getRegistry("127.0.0.1", registryPort).lookup(
				"//127.0.0.1:"+registryPort+"/com.qualatia.indelible.client.executor.ExecutorControl");
		// Only when there is no registration or trial yet; ExecutorStartTest passes false so that
		// it can start the trial itself.
		if (startTrial && executorControl.registrationStatus() == ExecutorControl.kNotRegistered)
			executorControl.requestTrial();
	}

	/**
	 * Whether the executor's process ends within the time given
	 */
	public boolean waitForExit(long seconds) throws InterruptedException
	{
		// Returns false on timeout and leaves the process running.
		return executorProcess.waitFor(seconds, TimeUnit.SECONDS);
	}

	public void stop() throws InterruptedException
	{
		// Does nothing when the process was never started or has already exited; the wait is
		// capped at 30 seconds, after which it returns even if the process is still alive.
		if (executorProcess != null && executorProcess.isAlive())
		{
			executorProcess.destroy();
			executorProcess.waitFor(30, TimeUnit.SECONDS);
		}
	}

	public ExecutionPlanStorage getExecutionPlanStorage()
	{
		// A static lookup: it returns whatever execution plan storage ObjectStorage holds for this
		// JVM, not one tied to this instance.
		return ObjectStorage.getExecutionPlanStorage();
	}

	/**
	 * Runs action in an immediate plan (executeAsUser may be null); the job's completion message
	 */
	public CompletedMessage runNow(ExecutionAction action, User executeAsUser) throws Exception
	{
		// The monitor is taken before queuing, so the messages it returns include this run's
		// completion.
		ExecutorMonitor monitor = executorControl.getExecutorMonitor();
		queueNow(action, executeAsUser);
		return waitForCompletion(monitor, 120000);
	}

	/**
	 * Queues action in an immediate plan (executeAsUser may be null).
	 */
	public void queueNow(ExecutionAction action, User executeAsUser) throws Exception
	{
		ImmediateExecutionPlan plan = getExecutionPlanStorage().createImmediateExecutionPlan();
		plan.setName("test plan");
		if (executeAsUser != null)
			plan.setExecuteAsUser(executeAsUser);
		plan.appendExecutionAction(action);
		// Set before the update, so the plan is stored already marked ready to execute.
		plan.setReadyToExecute(true);
		getExecutionPlanStorage().updateExecutionPlan(plan, true);
	}

	/**
	 * The completion message of the next job that finishes, null when none does within timeoutMS.
	 */
	public static CompletedMessage waitForCompletion(ExecutorMonitor monitor, long timeoutMS) throws Exception
	{
		long giveUp = System.currentTimeMillis() + timeoutMS;
		while (System.currentTimeMillis() < giveUp)
		{
			// Messages other than CompletedMessage are consumed and dropped, and a null array
			// counts as empty; the deadline is checked only between polls, so one slow getStatus
			// call can overrun it.
			LogMessage [] messages = monitor.getStatus(500).getMessages();
			for (int curMessageNum = 0; messages != null && curMessageNum < messages.length; curMessageNum++)
			{
				if (messages[curMessageNum] instanceof CompletedMessage)
					return (CompletedMessage)messages[curMessageNum];
			}
		}
		return null;
	}

	/**
	 * A set backing source up to a folder destination of the given type, as the desktop program
	 * makes one.
	 */
	public static BackupSet backupSet(File source, File destination, BackupDestOption destType) throws IOException
	{
		// One destination carrying the given type option and one source root make up the set.
		LocalFSBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destination.getAbsolutePath()));
		dest.addOption(destType);
		BackupSet set = new BackupSet();
		set.addBackupDest(dest);
		set.addSourceRoot(SystemInfo.getSystemInfo().getClientFileForPath(source.getAbsolutePath()));
		return set;
	}

	/**
	 * Same names (the destination's info folders aside) and the same bytes in every file.
	 */
	public static void assertSameTree(File expected, File actual) throws IOException
	{
		assertTrue(actual+" is missing", actual.exists());
		if (expected.isDirectory())
		{
			assertTrue(actual+" is no directory", actual.isDirectory());
			String [] expectedNames = expected.list();
			// Only the actual side drops .indelible-info, so an expected tree that contains one
			// fails the comparison; both listings are sorted because File.list guarantees no
			// order.
			String [] actualNames = actual.list((dir, name) -> !name.equals(".indelible-info"));
			Arrays.sort(expectedNames);
			Arrays.sort(actualNames);
			assertArrayEquals(actual.getPath(), expectedNames, actualNames);
			// Recurses into each name, so folders are compared name by name and files byte for
			// byte.
			for (String curName : expectedNames)
				assertSameTree(new File(expected, curName), new File(actual, curName));
		}
		else
			assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}
}
