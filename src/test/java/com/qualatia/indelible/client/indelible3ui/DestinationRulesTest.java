/*
 * Checks rules of the Destinations screen's controllers and models that need no executor. These
 * cover how the list selection is kept across reloads, when property-change events fire, the pass
 * phrase entry and change dialogs, and how the restore panel's choices reach the restore model.
 * View classes record what the controllers tell them, and tests set their fields to stand for what
 * the user typed or picked. Destinations are versioned folders in a temporary directory, protected
 * with keys made from a pass phrase when one is given.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.spec.PBEKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the Destinations screen's controllers and models that need no executor.
 */
public class DestinationRulesTest
{
	private static File baseDir;

	@BeforeClass
	public static void setUpFactory() throws Exception
	{
		// The headless factory is installed once, before any model or controller is made.
		HeadlessMVCFactory.install();
		baseDir = Files.createTempDirectory("destinationRules").toFile();
	}

	private static LocalFSBackupDest destination(String name, String passPhrase) throws Exception
	{
		File destDir = new File(baseDir, name);
		destDir.mkdirs();
		LocalFSBackupDest dest = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(destDir.getAbsolutePath()));
		dest.addOption(BackupDest.kVersionedDest);
		// A null pass phrase leaves the destination unencrypted. Otherwise its keys are made from
		// the pass phrase, and no hint is set.
		if (passPhrase != null)
		{
			dest.addOption(BackupDest.kPasswordProtectedDest);
			dest.setEncryptionKeys(new EncryptionKeys(new PBEKeySpec(passPhrase.toCharArray()), false));
		}
		return dest;
	}

	@Test
	public void theSelectedDestinationStaysSelectedWhenTheListIsReloaded() throws Exception
	{
		BackupDest destA = destination("a", null), destB = destination("b", null);
		DestinationListModel listModel = new DestinationListModel();
		// The date arrays hold only nulls, so no last-backup dates are given.
		listModel.setDestinations(new BackupDest[]{destA, destB}, new Date[2]);
		listModel.setSelectedIndex(1);
		// A new object for "b" now comes first. The selection follows it to index 0, and the check
		// compares names.
		listModel.setDestinations(new BackupDest[]{destination("b", null), destA}, new Date[2]);
		assertEquals(0, listModel.getSelectedIndex());
		assertEquals(destB.getName(), listModel.getSelectedDestination().getName());
		// Without "b" in the list, the index becomes -1 and the selected destination becomes null.
		listModel.setDestinations(new BackupDest[]{destA}, new Date[1]);
		assertEquals(-1, listModel.getSelectedIndex());
		assertNull(listModel.getSelectedDestination());
		// Read again with the same destinations and dates, the selected one is not shown again
		listModel.setSelectedIndex(0);
		ArrayList<Object> shown = new ArrayList<Object>();
		listModel.addPropertyChangeListener(DestinationListModel.kSelectedDestinationPropertyName, evt -> shown.add(evt.getNewValue()));
		// Reloading "a" with the same null date fires no selected-destination event.
		listModel.setDestinations(new BackupDest[]{destination("a", null)}, new Date[1]);
		assertTrue(shown.isEmpty());
		// Giving "a" a date fires exactly one event.
		listModel.setDestinations(new BackupDest[]{destA}, new Date[]{new Date()});
		assertEquals(1, shown.size());
		// The same destination set again on the detail is reset, and its views are told so
		DestinationDetailModel detailModel = new DestinationDetailModel();
		detailModel.addPropertyChangeListener(DestinationDetailModel.kDestinationPropertyName, evt -> shown.add(evt.getNewValue()));
		detailModel.setDestination(destA);
		detailModel.setDestination(destA);
		// Setting the same destination twice on the detail model fires two events. Together with
		// the one from the list, that makes three.
		assertEquals(3, shown.size());
	}

	static class PassPhraseView implements SinglePassPhraseEntryViewIF
	{
		String passPhrase;
		boolean warningShown, dismissed;
		PassPhraseEntryResult returnCode;

		public void setModel(SinglePassPhraseEntryModel model)
		{
		}

		public String getPassPhrase()
		{
			return passPhrase;
		}

		public void dismiss()
		{
			dismissed = true;
		}

		public void setReturnCode(PassPhraseEntryResult passPhraseEntryResult)
		{
			returnCode = passPhraseEntryResult;
		}

		public void showWarningMessage(boolean show)
		{
			warningShown = show;
		}

		public void setHint(String hint)
		{
		}
	}

	@Test
	public void aWrongPassPhraseIsRefusedAndTheDialogStaysOpen() throws Exception
	{
		SinglePassPhraseEntryModel model = new SinglePassPhraseEntryModel();
		// The model checks entries against keys made from "right".
		model.setCheckKeys(destination("locked", "right").getEncryptionKeys());
		PassPhraseView view = new PassPhraseView();
		SinglePassPhraseEntryController controller = new SinglePassPhraseEntryController(view);
		controller.setModel(model);
		view.passPhrase = "wrong";
		// A wrong pass phrase shows the warning and leaves the dialog open.
		controller.okButtonPressed();
		assertTrue(view.warningShown);
		assertFalse(view.dismissed);
		view.passPhrase = "right";
		// The right pass phrase clears the warning, closes the dialog and returns
		// kPasswordSelected.
		controller.okButtonPressed();
		assertFalse(view.warningShown);
		assertTrue(view.dismissed);
		assertSame(SinglePassPhraseEntryViewIF.PassPhraseEntryResult.kPasswordSelected, view.returnCode);
	}

	static class ChangeView implements PassPhraseChangeViewIF
	{
		String oldPassPhrase, passPhrase1, passPhrase2;
		boolean oldWarningShown, warningShown, dismissed;
		PassPhraseChangeReturnCode returnCode;

		public void setModel(PassPhraseChangeModel model)
		{
		}

		public void dismiss()
		{
			dismissed = true;
		}

		public String getOldPassPhrase()
		{
			return oldPassPhrase;
		}

		public String getPassPhrase1()
		{
			return passPhrase1;
		}

		public String getPassPhrase2()
		{
			return passPhrase2;
		}

		public String getHint()
		{
			return "new hint";
		}

		public void setOldHintText(String oldHint)
		{
		}

		public void showOldPassPhraseWarning(boolean show)
		{
			oldWarningShown = show;
		}

		public void showPassPhraseWarning(boolean show)
		{
			warningShown = show;
		}

		public void setReturnCode(PassPhraseChangeReturnCode newReturnCode)
		{
			returnCode = newReturnCode;
		}
	}

	@Test
	public void aChangedPassPhraseUnlocksTheDestinationAndTheOldOneNoLonger() throws Exception
	{
		LocalFSBackupDest dest = destination("changed", "old");
		// The destination's info is written before the change. readEncryptionKeys below reads what
		// is stored.
		dest.writeInfo();
		PassPhraseChangeModel changeModel = new PassPhraseChangeModel(dest, dest.getEncryptionKeys());
		ChangeView view = new ChangeView();
		PassPhraseChangeController controller = new PassPhraseChangeController(view);
		controller.setModel(changeModel);
		view.oldPassPhrase = "wrong";
		view.passPhrase1 = "new";
		view.passPhrase2 = "new";
		// A wrong old pass phrase shows only the old-pass-phrase warning and the dialog stays
		// open.
		controller.setButtonPressed();
		assertTrue(view.oldWarningShown);
		assertFalse(view.dismissed);
		view.oldPassPhrase = "old";
		view.passPhrase2 = "neu";
		// With the old pass phrase right but the two new ones different, the old warning clears,
		// the new-pass-phrase warning shows, and the dialog stays open.
		controller.setButtonPressed();
		assertFalse(view.oldWarningShown);
		assertTrue(view.warningShown);
		assertFalse(view.dismissed);
		view.passPhrase2 = "new";
		controller.setButtonPressed();
		assertTrue(view.dismissed);
		assertSame(PassPhraseChangeViewIF.PassPhraseChangeReturnCode.kPasswordChanged, view.returnCode);
		// After the dialog returns kPasswordChanged, changePassPhrase is called here and must
		// return true.
		assertTrue(changeModel.changePassPhrase());

		// The keys read back accept only "new", and the hint is the one the view gave.
		EncryptionKeys storedKeys = DestinationDetailModel.readEncryptionKeys(dest);
		assertTrue(storedKeys.checkPassPhrase(new PBEKeySpec("new".toCharArray())));
		assertFalse(storedKeys.checkPassPhrase(new PBEKeySpec("old".toCharArray())));
		assertEquals("new hint", dest.getEncryptionHint());
	}

	static class Panel implements RestorePanelIF
	{
		RestoreModel model;
		String enteredPassPhrase;
		int missingItemsAction;
		boolean dismissed;

		public void setModel(RestoreModel model)
		{
		}

		public void setParentDialog(RestoreDialogIF parentDialog)
		{
		}

		public void enableRestoreButton(boolean enable)
		{
		}

		public boolean createNewFolderChecked()
		{
			return true;
		}

		public int getMissingItemsAction()
		{
			return missingItemsAction;
		}

		public void setMissingItemsAction(int selectionIndex)
		{
			missingItemsAction = selectionIndex;
		}

		public void dismiss()
		{
			dismissed = true;
		}

		public SinglePassPhraseEntryViewIF.PassPhraseEntryResult showSinglePassPhraseEntrySheet(String encryptionHint)
		{
			// The panel puts the entered pass phrase into the model's entry model and answers as
			// if OK were pressed.
			model.getSinglePassPhraseEntryModel().setPassPhrase(enteredPassPhrase.toCharArray());
			return SinglePassPhraseEntryViewIF.PassPhraseEntryResult.kPasswordSelected;
		}
	}

	@Test
	public void theRestorePanelsChoicesReachTheRestoreAndAWrongPassPhraseRunsNothing() throws Exception
	{
		// The restore model is made with null, and the restore source is the destination protected
		// with "right".
		RestoreModel model = new RestoreModel(null);
		model.setSource(destination("encrypted", "right"), new Date(), new IncludeExcludeRule(), null);
		model.getDestination().setSelected(SystemInfo.getSystemInfo().getClientFileForPath(baseDir.getAbsolutePath()));
		Panel panel = new Panel();
		panel.model = model;
		RestoreController controller = new RestoreController(panel);
		controller.setModel(model);
		// The missing-items choice starts at index 0. createNewFolderChecked returning true sets
		// the model's create-new-folder flag.
		assertEquals(0, panel.missingItemsAction);
		assertTrue(model.isCreateNewFolder());
		panel.missingItemsAction = 1;
		// Index 1 maps to deleting missing items, and index 2 to moving them to the trash.
		controller.missingItemsActionSelected();
		assertEquals(RestoreDescription.kDeleteMissingItems, model.getDeleteFilesNotInBackup());
		panel.missingItemsAction = 2;
		controller.missingItemsActionSelected();
		assertEquals(RestoreDescription.kMoveMissingItemsToTrash, model.getDeleteFilesNotInBackup());

		// With no plan storage, a restore that ran would fail here
		panel.enteredPassPhrase = "wrong";
		// With the wrong pass phrase the panel is not dismissed and the model still needs a pass
		// phrase.
		controller.restoreButtonPressed();
		assertFalse(panel.dismissed);
		assertTrue(model.needsPassPhrase());
	}
}
