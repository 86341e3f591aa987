/*
 * Presents a sheet for choosing a log file from a table whose contents depend on the log type
 * picked in a popup. show loads the nib on first use, resets the Open button, the selection and
 * the type, and then runs the sheet modally until dismiss stops the modal loop. The object is also
 * the table's data source and serves rows from the logFiles array, which setLogFiles replaces.
 * User actions are forwarded to the controller, which drives the view through the view interface
 * methods.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.LogFileSelectorController;
import com.qualatia.indelible.client.databackup.LogFileSelectorModel;
import com.qualatia.indelible.client.databackup.LogFileSelectorViewIF;
import com.qualatia.indelible.client.executor.LogFileInfo;

import java.text.SimpleDateFormat;

public class LogFileSelectorSheetView implements LogFileSelectorViewIF
{
    /**
     * Outlets connected by loadNib; they are null until the nib has been loaded.
     */
    public NSWindow logFileSelectorSheet;
    public com.apple.cocoa.application.NSTableView fileListTableView;
    public com.apple.cocoa.application.NSPopUpButton typePopupList;
    public com.apple.cocoa.application.NSButton openButton;
    public com.apple.cocoa.application.NSButton cancelButton;
    LogFileSelectorController controller;
    LogFileSelectorModel model;
    int logTypeSelected;
    /**
     * Rows of the table, indexed by table row number; replaced as a whole by setLogFiles.
     */
    LogFileInfo [] logFiles;
    SimpleDateFormat formatter;
    
    public LogFileSelectorSheetView()
    {
        controller = new LogFileSelectorController(this);
        // Start and end times are shown as two-digit day, abbreviated month name, four-digit year
        // and 24-hour time.
        formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
    }
    
    public void show(NSWindow targetWindow)
    {
        // The sheet outlet stays null until the nib is loaded, so only the first showing loads it.
        if (logFileSelectorSheet == null)
        {
            loadNib();
        }
        
        // Each showing starts with Open disabled and no row selected, so a choice left over from a
        // previous showing cannot be opened.
        enableOpenButton(false);
        fileListTableView.deselectAll(this);
        setLogTypeSelected(0);
        controller.typeSelected();
        NSApplication.sharedApplication().beginSheet(logFileSelectorSheet, targetWindow, this, null, this);
        // Blocks until dismiss calls stopModal; only then is the sheet ended and removed from the
        // screen.
        NSApplication.sharedApplication().runModalForWindow(targetWindow);
        NSApplication.sharedApplication().endSheet(logFileSelectorSheet);
        logFileSelectorSheet.orderOut(this);
    }

    public void setLogTypeSelected(int inSelectedType)
    {
        logTypeSelected = inSelectedType;
        // Keeps the popup in step with the stored type.
        typePopupList.selectItemAtIndex(logTypeSelected);
    }
    
    public void setLogFiles(LogFileInfo[] inLogFiles)
    {
        logFiles = inLogFiles;
        // loadNib attaches the data source only after calling controller.typeSelected, so files
        // set before that are stored but no reload is requested.
        if (fileListTableView.dataSource() != null)
        	fileListTableView.reloadData();
    }

    public int getLogTypeSelected()
    {
        // Reads the popup itself, so the result reflects the user's current choice rather than the
        // stored field.
        return typePopupList.indexOfSelectedItem();
    }

    public void cancelButtonPressed (Object sender) 
    {
        controller.cancelButtonPressed();
    }

    public void typeSelected (Object sender) 
    {
        controller.typeSelected();
    }

    public void openButtonPressed (Object sender) 
    {
        controller.openButtonPressed();
    }

    @Override
    public void setModel(LogFileSelectorModel newModel)
    {
        model = newModel;
        controller.setModel(model);
    }
    

    public void loadNib()
	{
		// Loading the nib with this object as owner connects the outlets and action methods above.
		NSApplication.loadNibNamed("LogFileSelectorSheet.nib", this);
		setLogTypeSelected(0);
		controller.typeSelected();
		fileListTableView.setDataSource(this);
	}


	/**
	 * One table row for each entry in logFiles.
	 */
	public int numberOfRowsInTableView(NSTableView table) 
	{
		return logFiles.length;
	}


	/**
	 * Drops are refused, which keeps the table read-only.
	 */
	public boolean tableViewAcceptDrop(NSTableView table, NSDraggingInfo info, int row,	int dropOperation) 
	{
		return false;
	}


	public Object tableViewObjectValueForLocation(NSTableView table, NSTableColumn column, int row) 
	{
		// Column identifiers come from the nib: "name", "start" or "end"; any other column gets a
		// null cell value.
		String identifier = (String)column.identifier();
		if (identifier.equals("name"))
			return logFiles[row].getName();
		if (identifier.equals("start"))
			return formatter.format(logFiles[row].getStart());
		if (identifier.equals("end"))
			return formatter.format(logFiles[row].getEnd());
		return null;
	}


	/**
	 * Edits are ignored, so values in the table never change logFiles.
	 */
	public void tableViewSetObjectValueForLocation(NSTableView table, Object value,	NSTableColumn column, int row) 
	{
		
	}


	public void tableViewSortDescriptorsDidChange(NSTableView table, NSArray oldDescriptors) 
	{

	}


	/**
	 * Reporting no drag operation stops drops before tableViewAcceptDrop is reached.
	 */
	public int tableViewValidateDrop(NSTableView table, NSDraggingInfo info, int row, int dropOperation)
	{
		return NSDraggingInfo.DragOperationNone;
	}

	public boolean tableViewWriteRowsToPasteboard(NSTableView table, NSArray rows, NSPasteboard pboard)
	{
		return false;
	}

	public void dismiss()
	{
		 // Ends the modal loop started in show, which lets show end the sheet and hide it.
		 NSApplication.sharedApplication().stopModal();
	}

	public LogFileInfo getSelectedLogFile()
	{
		// Precondition: a row is selected, because selectedRow reports -1 when none is.
		return logFiles[fileListTableView.selectedRow()];
	}

	public void fileSelected(Object sender) 
	{
		controller.fileSelected();
	}

	@Override
	public void enableOpenButton(boolean enable) {
		openButton.setEnabled(enable);

	}


}
