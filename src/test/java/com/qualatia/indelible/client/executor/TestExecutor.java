package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.User;
import com.qualatia.util.logging.LogMessage;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.io.File;
import java.io.FileOutputStream;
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
	public ExecutorControl executorControl;
	private final String classPath;
	private final String [] jvmArgs;
	private final int registryPort;
	private Process executorProcess;
	private static boolean clientSetUp;

	/**
	 * classPath null: this JVM's class path
	 */
	public TestExecutor(String name, Properties extraPreferences, String classPath) throws Exception
	{
		this(name, extraPreferences, classPath, new String[0]);
	}

	/**
	 * jvmArgs: more options for the executor's JVM (-D...)
	 */
	public TestExecutor(String name, Properties extraPreferences, String classPath, String [] jvmArgs) throws Exception
	{
		this.jvmArgs = jvmArgs;
		this.classPath = classPath != null ? classPath : System.getProperty("java.class.path");
		baseDir = Files.createTempDirectory(name).toFile();
		File prefsDir = new File(new File(baseDir, "global"), "com.qualatia.indelible");
		prefsDir.mkdirs();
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
		prefs.putAll(extraPreferences);
		try (FileOutputStream prefsOut = new FileOutputStream(new File(prefsDir, IndelibleClientPreferences.kPropertiesFileName)))
		{
			prefs.store(prefsOut, null);
		}
		System.setProperty("com.qualatia.util.globalPreferencesDir", new File(baseDir, "global").getAbsolutePath());
		System.setProperty("com.qualatia.util.userPreferencesDir", new File(baseDir, "user").getAbsolutePath());
		start();
	}

	public void start() throws Exception
	{
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(new File(new File(System.getProperty("java.home"), "bin"), "java").getAbsolutePath(),
				"-cp", classPath,
				"-Dcom.qualatia.util.globalPreferencesDir="+System.getProperty("com.qualatia.util.globalPreferencesDir"),
				"-Dcom.qualatia.util.userPreferencesDir="+System.getProperty("com.qualatia.util.userPreferencesDir")));
		command.addAll(Arrays.asList(jvmArgs));
		command.add("com.qualatia.indelible.client.executor.Executor");
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(baseDir, "executor.out")));
		executorProcess = builder.start();
		if (!clientSetUp)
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
			clientSetUp = true;
		}
		long giveUp = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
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
		if (executorControl.registrationStatus() == ExecutorControl.kNotRegistered)
			executorControl.requestTrial();
	}

	public void stop() throws InterruptedException
	{
		if (executorProcess != null && executorProcess.isAlive())
		{
			executorProcess.destroy();
			executorProcess.waitFor(30, TimeUnit.SECONDS);
		}
	}

	public ExecutionPlanStorage getExecutionPlanStorage()
	{
		return ObjectStorage.getExecutionPlanStorage();
	}

	/**
	 * Runs action in an immediate plan (executeAsUser may be null); the job's completion message
	 */
	public CompletedMessage runNow(ExecutionAction action, User executeAsUser) throws Exception
	{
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
			LogMessage [] messages = monitor.getStatus(500).getMessages();
			for (int curMessageNum = 0; messages != null && curMessageNum < messages.length; curMessageNum++)
			{
				if (messages[curMessageNum] instanceof CompletedMessage)
					return (CompletedMessage)messages[curMessageNum];
			}
		}
		return null;
	}
}
