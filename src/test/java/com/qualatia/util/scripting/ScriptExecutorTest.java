/*
 * Runs real /bin/sh scripts through ScriptExecutor in a fresh temporary directory per test.
 * Scripts must get their arguments and environment and report their exit status, and an abort from
 * another thread must throw AbortedException and stop the script and what it started.
 */
package com.qualatia.util.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualatia.util.SystemInfo;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScriptExecutorTest
{
	private File workDir;
	private Logger logger = Logger.getLogger(ScriptExecutorTest.class);

	@Before
	public void makeWorkDir() throws Exception
	{
		workDir = Files.createTempDirectory("scripttest").toFile();
	}

	@After
	public void removeWorkDir()
	{
		// Only files directly inside are deleted, so removing the directory works while tests
		// create no subdirectories.
		File [] files = workDir.listFiles();
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			files[curFileNum].delete();
		workDir.delete();
	}

	private Script writeScript(String body) throws Exception
	{
		File scriptFile = new File(workDir, "script.sh");
		FileWriter writer = new FileWriter(scriptFile);
		writer.write("#!/bin/sh\n"+body+"\n");
		writer.close();
		// The script is written and closed before getClientFileForPath, which throws
		// FileNotFoundException for a missing path.
		scriptFile.setExecutable(true);
		return new Script("test script", SystemInfo.getSystemInfo().getClientFileForPath(scriptFile.getAbsolutePath()));
	}

	@Test
	public void scriptRunsWithEnvironmentAndArgumentsAndItsFailureIsReported() throws Exception
	{
		File outFile = new File(workDir, "out.txt");
		// Writes BACKUP_SET_NAME and the first argument into the file named by the second, then
		// exits with 3 so the returned status can be checked.
		Script script = writeScript("echo \"$BACKUP_SET_NAME $1\" > \"$2\"\nexit 3");
		Properties environment = new Properties();
		environment.setProperty("BACKUP_SET_NAME", "Documents");

		int exitStatus = new ScriptExecutor().executeScript(script, new String[] {"before", outFile.getAbsolutePath()},
			environment, null, logger, new PauseAbort(logger));

		assertEquals(3, exitStatus);
		assertEquals("Documents before", new String(Files.readAllBytes(outFile.toPath())).trim());
	}

	@Test
	public void abortStopsARunningScript() throws Exception
	{
		Script script = writeScript("sleep 30");
		final PauseAbort pauser = new PauseAbort(logger);
		new Thread()
		{
			public void run()
			{
				try
				{
					// The delay lets the script start before the abort arrives.
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
				}
				pauser.abort(1);
			}
		}.start();
		long start = System.currentTimeMillis();
		try
		{
			new ScriptExecutor().executeScript(script, null, new Properties(), null, logger, pauser);
			fail("abort not passed on");
		}
		catch (AbortedException e)
		{
		}
		// Finishing well under the script's 30 second sleep shows the process was stopped, not
		// waited for.
		assertTrue(System.currentTimeMillis() - start < 10000);
	}

	@Test
	public void abortAlsoStopsWhatTheScriptStarted() throws Exception
	{
		File lateFile = new File(workDir, "late.txt");
		// The inner shell receives the first argument as $0, sleeps two seconds and then writes to
		// that file, outliving its parent unless it is stopped too.
		Script script = writeScript("sh -c 'sleep 2; echo late > \"$0\"' \"$1\"");
		final PauseAbort pauser = new PauseAbort(logger);
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
				}
				pauser.abort(1);
			}
		}.start();
		try
		{
			new ScriptExecutor().executeScript(script, new String[] {lateFile.getAbsolutePath()}, new Properties(), null, logger, pauser);
			fail("abort not passed on");
		}
		catch (AbortedException e)
		{
		}
		// Waiting past the two seconds gives a surviving child time to write, so an absent file
		// shows it was stopped.
		Thread.sleep(3000);
		assertFalse(lateFile.exists());
	}
}
