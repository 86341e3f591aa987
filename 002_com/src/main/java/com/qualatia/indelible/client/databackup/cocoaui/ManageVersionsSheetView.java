/*
 * Presents a sheet for managing the stored versions of a backup destination. It lists the version
 * dates in a one-column browser and offers buttons and popups for removing the oldest version,
 * removing versions older than a chosen age, and removing versions to free space. setModel must
 * come before showSheet, because showSheet resets the model; setModel loads the nib if needed and
 * gives the embedded destination selector the model's selector model. Actions are forwarded to the
 * controller, which calls back to enable buttons, reload the version list and show alerts.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSMatrix;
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
    public BackupDestinationSelectorView manageDestinationSelector;
    public com.apple.cocoa.application.NSPopUpButton olderThanDatePopup;
    public com.apple.cocoa.application.NSPopUpButton youngerThanDatePopup;
    public com.apple.cocoa.application.NSBrowser versionList;
    public com.apple.cocoa.application.NSButton removeOldestButton;
    public com.apple.cocoa.application.NSPopUpButton freeSpacePopup;
    /**
     * Value handed back by showSheet after the modal loop ends.
     */
    private int returnCode;
	private ManageVersionsController controller;
	private ManageVersionsModel model;
	/**
	 * One-shot flag set by reloadVersionInfo so that the browser's next validity check reports
	 * column zero invalid and rebuilds it.
	 */
	private boolean doUpdate = false;

    public ManageVersionsSheetView()
    {
        super();
    	controller = new ManageVersionsController(this);
    }
    
    public int showSheet(NSWindow targetWindow) 
    {
        if (sheet == null)
        {
            loadNib();
        }
        // Dereferences model, so setModel must have been called first.
        model.reset();
        NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
        // Blocks until dismiss calls stopModal.
        NSApplication.sharedApplication().runModalForWindow(targetWindow);
        NSApplication.sharedApplication().endSheet(sheet);
        sheet.orderOut(this);
        return returnCode;
    }

    public void dismiss() 
    {
        NSApplication.sharedApplication().stopModal();
        
    }

    @Override
    public void setModel(ManageVersionsModel newModel) 
    {
    	model = newModel;
    	// The selector outlet exists only after the nib is loaded, so setModel may load it before
    	// showSheet does.
    	if (manageDestinationSelector == null)
    	{
    		loadNib();
    	}
        // The embedded destination selector works on the sub-model owned by this model, so both
        // share one state.
        manageDestinationSelector.setModel(model.getSelectorModel());
    	controller.setModel(model);
    	
    }

    public void loadNib()
    {
        NSApplication.loadNibNamed("VersionManagementSheet.nib", this);            
    }

    public void enableAutoCleanButtons(boolean enable) 
    {
        freeSpacePopup.setEnabled(enable);
    }

    public void autoCleanSelected(Object sender) 
    {
    	controller.autoCleanSelected();
    }
    
    
    public void cancelButtonPressed (Object sender)
    {
    	controller.cancelButtonPressed();
    }

    
    public void removeOldestPressed (Object sender)
    {
    	controller.removeOldestPressed();
    }

    public void removeVersionForFreeSpaceSelected (Object sender)
    {
    	controller.removeVersionForFreeSpaceSelected();
    }

    public void removeVersionOlderSelected (Object sender)
    {
    	controller.removeVersionOlderSelected();
    }


    public void saveOptionsPressed(Object sender)
    {
    	controller.saveOptionsPressed();
    }

	/**
	 * Builds one leaf row per version date, formatted in the default locale's date-time style;
	 * leaf cells keep the browser from opening a second column.
	 */
	public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
	{
		Date[] versions = model.getVersions();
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

	public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column) {
		// Don't handle selections
		return true;
	}
	
	public boolean browserIsColumnValid(NSBrowser sender, int column)
	{
		// After a reload request, reports invalid once and clears the flag; later checks return
		// true, so the browser keeps its cached rows until the next reloadVersionInfo.
		if (doUpdate)
		{
			doUpdate = false;
			return false;
		}
		return true;
	}

	public void reloadVersionInfo() {
		// The flag must be set before loadColumnZero so that the validity check triggered by the
		// reload forces browserCreateRowsForColumn to run again.
		doUpdate = true;
		versionList.loadColumnZero();
	}

	public void enableRemoveOldestButton(boolean enable)
	{
		removeOldestButton.setEnabled(enable);
	}
	
	public void showDestinationNotVersionedDialog(String destinationPath)
	{
		// The destination path fills the first argument of the localized template; the alert is
		// attached to this sheet and has a single OK button.
		String msgString = MessageFormat.format(Messages.getString("ManageVersionsSheetView.destinationNotVersionedMsg"), //$NON-NLS-1$
				destinationPath);
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert("", msgString, "OK", "", "", sheet); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void showSingleVersionDialog(String destinationPath)
	{
		String msgString = MessageFormat.format(Messages.getString("ManageVersionsSheetView.singleVersionMsg"), //$NON-NLS-1$
				destinationPath);
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert("", msgString, "OK", "", "", sheet); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
