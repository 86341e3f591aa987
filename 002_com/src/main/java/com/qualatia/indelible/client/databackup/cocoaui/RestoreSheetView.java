/*
 * Runs the restore sheet: setModel loads the nib if needed, then passes the source and destination
 * parts of the model to their selector views and to the controller. showSheet resets the model,
 * hides the version controls, disables Restore and clears the file tree, then blocks modally until
 * dismiss stops it, and returns the code set through setReturnCode. The file tree is filled later,
 * when setRestoreFileRoot builds a new data source around a given root.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.RestoreFileDescriptor;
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
        
	RestoreController controller = new RestoreController(this);
	RestoreModel model;
	RestoreFileFolderSelectorDS fileFolderDS;
	RestoreSubDirSelectorViewSheet subDirSheet;
	
	int returnCode;
	
	public RestoreSheetView()
	{
	
	}

	public void awakeFromNib()
	{
        // Replaces the "selected" column's cell with an untitled switch-style button, so each row
        // shows a checkbox whose on or off value comes from the data source.
        NSTableColumn checkColumn = restoreFileFolderSelector.tableColumnWithIdentifier("selected");
        NSButtonCell checkButton = new NSButtonCell();
        checkButton.setTitle("");
        checkButton.setButtonType(NSButtonCell.SwitchButton);
        checkColumn.setDataCell(checkButton);
	}
	
	public void setRestoreFileRoot(RestoreFileDescriptor newRoot)
	{
		// Reads the include rule from the model, so setModel must come first. The root item is
		// built with a null parent.
		fileFolderDS = new RestoreFileFolderSelectorDS(restoreFileFolderSelector, new FileFolderSelectorItem(null, newRoot, model.getIncludeRule()));
		restoreFileFolderSelector.setDataSource(fileFolderDS);
	}
	
	public int showSheet(NSWindow targetWindow)
	{
		if (restoreSheet == null)
			loadNib();
		model.reset();
		showDateInfo(false);
		enableRestoreButton(false);
		// Clears the tree so that files from an earlier restore are not shown until a new root is
		// set.
		restoreFileFolderSelector.setDataSource(null);
		NSApplication.sharedApplication().beginSheet(restoreSheet, targetWindow, this, null, this);
	    NSApplication.sharedApplication().runModalForWindow(targetWindow);

	    NSApplication.sharedApplication().endSheet(restoreSheet);
	    restoreSheet.orderOut(this);
		return returnCode;
	}

	public void loadNib()
	{
	    NSApplication.loadNibNamed("RestoreSheet.nib", this);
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
		NSApplication.sharedApplication().stopModal();
	}

	public void setModel(RestoreModel newModel)
	{
		model = newModel;
		// The selector views are nib outlets, so the nib must be loaded before they can be given
		// their models.
		if (restoreSheet == null)
			loadNib();
		restoreDestinationSelector.setModel(model.getDestination());
		restoreSourceSelector.setModel(model.getSource());
		controller.setModel(model);
	}

	public void setReturnCode(int newReturnCode)
	{
		returnCode = newReturnCode;
	}

	public void enableRestoreButton(boolean enable)
	{
		restoreButton.setEnabled(enable);
	}
	
	public void showDateInfo(boolean show)
	{
		// Showing attaches both the version popup and the date label to the content view; hiding
		// detaches both.
		if (show)
		{
			restoreSheet.contentView().addSubview(versionPopup);
			restoreSheet.contentView().addSubview(dateLabel);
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
	 * Replaces every item with the given names in array order; an empty array leaves the popup
	 * empty.
	 */
	public void setVersions(String[] newVersions)
	{
		versionPopup.removeAllItems();
		for (int curVersionNum = 0; curVersionNum < newVersions.length; curVersionNum++)
			versionPopup.addItem(newVersions[curVersionNum]);
	}
	
	/**
	 * Gives -1 when no version is selected.
	 */
	public int getSelectedDateIndex()
	{
		return versionPopup.indexOfSelectedItem();
	}

	public void setSelectedDate(int i) 
	{
		versionPopup.selectItemAtIndex(i);
	}
}
