/*
 * Table of an ordered script list, with add, remove, edit and move buttons and drag-and-drop of
 * files. This view is the NSTableView data source, so the row count and cell values come from the
 * ScriptListModel. Button and selection actions go to a ScriptListController built with this view,
 * which calls back through ScriptListViewIF to enable buttons, reload the table and move the
 * selection. Files dropped from outside the table go one by one to the controller's addScript, at
 * consecutive row positions. Outlets are used only after awakeFromNib, which also installs the
 * data source and registers the file-name drag type.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSMutableArray;
import com.qualatia.indelible.client.databackup.ScriptListController;
import com.qualatia.indelible.client.databackup.ScriptListModel;
import com.qualatia.indelible.client.databackup.ScriptListViewIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.scripting.Script;

public class ScriptListView implements ScriptListViewIF
{
    private ScriptListModel model;
    /**
     * Created with the view before any outlet exists; the model arrives later through setModel.
     */
    private ScriptListController controller = new ScriptListController(this);
	public NSTableView scriptTable;
    public NSButton addButton;
    public NSButton removeButton;
    public NSButton editButton;
    public NSButton moveUpButton;
    public NSButton moveDownButton;
    private TexturedButtonCompatibility addButtonCompat;
    private TexturedButtonCompatibility removeButtonCompat;
    private TexturedButtonCompatibility editButtonCompat;
    private TexturedButtonCompatibility moveUpButtonCompat;
    private TexturedButtonCompatibility moveDownButtonCompat;
    
    
	public void setModel(ScriptListModel inModel) 
	{
		// This only stores the model; the table shows it after the next reloadData, as done by
		// updateFromModel.
		controller.setModel(inModel);
		model = inModel;
	}
	
	public void awakeFromNib()
	{
		// From here the table asks this object for rows and cells; until a model is set,
		// numberOfRowsInTableView reports no rows.
		scriptTable.setDataSource(this);
		registerForDragAndDrop();
	    addButtonCompat = new TexturedButtonCompatibility(addButton);
	    removeButtonCompat = new TexturedButtonCompatibility(removeButton);
	    editButtonCompat = new TexturedButtonCompatibility(editButton);
	    moveUpButtonCompat = new TexturedButtonCompatibility(moveUpButton);
	    moveDownButtonCompat = new TexturedButtonCompatibility(moveDownButton);
	}
	public void updateFromModel() 
	{
		scriptTable.reloadData();
	}


	public void enableAddButton(boolean enable) 
	{
		addButton.setEnabled(enable);
	}

	public void enableRemoveButton(boolean enable) 
	{
		removeButton.setEnabled(enable);
	}

	public void enableEditButton(boolean enable) 
	{
		editButton.setEnabled(enable);
	}

	public void addButtonPressed(Object source) 
	{
		controller.addButtonPressed();
	}

	public void removeButtonPressed(Object source) 
	{
		controller.removeButtonPressed();
	}

	public void editButtonPressed(Object source) 
	{
		controller.editButtonPressed();
	}

	public void moveUpButtonPressed(Object source) 
	{
		controller.moveUpButtonPressed();
	}

	public void moveDownButtonPressed(Object source) 
	{
		controller.moveDownButtonPressed();
	}

	public void enableMoveUpButton(boolean enable) 
	{
		moveUpButton.setEnabled(enable);;
	}

	public void enableMoveDownButton(boolean enable) 
	{
		moveDownButton.setEnabled(enable);
	}

	public int getSelectedScriptNum() 
	{
		// Returns -1 when no row is selected.
		return scriptTable.selectedRow();
	}

	public void tableSelected(Object source) 
	{
		controller.tableSelected();
	}
	
	public int numberOfRowsInTableView(@SuppressWarnings("unused")
            NSTableView tableView) 
	{
		// Lets the table load before setModel runs; with zero rows, the cell method that reads the
		// model is not reached.
		if (model == null)
			return 0;
		return model.getNumberOfScripts();
	}
	
	public boolean tableViewAcceptDrop(@SuppressWarnings("unused")
            NSTableView tableView,
			                           NSDraggingInfo info, 
			                           int row, 
			                           @SuppressWarnings("unused")
                                       int operation)
	{
		NSPasteboard pboard = info.draggingPasteboard();
		NSMutableArray	pArray = new NSMutableArray();
		// Only file-name drops are handled; the pasteboard is asked whether it offers that type.
		pArray.addObject("NSFilenamesPboardType");
		String type = pboard.availableTypeFromArray(pArray);

		if (type.equalsIgnoreCase("NSFilenamesPboardType"))
		{
			NSArray filenames = (NSArray)pboard.propertyListForType("NSFilenamesPboardType");
			if (filenames != null)
			{
				for(int curFileNum = 0; curFileNum < filenames.count(); curFileNum++)
				{
					String scriptPath = (String) filenames.objectAtIndex(curFileNum);
					// Files keep their drag order at consecutive positions: three files dropped at
					// row 2 go to rows 2, 3 and 4.
					controller.addScript(scriptPath, row + curFileNum);
				}
			}
		}
		// Returns false to the table view whether or not any scripts were added.
		return false;
	}

	public Object tableViewObjectValueForLocation(@SuppressWarnings("unused")
            NSTableView tableView,
			                                      NSTableColumn tableColumn,
			                                      int rowIndex)
	{
		String identifier = (String) tableColumn.identifier();
		// Column "0" shows a 1-based position, so row 0 displays 1; other columns show the script
		// name, or nothing when the model has no script at that row.
		if (identifier.equals("0")) //$NON-NLS-1$
		{
			return new Integer(rowIndex + 1);
		}
		else
		{
			Script script = model.getScript(rowIndex);
			if (script != null)
			{
				return script.getName();
			}
		}
		return null;
	}

	public void tableViewSetObjectValueForLocation(@SuppressWarnings("unused")
            NSTableView tableView,
			                                       @SuppressWarnings("unused")
                                                   Object object, 
                                                   @SuppressWarnings("unused")
                                                   NSTableColumn column, 
                                                   @SuppressWarnings("unused")
                                                   int row)
	{
	}

	public void tableViewSortDescriptorsDidChange(@SuppressWarnings("unused")
            NSTableView tableView, 
                                                  @SuppressWarnings("unused")
                                                  NSArray oldDescriptors) 
	{
	}

	public int tableViewValidateDrop(NSTableView tableView, 
			                         NSDraggingInfo info, 
			                         @SuppressWarnings("unused")
                                     int row, 
                                     @SuppressWarnings("unused")
                                     int operation)
	{
		// Drags that start in this table are refused, so rows cannot be reordered by dragging.
		// Outside drags offering file names get operation 1, the copy operation.
		if (info.draggingSource() != tableView)
		{
			NSPasteboard pb;
			String type;

			pb = info.draggingPasteboard();

			type = pb.availableTypeFromArray(new NSArray("NSFilenamesPboardType"));
			if (type != null)
			{
				return 1;
			}
		}
		return NSDraggingInfo.DragOperationNone;
	}
	
	public boolean tableViewWriteRowsToPasteboard(@SuppressWarnings("unused")
            NSTableView tableView, 
                                                  @SuppressWarnings("unused")
                                                  NSArray rows, 
                                                  @SuppressWarnings("unused")
                                                  NSPasteboard pboard)
	{
		// No rows are ever written to the pasteboard, so no drag can start from the table.
		return false;
	}

	void registerForDragAndDrop()
	{
		NSMutableArray	dragTypesArray;

		dragTypesArray = new NSMutableArray();
		dragTypesArray.addObject("NSFilenamesPboardType");

		scriptTable.registerForDraggedTypes(dragTypesArray);
	}

	public void setSelectedScriptNum(int newPosition) 
	{
		// The cast assumes the system info is the Mac OS X variant.
		MacOSXSystemInfo systemInfo = (MacOSXSystemInfo)SystemInfo.getSystemInfo();
		
		// On 10.3 and later 10.x releases, selectRowIndexes with extend false replaces the
		// selection. Any other version deselects the current row first, so the following selectRow
		// with extend true still leaves a single row selected.
		if (systemInfo.getOsMajorVersion() == 10 && systemInfo.getOsMinorVersion() >= 3)
		{
			scriptTable.selectRowIndexes(new NSIndexSet(newPosition), false);
		}
		else
		{
			if (scriptTable.selectedRow() >= 0)
				scriptTable.deselectRow(scriptTable.selectedRow());
			scriptTable.selectRow(newPosition, true);
		}
	}

}
