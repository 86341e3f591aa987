/*
 * Runs a versioned backup as the user "nobody" through a separate executor process. It checks that
 * the copied file and the destination's .indelible-info are owned by that user. It then checks
 * that the immediate plan leaves storage and that exactly one summary log is written.
 * startExecutor runs once for the class: it copies each jar of the test class path into a
 * world-readable folder so that user can load it, and starts the executor on that class path.
 */
package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.security.auth.module.UnixSystem;

/**
 * A plan the administrator runs as another user goes to a sub-process engine that the executor
 * starts as that user (here "nobody", who must be able to read the class path: its jars are copied).
 */
public class SubprocessExecutionEngineTest
{
	private static final String kUserName = "nobody";
	private static TestExecutor executor;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		// The class is skipped, not failed, when not running as uid 0 or when runuser is absent;
		// stopExecutor then finds executor null.
		assumeTrue(new UnixSystem().getUid() == 0);
		assumeTrue(new File("/usr/sbin/runuser").exists() || new File("/sbin/runuser").exists());
		UserPrincipal user = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(kUserName);
		Path jarDir = Files.createTempDirectory("subprocessClassPath");
		Files.setPosixFilePermissions(jarDir, PosixFilePermissions.fromString("rwxr-xr-x"));
		StringBuilder classPath = new StringBuilder();
		for (String curEntry:System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
		{
			File entry = new File(curEntry);
			if (entry.isFile())
			{
				// Prefixing the builder's current length keeps jars with the same file name apart:
				// the first jar becomes 0-x.jar, and a later x.jar, seen after a 30-character path
				// has been appended, becomes 30-x.jar.
				Path copy = jarDir.resolve(classPath.length()+"-"+entry.getName());
				Files.copy(entry.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
				// rw-r--r-- lets other users read the copy; class path entries that are not files,
				// such as class folders, are kept at their own paths.
				Files.setPosixFilePermissions(copy, PosixFilePermissions.fromString("rw-r--r--"));
				entry = copy.toFile();
			}
			classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(entry.getAbsolutePath());
		}
		executor = new TestExecutor("subprocessJobs", new Properties(), classPath.toString());
		// rwxr-xr-x lets other users list and enter the executor's base folder, under which the
		// job's source and log folders are made.
		Files.setPosixFilePermissions(executor.baseDir.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
		// Checked only after the executor is started, so a missing user still leaves a running
		// executor for stopExecutor to stop.
		assumeTrue(user != null);
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		if (executor != null)
			executor.stop();
	}

	@Test
	public void aPlanRunAsAnotherUserWritesFilesOwnedByThatUser() throws Exception
	{
		File workDir = new File(executor.baseDir, "asUser");
		File source = new File(workDir, "source");
		File destination = new File(workDir, "destination");
		source.mkdirs();
		destination.mkdirs();
		Files.write(new File(source, "file.txt").toPath(), "contents".getBytes("UTF-8"));
		UserPrincipal user = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(kUserName);
		// The destination is handed to that user beforehand, as the job running under that user
		// writes into it.
		Files.setOwner(destination.toPath(), user);

		BackupExecutionAction action = new BackupExecutionAction();
		action.setBackupSet(TestExecutor.backupSet(source, destination, BackupDest.kVersionedDest));
		User runAs = SystemInfo.getSystemInfo().getUserInfoForName(kUserName);
		// runNow waits up to 120 seconds and returns null when no job completes in time.
		CompletedMessage finished = executor.runNow(action, runAs);
		assertTrue(String.valueOf(finished), finished instanceof BackupCompletedSuccessfullyMessage);
		assertEquals(user, Files.getOwner(new File(destination, "file.txt").toPath()));
		assertEquals(user, Files.getOwner(new File(destination, ".indelible-info").toPath()));
		// Once the sub-process is gone, the immediate plan is done with and its log files are the executor's
		File logDir = new File(executor.baseDir, "logs");
		// The plan's removal and the summary log may come after the completion message, so both
		// are polled every 200 ms for up to 30 seconds before being asserted.
		long giveUp = System.currentTimeMillis() + 30000;
		while ((executor.getExecutionPlanStorage().getExecutionPlansForUser().length > 0 ||
				logDir.list((dir, name) -> name.endsWith(".summarylog")).length == 0) && System.currentTimeMillis() < giveUp)
			Thread.sleep(200);
		assertEquals(0, executor.getExecutionPlanStorage().getExecutionPlansForUser().length);
		assertEquals(1, logDir.list((dir, name) -> name.endsWith(".summarylog")).length);
	}
}
