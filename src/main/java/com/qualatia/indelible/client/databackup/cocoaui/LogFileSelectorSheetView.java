/*
 * Shows a modal sheet that lists log files in a table, with a type popup and Open/Cancel buttons,
 * and hands each user action to a LogFileSelectorController built in the constructor. The
 * controller sends data back through setLogFiles, setModel and enableOpenButton. The view is also
 * the table's data source, answering row counts and cell strings from the logFiles array. show()
 * clears the selection, resets the type, asks the controller to refresh, and then blocks in a
 * modal loop until dismiss() stops it. Many methods catch and print any Throwable, so a failure
 * partway leaves the sheet in whatever state it had reached.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.client.databackup.LogFileSelectorController;
import com.qualatia.indelible.client.databackup.LogFileSelectorModel;
import com.qualatia.indelible.client.databackup.LogFileSelectorViewIF;
import com.qualatia.indelible.client.executor.LogFileInfo;

import java.text.SimpleDateFormat;

public class LogFileSelectorSheetView implements LogFileSelectorViewIF
{
    public NSWindow logFileSelectorSheet;
    public NSTableView fileListTableView;
    public NSButton openButton;
    public NSButton cancelButton;
    public NSPopUpButton typePopupList;
    /**
     * Created before loadNib runs, because loadNib calls controller.typeSelected() and needs a
     * target.
     */
    LogFileSelectorController controller; 
    LogFileSelectorModel model;
    /**
     * Only written here; getLogTypeSelected reads the popup's index, not this field.
     */
    int logTypeSelected;
    /**
     * Stays null until the controller calls setLogFiles; each table row index is an index into
     * this array.
     */
    LogFileInfo [] logFiles;
    SimpleDateFormat formatter;
    
	public LogFileSelectorSheetView()
	{
		try{
			controller = new LogFileSelectorController(this);
			// Formats start and end times as day, abbreviated month name, four-digit year and
			// 24-hour hours:minutes, using the default locale.
			formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			loadNib();
		}catch (Throwable t){t.printStackTrace();}
	}

	public void show(NSWindow targetWindow)
	{
		try
		{
			if (logFileSelectorSheet == null)
				loadNib();
			// Re-applied on each show so a double-click on a row goes to tableItemDoubleAction and
			// behaves like Open.
			NSSelector tableItemActionSelector = new NSSelector("tableItemDoubleAction", new Class[0]);
			fileListTableView.setDoubleAction(tableItemActionSelector);
			// Open stays disabled until a row is picked, and any leftover selection is cleared, so
			// nothing from an earlier showing can be opened by mistake.
			enableOpenButton(false);
			fileListTableView.deselectAll(this);
			setLogTypeSelected(0);
			// Lets the controller reload the list for type 0, so the table matches the popup
			// before the sheet appears.
			controller.typeSelected();
			NSApplication.sharedApplication().beginSheet(logFileSelectorSheet, targetWindow, this, null, this);
			// Blocks here until dismiss() calls stopModal; the endSheet and orderOut lines run
			// only after that.
			NSApplication.sharedApplication().runModalForWindow(targetWindow);    // Cocoa sets up a new event loop for the modal window
			NSApplication.sharedApplication().endSheet(logFileSelectorSheet);
			logFileSelectorSheet.orderOut(this);   // Get the window out of here
		}catch (Throwable t){t.printStackTrace();}
	}

	public void setLogTypeSelected(int inSelectedType)
	{
		try{
		logTypeSelected = inSelectedType;
		typePopupList.selectItemAtIndex(logTypeSelected);
		}catch (Throwable t){t.printStackTrace();}
	}

	public void setLogFiles(LogFileInfo [] inLogFiles)
	{
		try{
		logFiles = inLogFiles;
		// The table is reloaded only once it has a data source. During loadNib the controller
		// refresh runs before setDataSource, so that first list is picked up when the data source
		// is attached.
		if (fileListTableView.dataSource() != null)
			fileListTableView.reloadData();
		}catch (Throwable t){t.printStackTrace();}
	}

	public int getLogTypeSelected()
	{
		try{
		// Returns -1 only if reading the popup throws.
		return typePopupList.indexOfSelectedItem();
		}catch (Throwable t){t.printStackTrace();}
		return -1;
	}

	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}

	public void typeSelected(Object sender)
	{
		try{
		controller.typeSelected();
		}catch (Throwable t){t.printStackTrace();}
	}

	public void openButtonPressed(Object sender)
	{
		controller.openButtonPressed();
	}

	public void setModel(LogFileSelectorModel newModel)
	{
		try{
		model = newModel;
		controller.setModel(model);
		if (fileListTableView.dataSource() != null)
			fileListTableView.reloadData();
		}catch (Throwable t){t.printStackTrace();}
	}

	public void loadNib()
	{
		try{
		// Loads the nib with this object as owner, which fills in the public outlet fields used
		// below.
		NSApplication.loadNibNamed("LogFileSelectorSheet.nib", this);
		setLogTypeSelected(0);
		controller.typeSelected();
		// Set last so the table's first queries already see whatever logFiles the controller
		// refresh just supplied.
		fileListTableView.setDataSource(this);
		}catch (Throwable t){t.printStackTrace();}
	}

	public int numberOfRowsInTableView(NSTableView tableView)
	{
		// With no list yet, the table shows no rows.
		if (logFiles == null)
			return 0;
		try{
		return logFiles.length;
		}catch (Throwable t){t.printStackTrace();}
		return 0;
	}

	public boolean tableViewAcceptDrop(NSTableView tableView, NSDraggingInfo draggingInfo, int row, int operation)
    {
		// This table view is read only
		return false;
	}

	public Object tableViewObjectValueForLocation(NSTableView table, NSTableColumn column, int row)
	{
		try{
		// Columns are matched by their nib identifiers "name", "start" and "end"; any other
		// identifier, or any exception, yields an empty string.
		String identifier = (String)column.identifier();
		if (identifier.equals("name"))
		{
			return logFiles[row].getName();
		}
		else if (identifier.equals("start"))
		{
			return formatter.format(logFiles[row].getStart());
		}
		else if (identifier.equals("end"))
		{
			return formatter.format(logFiles[row].getEnd());
		}
		}catch(Throwable t){t.printStackTrace();}
		return "";
	}

	/**
	 * The table is read-only, so edits are ignored.
	 */
	public void tableViewSetObjectValueForLocation(NSTableView tableView, Object value, NSTableColumn column, int row)
	{
	}

	public void tableViewSortDescriptorsDidChange(NSTableView tableView, NSArray oldDescriptors)
	{
		// Do nothing
	}

	public int tableViewValidateDrop(NSTableView tableView, NSDraggingInfo draggingInfo, int row, int operation)
	{
		return 0;
	}

	public boolean tableViewWriteRowsToPasteboard(NSTableView tableView, NSArray rows, NSPasteboard pasteboard)
	{
		return false;
	}

	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}

	public LogFileInfo getSelectedLogFile()
	{
		// The table's selected row is used directly as the array index, so it relies on a row
		// being selected.
		return logFiles[fileListTableView.selectedRow()];
	}

	public void fileSelected(Object sender)
	{
		controller.fileSelected();
	}

	public void enableOpenButton(boolean enable)
	{
		try{
		openButton.setEnabled(enable);
		}catch(Throwable t){t.printStackTrace();}
	}
	
	/**
	 * A double-click takes the same controller path as pressing Open.
	 */
	public void tableItemDoubleAction()
	{
		controller.openButtonPressed();
	}
}
