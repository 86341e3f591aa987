/*
 * Native half of the backup destination selector. The constructor builds the
 * BackupDestinationSelectorView bound to this object. The no-argument callbacks pass control
 * events on to that view, and the view reads and writes control state through the native methods.
 * The nested selectors, for backup and synchronize folders and for CD/DVD, come back from native
 * calls as their own native view objects.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.BackupDestinationSelectorView;

public class BackupDestinationSelectorNativeView extends CocoaNativeObjectBase
{
	BackupDestinationSelectorView javaView;
	
	
	public BackupDestinationSelectorNativeView()
	{
		javaView = new BackupDestinationSelectorView(this);
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public BackupDestinationSelectorView getBackupDestinationSelectorView()
	{
		return javaView;
	}
	
	public void compressButtonPressed()
	{
		javaView.compressButtonPressed();
	}
	
	public void passwordButtonPressed()
	{
		javaView.passwordButtonPressed();
	}
	
	public void createNewFoldersButtonPressed()
	{
		javaView.createNewFoldersButtonPressed();
	}
	
	public void missingItemsActionSelected()
	{
		javaView.missingItemsActionSelected();
	}
	
	public void destinationTypeSelected()
	{
		javaView.destinationTypeSelected();
	}
	
	/**
	 * The CD/DVD wrapper's constructor creates its own Java view, which is reachable through
	 * getCDDVDDestinationSelectorView.
	 */
	public native VolumeDirectorySelectorNativeView getBackupVDSelectorView();
	public native VolumeDirectorySelectorNativeView getSynchronizeVDSelectorView();
	public native CDDVDDestinationSelectorNativeView getCDDVDDestinationSelectorNativeView();
	public native void setCompressedButtonEnabled(boolean enabled);
	public native void setPasswordProtectedButtonEnabled(boolean enabled);
	public native void setCompressedButtonSelected(boolean selected);
	public native void setPasswordProtectedButtonSelected(boolean selected);
	/**
	 * These read the current check state, unlike the set calls above, which change it.
	 */
	public native boolean getCompressedButtonState();
	public native boolean getPasswordProtectedButtonState();
	public native void setButtonsEnabled(boolean enabled);
	public native boolean getCreateNewFoldersSelected();
	public native void enableCreateNewFolders(boolean enable);
	public native void setCreateNewFoldersSelected(boolean selected);
	/**
	 * Backup and synchronize missing-item actions are read from separate getters, but a single
	 * setter writes the value.
	 */
	public native int getMissingItemsAction();
	public native int getSynchronizeMissingItemsAction();
	public native void setMissingItemsAction(int missingItemsAction);
	public native void enableMissingItems(boolean enable);
	public native void enableCompressButton(boolean enable);
	public native void enablePasswordButton(boolean enable);
	public native void showCDDVDSelection();
	public native int getDestinationTypeSelected();
	public native void enableCDDVDType(boolean enable);
	public native void enableVolumeType(boolean enable);
	public native void showVolumeSelection();
	public native void enableMoveToTrash(boolean enable);
}
