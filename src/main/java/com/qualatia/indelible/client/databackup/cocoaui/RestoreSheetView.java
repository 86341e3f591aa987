/*
 * Drives a multi-step restore sheet whose steps are tabs in tabView, chosen by index through
 * showScreen. Each button or popup action is passed to a RestoreController, and the controller
 * updates the sheet through the RestoreViewIF methods. The nib is loaded on demand by showSheet or
 * setModel, and the outlets it fills are then set up in awakeFromNib. setModel hands parts of one
 * RestoreModel to the sub-views and the controller. setRestoreFileRoot later reads that model's
 * include rule, so setModel must run first.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSRect;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.databackup.FileFolderSelectorItem;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.RestoreController;
import com.qualatia.indelible.client.databackup.RestoreModel;
import com.qualatia.indelible.client.databackup.RestoreViewIF;

public class RestoreSheetView implements RestoreViewIF
{
    public BackupDestinationSelectorView restoreSourceSelector;
    public VolumeDirectorySelectorView restoreDestinationSelector;
    public NSWindow restoreSheet;
    public NSOutlineView restoreFileFolderSelector;
    public NSButton restoreButton;
    public NSTextField dateLabel;
    public NSPopUpButton versionPopup;
    public SinglePassPhraseEntrySheetView singlePassPhraseEntrySheet;
    public InventoryParseProgressView inventoryParseProgressSheet;
    public NSTextField backupTypeText, lastBackupDateText;
    public NSTextField subDirText, subDirLabel;
    public NSTabView tabView;
    public NSButton sourceNextButton, filesNextButton;
    public NSPopUpButton deleteFilesNotInBackupButton;
    public NSTextField deleteFilesNotInBackupLabel;
    public NSButton createNewFolderButton;
    
    /**
     * The controller is built with this view when the object is created, so it exists before the
     * nib loads. Every action method below only forwards to it.
     */
    RestoreController controller = new RestoreController(this);
    RestoreModel model;
    RestoreFileFolderSelectorDS fileFolderDS;
    /**
     * Written by setReturnCode. showSheet returns whatever value it holds once
     * controller.showSheet has returned.
     */
    int returnCode;
    /**
     * These are built in awakeFromNib, so hideSubDirTextStr and showDeleteDuringRestore work only
     * after the nib has loaded.
     */
    ViewHider subDirTextHider, subDirLabelHider, deletePopupHider, deleteLabelHider;
    
    /**
     * Runs after the nib has loaded. It gives the "selected" column a checkbox cell with no title
     * so each row shows a tick box, then wraps the optional controls in hiders.
     */
    public void awakeFromNib()
    {
        NSTableColumn checkColumn = restoreFileFolderSelector.tableColumnWithIdentifier("selected");
        NSButtonCell checkButton = new NSButtonCell();
        checkButton.setTitle("");
        // 3 = switch (checkbox) button type
        checkButton.setButtonType(3);
        checkColumn.setDataCell(checkButton);
        subDirTextHider = new ViewHider(subDirText);
        subDirLabelHider = new ViewHider(subDirLabel);
        deletePopupHider = new ViewHider(deleteFilesNotInBackupButton);
        deleteLabelHider = new ViewHider(deleteFilesNotInBackupLabel);
        
        // Clamp negative frame origins to zero
        NSRect frame = restoreSheet.frame();
        if (frame.x() < 0.0f)
            frame = new NSRect(0, frame.y(), frame.width(), frame.height());
        if (frame.y() < 0.0f)
            frame = new NSRect(frame.x(), 0, frame.width(), frame.height());
        // For example, a frame at (-20, 300) becomes (0, 300). The frame is always reapplied with
        // display set to true, even when nothing was clamped.
        restoreSheet.setFrame(frame, true);
    }
    
    /**
     * A non-null root gets a new tree data source whose root item applies the model's include
     * rule. A null root detaches the data source and empties the outline.
     */
    public void setRestoreFileRoot(RestoreFileDescriptor newRoot)
    {
        if (newRoot != null)
            fileFolderDS = new RestoreFileFolderSelectorDS(restoreFileFolderSelector, new FileFolderSelectorItem(null, newRoot, model.getIncludeRule()));
        else
            fileFolderDS = null;
        restoreFileFolderSelector.setDataSource(fileFolderDS);
    }
    
    /**
     * Loads the nib if needed and detaches any tree left from an earlier run. It then shows tab 1
     * and hands control to the controller. The restore button is disabled only after
     * controller.showSheet returns.
     */
    public int showSheet(NSWindow targetWindow)
    {
        if (restoreSheet == null)
            loadNib();
        restoreFileFolderSelector.setDataSource(null);
        restoreSheet.makeKeyAndOrderFront(this);
        showScreen(1);
        controller.showSheet();
        enableRestoreButton(false);
        return returnCode;
    }
    
    /**
     * Sets the hint first, then shows the pass-phrase sheet on top of restoreSheet and returns
     * that sheet's own result.
     */
    public int showSinglePassPhraseEntrySheet(String hint)
    {
        singlePassPhraseEntrySheet.setHint(hint);
        return singlePassPhraseEntrySheet.show(restoreSheet);
    }
    
    public void loadNib()
    {
        NSApplication.loadNibNamed("RestoreSheet.nib", this);
    }

    public void sourceNextButtonPressed(Object sender)
    {
        controller.sourceNextButtonPressed();
    }

    public void filesNextButtonPressed(Object sender)
    {
        controller.filesNextButtonPressed();
    }

    public void filesBackButtonPressed(Object sender)
    {
        controller.filesBackButtonPressed();
    }

    public void destinationBackButtonPressed(Object sender)
    {
        controller.destinationBackButtonPressed();
    }
    
    public void cancelButtonPressed(Object sender)
    {
        controller.cancelButtonPressed();
    }

    public void restoreButtonPressed(Object sender)
    {
        controller.restoreButtonPressed();
    }
    
    public void dismiss()
    {
        restoreSheet.orderOut(this);
    }

    /**
     * The nib is loaded before the sub-views are touched because they are outlets that are null
     * until loading. Each sub-view and the controller receives its own part of the same model.
     */
    public void setModel(RestoreModel newModel)
    {
        model = newModel;
        if (restoreSheet == null)
        {
            loadNib();
        }
        restoreDestinationSelector.setModel(model.getDestination());
        restoreSourceSelector.setModel(model.getSource());
        controller.setModel(model);
        singlePassPhraseEntrySheet.setModel(model.getSinglePassPhraseEntryModel());
        inventoryParseProgressSheet.setModel(model.getInventoryParseProgressModel());
    }

    public void setReturnCode(int newReturnCode)
    {
        returnCode = newReturnCode;
    }
    
    public void enableRestoreButton(boolean enable)
    {
        restoreButton.setEnabled(enable);
    }
    
	/**
	 * Showing adds the popup and label to the view of tab index 1. Hiding removes them from
	 * whatever view holds them.
	 */
	public void showDateInfo(boolean show) 
    {
		if (show)
        {
            tabView.tabViewItemAtIndex(1).view().addSubview(versionPopup);
            tabView.tabViewItemAtIndex(1).view().addSubview(dateLabel);
        }
		else
		{
			versionPopup.removeFromSuperview();
			dateLabel.removeFromSuperview();
		}
	}

	public void dateSelected(Object sender) 
	{
		controller.dateSelected();
	}

	/**
	 * Clears the popup, then adds the versions in array order, so item index N matches
	 * newVersions[N]. getSelectedDateIndex and setSelectedDate use these same indexes. An empty
	 * array leaves the popup empty.
	 */
	public void setVersions(String[] newVersions) 
	{
		if (versionPopup.numberOfItems() > 0)
			versionPopup.removeAllItems();
		
        int curVersionNum;
		for (curVersionNum = 0; curVersionNum < newVersions.length; curVersionNum++)
		{
			versionPopup.addItem(newVersions[curVersionNum]);
		}
	}

	public int getSelectedDateIndex() 
	{
		return versionPopup.indexOfSelectedItem();
	}

	public void setSelectedDate(int index) 
	{
		versionPopup.selectItemAtIndex(index);
	}

    public void showInventoryParseProgress()
    {
        inventoryParseProgressSheet.show(restoreSheet);
    }

	/**
	 * Shows a critical alert attached to restoreSheet with only an OK button, because the other
	 * two button titles are empty. This works only when the factory is a CocoaMVCFactory.
	 */
	public void showInventoryLoadFailed()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(
				Messages.getString("RestoreSheetView.InventoryLoadFailedTitle"), //$NON-NLS-1$
				Messages.getString("RestoreSheetView.InventoryLoadFailedText"), //$NON-NLS-1$
				Messages.getString("RestoreSheetView.OK"), "", "",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				restoreSheet);
	}

	public void showNotFinalDisc()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet(
				Messages.getString("RestoreSheetView.NotFinalVolumeTitle"),  //$NON-NLS-1$
				Messages.getString("RestoreSheetView.NotFinalVolumeText"),  //$NON-NLS-1$
				Messages.getString("RestoreSheetView.OK"), "", "",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				restoreSheet);
	}
	
	public void setBackupTypeString(String backupTypeString) 
	{
		backupTypeText.setStringValue(backupTypeString);
	}

	public void setLastBackupDateString(String lastBackupDateString) 
	{
		lastBackupDateText.setStringValue(lastBackupDateString);
	}

	public void enableFilesNextButton(boolean enable) {
		filesNextButton.setEnabled(enable);
	}
	
	public void enableSourceNextButton(boolean enable) {
		sourceNextButton.setEnabled(enable);
	}
	
	public void showScreen(int screenNum)
	{
		tabView.selectTabViewItemAtIndex(screenNum);
	}

	/**
	 * Returns the selected item's index, or 0 when the popup outlet is not connected.
	 */
	public int getDeleteFilesNotInBackup() {
		if (deleteFilesNotInBackupButton != null)
			return deleteFilesNotInBackupButton.indexOfSelectedItem();
		return 0;
	}

	/**
	 * Does nothing when the popup outlet is not connected.
	 */
	public void setDeleteFilesNotInBackup(int set) {
		if (deleteFilesNotInBackupButton != null)
			deleteFilesNotInBackupButton.selectItemAtIndex(set);
	}

	public void deleteFilesNotInBackupButtonPressed(Object source) {
		controller.deleteFilesNotInBackupButtonPressed();
	}

	public void createNewFolderButtonPressed(Object source) {
		controller.createNewFolderButtonPressed();		
	}

	public void setSubDirTextStr(String subDirTextStr) {
		if (subDirText != null)
			subDirText.setStringValue(subDirTextStr);		
	}

	/**
	 * The sub-directory text and its label are always hidden or shown together.
	 */
	public void hideSubDirTextStr(boolean hide) {
		subDirTextHider.setHidden(hide);
		subDirLabelHider.setHidden(hide);
	}

	public void enableDeleteFilesNotInBackupButton(boolean enable) 
	{
		deleteFilesNotInBackupButton.setEnabled(enable);		
	}

	/**
	 * Only a state of 1 counts as selected, so any other state returns false.
	 */
	public boolean getCreateNewFolderSelected() 
	{
		// 1 = on state
		if (createNewFolderButton.state() == 1)
			return true;
		return false;
	}

	public void setCreateNewFolderSelected(boolean select) 
	{
		if (select)
			createNewFolderButton.setState(1);
		else
			createNewFolderButton.setState(0);		
	}

	/**
	 * The argument is inverted because the hiders take "hidden" rather than "shown". The popup and
	 * its label change together.
	 */
	public void showDeleteDuringRestore(boolean show) {
		deletePopupHider.setHidden(!show);
		deleteLabelHider.setHidden(!show);
	}
}
