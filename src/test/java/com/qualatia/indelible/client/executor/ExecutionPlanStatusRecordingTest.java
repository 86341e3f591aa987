/*
 * Runs a TestPlan with one failing action on a LinuxExecutionEngine and checks what
 * ExecutionPlanStatusManagerImpl records: the plan name, one failed action status, the error
 * count, the start and finish times, and a log file in the configured folder holding the error.
 * Setup makes fresh preferences, points the log directory at a new folder, configures log4j with
 * the iGeekLogger factory and sets the current user as the SASL-authenticated caller; clearCaller
 * removes that caller again. The engine reaches the status manager only through a proxy
 * ExecutorControl.
 */
package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionActionStatus;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPlan;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.executor.linux.LinuxExecutionEngine;
import com.qualatia.indelible.oid.GeneratorIDFactory;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A plan the engine runs leaves its status with the executor's status manager.
 */
public class ExecutionPlanStatusRecordingTest
{
	/**
	 * The logs folder inside the preferences folder made by TestPreferences.init.
	 */
	private File logDir;
	private ExecutionPlanStatusManagerImpl statusManager;
	private User user;

	/**
	 * An action that logs an error and reports that it failed, as a backup does.
	 */
	static class FailingAction extends ExecutionAction
	{
		/**
		 * Logs one error with the path as its argument, sends an EndedWithErrorsMessage marked as
		 * failed, and returns false. The cast to iGeekLogger relies on the logger factory set in
		 * setUp.
		 */
		public boolean execute(Logger curLogger, ExecutionEngine inEngine, User executionInitiatorUser, ExecutionEnginePauseAbort pauser) throws AbortedException
		{
			curLogger.error(new ErrorLogMessage("Could not copy {0}", "/src/a.txt"));
			((iGeekLogger)curLogger).status(new TestPlan.EndedWithErrorsMessage("Backup failed", true));
			return false;
		}

		public void onSuccess(Logger curLogger)
		{
		}

		public void onError(Logger curLogger)
		{
		}

		/**
		 * True, so the run writes its own log file, which the test finds through getLogFilePath.
		 */
		public boolean logToOwnFile()
		{
			return true;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		logDir = new File(TestPreferences.init("planStatus"), "logs");
		logDir.mkdirs();
		// Has to follow init, because the preferences are read there.
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.LogFileDirectory", logDir.getAbsolutePath());
		Properties logProperties = new Properties();
		// With this factory log4j creates iGeekLogger instances. Without it the cast in
		// FailingAction.execute would fail.
		logProperties.setProperty("log4j.loggerFactory", "com.qualatia.util.logging.iGeekLoggerFactory");
		// Sets the level of the executionEngine.ExecutionPlan logger to INFO.
		logProperties.setProperty("log4j.logger.executionEngine.ExecutionPlan", "INFO");
		PropertyConfigurator.configure(logProperties);
		// The manager gets a new ObjectIDFactory built from a freshly created generator ID, along
		// with the preferences.
		statusManager = new ExecutionPlanStatusManagerImpl(new ObjectIDFactory(new GeneratorIDFactory().createGeneratorID()),
				IndelibleClientPreferences.getProperties());
		user = SystemInfo.getSystemInfo().getUser();
		// The current user becomes the authenticated caller for this test. clearCaller resets it
		// to null so later tests start without one.
		SystemInfo.setSASLAuthenticatedUser(user);
	}

	@After
	public void clearCaller()
	{
		SystemInfo.setSASLAuthenticatedUser(null);
	}

	@Test
	public void aFinishedRunIsRecordedWithItsResultAndLog() throws Exception
	{
		// The proxy answers only getExecutionPlanStatusManager. Any other call throws
		// UnsupportedOperationException naming the method.
		ExecutorControl executorControl = (ExecutorControl)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ExecutorControl.class},
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						if (method.getName().equals("getExecutionPlanStatusManager"))
							return statusManager;
						throw new UnsupportedOperationException(method.getName());
					}
				});
		ExecutionEngine engine = new LinuxExecutionEngine(null, executorControl);
		// The engine is registered with ExecutorStatus before it is started.
		ExecutorStatus.getExecutorStatus().addExecutionEngine(engine);
		engine.start();
		ExecutionPlan plan = new TestPlan();
		plan.setName("Nightly");
		plan.setOwner(user);
		plan.appendExecutionAction(new FailingAction());
		// The plan runs on the engine while the test continues. The loop below polls every 100 ms,
		// up to 100 times, so for about 10 s.
		engine.queuePlan(plan);

		ExecutionPlanStatus [] statuses = statusManager.getStatus();
		for (int waits = 0; statuses.length == 0 && waits < 100; waits++)
		{
			Thread.sleep(100);
			statuses = statusManager.getStatus();
		}
		// Exactly one record is expected; if none appeared in time, the test fails here.
		assertEquals(1, statuses.length);
		ExecutionPlanStatus status = statuses[0];
		assertEquals("Nightly", status.getPlanName());
		assertEquals(1, status.getStatuses().length);
		assertEquals(ExecutionActionStatus.CompletionStatus.kFailed, status.getStatuses()[0].getCompletionStatus());
		assertEquals(1, status.getNumErrors());
		// The finish time is set and is not before the start time.
		assertTrue(status.getPlanFinished() != null && !status.getPlanFinished().before(status.getPlanStarted()));
		File runLog = new File(status.getLogFilePath());
		// The run's log lies directly in the configured folder and contains the logged error text.
		assertEquals(logDir, runLog.getParentFile());
		assertTrue(new String(Files.readAllBytes(runLog.toPath()), "UTF-8").contains("Could not copy"));
	}
}
