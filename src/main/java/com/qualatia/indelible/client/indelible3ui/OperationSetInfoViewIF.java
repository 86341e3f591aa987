/*
 * Declares what a controller can ask of the Backups screen: show a set with its execution
 * statuses, switch the detail and list views, enable the buttons, and put up dialogs whose answers
 * come back as booleans or as the enums declared here. Dialogs that decide how to handle unsaved
 * changes return RunSetDisposition or SwitchSetDisposition, so the caller can save, stop or go on.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF.DetailView;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF.UIBackupType;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF.OperationSetInfoListDetailLevel;
import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryViewIF.PassPhraseReturnCode;

import org.eclipse.swt.widgets.Shell;

/**
 * The Backups screen: the set list, the detail of the selected set and the buttons under them.
 */
public interface OperationSetInfoViewIF
{
	/**
	 * What to do with unsaved changes when the set is run.
	 */
	public enum RunSetDisposition
	{
		/**
		 * Save the unsaved changes, then run the set.
		 */
		kSaveSet,
		/**
		 * Neither save nor run.
		 */
		kAbort,
		kRunWithoutSaving
	}

	/**
	 * What to do with unsaved changes when the user leaves the set.
	 */
	public enum SwitchSetDisposition
	{
		/**
		 * Save the changes before the user leaves the set.
		 */
		kSave,
		/**
		 * Stay on the current set.
		 */
		kCancel,
		kDiscard
	}

	public void setModel(OperationSetInfoModel model);
	/**
	 * The statuses array goes with the set given, and the index is its number in the set list.
	 */
	public void setOperationSetAtIndex(int curOperationSetNum, OperationSet setAtIndex, ExecutionPlanStatus[] statuses);
	/**
	 * The user's answer on unsaved changes before a run, as one of the three RunSetDisposition
	 * values.
	 */
	public RunSetDisposition shouldSaveBeforeRunning();
	public Shell getViewShell();
	public boolean showCurrentSetRunningOrQueued();
	public boolean shouldQueueJob();
	/**
	 * Answers kPasswordSelected or kCancelled, from the pass phrase entry sheet.
	 */
	public PassPhraseReturnCode showPassPhraseEntrySheet();
	public void showPasswordDoesntMatchOld();
	public void showDestinationDoesntExistDialog(String destinationName);
	public void showDestinationNotDirectoryDialog(String destinationName);
	public boolean showDestinationNotEmptyDialog();
	public void startBackupButtonPressed();
	public void enableSaveButton(boolean enabled);
	public void enableStartButton(boolean enable);
	public void enableRevertButton(boolean enabled);
	/**
	 * The currentSetSavable flag tells the dialog whether saving can be offered; the answer is one
	 * of the three SwitchSetDisposition values.
	 */
	public SwitchSetDisposition showShouldSaveDialog(boolean currentSetSavable);
	public boolean showCheckDeleteSetDialog(String name);
	public boolean showDiscardUnnamedSetDialog();
	public boolean canSwitchSets();
	public boolean isEditing();
	public boolean exitAppPressed();
	/**
	 * Takes a set number, as isVisible does, so a caller can check visibility first and scroll
	 * only when needed.
	 */
	public void scrollInfoListTo(int switchToNum);
	public boolean isVisible(int checkNum);
	public UIBackupType getBackupType();
	public void newSetPressed();
	public void saveSetPressed();
	public void duplicateSetPressed();
	public void layout(boolean changed, boolean all);
	/**
	 * Chooses which detail panel of the selected set is shown.
	 */
	public void showOperationSetDetailScreen(DetailView viewToShow);
	public void editScheduleEvent(ScheduleEvent editEvent);
	public void deleteSetPressed();
	public boolean getDoCompleteScan();
	public boolean getCreateNewBaseLine();
	public void showCreateNewBaseLine(boolean show);
	public void setListDetailLevel(OperationSetInfoListDetailLevel detailLevel);
	public OperationSetInfoListDetailLevel getListDetailLevel();
	public void enableDeleteButton(boolean enabled);
	public void enableDuplicateButton(boolean enabled);
	public void showWelcomeScreen(boolean show);
	public void showHistoryForStatus(ExecutionPlanStatus showStatus);
	public void enableAddButton(boolean enabled);
	public boolean deleteButtonPressed();
}
