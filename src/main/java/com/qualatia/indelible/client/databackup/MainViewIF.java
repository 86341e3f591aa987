/*
 * Declares what a main window offers its controller: enable toggles and selection checks for set
 * buttons and options, the set list with per-name flags, and modal dialogs and sheets whose
 * boolean or int results carry the user's answer. Apart from the answer constants it declares no
 * state, and setModel and setUpdateManager hand the view the objects it works with.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.util.Volume;

import java.util.Vector;

/**
 * Contract for the main window. setModel links it to a MainViewModel.
 */
public interface MainViewIF
{
	/**
	 * Answers to a save prompt. kSave, kCancel and kDiscard are 0, 1 and 2.
	 */
	public static final int	kSave = 0;
	public static final int kCancel = 1;
	public static final int kDiscard = 2;
	
	/**
	 * A second set of answers that reuses the values 0, 1 and 2. An int result must be read
	 * against the set its own dialog uses, because kSave equals kSaveSet and kCancel equals
	 * kRunWithoutSaving.
	 */
	public static final int	kSaveSet = 0;
	public static final int kRunWithoutSaving = 1;
	public static final int kAbort = 2;
	
	public boolean isBackupOptionsButtonSelected();

	public void setBackupOptionsLabelText(String labelText);
	
	public void showBackupOptions(boolean visible);	

	public void showWindow(boolean visible);

	public void setModel(MainViewModel newModel);

	/**
	 * One flag in isSelected for each name in operationSetNames.
	 */
	public void setOperationSetNames(String[] operationSetNames, boolean isSelected[]);

	public int getBackupSetSelectedIndex();

	/**
	 * The index follows MainViewModel's set numbering, in which the slot equal to the saved-set
	 * count is the unsaved set listed while creating.
	 */
	public void setBackupListItemSelected(int operationSetIndex);

	public boolean showDestinationNotEmptyDialog();

	public boolean showNoDefaultDriveDialog();

	public void showBackupScheduledDialog();

	/**
	 * MainViewModel.isCurrentSetRunnable and isCurrentSetSchedulable pass on the OperationSetModel
	 * flags, and it re-fires changes to them as "runnable" and "schedulable" events.
	 */
	public void enableStartNowButton(boolean selected);

	public void enableScheduleButton(boolean selected);

	/**
	 * MainViewModel.saveSet derives keys from the passphrase and hint held in its
	 * PassPhraseEntryModel, and only when the first destination is password-protected and has no
	 * keys yet.
	 */
	public int showPassPhraseEntrySheet();

	public String getBackupSetName(String nameProposed, boolean isNew);

	public void enableSaveSetButton(boolean selected);

	public void enableSaveAsMenuItem(boolean selected);

	/**
	 * MainViewModel.isCurrentSetDeletable and isCurrentSetDuplicatable are false while creating,
	 * or when no saved set is at the selected index or that set has no id.
	 */
	public void enableDeleteSetButton(boolean selected);

	/**
	 * MainViewModel.isCurrentSetRenameable is false while creating, because a set being created
	 * has no saved copy to rename.
	 */
	public void enableRenameSetButton(boolean selected);

	public void enableDuplicateSetButton(boolean enabled);

	public boolean isVisible();

	/**
	 * Int results of the show methods are codes chosen by the view, not counts.
	 */
	public int showDefaultSelectedDialog(Volume cachedVolumeRef);

	public void showDestinationSetFailedDialog();

	public int showDefaultDestinationSelectorSheet();

	public void showStatusWindow(boolean visible);

	public int showSinglePassPhraseEntrySheet(String setName);

	public void setBackupOptionButtonSelected(boolean selected);

	public boolean showCheckDeleteSetDialog(String setName);

	public void showDestinationDoesntExistDialog(String destinationURI);

	public void showDestinationNotDirectoryDialog(String destinationURI);

	public boolean showNotMountableDialog(Vector noMountFilesystems);

	public void showBackupCompletedSuccessfullyDialog(
			BackupCompletedSuccessfullyMessage message);

	public void showBackupCompletedWithErrorsDialog(
			BackupCompletedWithErrorsMessage message);

	public void showRestoreCompletedSuccessfullyDialog(
			RestoreCompletedSuccessfullyMessage message);

	public void showRestoreCompletedWithErrorsDialog(
			RestoreCompletedWithErrorsMessage message);

	public void showSynchronizationCompletedSuccessfullyDialog(
			SynchronizationCompletedSuccessfullyMessage message);

	public void showSynchronizationCompletedWithErrorsDialog(
			SynchronizationCompletedWithErrorsMessage message);

	public void showConnectionLostWithExecutorDialog();

	public void showSingleFilesNotAllowedForVersionedDialog();

	public void showPasswordDoesntMatchOld();

	public boolean showShouldCheckForUpdatesDialog();

	public void showUpgradeAvailableDialog(boolean majorUpgrade);

	public int showCheckingUpgradeAvailable();

	public void setUpdateManager(DataBackupUpdateManager newUpdateManager);

	public void showNoUpgradeAvailableDialog();

	public int showEditOrNewCustomSetDialog();

	public int showRenameSetDialog();

	public void enableNewSetButton(boolean enable);

	public int showShouldSaveDialog(boolean allowSave);

	public void setExecutingSetName(String setName);

	public void showExecutingSetDisplay(boolean visible);

	public void enableShowExecutingSetButton(boolean enable);

	/**
	 * MainViewModel.isCurrentSetRunningOrQueued reports false when the executor call fails
	 * remotely, so an error and an idle set look the same.
	 */
	public boolean showCurrentSetRunningOrQueued();

	public boolean shouldQueueJob();

	/**
	 * These checkboxes pair with MainViewModel's one-shot flags, which are reset to false on every
	 * set selection and copied into a backup action only when that action is created.
	 */
	public void setIgnoreFastStartInfoSelected(boolean enable);

	public void setForceNewBaseLineSelected(boolean enable);

	public boolean getIgnoreFastStartInfoSelected();

	public boolean getForceNewBaseLineSelected();

	/**
	 * A scheduled plan that already exists only has its events replaced, so the force-baseline
	 * flag reaches only newly created actions.
	 */
	public void enableForceNewBaseLine(boolean enable);

	public boolean showAddPredefinedSetsDialog();

	public int shouldSaveBeforeRunning();
}
