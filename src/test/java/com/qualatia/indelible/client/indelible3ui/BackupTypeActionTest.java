/*
 * Checks that each type picked in the operation set detail controller gives a set that
 * OperationSetInfoModel.createActionForSet turns into the matching action class and destination
 * options. A view class reports the picked type to the controller and ignores every other call.
 * Before each test, a new model and controller get a backup source and destination and a
 * synchronize primary and secondary, so every type has the folders it needs. Preferences and local
 * object storage are installed once for the class under a base directory that is deleted
 * afterwards.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.EncryptedBackupExecutionAction;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF.UIBackupType;
import com.qualatia.indelible.client.objectstorage.LocalObjectStorage;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;

import java.io.File;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each type the type menu offers builds the set and the action that back up that way.
 */
public class BackupTypeActionTest
{
	/**
	 * The detail view: the type the user picks in the menu.
	 */
	static class DetailView implements OperationSetDetailViewIF
	{
		/**
		 * This is the only state the view keeps. getBackupType hands it to the controller when
		 * backupTypeSelected runs.
		 */
		UIBackupType pickedType;

		public void setModel(OperationSetDetailModel model)
		{
		}

		public UIBackupType getBackupType()
		{
			return pickedType;
		}

		public void setBackupType(UIBackupType selectType)
		{
		}

		public void setEnabledBackupType(UIBackupType enableType, boolean enabled)
		{
		}

		public void enableBackupTypeButtons(boolean editable)
		{
		}

		public void enableStartButton(boolean enable)
		{
		}

		public void setDisplayName(String displayName)
		{
		}

		public String getDisplayName()
		{
			return "";
		}

		public int getSynchronizeMissingItemsAction()
		{
			return 0;
		}

		public void setSynchronizeMissingItemsAction(int selectionIndex)
		{
		}

		public void showSynchronizationSourceDestinationSelector()
		{
		}

		public void showBackupSourceDestinationSelector()
		{
		}

		public void showCreateNewBaseLineButton(boolean show)
		{
		}

		public void showOperationSetDetailScreen(DetailView viewToShow)
		{
		}

		public void editScheduleEvent(ScheduleEvent editEvent)
		{
		}

		/**
		 * Returning false means the controller never sees a complete scan requested.
		 */
		public boolean getDoCompleteScan()
		{
			return false;
		}

		/**
		 * Returning false means the controller never sees a new baseline requested.
		 */
		public boolean getCreateNewBaseLine()
		{
			return false;
		}

		public void showHistoryForStatus(ExecutionPlanStatus showStatus)
		{
		}

		public void disableVersioned(boolean disable)
		{
		}

		public void updateList(boolean newSet)
		{
		}
	}

	/**
	 * The directory is made by installWithPreferences and shared by all tests. It is removed once
	 * after the last test.
	 */
	private static File baseDir;
	private DetailView view;
	private OperationSetDetailModel model;
	private OperationSetDetailController controller;

	@BeforeClass
	public static void setUpPreferences() throws Exception
	{
		baseDir = HeadlessMVCFactory.installWithPreferences("backupTypeAction");
		// Destinations keep their volumes in media sets, which get their IDs from the storages.
		LocalObjectStorage.initStorage(IndelibleClientPreferences.getProperties());
	}

	@AfterClass
	public static void removeBaseDir()
	{
		HeadlessMVCFactory.deleteTree(baseDir);
	}

	private ClientFile newFolder(String name) throws Exception
	{
		File folder = new File(baseDir, name);
		// mkdirs leaves an existing folder alone, so every test gets the same folder paths under
		// the shared base directory.
		folder.mkdirs();
		return SystemInfo.getSystemInfo().getClientFileForPath(folder.getAbsolutePath());
	}

	@Before
	public void newSet() throws Exception
	{
		view = new DetailView();
		model = new OperationSetDetailModel();
		controller = new OperationSetDetailController(view);
		controller.setModel(model);
		model.newOperationSet(this);
		model.setEditable(true);
		// Both the backup pair and the synchronize pair are filled in, so isRunnable holds
		// whichever type is picked later.
		model.getBackupSetSourceModel().addDirectoryOrFile(this, newFolder("source"));
		model.getSourceDestinationModel().getBackupVDModel().setSelected(newFolder("destination"));
		model.getSynchronizeSetSourceModel().setSelected(newFolder("primary"));
		model.getSourceDestinationModel().getSynchronizeVDModel().setSelected(newFolder("secondary"));
	}

	/**
	 * Picks the type in the menu; returns the action that runs the set built.
	 */
	private ExecutionAction pickType(UIBackupType type)
	{
		// The type is set before backupTypeSelected because the controller reads it back through
		// getBackupType.
		view.pickedType = type;
		controller.backupTypeSelected();
		assertTrue(model.isRunnable());
		// The action is built from the operation set the model holds after the pick. The checks
		// then read its class and destination options.
		return OperationSetInfoModel.createActionForSet(model.getOperationSet(), false, false);
	}

	private BackupDestOption backupOptions(ExecutionAction action)
	{
		// assertSame on the class accepts only BackupExecutionAction itself. The subclass
		// EncryptedBackupExecutionAction would not pass here.
		assertSame(BackupExecutionAction.class, action.getClass());
		BackupSet backupSet = ((BackupExecutionAction)action).getBackupSet();
		// Only the first destination of the set is checked.
		return backupSet.getBackupDestinations()[0].getOptions();
	}

	@Test
	public void eachTypeBuildsItsAction()
	{
		// All the picks in this test run in turn on the same model, each replacing the previous
		// type.
		assertEquals(BackupDestOption.kSimpleCopyDest, backupOptions(pickType(UIBackupType.kSimpleCopy)).getBackupType());
		assertEquals(BackupDestOption.kCloneDest, backupOptions(pickType(UIBackupType.kCloneCopy)).getBackupType());
		assertEquals(BackupDestOption.kVersionedDest, backupOptions(pickType(UIBackupType.kVersionedCopy)).getBackupType());
		ExecutionAction fullAction = pickType(UIBackupType.kFullBackup);
		assertEquals(BackupDestOption.kIncrementalDest, backupOptions(fullAction).getBackupType());
		// The full and incremental types both make an incremental destination. Only the set's
		// incremental level tells them apart: 0 for full, 1 for incremental.
		assertEquals(0, ((BackupExecutionAction)fullAction).getBackupSet().getIncrementalLevel());
		ExecutionAction incrementalAction = pickType(UIBackupType.kIncrementalBackup);
		assertEquals(BackupDestOption.kIncrementalDest, backupOptions(incrementalAction).getBackupType());
		assertEquals(1, ((BackupExecutionAction)incrementalAction).getBackupSet().getIncrementalLevel());
		ExecutionAction syncAction = pickType(UIBackupType.kSynchronize);
		assertSame(SynchronizationExecutionAction.class, syncAction.getClass());
		// The cast shows that the synchronize pick replaced the model's set with a
		// SynchronizationSet. The set's primary root is the "primary" folder from setup.
		SynchronizationSet syncSet = (SynchronizationSet)model.getOperationSet();
		assertTrue(syncSet.getSecondary().getOptions().isSynchronize());
		assertEquals(new File(baseDir, "primary").getAbsolutePath(), syncSet.getPrimary().getRoot().getAbsolutePath());
	}

	@Test
	public void encryptedDestinationBuildsEncryptedAction()
	{
		pickType(UIBackupType.kSimpleCopy);
		// Turning on password protection after a type is picked changes the action built from the
		// same set to the encrypted one.
		model.getSourceDestinationModel().setPasswordProtected(this, true);
		ExecutionAction action = OperationSetInfoModel.createActionForSet(model.getOperationSet(), false, false);
		assertSame(EncryptedBackupExecutionAction.class, action.getClass());
	}
}
