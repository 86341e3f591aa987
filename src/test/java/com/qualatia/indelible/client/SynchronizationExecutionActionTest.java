/*
 * Runs two-way synchronizations of a primary and a secondary folder on a TestExecutor shared by
 * the whole class, then compares the resulting folder trees. Each test gets fresh folders under
 * the executor's base directory. synchronize builds a LocalFSBackupDest for each end with the
 * synchronize option and a missing-item policy, stores the set, runs it and returns the completion
 * message. tree turns a folder into a sorted map from path to contents, so two folders compare
 * with assertEquals. The deletion tests synchronize twice: the first run makes both sides equal,
 * then one side is changed, and the second run applies the change.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.indeliblecmd.IndelibleCmd;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Synchronizations of two folders, run by an executor started as its own process.
 */
public class SynchronizationExecutionActionTest
{
	/**
	 * One executor for the class. It is started before the first test and stopped after the last,
	 * and every test works under its base directory.
	 */
	private static TestExecutor executor;
	private File primary, secondary;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		executor = new TestExecutor("syncJobs", new Properties(), null);
	}

	@AfterClass
	public static void stopExecutor() throws InterruptedException
	{
		executor.stop();
	}

	@Before
	public void makeFolders() throws IOException
	{
		// A new temporary folder for each test, so files from one test never show up in another.
		File workDir = Files.createTempDirectory(executor.baseDir.toPath(), "sync").toFile();
		primary = new File(workDir, "primary");
		secondary = new File(workDir, "secondary");
		// More items than the synchronization queue takes at once (it restarts its scan), on both sides
		for (String dirName:new String[]{"x", "y", "z"})
		{
			// Three directories of four files each give twelve files on the primary only. Each
			// file holds its directory name and number, so x/deep/f1.txt holds "x1", which the
			// trash test checks.
			for (int fileNum = 0; fileNum < 4; fileNum++)
				write(new File(primary, dirName+"/deep/f"+fileNum+".txt"), dirName+fileNum);
		}
		// common exists on both sides with a different file in each, so the run has to merge a
		// folder present on both ends.
		write(new File(primary, "common/p.txt"), "from the primary");
		write(new File(secondary, "common/s.txt"), "from the secondary");
		for (int fileNum = 0; fileNum < 4; fileNum++)
			write(new File(secondary, "w/w"+fileNum+".txt"), "w"+fileNum);
	}

	/**
	 * Parent folders are created first. The contents are written as UTF-8 and replace any existing
	 * file.
	 */
	private static void write(File file, String contents) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), contents.getBytes("UTF-8"));
	}

	/**
	 * Relative path -> contents of every file below root, the destinations' info left out
	 */
	private static TreeMap<String, String> tree(File root) throws IOException
	{
		// A TreeMap keeps the paths sorted, so equality does not depend on the order of the walk.
		TreeMap<String, String> files = new TreeMap<String, String>();
		// Files.walk also yields the root and the folders, and only regular files are kept. The
		// filter tests the whole path string, so it also drops any file below a folder whose name
		// holds that text.
		Files.walk(root.toPath()).filter(path -> Files.isRegularFile(path) && !path.toString().contains(".indelible-info")).forEach(path ->
		{
			try
			{
				files.put(root.toPath().relativize(path).toString(), new String(Files.readAllBytes(path), "UTF-8"));
			} catch (IOException e)
			{
				// The lambda cannot throw a checked exception, so the IOException is wrapped and
				// fails the test.
				throw new RuntimeException(e);
			}
		});
		return files;
	}

	/**
	 * missingItemAction is one of the BackupDestOption constants and decides what the run does
	 * with an item missing on one side.
	 */
	private CompletedMessage synchronize(int missingItemAction) throws Exception
	{
		SynchronizationSet set = new SynchronizationSet();
		LocalFSBackupDest [] ends = new LocalFSBackupDest[2];
		File [] roots = {primary, secondary};
		for (int endNum = 0; endNum < 2; endNum++)
		{
			// Each end is looked up by its folder path. Stored info left by an earlier run is read
			// back, so a second synchronize starts from what the first one left.
			ends[endNum] = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(roots[endNum].getAbsolutePath()));
			if (ends[endNum].hasInfo())
				ends[endNum].readInfo();
			// The options are cleared first; then the synchronize flag and the chosen missing-item
			// policy are added.
			ends[endNum].resetOptions();
			ends[endNum].addOption(BackupDest.kSynchronizeDest);
			ends[endNum].addOption(new BackupDestOption(missingItemAction));
		}
		set.setPrimary(ends[0]);
		set.setSecondary(ends[1]);
		// The set returned by storage replaces the local object and is the one the action runs.
		set = (SynchronizationSet)ObjectStorage.getOperationSetStorage().updateOperationSet(set);
		SynchronizationExecutionAction action = new SynchronizationExecutionAction();
		action.setSynchronizationSet(set);
		// runNow returns the completion message of this run, which the tests check for success.
		return executor.runNow(action, null);
	}

	@Test
	public void synchronizationMakesBothFoldersEqual() throws Exception
	{
		// The expected map is the union of both sides. putAll would let the secondary win on a
		// shared path, but the setup gives the two sides no shared file path.
		TreeMap<String, String> expected = tree(primary);
		expected.putAll(tree(secondary));
		CompletedMessage finished = synchronize(BackupDestOption.kDeleteMissingItems);
		assertTrue(String.valueOf(finished), finished instanceof SynchronizationCompletedSuccessfullyMessage);
		assertEquals(expected, tree(primary));
		assertEquals(expected, tree(secondary));
	}

	@Test
	public void commandLineSynchronizesTheSourceWithTheDestination() throws Exception
	{
		TreeMap<String, String> expected = tree(primary);
		expected.putAll(tree(secondary));
		// The monitor is taken before the command is issued. The completion is then awaited for up
		// to 120000 ms (two minutes).
		ExecutorMonitor monitor = executor.executorControl.getExecutorMonitor();
		// Building the command with these arguments is what starts the synchronization; the object
		// itself is not kept.
		new IndelibleCmd(new String[]{"-source", primary.getPath(), "-destination", secondary.getPath(), "-synchronize"});
		CompletedMessage finished = TestExecutor.waitForCompletion(monitor, 120000);
		assertTrue(String.valueOf(finished), finished instanceof SynchronizationCompletedSuccessfullyMessage);
		assertEquals(expected, tree(primary));
		assertEquals(expected, tree(secondary));
	}

	@Test
	public void anItemDeletedOnOneSideIsDeletedOnTheOtherWhenSoChosen() throws Exception
	{
		synchronize(BackupDestOption.kDeleteMissingItems);
		// One file is deleted on each side. With the delete policy both deletions carry over,
		// while the untouched f2 stays.
		new File(secondary, "x/deep/f1.txt").delete();
		new File(primary, "w/w2.txt").delete();
		synchronize(BackupDestOption.kDeleteMissingItems);
		assertFalse(new File(primary, "x/deep/f1.txt").exists());
		assertFalse(new File(secondary, "w/w2.txt").exists());
		assertEquals(tree(primary), tree(secondary));
		assertTrue(new File(primary, "x/deep/f2.txt").exists());
	}

	@Test
	public void anItemDeletedOnOneSideIsLeftOnTheOtherWhenSoChosen() throws Exception
	{
		synchronize(BackupDestOption.kLeaveMissingItems);
		new File(secondary, "x/deep/f1.txt").delete();
		synchronize(BackupDestOption.kLeaveMissingItems);
		// With the leave policy the primary keeps its copy and the secondary does not get it back.
		assertTrue(new File(primary, "x/deep/f1.txt").exists());
		assertFalse(new File(secondary, "x/deep/f1.txt").exists());
	}

	@Test
	public void anItemDeletedOnOneSideGoesToTheTrashWhenSoChosen() throws Exception
	{
		synchronize(BackupDestOption.kMoveMissingItemsToTrash);
		new File(secondary, "x/deep/f1.txt").delete();
		synchronize(BackupDestOption.kMoveMissingItemsToTrash);
		assertFalse(new File(primary, "x/deep/f1.txt").exists());
		// The plan's initiator (here the administrator) owns the trash the item went to
		File trash = SystemInfo.getSystemInfo().getVolumeForPath(primary.getAbsolutePath()).getTrashDirectory(SystemInfo.getSystemInfo().getAdminUser());
		File trashed = null;
		// Looks for trash folders whose names start with "Missing Items" and that hold the item at
		// its relative path. The contents "x1" show it is the deleted file. Sorting the walk in
		// reverse deletes children before their parents, so the folder is removed in full.
		for (File missingItems:trash.listFiles())
		{
			File candidate = new File(missingItems, "x/deep/f1.txt");
			if (missingItems.getName().startsWith("Missing Items") && candidate.exists())
			{
				trashed = candidate;
				assertEquals("x1", new String(Files.readAllBytes(candidate.toPath()), "UTF-8"));
				Files.walk(missingItems.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
			}
		}
		assertNotNull(trashed);
	}

	@Test
	public void aFolderFacingAFileOfTheSameNameLeavesTheRestSynchronized() throws Exception
	{
		// The primary has a folder named clash while the secondary has a file of that name. The
		// test checks only that other items still crossed in both directions, not the result
		// message.
		write(new File(primary, "clash/inner.txt"), "in the folder");
		write(new File(secondary, "clash"), "a file");
		synchronize(BackupDestOption.kDeleteMissingItems);
		assertTrue(new File(primary, "w/w0.txt").exists());
		assertTrue(new File(secondary, "z/deep/f3.txt").exists());
	}
}
