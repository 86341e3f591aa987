/*
 * Declares what the controller needs from a backup-set management screen: two lists, regular and
 * quick backup sets, whose selections are read and set by index, switches that enable each button,
 * a description area, and modal dialogs that return the user's choice.
 */
package com.qualatia.indelible.client.databackup;

public interface BackupSetManagementViewIF {

	public abstract void setModel(BackupSetManagementModel model);

	public abstract void enableAddToQuickBackupSetsButton(boolean enable);
	public abstract void enableDeleteBackupSetsButton(boolean enable);
	
	public abstract void enableDuplicateBackupSetButton(boolean enable);
	
	public abstract void enableRenameBackupSetButton(boolean enable);
	
	public abstract void enableRemoveFromQuickBackupSetsButton(boolean enable);
	
	public abstract void enableMoveQuickBackupSetUpButton(boolean enable);
	
	public abstract void enableMoveQuickBackupSetDownButton(boolean enable);

	public abstract int[] getBackupSetsSelectedIndices();

	/**
	 * The controller passes -1 here and to setSelectedQuickBackupSetIndex to clear a selection.
	 */
	public abstract void setSelectedBackupSetIndex(int selectedBackupSetIndex);

	public abstract int getQuickBackupSetSelectedIndex();

	public abstract void setSelectedQuickBackupSetIndex(int selectedQuickBackupSetIndex);

	/**
	 * Returns true when the user confirms deleting the named set.
	 */
	public abstract boolean showCheckDeleteSetDialog(String backupSetName);

	public abstract boolean showCheckDeleteMultipleSetsDialog();

	public abstract void clearBackupSetSelections();

	public abstract void showAddPredefinedSetsDialog();

	/**
	 * The controller treats 1 as confirm and reads the new name from the model's rename model.
	 */
	public abstract int showRenameSetDialog();

	/**
	 * Returns the chosen name, or null on cancel; the controller passes true for isDuplicate.
	 */
	public abstract String getBackupSetName(String suggestedName, boolean isDuplicate);

	public abstract void setDescriptionText(String longDescription);
	
	public boolean showShouldAddToQBSForEditing();

	public abstract void setQuickBackupSetNames(String[] quickBackupSetNames);

	public abstract void setBackupSetNames(String[] operationSetNames);
}
