/*
 * Lets the user build a list of items to back up (files, folders, volumes or saved-search smart
 * folders). A FileView browses the file system, a FileListBrowser shows the chosen items, and the
 * Add/Remove buttons and list clicks go to a MultipleDVSelectorController. awakeFromNib links the
 * controller, makes this object the split view's delegate, and refreshes the list on any volume
 * manager property change. setModel shares one model with the controller and the list browser, and
 * browserCreateRowsForColumn rebuilds the rows from it. chooseDirectoryOrFile runs an open panel
 * and wraps the chosen path as a client file or smart folder.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSplitView;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorController;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorModel;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorViewIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXSmartFolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class MultipleDVSelectorView implements MultipleDVSelectorViewIF
{
    public FileListBrowser selectedList;
    public FileView fileView;
    public NSButton addButton, removeButton;
    public NSSplitView splitView;
    private TexturedButtonCompatibility addButtonCompat, removeButtonCompat;
    MultipleDVSelectorController controller; 
    MultipleDVSelectorModel model;
    /**
     * Holds the reflected open-panel method, or null when it cannot be found.
     */
    Method setCanCreateDirectories;
    
	public MultipleDVSelectorView()
	{
		controller = new MultipleDVSelectorController();
		// Describes the single primitive boolean parameter the reflected method takes.
		Class [] parameters = new Class[1];
		parameters[0] = Boolean.TYPE;
		try
		{
			// Looked up reflectively since not every NSOpenPanel version has it
			setCanCreateDirectories = NSOpenPanel.class.getMethod("setCanCreateDirectories", parameters);
		} catch (SecurityException e)
		{
			// The field keeps its default null here too, so chooseDirectoryOrFile skips the call.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception SecurityException", e);
		} catch (NoSuchMethodException e)
		{
			setCanCreateDirectories = null;		// Doesn't exist
		}
	}
	
	public void awakeFromNib()
	{
		// The controller gets its view only here, after the nib has connected the outlets it may
		// touch.
		controller.setView(this);
		if (splitView != null)
			splitView.setDelegate(this);
		// Any property change from the volume manager rebuilds the selected-items list, so the
		// displayed items can be redrawn when volumes change.
		SystemInfo.getSystemInfo().getVolumeManager().addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt)
			{
				updateListDisplay();
			}
			
		});
		addButtonCompat = new TexturedButtonCompatibility(addButton);
		removeButtonCompat = new TexturedButtonCompatibility(removeButton);
	}

	public void setClient(DnDBrowserClientInterface newClient)
	{
		// The file browser and the selected list share one drag-and-drop client.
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
	
	/**
	 * Returns null if the panel is cancelled or an IOException occurs. A path ending in
	 * ".savedSearch", such as "Recent.savedSearch", comes back wrapped as a MacOSXSmartFolder; any
	 * other choice comes back as the MacOSXClientFile itself.
	 */
	public Object chooseDirectoryOrFile()
	{
		NSOpenPanel selectorDialog = NSOpenPanel.openPanel();
		selectorDialog.validateVisibleColumns();
		selectorDialog.setCanChooseDirectories(true);
		selectorDialog.setCanChooseFiles(true);
		// Failures of the reflective call are only logged, and the panel still runs without that
		// option.
		if (setCanCreateDirectories != null)
		{
			Object[] args = new Object[1];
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
		// With single selection, filename() gives the one chosen path.
		selectorDialog.setAllowsMultipleSelection(false);
		int returnCode = selectorDialog.runModal();
		if (returnCode == NSPanel.OKButton)
		{
			try
			{
				String filename = selectorDialog.filename();
				FilePath	filePath = FilePath.getFilePath(filename);
				// The client file found for the path is cast to the Mac OS X type that
				// MacOSXSmartFolder wraps.
				MacOSXClientFile cf = (MacOSXClientFile)SystemInfo.getSystemInfo().getClientFileForPath(filename);
				if (!filePath.getSuffix().equals("savedSearch"))
					return cf;
				else
				{
					return new MacOSXSmartFolder(cf);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public void setModel(MultipleDVSelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
		selectedList.setModel(model);
	}

	public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
	{
		// With no model yet, the column is left empty.
		if (model != null)
		{
			for (int curRowNum = 0; curRowNum < model.getNumberOfItems(); curRowNum++)
			{
				Object curDV = model.getItemAt(curRowNum);
				NSBrowserCell myCell;
				// Smart folders are tested first and shown through their backing file; other File
				// items are cast to ClientFile; anything else is treated as a Volume.
				if (curDV instanceof MacOSXSmartFolder)
					myCell = new FileViewBrowserCell(((MacOSXSmartFolder)curDV).getSmartFolderFile(), 0);
				else if (curDV instanceof File)
					myCell = new FileViewBrowserCell((ClientFile)curDV, 0);
				else
					myCell = new FileViewBrowserCell((Volume)curDV, 0);
				// Each cell is cleared and then marked only if it is the model's selected item, so
				// at most one row shows as selected.
				myCell.reset();
				if (model.getSelectedItemNum() == curRowNum)
					myCell.set();
				myCell.setLeaf(true);
				NSArray curRow = new NSArray(myCell);
				matrix.addRowWithCells(curRow);
			}
		}
	}

	public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
	{
		return true;
	}
	
	/**
	 * Starts true so the browser's first validity check forces the list to be built.
	 */
	private boolean doUpdate = true;
	public boolean browserIsColumnValid(NSBrowser sender, int column)
	{
		if (doUpdate)	// Lets us reload when data changes
		{
			doUpdate = false;
			return false;
		}
		return true;
	}

	
	public void fileListSelected(Object source)
	{
		// If someone selected an item in the list, then we need to adjust which is hilited properly.  Cocoa doesn't do that
		selectedList.selectedRowInColumn(0);
		// Clears the mark on every row first, so only the newly selected cell ends up marked.
		NSMatrix cells = selectedList.matrixInColumn(0);
		for (int curRowNum = 0; curRowNum < cells.numberOfRows(); curRowNum++)
		{
			FileViewBrowserCell curCell = (FileViewBrowserCell)cells.cellAtLocation(curRowNum, 0);
			curCell.reset();
		}
		// The cast works because every cell comes from browserCreateRowsForColumn as a
		// FileViewBrowserCell.
		FileViewBrowserCell selectedCell = (FileViewBrowserCell) selectedList.selectedCellInColumn(0);
		selectedCell.set();
		selectedList.setNeedsDisplay();
		// OK, that's cool, now tell the controller
		controller.fileListSelected();
	}

	public int getSelectedRowNum()
	{
		int selectedRowNum = selectedList.selectedRowInColumn(0);
		return selectedRowNum;
	}

	public void enableAddButton(boolean enable)
	{
		// Outlets may be unconnected in some nibs, so a missing button is skipped.
		if (addButton != null)
			addButton.setEnabled(enable);
	}

	public void enableRemoveButton(boolean enable)
	{
		if (removeButton != null)
			removeButton.setEnabled(enable);
	}

	public void setDisplayedFile(ClientFile displayFile)
	{
		fileView.setFile(displayFile);
	}

	public void setDisplayedFileList(FileList list)
	{
		// The list is assumed to be a smart folder; the file view shows its backing file.
		MacOSXSmartFolder displaySmartFolder = (MacOSXSmartFolder)list;
		fileView.setFile(displaySmartFolder.getSmartFolderFile());
	}

	public void updateListDisplay()
	{
		doUpdate = true;	// Set to ignore the validate
		selectedList.loadColumnZero();
	}

	public void showBadFileDialog(String message)
	{
		((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", message, Messages.getString("MainView.OK"), "", "", addButton.window());
	}

	public float splitViewConstrainMaxSplitPosition(NSSplitView sender, float proposedMax, int offset)
	{
		// The proposed maximum is ignored, and the divider is capped at 60% of the split view's
		// width; for example, a width of 500 gives 300.
		return (float) (sender.frame().width() * .6); 
	}
	
	public float splitViewConstrainMinSplitPosition(NSSplitView sender, float proposedMin, int offset)
	{
		// The divider cannot go below 30% of the width; for example, a width of 500 gives 150, so
		// the divider stays between 150 and 300.
		return (float) (sender.frame().width() * .3); 
	}
}
