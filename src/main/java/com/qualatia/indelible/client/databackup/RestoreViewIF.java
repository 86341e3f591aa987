/*
 * Declares what a restore wizard view offers its controller. This covers switching among three
 * screens, enabling buttons, showing version lists, inventory progress and failure notices, and
 * reading back choices such as the date index and the delete and new folder options. The model is
 * handed in through setModel.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.RestoreFileDescriptor;

public interface RestoreViewIF {
	/**
	 * Values given to setReturnCode, telling whether the wizard ended by running the restore or
	 * was cancelled.
	 */
	public static final int kRunRestore = 1;
	public static final int kCancelled = 2;
	/**
	 * Screen numbers for showScreen, in wizard order: source, files, destination.
	 */
	public static final int kSourceSelectorScreenNum = 0;
	public static final int kFilesSelectorScreenNum = 1;
	public static final int kDestinationSelectorScreenNum = 2;

	public void setRestoreFileRoot(RestoreFileDescriptor restoreFileRoot);

	public void dismiss();

	public void setModel(RestoreModel model);

	public void setReturnCode(int returnCode);

	public void enableRestoreButton(boolean enable);

	public void showDateInfo(boolean enable);

	public void setVersions(String[] dates);

	public void showInventoryParseProgress();

	public int getSelectedDateIndex();

	public void setSelectedDate(int index);
	
	public int showSinglePassPhraseEntrySheet(String prompt);

	public void showInventoryLoadFailed();

	public void showNotFinalDisc();

	public void setBackupTypeString(String type);

	public void setLastBackupDateString(String string);

	public void showScreen(int screenNum);

	public void enableSourceNextButton(boolean enable);

	public void enableFilesNextButton(boolean enable);

	public void hideSubDirTextStr(boolean hideString);
	
	public void setSubDirTextStr(String subDirTextStr);

    public int getDeleteFilesNotInBackup();
    public void setDeleteFilesNotInBackup(int deleteFilesNotInBackup);
    public void enableDeleteFilesNotInBackupButton(boolean enable);
    public boolean getCreateNewFolderSelected();
    public void setCreateNewFolderSelected(boolean createNewFolderSelected);

    public void showDeleteDuringRestore(boolean addSeparator);
}
