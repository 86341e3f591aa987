/*
 * Runs backup and restore jobs through one executor process started for the whole class. Before
 * each test, makeSources gives it a fresh work folder with source A (two text files, one in a sub
 * folder) and source B (a 300000-byte random file). Jobs are queued either by IndelibleCmd
 * arguments or by an action placed in an immediate execution plan. runJob then waits on an
 * executor monitor for the completion message. The tests compare destination and restore trees
 * with the sources, inspect version, full and incremental folders, and check the messages that
 * failed jobs produce.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.indeliblecmd.IndelibleCmd;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.crypto.spec.PBEKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The backup and restore jobs, run by an executor started as its own process: backups queued by the
 * command line (or, for incremental ones, a plan like the desktop program's) and restores built as
 * the desktop program builds them.
 */
public class BackupRestoreJobsTest
{
	/**
	 * Shared by every test: created once before the first test and stopped after the last.
	 */
	private static TestExecutor executor;
	private static File baseDir;
	/**
	 * Reset before each test, so no test sees another test's sources or destinations.
	 */
	private File workDir, sourceA, sourceB;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		// The executor's base folder is kept so that work folders and the executor log can be
		// found under it.
		executor = new TestExecutor("backupJobs", new Properties(), null);
		baseDir = executor.baseDir;
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		executor.stop();
	}

	@Before
	public void makeSources() throws IOException
	{
		// createTempDirectory picks a new unique name each time, so tests never share a work
		// folder even inside one run.
		workDir = Files.createTempDirectory(baseDir.toPath(), "job").toFile();
		sourceA = new File(workDir, "A");
		sourceB = new File(workDir, "B");
		new File(sourceA, "sub").mkdirs();
		sourceB.mkdirs();
		write(new File(sourceA, "a.txt"), "first a");
		write(new File(new File(sourceA, "sub"), "b.txt"), "first b");
		// The fixed seed of 3 gives c.bin the same bytes every run; its 300000-byte length is also
		// the length the encryption test compares.
		byte [] data = new byte[300000];
		new Random(3).nextBytes(data);
		Files.write(new File(sourceB, "c.bin").toPath(), data);
	}

	private static void write(File file, String contents) throws IOException
	{
		Files.write(file.toPath(), contents.getBytes("UTF-8"));
	}

	/**
	 * A later change to a file, dated well after the backup that saw it last.
	 */
	private static void change(File file, String contents) throws IOException
	{
		write(file, contents);
		// The time is set ten seconds ahead of now rather than left at the write time. This keeps
		// it later than the earlier backup even when the write lands in the same second.
		Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(System.currentTimeMillis() + 10000));
	}

	private File newDir(String name)
	{
		File dir = new File(workDir, name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Runs the job that startJob queues and waits for the executor to report it finished.
	 */
	private CompletedMessage runJob(Runnable startJob) throws Exception
	{
		// The monitor is taken before startJob runs, so it already exists when the job's
		// completion is reported.
		ExecutorMonitor monitor = executor.executorControl.getExecutorMonitor();
		try
		{
			startJob.run();
			// Waits at most 120000 ms (two minutes); a null result means the wait ran out, and the
			// assertion below fails the test.
			CompletedMessage finished = TestExecutor.waitForCompletion(monitor, 120000);
			assertNotNull("The job did not finish", finished);
			return finished;
		}
		finally
		{
			// Released in finally, so a timeout or failed assertion still gives the monitor back
			// to the executor.
			monitor.release();
		}
	}

	private void backupByCommandLine(final String... args) throws Exception
	{
		CompletedMessage finished = runJob(new Runnable()
		{
			public void run()
			{
				// Constructing IndelibleCmd with the arguments is what queues the backup; the wait
				// for it happens back in runJob.
				new IndelibleCmd(args);
			}
		});
		// Only a successful backup passes; the message's own text becomes the failure text
		// otherwise.
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
	}

	/**
	 * Runs the action in an immediate plan this user starts, as the desktop program queues one.
	 */
	private CompletedMessage runPlan(final ExecutionAction action) throws Exception
	{
		return runJob(new Runnable()
		{
			public void run()
			{
				try
				{
					// The plan is filled in and marked ready, with the current user as initiator,
					// before updateExecutionPlan stores it for the executor.
					ExecutionPlanStorage eps = ObjectStorage.getExecutionPlanStorage();
					ImmediateExecutionPlan plan = eps.createImmediateExecutionPlan();
					plan.appendExecutionAction(action);
					plan.setReadyToExecute(true);
					plan.setExecutionInitiatorUser(SystemInfo.getSystemInfo().getUser());
					eps.updateExecutionPlan(plan, true);
				} catch (IOException | UserNotFoundException e)
				{
					// Runnable.run cannot throw checked exceptions, so storage or user lookup
					// failures are rethrown unchecked and fail the test.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Queues a restore of the given version as RestoreModel.runRestore does.
	 */
	private CompletedMessage restore(final LocalFSBackupDest source, final Date version, final File target, final int missingItemsChoice) throws Exception
	{
		return restore(new RestoreExecutionAction(), source, version, target, missingItemsChoice);
	}

	private CompletedMessage restore(final RestoreExecutionAction restoreAction, final LocalFSBackupDest source, final Date version, final File target, final int missingItemsChoice) throws Exception
	{
		// The target is converted to the client's file form that RestoreDescription takes.
		ClientFile targetCF = SystemInfo.getSystemInfo().getClientFileForPath(target.getAbsolutePath());
		RestoreDescription description = new RestoreDescription(source, targetCF, version, 0, missingItemsChoice, true, null);
		// An inverted exclude rule at the empty root, the same rule the CD/DVD tests build, is how
		// these restores select the whole backup; each test expects every item back.
		IncludeExcludeRule includeRule = new IncludeExcludeRule();
		includeRule.setRoot("", true);
		includeRule.setInverted(true);
		description.addExclude(includeRule);
		restoreAction.setRestoreDescription(description);
		return runPlan(restoreAction);
	}

	private static LocalFSBackupDest readDestination(File destination, File selectedSubDir) throws IOException
	{
		// readInfo loads the destination's stored information, which getOptions, getEncryptionKeys
		// and getAvailableVersions read afterwards.
		LocalFSBackupDest returnDest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destination.getAbsolutePath()));
		returnDest.readInfo();
		// A selected sub folder such as destination/A narrows the destination to that source; null
		// keeps the whole destination.
		if (selectedSubDir != null)
			returnDest.setSelectedSubDir(SystemInfo.getSystemInfo().getClientFileForPath(selectedSubDir.getAbsolutePath()));
		return returnDest;
	}

	private static File [] versionDirs(File destinationDir)
	{
		// listFiles returns null when the versions folder is missing, which assertNotNull reports
		// instead of a NullPointerException later.
		File [] versions = new File(new File(destinationDir, ".indelible-info"), "versions").listFiles();
		assertNotNull(versions);
		// Sorted by name so the tests can index the folders in a fixed order.
		Arrays.sort(versions);
		return versions;
	}

	@Test
	public void plainBackupCopiesBothSources() throws Exception
	{
		File destination = newDir("plain");
		// Both sources go into one destination, each under a folder named after its source folder.
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath());
		TestExecutor.assertSameTree(sourceA, new File(destination, "A"));
		TestExecutor.assertSameTree(sourceB, new File(destination, "B"));
	}

	@Test
	public void versionedBackupAddsAVersionAndKeepsTheFirst() throws Exception
	{
		File destination = newDir("versioned");
		// First versioned backup; a.txt is changed afterwards so the second backup has one
		// replaced file to keep.
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		change(new File(sourceA, "a.txt"), "second a");
		// Version folders are named to the second
		Thread.sleep(1100);
		// The second backup must bring A up to date and keep the replaced a.txt in a version
		// folder.
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		TestExecutor.assertSameTree(sourceA, new File(destination, "A"));
		File [] versions = versionDirs(new File(destination, "A"));
		// One version folder per versioned backup, so two backups give two folders.
		assertEquals(2, versions.length);
		// The replaced text "first a" is read from the "modified" folder of the second sorted
		// version folder.
		assertEquals("first a", new String(Files.readAllBytes(new File(new File(versions[1], "modified"), "a.txt").toPath()), "UTF-8"));
	}

	@Test
	public void cloneMakesTheDestinationEqualToTheSource() throws Exception
	{
		File destination = newDir("clone");
		// A file that exists only in the destination is placed under A before the clone. The tree
		// comparison below fails unless the clone removes it.
		new File(destination, "A").mkdirs();
		write(new File(new File(destination, "A"), "extra.txt"), "not in the source");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-clone");
		TestExecutor.assertSameTree(sourceA, new File(destination, "A"));
		TestExecutor.assertSameTree(sourceB, new File(destination, "B"));
		// A clone writes no info.xml into the destination's .indelible-info folder.
		assertFalse(new File(new File(destination, ".indelible-info"), "info.xml").exists());
	}

	@Test
	public void compressedBackupStoresGzippedCopies() throws Exception
	{
		File destination = newDir("compressed");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-compressed");
		// A compressed backup stores each file under its name plus .gz. The assertions check that
		// only the gzipped copy exists and that it decompresses to exactly the source bytes.
		File storedC = new File(new File(destination, "B"), "c.bin.gz");
		assertTrue(storedC.exists());
		assertFalse(new File(new File(destination, "B"), "c.bin").exists());
		try (GZIPInputStream unzipped = new GZIPInputStream(new FileInputStream(storedC)))
		{
			assertArrayEquals(Files.readAllBytes(new File(sourceB, "c.bin").toPath()), unzipped.readAllBytes());
		}
	}

	/**
	 * With no desktop program watching, the executor looks for the user's desktop when a backup
	 * fails (its destination is gone; launchGUIOnCompletion 1, the default) and hands the completion
	 * to the program that attaches meanwhile.
	 */
	@Test
	public void aFailedBackupReachesTheProgramThatAttachesAfterIt() throws Exception
	{
		File destination = newDir("removed");
		BackupExecutionAction action = new BackupExecutionAction();
		// The backup set is built while the destination exists; it is deleted only afterwards, so
		// the job itself meets the missing destination.
		action.setBackupSet(TestExecutor.backupSet(sourceA, destination, BackupDest.kSimpleCopyDest));
		// File.delete removes a folder only when it is empty, which holds here because newDir has
		// just made it.
		destination.delete();
		executor.queueNow(action, null);
		File log = new File(baseDir, "logs/executor.log");
		long giveUp = System.currentTimeMillis() + 30000;
		// Polls the executor log every 100 ms for up to 30 seconds. The loop ends on either
		// condition without failing; the later wait decides the outcome.
		while (!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("GUI is not running") && System.currentTimeMillis() < giveUp)
			Thread.sleep(100);
		// The monitor is attached only after the log shows that no desktop program was found. The
		// completion it then gets must be the one the executor held back.
		ExecutorMonitor monitor = executor.executorControl.getExecutorMonitor();
		CompletedMessage finished = TestExecutor.waitForCompletion(monitor, 60000);
		monitor.release();
		// String.valueOf keeps the failure text readable when no message arrived and finished is
		// null.
		assertTrue(String.valueOf(finished), finished instanceof BackupCompletedWithErrorsMessage && ((BackupCompletedWithErrorsMessage)finished).failed());
	}

	@Test
	public void incrementalBackupStoresOnlyWhatChanged() throws Exception
	{
		File destination = newDir("incremental");
		// The same backup set is used twice: first at level 0 for a full backup, then at level 1
		// for an incremental one.
		BackupSet backupSet = TestExecutor.backupSet(sourceA, destination, BackupDest.kIncrementalDest);
		backupSet.setIncrementalLevel(0);
		BackupExecutionAction fullBackup = new BackupExecutionAction();
		fullBackup.setBackupSet(backupSet);
		assertTrue(runPlan(fullBackup) instanceof BackupCompletedSuccessfullyMessage);
		change(new File(sourceA, "a.txt"), "second a");
		// Backup folders are named to the second
		Thread.sleep(1100);
		backupSet.setIncrementalLevel(1);
		BackupExecutionAction incrementalBackup = new BackupExecutionAction();
		incrementalBackup.setBackupSet(backupSet);
		assertTrue(runPlan(incrementalBackup) instanceof BackupCompletedSuccessfullyMessage);
		
		// Each full or incremental backup makes a folder in the destination whose name starts with
		// "full-" or "incremental-".
		File [] fullDirs = destination.listFiles((dir, name) -> name.startsWith("full-"));
		File [] incrementalDirs = destination.listFiles((dir, name) -> name.startsWith("incremental-"));
		assertEquals(1, fullDirs.length);
		assertEquals(1, incrementalDirs.length);
		// The unchanged b.txt is found only in the full backup's folder, as the next checks show.
		assertEquals("first b", new String(Files.readAllBytes(new File(fullDirs[0], "A/sub/b.txt").toPath()), "UTF-8"));
		// The changed a.txt is stored in the incremental folder with its new text, and the
		// unchanged b.txt is not stored there again.
		assertEquals("second a", new String(Files.readAllBytes(new File(incrementalDirs[0], "A/a.txt").toPath()), "UTF-8"));
		assertFalse(new File(incrementalDirs[0], "A/sub/b.txt").exists());
	}

	@Test
	public void passwordProtectedBackupIsStoredEncryptedAndRestoresWithTheKey() throws Exception
	{
		File destination = newDir("encrypted");
		BackupSet backupSet = TestExecutor.backupSet(sourceB, destination, BackupDest.kPasswordProtectedDest);
		// The destination's keys are made from the pass phrase; the restore below recovers the
		// decryption key with the same pass phrase.
		backupSet.getBackupDestinations()[0].setEncryptionKeys(new EncryptionKeys(new PBEKeySpec("pass phrase".toCharArray()), true));
		// A password-protected destination needs the encrypted action class; a plain
		// BackupExecutionAction is not used for it.
		BackupExecutionAction backupAction = new EncryptedBackupExecutionAction();
		backupAction.setBackupSet(backupSet);
		CompletedMessage finished = runPlan(backupAction);
		assertTrue(finished.toString(), finished instanceof BackupCompletedSuccessfullyMessage);
		// The encrypted copy is stored with .enc appended to the file name.
		File storedC = new File(destination, "c.bin.enc");
		assertTrue(storedC.exists());
		// Arrays.copyOf truncates or zero-pads the stored bytes to 300000, so the comparison has
		// equal lengths. A mismatch shows the content was not stored as plain source bytes.
		assertFalse(Arrays.equals(Files.readAllBytes(new File(sourceB, "c.bin").toPath()), Arrays.copyOf(Files.readAllBytes(storedC.toPath()), 300000)));

		LocalFSBackupDest source = readDestination(destination, null);
		assertTrue(source.getOptions().isPasswordProtected());
		EncryptedRestoreExecutionAction restoreAction = new EncryptedRestoreExecutionAction();
		// The decryption key comes from the keys read back from the destination, unlocked with the
		// pass phrase used for the backup.
		restoreAction.setDecryptionKey(source.getEncryptionKeys().decryptDecryptionKey(new PBEKeySpec("pass phrase".toCharArray())));
		File target = newDir("decrypted");
		assertTrue(restore(restoreAction, source, source.getAvailableVersions()[0], target, RestoreDescription.kLeaveMissingItems) instanceof RestoreCompletedSuccessfullyMessage);
		// With no sub folder selected, the restored files land in a restore-dir folder inside the
		// target.
		TestExecutor.assertSameTree(sourceB, new File(target, "restore-dir"));
	}

	@Test
	public void restoreBringsBackAChosenVersionByteForByte() throws Exception
	{
		File destination = newDir("versionedForRestore");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		// Copies of A's files as they stood at the first backup, kept to compare with the restored
		// version.
		File firstVersion = newDir("firstVersion");
		Files.copy(new File(sourceA, "a.txt").toPath(), new File(firstVersion, "a.txt").toPath());
		new File(firstVersion, "sub").mkdirs();
		Files.copy(new File(sourceA, "sub/b.txt").toPath(), new File(firstVersion, "sub/b.txt").toPath());
		change(new File(sourceA, "a.txt"), "second a");
		// Between the two backups one file is changed, one deleted and one added, so the two
		// versions differ in all three ways.
		new File(sourceA, "sub/b.txt").delete();
		write(new File(sourceA, "new.txt"), "added later");
		// Backup folders are named to the second; 1100 ms keeps the two backups in different
		// seconds.
		Thread.sleep(1100);
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath(), "-versioned");
		
		LocalFSBackupDest source = readDestination(destination, new File(destination, "A"));
		Date [] versions = source.getAvailableVersions();
		assertEquals(2, versions.length);
		File target = newDir("restored");
		// The test takes versions[0] to be the first backup and expects it back exactly, without
		// new.txt and with the old b.txt.
		assertTrue(restore(source, versions[0], target, RestoreDescription.kLeaveMissingItems) instanceof RestoreCompletedSuccessfullyMessage);
		TestExecutor.assertSameTree(firstVersion, new File(target, "A"));
	}

	@Test
	public void aRestoreFromADestinationThatIsGoneReportsItsFailure() throws Exception
	{
		File destination = newDir("goneForRestore");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath());
		LocalFSBackupDest source = readDestination(destination, new File(destination, "A"));
		Date version = source.getAvailableVersions()[0];
		// The destination is moved away after its info and version were read, so the restore
		// points at a path that no longer exists.
		assertTrue(destination.renameTo(new File(workDir, "goneElsewhere")));
		CompletedMessage finished = restore(source, version, newDir("fromGone"), RestoreDescription.kLeaveMissingItems);
		// A restore from a missing destination must finish with an errors message rather than hang
		// or report success.
		assertTrue(finished.toString(), finished instanceof RestoreCompletedWithErrorsMessage);
	}

	@Test
	public void restoreHandlesItemsMissingFromTheBackupAsChosen() throws Exception
	{
		File destination = newDir("plainForRestore");
		backupByCommandLine("-source", sourceA.getPath(), sourceB.getPath(), "-destination", destination.getPath());
		LocalFSBackupDest source = readDestination(destination, new File(destination, "A"));
		Date version = source.getAvailableVersions()[0];
		
		File leaveTarget = newDir("leave");
		// Each target gets an A/extra.txt that the backup lacks; the missing-items choice decides
		// what happens to it.
		write(new File(newDir("leave/A"), "extra.txt"), "left");
		restore(source, version, leaveTarget, RestoreDescription.kLeaveMissingItems);
		assertTrue(new File(leaveTarget, "A/extra.txt").exists());
		assertTrue(new File(leaveTarget, "A/a.txt").exists());
		
		File deleteTarget = newDir("delete");
		write(new File(newDir("delete/A"), "extra.txt"), "deleted");
		restore(source, version, deleteTarget, RestoreDescription.kDeleteMissingItems);
		// Deleting missing items leaves A equal to the source, so extra.txt is gone.
		TestExecutor.assertSameTree(sourceA, new File(deleteTarget, "A"));
		
		File trashTarget = newDir("trash");
		write(new File(newDir("trash/A"), "extra.txt"), "to the trash");
		restore(source, version, trashTarget, RestoreDescription.kMoveMissingItemsToTrash);
		TestExecutor.assertSameTree(sourceA, new File(trashTarget, "A"));
		ClientFile trashCF = SystemInfo.getSystemInfo().getClientFileForPath(trashTarget.getAbsolutePath());
		// Items moved to the trash go to the current user's trash folder on the target's volume.
		File trash = trashCF.getVolume().getTrashDirectory(SystemInfo.getSystemInfo().getUser());
		// Counts trash entries that are folders holding an extra.txt; exactly one should come from
		// this restore.
		File [] restoreTrashDirs = trash.listFiles((dir, name) -> new File(dir, name+"/extra.txt").isFile());
		assertEquals(1, restoreTrashDirs.length);
		assertEquals("to the trash", new String(Files.readAllBytes(new File(restoreTrashDirs[0], "extra.txt").toPath()), "UTF-8"));
		// The file and then its folder are removed, so a later run again finds exactly one such
		// folder in the trash.
		new File(restoreTrashDirs[0], "extra.txt").delete();
		restoreTrashDirs[0].delete();
	}
}
