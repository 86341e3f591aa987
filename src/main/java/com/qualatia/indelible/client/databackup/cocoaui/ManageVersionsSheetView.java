/*
 * Shows a modal sheet for managing backup versions: a browser listing version timestamps, popups
 * for cleanup rules, and buttons whose actions go to a ManageVersionsController. setModel must
 * come before showSheet, because showSheet calls model.reset(). setModel loads the nib when
 * needed, passes the model's selector model to the embedded destination selector, and gives the
 * model to the controller. Browser rows are built from model.getVersions(), and reloadVersionInfo
 * makes the browser rebuild them. showSheet blocks in a modal loop until dismiss() stops it, then
 * returns the stored code.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.ManageVersionsController;
import com.qualatia.indelible.client.databackup.ManageVersionsModel;
import com.qualatia.indelible.client.databackup.ManageVersionsViewIF;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

public class ManageVersionsSheetView implements ManageVersionsViewIF
{
    public NSWindow sheet;
    public NSButton removeOldestButton;
    public BackupDestinationSelectorView manageDestinationSelector;
    public NSPopUpButton freeSpacePopup;
    public NSBrowser versionList;
    public NSPopUpButton olderThanDatePopup;
    public NSPopUpButton youngerThanDatePopup;
    
    private int      returnCode;
    private ManageVersionsController controller;
    private ManageVersionsModel model;
    
	public ManageVersionsSheetView()
	{
		controller = new ManageVersionsController(this);
	}

	/**
	 * Shows the version management sheet.
	 * @return a return code.
	 */
	public int showSheet(NSWindow targetWindow)
	{
		if (sheet == null)
			loadNib();
		// Puts the model back to its starting state before each showing; this needs the model set
		// first.
		model.reset();
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		// Blocks until dismiss() calls stopModal.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);    // Cocoa sets up a new event loop for the modal window
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);   // Get the window out of here
		
		return returnCode;
	}

	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}
	
	public void setModel(ManageVersionsModel newModel)
	{
		model = newModel;
		// The nib is loaded here if needed, so the destination selector outlet exists before it is
		// given its model.
		if (manageDestinationSelector == null)
			loadNib();
		manageDestinationSelector.setModel(model.getSelectorModel());
		controller.setModel(model);
	}
	
	public void loadNib()
	{
		NSApplication.loadNibNamed("VersionManagementSheet.nib", this);
	}
	
	public void enableAutoCleanButtons(boolean enable)
	{
		// Only the free-space popup is switched on or off here; the date popups are left as they
		// are.
		freeSpacePopup.setEnabled(enable);
	}

	public void autoCleanSelected(Object sender)
	{
		controller.autoCleanSelected();
	}

	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}

	public void removeOldestPressed(Object sender)
	{
		controller.removeOldestPressed();
	}

	public void removeVersionForFreeSpaceSelected(Object sender)
	{
		controller.removeVersionForFreeSpaceSelected();
	}

	public void removeVersionOlderSelected(Object sender)
	{
		controller.removeVersionOlderSelected();
	}

	public void saveOptionsPressed(Object sender)
	{
		controller.saveOptionsPressed();
	}

	public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
	{
		// Adds one leaf row per Date, in the order getVersions returns them, formatted with the
		// default locale's date-time style.
		Date [] versions = model.getVersions();
		DateFormat formatter = DateFormat.getDateTimeInstance();
		
		for (int curRowNum = 0; curRowNum < versions.length; curRowNum++)
		{
			String curString = formatter.format(versions[curRowNum]);
			NSBrowserCell myCell = new NSBrowserCell(curString);
			myCell.setLeaf(true);
			NSArray curRow = new NSArray(myCell);
			matrix.addRowWithCells(curRow);
		}
	}
	
	public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
	{
		return true;
	}
	
	private boolean doUpdate = false;
	public boolean browserIsColumnValid(NSBrowser sender, int column)
	{
		// The browser asks this before reusing a column; answering false once after a data change
		// makes it throw away the cached rows and call browserCreateRowsForColumn again.
		if (doUpdate)	// Lets us reload when data changes
		{
			doUpdate = false;
			return false;
		}
		return true;
	}

	public void reloadVersionInfo()
	{
		// The flag must be set before loadColumnZero so that its validity check forces a rebuild.
		doUpdate = true;
		versionList.loadColumnZero();
	}

	public void enableRemoveOldestButton(boolean enable)
	{
		removeOldestButton.setEnabled(enable);
	}

	public void showDestinationNotVersionedDialog(String destinationPath)
	{
		// The destination path is filled into the localized template, and the alert is attached to
		// this sheet rather than the main window.
		String msgString = MessageFormat.format(Messages.getString("ManageVersionsSheetView.destinationNotVersionedMsg"), destinationPath);
		((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet("", msgString, "OK", "", "", sheet);
	}

	public void showSingleVersionDialog(String destinationPath)
	{
		String msgString = MessageFormat.format(Messages.getString("ManageVersionsSheetView.singleVersionMsg"), destinationPath);
		((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet("", msgString, "OK", "", "", sheet);
	}
}
