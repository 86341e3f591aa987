/*
 * Coordinates a multi-screen Cocoa restore sheet with a RestoreController. The native sheet and
 * the controller are created with this object when it is built. Every button and date action is
 * forwarded to the controller, and the controller uses the setters here to switch screens and
 * toggle controls. awakeFromNib takes the four child views from the native view. setModel then
 * loads the nib and gives each child its part of the RestoreModel, so those children must already
 * be assigned when setModel reaches them. The result code reaches showSheet through setReturnCode.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.databackup.FileFolderSelectorItem;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.RestoreController;
import com.qualatia.indelible.client.databackup.RestoreModel;
import com.qualatia.indelible.client.databackup.RestoreViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RestoreFileFolderSelectorNativeDS;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RestoreSheetNativeView;

public class RestoreSheetView implements RestoreViewIF {
	/**
	 * Both objects are built at field initialisation and each receives this object, so neither is
	 * null when any method runs.
	 */
	RestoreSheetNativeView nativeView = new RestoreSheetNativeView(this);
	RestoreController controller = new RestoreController(this);
	RestoreModel model;
	RestoreFileFolderSelectorNativeDS fileFolderDS;
	int returnCode;
	/**
	 * These four child views are null until awakeFromNib assigns them from the native view.
	 */
	public BackupDestinationSelectorView restoreSourceSelector;
	public VolumeDirectorySelectorView restoreDestinationSelector; 
	public SinglePassPhraseEntrySheetView singlePassPhraseEntrySheet;
	public InventoryParseProgressView inventoryParseProgressSheet;



	public void awakeFromNib()
	{
		restoreSourceSelector = nativeView.getRestoreSourceNativeSelector().getBackupDestinationSelectorView();
		restoreDestinationSelector = nativeView.getRestoreDestinationNativeSelector().getVolumeDirectorySelector();
		singlePassPhraseEntrySheet = nativeView.getSinglePassPhraseEntrySheetNativeView().getSinglePassPhraseEntrySheet();
		inventoryParseProgressSheet = nativeView.getInventoryParseProgressNativeView().getInventoryParseProgressSheet();
	}
	
	public void setRestoreFileRoot(RestoreFileDescriptor newRoot)
	{
		// A null root clears the file selector. A non-null root is wrapped with null as the first
		// argument and the model's include rule, so setModel must have run before a non-null root
		// arrives.
		if (newRoot != null)
		{
			fileFolderDS = new RestoreFileFolderSelectorNativeDS(new FileFolderSelectorItem(null, newRoot, model.getIncludeRule()));
		}
		else
			fileFolderDS = null;
		nativeView.setFileFolderSelector(fileFolderDS);
	}
	
	/**
	 * The sheet is switched to screen 1 and the controller sets up before the native sheet runs,
	 * which returns only once the sheet is dismissed. The restore button is disabled after the
	 * controller, so it always starts off whatever the controller did.
	 */
	public int showSheet(CocoaNativeObjectBase targetWindow)
	{
		showScreen(1);
		controller.showSheet();	
		enableRestoreButton(false);
		nativeView.showSheet(targetWindow);
		return returnCode;
	}

	/**
	 * Sets the hint on the child passphrase sheet, runs that sheet over this sheet's native view,
	 * and passes back its result code.
	 */
	public int showSinglePassPhraseEntrySheet(String hint)
	{
		singlePassPhraseEntrySheet.setHint(hint);
		return singlePassPhraseEntrySheet.showSheet(nativeView);
	}
	
	public void loadNib()
	{
		nativeView.loadNib();
	}
	
	public void sourceNextButtonPressed()
	{
		controller.sourceNextButtonPressed();
	}
	
	public void filesNextButtonPressed()
	{
		controller.filesNextButtonPressed();
	}
	
	public void filesBackButtonPressed()
	{
		controller.filesBackButtonPressed();
	}
	
	public void destinationBackButtonPressed()
	{
		controller.destinationBackButtonPressed();
	}

	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}
	
	public void restoreButtonPressed()
	{
		controller.restoreButtonPressed();
	}
	
	public void deleteFilesNotInBackupButtonPressed()
	{
		controller.deleteFilesNotInBackupButtonPressed();
	}
	
	public void dateSelected()
	{
		controller.dateSelected();
	}
	
	public void createNewFolderButtonPressed()
	{
		controller.createNewFolderButtonPressed();
	}
	
	public void setSubDirTextStr(String subDirTextStr)
	{
		nativeView.setSubDirTextStr(subDirTextStr);
	}
	
	public void hideSubDirTextStr(boolean hide)
	{
		nativeView.hideSubDirTextStr(hide);
	}
	
	public void enableDeleteFilesNotInBackupButton(boolean enable)
	{
		nativeView.enableDeleteFilesNotInBackupButton(enable);
	}
	
	public void dismiss()
	{
		nativeView.dismiss();
	}

	public void setModel(RestoreModel newModel)
	{
		this.model = newModel;
		// The nib is loaded before the child views are used, because the next lines read the child
		// fields, which must be set by then.
		nativeView.loadNib();	
		restoreDestinationSelector.setModel(model.getDestination());
		restoreSourceSelector.setModel(model.getSource());
		// The controller receives the model after both selectors have their parts.
		controller.setModel(model);
		singlePassPhraseEntrySheet.setModel(model.getSinglePassPhraseEntryModel());
		inventoryParseProgressSheet.setModel(model.getInventoryParseProgressModel());
	}
	
	public void setReturnCode(int newReturnCode)
	{
		this.returnCode = newReturnCode;
	}
	
	public void enableRestoreButton(boolean enable)
	{
		nativeView.enableRestoreButton(enable);
	}
	
	public void showDateInfo(boolean show)
	{
		nativeView.showDateInfo(show);
	}
	
	public void setVersions(String [] newVersions)
	{
		nativeView.setVersions(newVersions);
	}
	
	public int getSelectedDateIndex()
	{
		return nativeView.getSelectedDateIndex();
	}
	
	public void setSelectedDate(int i)
	{
		nativeView.setSelectedDate(i);
	}
	
	/**
	 * The progress sheet is attached to this sheet's native view.
	 */
	public void showInventoryParseProgress()
	{
		inventoryParseProgressSheet.show(nativeView);
	}
	
	/**
	 * The cast requires the global factory to be a CocoaMVCFactory, and anything else throws
	 * ClassCastException. The title, text and OK label come from Messages keys, and the alert is
	 * attached to this native view.
	 */
	public void showInventoryLoadFailed()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(Messages.getString("RestoreSheetView.InventoryLoadFailedTitle"), Messages.getString("RestoreSheetView.InventoryLoadFailedText"), 
				Messages.getString("RestoreSheetView.OK"), "", "", nativeView);
	}

	/**
	 * Uses the same alert pattern with the not-final-volume message keys.
	 */
	public void showNotFinalDisc()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(Messages.getString("RestoreSheetView.NotFinalVolumeTitle"), Messages.getString("RestoreSheetView.NotFinalVolumeText"), 
				Messages.getString("RestoreSheetView.OK"), "", "", nativeView);
	}

	public void setBackupTypeString(String backupTypeString) {
		nativeView.setBackupTypeString(backupTypeString);
	}

	public void setLastBackupDateString(String lastBackupDateString) {
		nativeView.setLastBackupDateString(lastBackupDateString);
	}

	public void enableFilesNextButton(boolean enable) {
		nativeView.enableFilesNextButton(enable);
	}

	
	public void enableSourceNextButton(boolean enable) {
		nativeView.enableSourceNextButton(enable);		
	}

	/**
	 * showSheet opens on screen 1.
	 */
	public void showScreen(int screenNum) {
		nativeView.showScreen(screenNum);
	}

	/**
	 * Negative native values are clamped to 0, so -1 becomes 0 and 1 stays 1.
	 */
	public int getDeleteFilesNotInBackup() {
		int returnVal = nativeView.getDeleteFilesNotInBackup();
		if (returnVal < 0)
			returnVal = 0;
		return returnVal;
	}

	public void setDeleteFilesNotInBackup(int set) {
		nativeView.setDeleteFilesNotInBackup(set);
	}

	public boolean getCreateNewFolderSelected()
	{
		return nativeView.getCreateNewFolderSelected();
	}
	public void setCreateNewFolderSelected(boolean select)
	{
		nativeView.setCreateNewFolderSelected(select);
	}
	
	public void showDeleteDuringRestore(boolean show)
	{
		nativeView.showDeleteDuringRestore(show);
	}
}
