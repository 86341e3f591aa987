/*
 * Native half of the backup set management window. Unlike the views that build their own Java
 * counterpart, this one receives its BackupSetManagementView from the caller and calls native init
 * only after storing it. Each callback forwards to the view, and several pairs of callbacks reach
 * the same method. The regular set list allows several selected rows, reported as an index array,
 * while the quick backup list reports one index.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.BackupSetManagementView;

public class BackupSetManagementNativeView extends CocoaNativeObjectBase
{
	BackupSetManagementView javaView;
	public BackupSetManagementNativeView(BackupSetManagementView javaView)
	{
		this.javaView = javaView;
		// Runs after javaView is assigned, so any callback that reaches a forwarder during init
		// finds it set.
		init();
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	/**
	 * Same target as backupSetSelected; both callback names end up in one handler.
	 */
	public void backupSetsTableSelected()
	{
		javaView.backupSetSelected();
	}
	
	/**
	 * Same target as quickBackupSetSelected.
	 */
	public void quickBackupSetsTableSelected()
	{
		javaView.quickBackupSetSelected();
	}
	
	public void addPredefinedSetPressed()
	{
		javaView.addPredefinedSetPressed();
	}
	
	public void addToQuickBackupsPressed()
	{
		javaView.addToQuickBackupsPressed();
	}
	
	public void backupSetSelected()
	{
		javaView.backupSetSelected();
	}
	
	public void deleteBackupSetPressed()
	{
		javaView.deleteBackupSetPressed();
	}
	
	public void editBackupSetPressed()
	{
		javaView.editBackupSetPressed();
	}
	
	public void newBackupSetPressed()
	{
		javaView.newBackupSetPressed();
	}
	
	public void duplicateBackupSetPressed()
	{
		javaView.duplicateBackupSetPressed();
	}
	
	public void renameBackupSetPressed()
	{
		javaView.renameBackupSetPressed();
	}
	
	public void moveQuickBackupSetDownPressed()
	{
		javaView.moveQuickBackupSetDownPressed();
	}
	
	public void moveQuickBackupSetUpPressed()
	{
		javaView.moveQuickBackupSetUpPressed();
	}
	
	public void quickBackupSetSelected()
	{
		javaView.quickBackupSetSelected();
	}
	
	public void removeQuickBackupSetPressed()
	{
		javaView.removeQuickBackupSetPressed();
	}
	
	public native void init();
	public native void loadNib();
	public native void showWindow(boolean makeKey);
	public native void enableAddToQuickBackupSetsButton(boolean enable);
	public native void enableMoveQuickBackupSetDownButton(boolean enable);
	public native void enableMoveQuickBackupSetUpButton(boolean enable);
	public native void enableRemoveFromQuickBackupSetsButton(boolean enable);
	public native int []getBackupSetsSelectedIndices();
	public native int getQuickBackupSetSelectedIndex();
	/**
	 * Selection is set one index at a time, even though getBackupSetsSelectedIndices can report
	 * several; clearBackupSetSelections empties it.
	 */
	public native void setSelectedBackupSetIndex(int selectedIndex);
	public native void setSelectedQuickBackupSetIndex(int selectedIndex);
	public native void setBackupSetNames(String backupSetNames[]);
	public native void setQuickBackupSetNames(String quickBackupSetNames[]);
	public native void clearBackupSetSelections();
	public native void setDescriptionText(String descriptionText);
	public native boolean isKeyWindow();
	public native RenameSetNativeView getRenameSetNativeView();
}
