/*
 * Operations the main window offers: reading and setting selections and button states, filling
 * lists and labels, and putting up dialogs and sheets. These cover confirmations, errors, pass
 * phrases, completion reports and update checks. Methods returning boolean or int hand the user's
 * response from a dialog or sheet back to the caller. setModel and setUpdateManager give the view
 * its MainViewModel and its DataBackupUpdateManager.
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

public interface MainViewIF 
{

	/**
	 * The backup options toggle has a getter and a setter for its selected state, plus a label and
	 * a call that shows or hides the options panel.
	 */
	public abstract boolean isBackupOptionsButtonSelected();

	public abstract void setBackupOptionsLabelText(String string);

	public abstract void showBackupOptions(boolean onOff);

	public abstract void showWindow(boolean onOff);

	public abstract void setModel(MainViewModel mainViewModel);

	/**
	 * Takes one display name per destination volume. The backup set list is read and selected by
	 * integer index through the two methods that follow.
	 */
	public abstract void setDestinationNames(String[] destinationVolumeNames);

	public abstract int getBackupSetSelectedIndex();

	public abstract void setBackupListItemSelected(int selectedIndex);

	public abstract void setLongDescriptionString(String descString);

	public abstract boolean showDestinationNotEmptyDialog();

	public abstract boolean showNoDefaultDriveDialog();

	public abstract void showBackupScheduledDialog();

	public abstract void showContainmentDialog(String sourceName, String destName, String explanatoryText);
		
	/**
	 * Each enable method switches one control, so the caller alone decides when a button or the
	 * ignore-rule minus control is active.
	 */
	public abstract void enableStartNowButton(boolean enabled);
	
	public abstract void enableScheduleButton(boolean enabled);
	
	public abstract int showPassPhraseEntrySheet();

    public abstract String getBackupSetName(String defaultName, boolean nameOnCancel);

    public abstract int getSelectedIgnoreRuleIndex();

	public abstract void enableIgnoreMinusButton(boolean enable);

	public abstract void enableSaveSetButton(boolean enable);

	public abstract void enableDeleteSetButton(boolean enable);

	public abstract boolean isVisible();

	public abstract int showDefaultSelectedDialog(Volume primaryVolume);

	public abstract void showDestinationSetFailedDialog();

	public abstract int showDefaultDestinationSelectorSheet();

	public abstract void showStatusWindow(boolean onOff);

	public abstract int showSinglePassPhraseEntrySheet();

	public abstract void setBackupOptionButtonSelected(boolean onOff);

	public abstract boolean showCheckDeleteSetDialog(String backupSetName);

	public abstract int showRuleBuilderSheet();

	public abstract void showDestinationDoesntExistDialog(String path);

	public abstract void showDestinationNotDirectoryDialog(String path);

	public abstract void refreshRulesDisplay();

	/**
	 * Receives the volumes that could not be mounted and returns the user's boolean answer.
	 */
	public abstract boolean showNotMountableDialog(Vector volumesNotMounted);

	/**
	 * Each completion dialog takes the logging message object for its own outcome, keeping backup,
	 * restore and synchronization results, successful or with errors, in separate calls.
	 */
	public abstract void showBackupCompletedSuccessfullyDialog(BackupCompletedSuccessfullyMessage completedMessage);

	public abstract void showBackupCompletedWithErrorsDialog(BackupCompletedWithErrorsMessage completedMessage);

	public abstract void showRestoreCompletedSuccessfullyDialog(RestoreCompletedSuccessfullyMessage restoreCompletedMessage);

	public abstract void showRestoreCompletedWithErrorsDialog(RestoreCompletedWithErrorsMessage restoreCompletedMessage);

	public abstract void showSynchronizationCompletedSuccessfullyDialog(SynchronizationCompletedSuccessfullyMessage syncCompletedMessage);

	public abstract void showSynchronizationCompletedWithErrorsDialog(SynchronizationCompletedWithErrorsMessage syncCompletedMessage);


	public abstract void showConnectionLostWithExecutorDialog();

	public abstract void showBootVolumeCantSynchronize();

	public abstract void showSingleFilesNotAllowedForVersionedDialog();

	public abstract void showPasswordDoesntMatchOld();

	/**
	 * Update-related prompts. showUpgradeAvailableDialog is told whether the upgrade is critical,
	 * and showCheckingUpgradeAvailable returns an int result.
	 */
	void showShouldCheckForUpdatesDialog();

	void showUpgradeAvailableDialog(boolean criticalUpgrade);
	
	int showCheckingUpgradeAvailable();

	void setUpdateManager(DataBackupUpdateManager updateManager);

	void showNoUpgradeAvailableDialog();

	
}
