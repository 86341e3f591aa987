/*
 * Runs a simple-copy backup set through a shared executor with a before-script and an
 * after-script, and checks what the scripts see and how the before-script's exit status steers the
 * backup. Before each test a new work folder is made with a one-file source and an empty
 * destination. The generated shell scripts dump their environment to a file, which is then parsed
 * as properties. One executor serves every test and is stopped once after the last.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailModel;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.scripting.Script;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scripts run before and after a backup set, by an executor started as its own process.
 */
public class ExecutionActionScriptsTest
{
	/**
	 * Static so that one executor is shared by the whole class, while the folders below are
	 * replaced before each test.
	 */
	private static TestExecutor executor;
	private File workDir, source, destination, afterEnvironment;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		executor = new TestExecutor("scriptJobs", new Properties(), null);
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		executor.stop();
	}

	@Before
	public void makeFolders() throws Exception
	{
		// A new temporary folder per test keeps one test's copied files and env files out of
		// another's, which the empty-destination check in
		// aFailingScriptThatMustAbortStopsTheBackup relies on.
		workDir = Files.createTempDirectory(executor.baseDir.toPath(), "scripts").toFile();
		source = new File(workDir, "source");
		destination = new File(workDir, "destination");
		source.mkdirs();
		destination.mkdirs();
		// The single source file gives a successful backup something to copy, and
		// aFailingScriptThatNeedNotAbortLetsTheBackupRun looks for it at the destination.
		Files.write(new File(source, "file.txt").toPath(), "contents".getBytes("UTF-8"));
		// The after-script of every backup writes here, so each test reads the end status from
		// this one file.
		afterEnvironment = new File(workDir, "after.env");
	}

	/**
	 * A shell script that writes its environment (as properties) to environmentFile, then exits
	 * with exitStatus
	 */
	private Script script(String name, File environmentFile, int exitStatus, boolean abortOnError) throws Exception
	{
		File scriptFile = new File(workDir, name+".sh");
		// The target path is single-quoted so that spaces in the temporary path cannot split it;
		// env prints NAME=value lines, which Properties.load later reads as keys and values.
		Files.write(scriptFile.toPath(), ("#!/bin/sh\nenv > '"+environmentFile.getAbsolutePath()+"'\nexit "+exitStatus+"\n").getBytes("UTF-8"));
		scriptFile.setExecutable(true);
		Script script = new Script(name, SystemInfo.getSystemInfo().getClientFileForPath(scriptFile.getAbsolutePath()));
		script.setAbortOnError(abortOnError);
		return script;
	}

	private static Properties environment(File environmentFile) throws Exception
	{
		Properties environment = new Properties();
		// try-with-resources closes the stream even if load throws; if the script never ran, the
		// file is missing and the FileInputStream constructor throws, failing the test.
		try (FileInputStream environmentIn = new FileInputStream(environmentFile))
		{
			environment.load(environmentIn);
		}
		return environment;
	}

	private CompletedMessage backup(Script before) throws Exception
	{
		// Each call builds a fresh set over the same folders, and only the before-script varies;
		// the after-script exits 0 without aborting, so it runs and records the outcome.
		BackupSet set = TestExecutor.backupSet(source, destination, BackupDest.kSimpleCopyDest);
		set.setName("Scripted Set");
		set.setBeforeExecutionScripts(new Script[]{before});
		set.setAfterExecutionScripts(new Script[]{script("after", afterEnvironment, 0, false)});
		BackupExecutionAction action = new BackupExecutionAction();
		action.setBackupSet(set);
		return executor.runNow(action, null);
	}

	@Test
	public void scriptsSeeTheSetAndTheOutcomeInTheirEnvironment() throws Exception
	{
		File beforeEnvironment = new File(workDir, "before.env");
		// Exit status 0 with abort-on-error set is the plain success path.
		assertTrue(backup(script("before", beforeEnvironment, 0, true)) instanceof BackupCompletedSuccessfullyMessage);
		Properties before = environment(beforeEnvironment);
		// SOURCE_0 is the first source folder, and here the only one.
		assertEquals("Scripted Set", before.getProperty("OPERATION_SET_NAME"));
		assertEquals(source.getAbsolutePath(), before.getProperty("SOURCE_0"));
		assertEquals(destination.getAbsolutePath(), before.getProperty("DESTINATION"));
		assertTrue(new File(before.getProperty("SUMMARY_LOG_FILE")).exists());
		// The after-script receives the outcome as the decimal string of
		// ExecutionAction.kFinishedSuccessfully.
		assertEquals(Integer.toString(ExecutionAction.kFinishedSuccessfully), environment(afterEnvironment).getProperty("OPERATION_END_STATUS"));
	}

	@Test
	public void aFailingScriptThatMustAbortStopsTheBackup() throws Exception
	{
		// Exit status 3 is a failure, and with abort-on-error set the backup must end with errors.
		CompletedMessage finished = backup(script("before", new File(workDir, "before.env"), 3, true));
		assertTrue(finished instanceof BackupCompletedWithErrorsMessage);
		// An empty destination shows that nothing was copied once the script had failed.
		assertEquals(0, destination.list().length);
		// The after-script still runs when the backup is stopped, and it sees kFailed.
		assertEquals(Integer.toString(ExecutionAction.kFailed), environment(afterEnvironment).getProperty("OPERATION_END_STATUS"));
	}

	@Test
	public void aFailingScriptThatNeedNotAbortLetsTheBackupRun() throws Exception
	{
		// The same failing exit status 3, but without abort-on-error the backup still succeeds and
		// copies the file.
		assertTrue(backup(script("before", new File(workDir, "before.env"), 3, false)) instanceof BackupCompletedSuccessfullyMessage);
		assertTrue(new File(destination, "file.txt").exists());
	}

	@Test
	public void scriptsToRunBeforeStartingRunBeforeTheVolumesAreMounted() throws Exception
	{
		File startEnvironment = new File(workDir, "start.env");
		BackupSet set = TestExecutor.backupSet(source, destination, BackupDest.kSimpleCopyDest);
		// This script is given through the property named kBeforeStartScriptsPropertyName instead
		// of setBeforeExecutionScripts, and no after-script is set in this test.
		set.setProperty(OperationSetDetailModel.kBeforeStartScriptsPropertyName, new Script[]{script("start", startEnvironment, 0, false)});
		BackupExecutionAction action = new BackupExecutionAction();
		action.setBackupSet(set);
		assertTrue(executor.runNow(action, null) instanceof BackupCompletedSuccessfullyMessage);
		// The script must have run, since its file is read, yet DESTINATION is absent from its
		// environment, which the test takes as running before the volumes are mounted.
		assertNull(environment(startEnvironment).getProperty("DESTINATION"));
	}
}
