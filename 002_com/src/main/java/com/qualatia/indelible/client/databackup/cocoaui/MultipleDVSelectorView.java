/*
 * Edits a list of files and volumes in a one-column browser. It shows the model's items, marks the
 * selected one, and displays a chosen file in a separate file view. The add and remove buttons go
 * through the controller, which can call chooseDirectoryOrFile to ask the user for a path through
 * an open panel. The controller gets this view in awakeFromNib, after the outlets are connected,
 * and setModel shares a single model between the controller and the list browser.
 * updateListDisplay uses the doUpdate flag to force the browser to rebuild its rows.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorController;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorModel;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorViewIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class MultipleDVSelectorView implements MultipleDVSelectorViewIF
{
	public com.qualatia.indelible.client.databackup.cocoaui.FileListBrowser selectedList;
	public com.qualatia.indelible.client.databackup.cocoaui.FileView fileView;
	public com.apple.cocoa.application.NSButton addButton;
	public com.apple.cocoa.application.NSButton removeButton;

	MultipleDVSelectorController controller;
	MultipleDVSelectorModel model;
	/**
	 * Stays null when the method is missing or the lookup fails; chooseDirectoryOrFile then shows
	 * the panel without that option.
	 */
	Method setCanCreateDirectories;
	/**
	 * Starts true, so the first validity check also rebuilds the column.
	 */
	boolean doUpdate = true;

	public MultipleDVSelectorView()
	{
		// The controller is created without a view; it is attached in awakeFromNib, once the nib
		// has filled in the outlets.
		controller = new MultipleDVSelectorController();
		Class [] parameters = {boolean.class};
		try 
		{
			// Looked up reflectively since not every NSOpenPanel version has this method
			setCanCreateDirectories = NSOpenPanel.class.getMethod("setCanCreateDirectories", parameters);
		} catch (SecurityException e) 
		{
			// The field keeps its default null here, so the option is simply not offered.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception SecurityException", e);
		} catch (NoSuchMethodException e) 
		{
			setCanCreateDirectories = null;
		}
	}

	public void awakeFromNib()
	{
		controller.setView(this);
	}

	public void setClient(DnDBrowserClientInterface newClient)
	{
		// The file view and the list browser are given the same drag-and-drop client.
		fileView.setClient(newClient, true);
		selectedList.setClient(newClient);
	}

	public void addButtonPushed(Object sender) 
	{
		controller.addButton_actionPerformed();
	}


	public void removeButtonPushed(Object sender) 
	{
		controller.removeButton_actionPerformed();
	}

	public String chooseDirectoryOrFile()
	{
		NSOpenPanel selectorDialog;
		selectorDialog = NSOpenPanel.openPanel();
 		selectorDialog.validateVisibleColumns();
		selectorDialog.setCanChooseDirectories(true);
 		selectorDialog.setCanChooseFiles(true);
 		// The reflective call happens only when the lookup succeeded; an invocation failure is
 		// logged and the panel still runs.
 		if (setCanCreateDirectories != null)
		{
			Object [] args = new Object[1];
			args[0] = Boolean.TRUE;
			try 
			{
				setCanCreateDirectories.invoke(selectorDialog, args);
			} catch (IllegalArgumentException e) 
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalArgumentException", e);
			} catch (IllegalAccessException e) 
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IllegalAccessException", e);
			} catch (InvocationTargetException e) 
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InvocationTargetException", e);
			}

		}
		// With single selection, filename() yields the one chosen path.
		selectorDialog.setAllowsMultipleSelection(false);
		int returnCode = selectorDialog.runModal();
		// 1 means the user pressed OK
		if (returnCode == 1)
		{
			String filename = selectorDialog.filename();
			return(filename);
		}
		// Returns null when the panel is cancelled.
		return(null);
	}

	public void setModel(MultipleDVSelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
		selectedList.setModel(model);
	}

	public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
	{
		// Rebuilds the column from the model: File items are treated as ClientFile and all other
		// items as Volume.
		for (int curRowNum = 0; curRowNum < model.getNumberOfItems(); curRowNum++)
		{
			Object curDV = model.getItemAt(curRowNum);;
			NSBrowserCell myCell;
			if (curDV instanceof File)
				myCell = new FileViewBrowserCell((ClientFile)curDV, 0);
			else
				myCell = new FileViewBrowserCell((Volume)curDV, 0);
			// Every cell is cleared, and only the row matching the model's selected item number is
			// set; if no row matches, no row is marked.
			myCell.reset();
			if (model.getSelectedItemNum() == curRowNum)
				myCell.set();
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
		// After a reload request, reports invalid once so the browser calls
		// browserCreateRowsForColumn again, then reports valid until the next request.
		if (doUpdate)
		{
			doUpdate = false;
			return false;
		}
		return true;
	}

	public void fileListSelected(Object source) 
	{
		selectedList.selectedRowInColumn(0);
		NSMatrix cells = selectedList.matrixInColumn(0);
		// Clears the mark on every row and sets it on the clicked row alone, then redraws before
		// the controller is told about the selection.
		for (int curRowNum = 0; curRowNum < cells.numberOfRows(); curRowNum++)
		{
			FileViewBrowserCell curCell = (FileViewBrowserCell)cells.cellAtLocation(curRowNum, 0);
			curCell.reset();
		}
		FileViewBrowserCell selectedCell = (FileViewBrowserCell)selectedList.selectedCellInColumn(0);
		selectedCell.set();
		selectedList.setNeedsDisplay();
		controller.fileListSelected();
	}

	public int getSelectedRowNum() 
	{
		// NSBrowser reports -1 here when nothing is selected.
		int selectedRowNum = selectedList.selectedRowInColumn(0);
		return selectedRowNum;
	}

	public void enableRemoveButton(boolean enable) 
	{
		removeButton.setEnabled(enable);
	}

	public void setDisplayedFile(ClientFile displayFile) 
	{
		fileView.setFile(displayFile);
	}

	public void updateListDisplay()
	{
		// The flag must be set before loadColumnZero so that the rebuild actually happens.
		doUpdate = true;
		selectedList.loadColumnZero();
	}
}
