/*
 * Runs a backup on a shared TestExecutor and pauses, resumes or aborts it through ExecutorControl
 * while its before-execution script is still sleeping. Before each test a new source with one file
 * and an empty destination are made and a backup is queued. The setup then waits until engine 0
 * leaves idle and gives the plan time to start. Each test then acts on the running plan and checks
 * the final message from waitForCompletion.
 */
package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.scripting.Script;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pausing, resuming and aborting the running plan through ExecutorControl. The backups start with a
 * script that sleeps, so the plan is still running when it is paused or aborted.
 */
public class ExecutionEnginePauseAbortTest
{
	/**
	 * Shared by all tests: started before the first and stopped after the last.
	 */
	private static TestExecutor executor;
	private File source, destination;
	private ExecutorMonitor monitor;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		executor = new TestExecutor("pauseJobs", new Properties(), null);
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		executor.stop();
	}

	@Before
	public void queueBackup() throws Exception
	{
		File workDir = Files.createTempDirectory(executor.baseDir.toPath(), "pause").toFile();
		source = new File(workDir, "source");
		destination = new File(workDir, "destination");
		source.mkdirs();
		destination.mkdirs();
		Files.write(new File(source, "file.txt").toPath(), "contents".getBytes("UTF-8"));
		// The script sleeps 2 seconds. It needs /bin/sh and the executable bit, so these tests
		// assume a Unix-like system.
		File scriptFile = new File(workDir, "sleep.sh");
		Files.write(scriptFile.toPath(), "#!/bin/sh\nsleep 2\n".getBytes("UTF-8"));
		scriptFile.setExecutable(true);
		BackupSet set = TestExecutor.backupSet(source, destination, BackupDest.kSimpleCopyDest);
		set.setBeforeExecutionScripts(new Script[]{new Script("sleep", SystemInfo.getSystemInfo().getClientFileForPath(scriptFile.getAbsolutePath()))});
		BackupExecutionAction action = new BackupExecutionAction();
		action.setBackupSet(set);
		monitor = executor.executorControl.getExecutorMonitor();
		// queueNow is used rather than runNow, so setup continues while the plan runs.
		executor.queueNow(action, null);
		// Polls every 100 ms, for at most 30 s, until engine 0 is no longer idle. If it never
		// starts, setup goes on anyway and the test fails in its assertions.
		long giveUp = System.currentTimeMillis() + 30000;
		while (executor.executorControl.getExecutorStatus(0) == ExecutorControl.kIdle && System.currentTimeMillis() < giveUp)
			Thread.sleep(100);
		Thread.sleep(500);	// the plan's pauser is made as it starts
	}

	@Test
	public void aPausedBackupMakesNoProgressUntilResumed() throws Exception
	{
		// The pause comes while the script sleeps. Four seconds is twice the script's 2, so an
		// empty destination after the wait shows the copy did not go ahead.
		executor.executorControl.pauseExecutor();
		Thread.sleep(4000);	// the script is long done
		assertEquals(0, destination.list().length);
		assertEquals(ExecutorControl.kBackupPaused, monitor.getStatus(100).getStatus());
		executor.executorControl.resumeExecutor();
		CompletedMessage finished = TestExecutor.waitForCompletion(monitor, 60000);
		assertTrue(String.valueOf(finished), finished instanceof BackupCompletedSuccessfullyMessage);
		assertTrue(new File(destination, "file.txt").exists());
	}

	@Test
	public void anAbortedBackupEndsAsAborted() throws Exception
	{
		// The abort comes during the script. The run ends with errors marked as aborted, and the
		// file is never copied.
		executor.executorControl.abortCurrentPlan();
		CompletedMessage finished = TestExecutor.waitForCompletion(monitor, 60000);
		assertTrue(String.valueOf(finished), finished instanceof BackupCompletedWithErrorsMessage);
		assertTrue(((BackupCompletedWithErrorsMessage)finished).wasAborted());
		assertFalse(new File(destination, "file.txt").exists());
	}
}
