/*
 * Runs versioned backups of one changing file through a shared executor set to keep two versions,
 * then checks the versions the destination reports. One test queues an OldVersionCleanupAction and
 * polls until the oldest of three versions is gone. Another adds a versions folder whose name is
 * no timestamp and checks that it is ignored, and the last runs five backups and checks which
 * three remain. Destination state is read back from disk through readDestination each time.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Removing old versions from a versioned destination, by hand and beyond the versions to keep (two
 * here), run by an executor started as its own process.
 */
public class OldVersionCleanupActionTest
{
	private static TestExecutor executor;
	private File source, destination;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		Properties twoVersions = new Properties();
		// The versions-to-keep preference is given to the executor when it starts, so every backup
		// in the class runs with it.
		twoVersions.setProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName, "2");
		executor = new TestExecutor("versionJobs", twoVersions, null);
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		executor.stop();
	}

	@Before
	public void makeFolders() throws Exception
	{
		// Each test gets its own source and destination, so version counts start from zero.
		File workDir = Files.createTempDirectory(executor.baseDir.toPath(), "versions").toFile();
		source = new File(workDir, "source");
		destination = new File(workDir, "destination");
		source.mkdirs();
		destination.mkdirs();
	}

	private LocalFSBackupDest readDestination() throws Exception
	{
		// Each call builds an object and reads the stored info, so callers see the destination as
		// it is on disk at that moment.
		LocalFSBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destination.getAbsolutePath()));
		dest.readInfo();
		return dest;
	}

	/**
	 * Backs up a changed file to the versioned destination; returns the versions afterwards
	 */
	private Date [] versionedBackup(int versionNum) throws Exception
	{
		// Different contents each time, such as "version 2", give each backup a change to record
		// as a new version.
		Files.write(new File(source, "file.txt").toPath(), ("version "+versionNum).getBytes("UTF-8"));
		BackupExecutionAction action = new BackupExecutionAction();
		action.setBackupSet(TestExecutor.backupSet(source, destination, BackupDest.kVersionedDest));
		assertTrue(executor.runNow(action, null) instanceof BackupCompletedSuccessfullyMessage);
		// Backups less than a second apart would share a version name, so each backup waits past
		// the second.
		Thread.sleep(1100);	// versions are named to the second
		return readDestination().getAvailableVersions();
	}

	@Test
	public void removingTheOldestOfThreeVersionsLeavesTheOtherTwo() throws Exception
	{
		versionedBackup(1);
		versionedBackup(2);
		Date [] threeVersions = versionedBackup(3);
		assertEquals(3, threeVersions.length);

		OldVersionCleanupAction cleanup = new OldVersionCleanupAction();
		cleanup.setDestinationToClean(readDestination());
		// The cleanup is queued rather than run with runNow, so the test polls below for its
		// effect.
		executor.queueNow(cleanup, null);
		long giveUp = System.currentTimeMillis() + 30000;
		// Polls every 200 ms until the count leaves 3 or 30 seconds pass; on a time-out, the
		// assertion below reports the mismatch.
		while (readDestination().getAvailableVersions().length == 3 && System.currentTimeMillis() < giveUp)
			Thread.sleep(200);
		// Indexes 1 and 2, the two newer versions, must be what remains, so the oldest at index 0
		// is the one removed.
		assertArrayEquals(Arrays.copyOfRange(threeVersions, 1, 3), readDestination().getAvailableVersions());
	}

	@Test
	public void aVersionsFolderThatIsNoTimestampIsLeftOutOfTheVersions() throws Exception
	{
		Date [] versions = versionedBackup(1);
		LocalFSBackupDest dest = readDestination();
		// The new folder is named 123 and sits inside the root's versions folder, so its name is
		// not a version timestamp.
		new File(dest.getVersionsDirForDirectory(dest.getRoot(), false).getAbsolutePath(), "123").mkdir();
		// An unchanged version list shows that the stray folder is skipped.
		assertArrayEquals(versions, readDestination().getAvailableVersions());
	}

	@Test
	public void aBackupRemovesTheOldestVersionsBeyondTheVersionsToKeep() throws Exception
	{
		Date [] versions = null;
		Date [] allVersions = new Date[5];
		// Five backups with two versions kept: before run 4, the destination is cut to the
		// versions of runs 2 and 3, and run 4 adds its own, giving allVersions[2..4].
		for (int versionNum = 0; versionNum < 5; versionNum++)
		{
			versions = versionedBackup(versionNum);
			// The last entry is taken as the version this run just made, so allVersions records
			// one version per backup.
			allVersions[versionNum] = versions[versions.length - 1];
		}
		// Before each backup the destination is brought down to the two to keep; the backup adds one
		assertArrayEquals(Arrays.copyOfRange(allVersions, 2, 5), versions);
	}
}
