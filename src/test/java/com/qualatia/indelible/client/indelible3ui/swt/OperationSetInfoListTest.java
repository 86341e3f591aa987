/*
 * Checks that when a new set is saved into the slot opened for it, the row shows the saved set
 * itself. The test builds fresh preferences in a temporary directory and initialises client
 * preferences and local object storage from them. It then marks index 0 as a set being created and
 * stores a BackupSet whose source and local destination are both that directory. It asserts that
 * the row holds that exact object, then deletes the preferences tree.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static org.junit.Assert.assertSame;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoModel;
import com.qualatia.indelible.client.objectstorage.LocalObjectStorage;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The Backups screen's list of sets on a real display.
 */
public class OperationSetInfoListTest
{
	@Test
	public void aSavedNewSetTakesThePlaceOfItsPlaceholder() throws Exception
	{
		File baseDir = TestPreferences.newPreferencesDir("operationSetInfoList");
		IndelibleClientPreferences.initProperties(MVCFactory.getMVCFactory());
		// Storage is initialised from the properties just loaded, so this call has to follow
		// initProperties.
		LocalObjectStorage.initStorage(IndelibleClientPreferences.getProperties());
		Shell shell = new Shell(Display.getDefault());
		OperationSetInfoList list = new OperationSetInfoList(shell, SWT.NONE);
		list.setModel(new OperationSetInfoModel());
		list.setCreatingSetAtIndex(0);	// the user presses + and then saves the new set
		BackupSet savedSet = new BackupSet();
		savedSet.addSourceRoot(SystemInfo.getSystemInfo().getClientFileForPath(baseDir.getAbsolutePath()));
		savedSet.addBackupDest(LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(baseDir.getAbsolutePath())));
		list.setOperationSetAtIndex(0, savedSet, new ExecutionPlanStatus[0]);
		// assertSame, not equals: the row must hold the saved object itself, not the placeholder.
		assertSame(savedSet, list.members.get(0).getSetToDisplay());
		shell.dispose();
		// Reverse order visits the deepest paths first, so each directory is already empty when it
		// is deleted.
		Files.walk(baseDir.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
	}
}
