/*
 * Links a multi-step restore sheet to a RestoreSheetView. Native methods switch screens, enable
 * the next and restore buttons and set the version list and options. Native getters hand back
 * nested wrappers for the source and destination selectors, the passphrase entry and the inventory
 * progress. Every button and date event is forwarded to the stored view, which is assigned before
 * init().
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RestoreSheetView;

public class RestoreSheetNativeView extends CocoaNativeObjectBase
{
	RestoreSheetView javaView;
	public RestoreSheetNativeView(RestoreSheetView javaView)
	{
		this.javaView = javaView;
		init();
	}
	
	public native void init();
	public native void loadNib();
	public native void showSheet(CocoaNativeObjectBase sheet);
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public native void dismiss();
	public native void enableRestoreButton(boolean enable);
    public native void showDateInfo(boolean show);
	/**
	 * The versions arrive as strings, but the selected date is read and set by int index rather
	 * than by string.
	 */
	public native void setVersions(String [] versions);
	public native int getSelectedDateIndex();
	public native void setSelectedDate(int versionIndex);
	public native void setBackupTypeString(String backupType);
	public native void setLastBackupDateString(String lastBackupDateStr);
	public native void enableFilesNextButton(boolean enable);
	public native void enableSourceNextButton(boolean enable);
	/**
	 * Screens are chosen by plain number; no constants for them are defined in this class.
	 */
	public native void showScreen(int screenNum);
	/**
	 * Delete-files-not-in-backup is exchanged as an int, while the create-new-folder option below
	 * uses a boolean.
	 */
	public native int getDeleteFilesNotInBackup();
	public native void setDeleteFilesNotInBackup(int deleteFilesNotInBackup);
	public native void hideSubDirTextStr(boolean hide);
	public native void enableDeleteFilesNotInBackupButton(boolean enable);
	public native boolean getCreateNewFolderSelected();
	public native void setCreateNewFolderSelected(boolean selected);
	
	public void deleteFilesNotInBackupButtonPressed()
	{
		javaView.deleteFilesNotInBackupButtonPressed();
	}
	
	public void createNewFolderButtonPressed()
	{
		javaView.createNewFolderButtonPressed();
	}
	
	public void sourceNextButtonPressed()
	{
		javaView.sourceNextButtonPressed();
	}

	
	public void filesNextButtonPressed()
	{
		javaView.filesNextButtonPressed();
	}

	public void filesBackButtonPressed()
	{
		javaView.filesBackButtonPressed();
	}
	
	public void destinationBackButtonPressed()
	{
		javaView.destinationBackButtonPressed();
	}
	
	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}
	
	public void restoreButtonPressed()
	{
		javaView.restoreButtonPressed();
	}
	public void dateSelected()
	{
		javaView.dateSelected();
	}
	
	public native void showDeleteDuringRestore(boolean show);
	public native void setSubDirTextStr(String dirPath);	
	/**
	 * These return wrappers for nested controls, so Java code can drive each part of the restore
	 * sheet directly rather than through this class.
	 */
	public native BackupDestinationSelectorNativeView getRestoreSourceNativeSelector();
	public native VolumeDirectorySelectorNativeView getRestoreDestinationNativeSelector();
	public native SinglePassPhraseEntrySheetNativeView getSinglePassPhraseEntrySheetNativeView();
	public native InventoryParseProgressNativeView getInventoryParseProgressNativeView();
	/**
	 * Attaches the outline data source whose null-means-above-root rules govern the files step.
	 */
	public native void setFileFolderSelector(RestoreFileFolderSelectorNativeDS fileFolderSelector);
}
