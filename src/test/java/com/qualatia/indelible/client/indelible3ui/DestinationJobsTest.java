/*
 * Runs real backups through a TestExecutor started once for the class, then exercises the
 * Destinations screen models on what those backups wrote. Helpers make a versioned local
 * destination, password-protected when keys are given. They also run a backup, open a
 * DestinationDetailModel, and restore through the executor while waiting on its monitor. Tests
 * share the executor and base directory, and each uses its own source and destination folder
 * names. The two SWT tests swap in the platform factory to open a display, and put the TestFactory
 * back in a finally block because the other tests use it through the static field.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.EncryptedBackupExecutionAction;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.indelible3ui.swt.DestinationExplorerView;
import com.qualatia.indelible.client.indelible3ui.swt.VersionsList;
import com.qualatia.indelible.client.indelible3ui.swt.linux.LinuxUISecurityManager;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Destinations screen's jobs, through its models, on an executor started as its own process:
 * versions and files of a destination, restore, compare, removing the oldest version, and the pass
 * phrase of an encrypted destination.
 */
public class DestinationJobsTest
{
	/**
	 * The headless factory, with the user the plans are run for.
	 */
	static class TestFactory extends HeadlessMVCFactory
	{
		/**
		 * A new LinuxUISecurityManager is returned on every call.
		 */
		public UISecurityManager getSecurityManager()
		{
			return new LinuxUISecurityManager();
		}
	}

	private static TestExecutor executor;
	private static File baseDir;

	@BeforeClass
	public static void startExecutor() throws Exception
	{
		// A single executor serves every test. Its base directory holds all the sources,
		// destinations and restore folders.
		executor = new TestExecutor("destinationJobs", new Properties(), null);
		baseDir = executor.baseDir;
		// The factory is a static field, so it is global to all tests. The SWT tests replace it
		// and then restore it.
		MVCFactory.mvcFactory = new TestFactory();
	}

	@AfterClass
	public static void stopExecutor() throws Exception
	{
		executor.stop();
	}

	private static File writeFile(File dir, String path, String contents) throws Exception
	{
		File writeFile = new File(dir, path);
		// Creating the parent folders lets paths such as "docs/b.txt" make their subfolders.
		writeFile.getParentFile().mkdirs();
		// Writing UTF-8 here matches read, which decodes UTF-8, so restored text compares exactly.
		Files.write(writeFile.toPath(), contents.getBytes("UTF-8"));
		return writeFile;
	}

	private static LocalFSBackupDest destination(File destDir, EncryptionKeys keys) throws Exception
	{
		destDir.mkdirs();
		LocalFSBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destDir.getAbsolutePath()));
		// Every destination here is versioned, so each backup adds a version that the models can
		// list.
		dest.addOption(BackupDest.kVersionedDest);
		// With null keys the destination stays unencrypted. Given keys, it is also marked
		// password-protected and gets a hint.
		if (keys != null)
		{
			dest.addOption(BackupDest.kPasswordProtectedDest);
			dest.setEncryptionKeys(keys);
			dest.setEncryptionHint("the usual");
		}
		return dest;
	}

	/**
	 * Backs the folder up as a versioned backup, as the desktop program's Start Now does.
	 */
	private static void backup(File sourceDir, LocalFSBackupDest dest) throws Exception
	{
		BackupSet backupSet = new BackupSet();
		backupSet.addBackupDest(dest);
		Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(sourceDir.getAbsolutePath());
		// The source root is made through the volume that holds the folder. The folder's path is
		// passed as both arguments.
		backupSet.addSourceRoot(volume.getClientFile(sourceDir.getAbsolutePath(), sourceDir.getAbsolutePath()));
		// The action class follows the destination's password option. An encrypted destination
		// gets EncryptedBackupExecutionAction.
		BackupExecutionAction action = dest.getOptions().isPasswordProtected() ? new EncryptedBackupExecutionAction() : new BackupExecutionAction();
		action.setBackupSet(backupSet);
		// runNow must return a non-null result or the test fails here.
		assertNotNull(executor.runNow(action, null));
		// Version folders are named to the second
		Thread.sleep(1100);
	}

	private static File destRoot(LocalFSBackupDest dest)
	{
		// The destination root is rebuilt as a java.io.File so tests can read backed-up files
		// straight from disk.
		return new File(dest.getRoot().getAbsolutePath());
	}

	private static DestinationDetailModel openedModel(LocalFSBackupDest dest) throws Exception
	{
		DestinationDetailModel model = new DestinationDetailModel();
		// The executor control and plan storage are set before the destination is set and opened.
		model.setExecutorControl(executor.executorControl);
		model.setExecutionPlanStorage(executor.getExecutionPlanStorage());
		model.setDestination(dest);
		model.openDestination();
		return model;
	}

	/**
	 * Restores the chosen files of the selected version into a new folder, as the Restore dialog
	 * does.
	 */
	private static File restore(DestinationDetailModel model, String restoreDirName) throws Exception
	{
		// The restore model is created after the caller's includeExclude calls. The tests show
		// that only the included files and the selected version are restored.
		RestoreModel restoreModel = model.createRestoreModel();
		File restoreDir = new File(baseDir, restoreDirName);
		restoreDir.mkdirs();
		restoreModel.getDestination().setSelected(SystemInfo.getSystemInfo().getClientFileForPath(restoreDir.getAbsolutePath()));
		// The monitor is taken before runRestore and waited on for up to 120000 ms (two minutes).
		// A null means the restore did not complete in that time.
		ExecutorMonitor monitor = executor.executorControl.getExecutorMonitor();
		restoreModel.runRestore();
		assertNotNull(TestExecutor.waitForCompletion(monitor, 120000));
		return restoreDir;
	}

	private static FilePath path(String path)
	{
		return FilePath.getFilePath(path);
	}

	@Test
	public void restoreListsBothVersionsAndBringsBackTheCheckedFilesOfTheOlder() throws Exception
	{
		File source = new File(baseDir, "source1");
		writeFile(source, "a.txt", "a, first");
		writeFile(source, "docs/b.txt", "b, first");
		writeFile(source, "docs/c.txt", "c, only in the first");
		writeFile(source, "x.txt", "x, not checked");
		LocalFSBackupDest dest = destination(new File(baseDir, "dest1"), null);
		backup(source, dest);
		writeFile(source, "a.txt", "a, second and longer");
		writeFile(source, "docs/b.txt", "b, second");
		new File(source, "docs/c.txt").delete();
		writeFile(source, "d.txt", "d, only in the second");
		backup(source, dest);

		DestinationDetailModel model = openedModel(dest);
		// Two backups give two versions, oldest at index 0. The newest is selected when the
		// destination is opened.
		assertEquals(2, model.getVersions().length);
		Date older = model.getVersions()[0].getVersionDate();
		assertEquals(model.getVersions()[1].getVersionDate(), model.getSelectedVersion());
		model.setSelectedVersion(older);
		RestoreItemRoot root = model.getRoot();
		// The older version lists x.txt and docs/c.txt but not d.txt, which was only written
		// before the second backup.
		assertArrayEquals(new String[]{"a.txt", "docs", "x.txt"}, sorted(root.list()));
		assertArrayEquals(new String[]{"b.txt", "c.txt"}, sorted(root.getChild("docs").list()));
		assertFalse(model.hasSelection());
		// Paths are given from the root source's top. Only a.txt and the docs folder are included,
		// and x.txt stays out.
		model.includeExclude(root.getSource(), path("/a.txt"), true);
		model.includeExclude(root.getSource(), path("/docs"), true);
		assertTrue(model.hasSelection());

		File restoreDir = restore(model, "restore1");
		assertEquals("a, first", read(new File(restoreDir, "a.txt")));
		assertEquals("b, first", read(new File(restoreDir, "docs/b.txt")));
		assertEquals("c, only in the first", read(new File(restoreDir, "docs/c.txt")));
		// d.txt only exists in the newer version. x.txt was never included.
		assertFalse(new File(restoreDir, "d.txt").exists());
		assertFalse(new File(restoreDir, "x.txt").exists());
	}

	@Test
	public void compareReportsTheChangedAndTheMissingFiles() throws Exception
	{
		File source = new File(baseDir, "source2");
		writeFile(source, "a.txt", "a");
		writeFile(source, "docs/b.txt", "b");
		writeFile(source, "docs/c.txt", "c");
		LocalFSBackupDest dest = destination(new File(baseDir, "dest2"), null);
		backup(source, dest);
		writeFile(source, "docs/b.txt", "b, changed since");
		new File(source, "a.txt").delete();

		DestinationDetailModel model = openedModel(dest);
		RestoreItemRoot root = model.getRoot();
		// Including "/" selects the whole version for the compare.
		model.includeExclude(root.getSource(), path("/"), true);
		CompareToModel compareToModel = model.createCompareToModel();
		// The compare runs against the live source folder, which was changed after the backup.
		compareToModel.getSelectorModel().setSelected(SystemInfo.getSystemInfo().getClientFileForPath(source.getAbsolutePath()));
		CompareResultsModel results = compareToModel.createCompareResultsModel();
		results.compare();
		// a.txt was deleted from the source, so it is missing. b.txt was rewritten, so it differs.
		// c.txt is untouched, so it is the same. The docs folder holds a differing file, so it
		// reports that its contents differ.
		assertEquals(CompareResultsModel.CompareState.kMissing, results.getCompareState(path("/a.txt")));
		assertEquals(CompareResultsModel.CompareState.kDifferent, results.getCompareState(path("/docs/b.txt")));
		assertEquals(CompareResultsModel.CompareState.kSame, results.getCompareState(path("/docs/c.txt")));
		assertEquals(CompareResultsModel.CompareState.kContentsDiffer, results.getCompareState(path("/docs")));
	}

	@Test
	public void aDiscDestinationWithNoMediaSetYetOpensWithNoVersions() throws Exception
	{
		DestinationDetailModel model = new DestinationDetailModel();
		model.setExecutorControl(executor.executorControl);
		// The disc destination is opened with no plan storage and no backup run to it.
		model.setDestination(LocalCDDVDBackupDest.getLocalCDDVDBackupDest());
		model.openDestination();
		assertEquals(0, model.getVersions().length);
	}

	@Test
	public void removingTheOldestVersionLeavesTheNewerOne() throws Exception
	{
		File source = new File(baseDir, "source3");
		writeFile(source, "a.txt", "a, first");
		LocalFSBackupDest dest = destination(new File(baseDir, "dest3"), null);
		backup(source, dest);
		writeFile(source, "a.txt", "a, second");
		writeFile(source, "e.txt", "e");
		backup(source, dest);

		DestinationDetailModel model = openedModel(dest);
		Date newer = model.getVersions()[1].getVersionDate();
		ManageVersionsModel manageModel = model.getDestinationManageModel().getManageVersionsModel();
		assertTrue(manageModel.canRemoveOldest());
		// Two backups were run, so there is an oldest version to remove.
		manageModel.runCleanup();
		// The clean-up tells no completion: wait for the versions
		long giveUp = System.currentTimeMillis() + 60000;
		while (dest.getAvailableVersions().length > 1 && System.currentTimeMillis() < giveUp)
			Thread.sleep(200);
		// The destination is opened again so the model reads the versions left after the cleanup.
		model.openDestination();
		assertEquals(1, model.getVersions().length);
		assertEquals(newer, model.getVersions()[0].getVersionDate());
		assertFalse(manageModel.canRemoveOldest());
		// The files read straight from the destination root hold the newer contents, including
		// e.txt from the second backup.
		assertEquals("a, second", read(new File(destRoot(dest), "a.txt")));
		assertEquals("e", read(new File(destRoot(dest), "e.txt")));
	}

	@Test
	public void anEncryptedDestinationListsNothingUntilItsPassPhraseIsGiven() throws Exception
	{
		File source = new File(baseDir, "source4");
		writeFile(source, "secret.txt", "nobody reads this");
		// The destination's keys are made from the pass phrase "right", which the test later gives
		// to unlock it.
		LocalFSBackupDest dest = destination(new File(baseDir, "dest4"), new EncryptionKeys(new PBEKeySpec("right".toCharArray()), false));
		backup(source, dest);

		DestinationDetailModel model = openedModel(dest);
		// While locked, the model lists no versions and has no root.
		assertTrue(model.isLocked());
		assertEquals(0, model.getVersions().length);
		assertNull(model.getRoot());

		SinglePassPhraseEntryModel passPhraseModel = model.getSinglePassPhraseEntryModel();
		passPhraseModel.setPassPhrase("wrong".toCharArray());
		assertFalse(passPhraseModel.checkPassPhrase());
		// The wrong pass phrase fails both the check and the unlock, and the model stays locked.
		assertFalse(model.unlock());
		assertTrue(model.isLocked());

		passPhraseModel.setPassPhrase("right".toCharArray());
		assertTrue(passPhraseModel.checkPassPhrase());
		assertTrue(model.unlock());
		// After the unlock, the destination is opened again so its one version and one file are
		// listed.
		model.openDestination();
		assertEquals(1, model.getVersions().length);
		assertEquals(1, model.getRoot().list().length);
	}

	/**
	 * A versioned destination that keeps each source in a folder of its own, as the Backups screen
	 * makes one by default, is listed once per source, each with its own versions and files.
	 */
	@Test
	public void eachSourceOfADestinationWithSourceFoldersIsListedWithItsOwnVersions() throws Exception
	{
		File sourceA = new File(baseDir, "sources6/srcA");
		writeFile(sourceA, "a.txt", "a, first");
		writeFile(sourceA, "gone.txt", "only in the first");
		File sourceB = new File(baseDir, "sources6/srcB");
		writeFile(sourceB, "b.txt", "b");
		LocalFSBackupDest dest = destination(new File(baseDir, "dest6"), null);
		// With this option each source is kept in a folder of its own within the destination.
		dest.addOption(BackupDest.kCreateNewFolders);
		BackupSet backupSet = new BackupSet();
		backupSet.addBackupDest(dest);
		backupSet.addSourceRoot(SystemInfo.getSystemInfo().getClientFileForPath(sourceA.getAbsolutePath()));
		backupSet.addSourceRoot(SystemInfo.getSystemInfo().getClientFileForPath(sourceB.getAbsolutePath()));
		BackupExecutionAction action = new BackupExecutionAction();
		action.setBackupSet(backupSet);
		assertNotNull(executor.runNow(action, null));
		Thread.sleep(1100);
		writeFile(sourceA, "a.txt", "a, second");
		new File(sourceA, "gone.txt").delete();
		// The same action runs a second time after the one-second sleep. srcA has changed by then,
		// so srcA gets a second version.
		assertNotNull(executor.runNow(action, null));

		DestinationsModel destinationsModel = new DestinationsModel();
		destinationsModel.setExecutorControl(executor.executorControl);
		// For this root, addDestination returns null, and any other value fails the test.
		assertNull(destinationsModel.addDestination(SystemInfo.getSystemInfo().getClientFileForPath(destRoot(dest).getAbsolutePath())));
		DestinationListModel listModel = destinationsModel.getDestinationListModel();
		// One destination root gives two list entries, one for each source folder.
		assertEquals(2, listModel.getNumDestinations());
		// Entry 0 is srcA, matched on the last part of its name.
		assertEquals(sourceA.getName(), new File(listModel.getDestinationAtIndex(0).getName()).getName());
		assertNotNull(listModel.getLastBackupDateAtIndex(1));
		DestinationDetailModel model = destinationsModel.getDestinationDetailModel();
		model.setExecutionPlanStorage(executor.getExecutionPlanStorage());
		// The detail model shows srcA. Its older version lists a.txt and gone.txt.
		model.openDestination();
		assertEquals(2, model.getVersions().length);
		model.setSelectedVersion(model.getVersions()[0].getVersionDate());
		RestoreItemRoot root = model.getRoot();
		assertArrayEquals(new String[]{"a.txt", "gone.txt"}, sorted(root.list()));
		model.includeExclude(root.getSource(), path("/"), true);
		File restoreDir = restore(model, "restore6");
		assertEquals("a, first", read(new File(restoreDir, "a.txt")));
		assertEquals("only in the first", read(new File(restoreDir, "gone.txt")));

		// Removing the oldest version of one source leaves the other's
		model.getDestinationManageModel().getManageVersionsModel().runCleanup();
		LocalFSBackupDest destA = (LocalFSBackupDest)listModel.getDestinationAtIndex(0);
		long giveUp = System.currentTimeMillis() + 60000;
		while (destA.getAvailableVersions().length > 1 && System.currentTimeMillis() < giveUp)
			Thread.sleep(200);
		// Cleaning up srcA leaves srcA one version, while srcB keeps both of its versions.
		assertEquals(1, destA.getAvailableVersions().length);
		assertEquals(2, ((LocalFSBackupDest)listModel.getDestinationAtIndex(1)).getAvailableVersions().length);
	}

	/**
	 * The tab folder lays out only the tab shown, so the other tab's version items are made with
	 * no height; the version picked in one tab must still be highlighted there once it is shown,
	 * and the files chosen in one tab are shown chosen in the other.
	 */
	@Test
	public void theVersionPickedIsHighlightedInATabNotShownYet() throws Exception
	{
		File source = new File(baseDir, "source5");
		writeFile(source, "a.txt", "a, first");
		LocalFSBackupDest dest = destination(new File(baseDir, "dest5"), null);
		backup(source, dest);
		writeFile(source, "a.txt", "a, second");
		backup(source, dest);
		DestinationDetailModel model = openedModel(dest);

		// The views take their fonts from the Linux factory, which opens the display
		MVCFactory.mvcFactory = null;
		MVCFactory.getMVCFactory();
		Display display = Display.getCurrent();
		Shell shell = new Shell(display);
		try
		{
			Composite hiddenTab = new Composite(shell, SWT.NONE);
			// The tab is hidden before the view is made in it, so the view's items are created
			// without a layout.
			hiddenTab.setVisible(false);
			DestinationExplorerView otherTab = new DestinationExplorerView(hiddenTab, SWT.NONE);
			otherTab.setModel(model);
			shell.setSize(900, 500);
			shell.open();
			// The older version is picked while the tab is still hidden.
			model.setSelectedVersion(model.getVersions()[0].getVersionDate());
			hiddenTab.setBounds(0, 0, 900, 500);
			otherTab.setBounds(0, 0, 900, 500);
			hiddenTab.setVisible(true);
			while (display.readAndDispatch());
			// The view keeps its list and tree private, so the test reads them through reflection.
			Field listField = DestinationExplorerView.class.getDeclaredField("versionsList");
			listField.setAccessible(true);
			// Newest first: the older version is the second item, its background the selected gradient
			Composite olderItem = (Composite)((VersionsList)listField.get(otherTab)).getChildren()[1];
			// The item's background image is as tall as the item. This shows the selected
			// background was made after the item got its height.
			assertEquals(olderItem.getSize().y, olderItem.getBackgroundImage().getBounds().height);
			// A file chosen in the tab shown is shown chosen in this one
			model.includeExclude(model.getRoot().getSource(), path("/a.txt"), true);
			Field treeField = DestinationExplorerView.class.getDeclaredField("tree");
			treeField.setAccessible(true);
			// Including a.txt through the model checks the first tree item in this view.
			assertTrue(((Tree)treeField.get(otherTab)).getItem(0).getChecked());
		}
		finally
		{
			shell.dispose();
			// The TestFactory is put back even when an assertion fails, so later tests keep the
			// headless factory.
			MVCFactory.mvcFactory = new TestFactory();
		}
	}

	/**
	 * A version picked low in a longer list, then a shorter list shown: the selection is one of
	 * the new versions.
	 */
	@Test
	public void aShorterVersionListAfterAPickStillGivesASelectedVersion() throws Exception
	{
		MVCFactory.mvcFactory = null;
		MVCFactory.getMVCFactory();
		Shell shell = new Shell(Display.getCurrent());
		try
		{
			VersionsList versionsList = new VersionsList(shell, SWT.NONE);
			// The three versions are listed newest first. Index 2 is the oldest.
			versionsList.setVersions(new VersionInfo[] {new VersionInfo(new Date(3000), VersionInfo.VersionStatus.kPresentInVersion),
					new VersionInfo(new Date(2000), VersionInfo.VersionStatus.kPresentInVersion),
					new VersionInfo(new Date(1000), VersionInfo.VersionStatus.kCreatedInVersion)});
			versionsList.setSelection(2);
			// The new list has a single version, so picking index 2 earlier cannot hold. The
			// selection moves to the only version, dated 5000.
			versionsList.setVersions(new VersionInfo[] {new VersionInfo(new Date(5000), VersionInfo.VersionStatus.kCreatedInVersion)});
			assertEquals(new Date(5000), versionsList.getSelectedVersion());
		}
		finally
		{
			shell.dispose();
			MVCFactory.mvcFactory = new TestFactory();
		}
	}

	private static String[] sorted(String[] names)
	{
		// The array is sorted in place and returned, so the assertions don't depend on listing
		// order.
		java.util.Arrays.sort(names);
		return names;
	}

	private static String read(File readFile) throws Exception
	{
		return new String(Files.readAllBytes(readFile.toPath()), "UTF-8");
	}
}
