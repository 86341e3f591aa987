/*
 * Drives a Cocoa sheet for editing one script: its name, its file, an ordered argument table and
 * an abort-on-failure flag. Button actions and table edits are forwarded to a
 * ScriptSelectorController. The controller and this view share one ScriptSelectorModel, and the
 * controller calls back into the enable, select and display methods to update the controls. The
 * model's "arguments" change events reload the table, which then reads rows through the
 * data-source methods here. show() blocks in a modal loop until dismiss() is called, and returns
 * the edited script only if setReturnCode was given kSaveSelected first.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.ScriptSelectorController;
import com.qualatia.indelible.client.databackup.ScriptSelectorModel;
import com.qualatia.indelible.client.databackup.ScriptSelectorViewIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.scripting.Script;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

public class ScriptSelectorView implements ScriptSelectorViewIF
{
    /**
     * Outlets are filled in by nib loading, so they are null until the nib is loaded and
     * awakeFromNib has run.
     */
    public NSPanel sheet;
    public NSButton addButton;
    public NSTableView argumentsTable;
    public NSButton cancelButton;
    public NSButton moveDownButton;
    public NSButton moveUpButton;
    public NSTextField nameField;
    public NSButton removeButton;
    public NSButton saveButton;
    public FileView fileView;
    public NSButton selectButton;
    public NSButton clearButton;
    public NSButton abortOnFailureButton;
    
    /**
     * Each one wraps one outlet button and is built in awakeFromNib.
     */
    private TexturedButtonCompatibility addCompat, cancelCompat, moveDownCompat, 
    	moveUpCompat, removeCompat, saveCompat, selectCompat, clearCompat;
    
    /**
     * The controller is handed this view at construction; it gets the model later, in
     * awakeFromNib.
     */
    private ScriptSelectorController controller = new ScriptSelectorController(this);
    private ScriptSelectorModel		model = new ScriptSelectorModel();
    /**
     * Set by the controller through setReturnCode before dismiss; show compares it with
     * kSaveSelected after the modal loop ends.
     */
    int returnCode;
    
    public ScriptSelectorView()
    {

    }
    
    public void awakeFromNib()
    {
        // The view itself answers the table's data-source calls: numberOfRowsInTableView and the
        // tableView* methods below.
        argumentsTable.setDataSource(this);
        argumentsTable.setAllowsMultipleSelection(true);
        // Gives the controller the same model instance that the table reads, so its edits show up
        // here.
        controller.setModel(model);
        addCompat = new TexturedButtonCompatibility(addButton);
        cancelCompat = new TexturedButtonCompatibility(cancelButton);
        moveDownCompat = new TexturedButtonCompatibility(moveDownButton);
        moveUpCompat = new TexturedButtonCompatibility(moveUpButton);
        removeCompat = new TexturedButtonCompatibility(removeButton);
        saveCompat = new TexturedButtonCompatibility(saveButton);
        selectCompat = new TexturedButtonCompatibility(selectButton);
        clearCompat = new TexturedButtonCompatibility(clearButton);
        
        // Any change to the model's "arguments" property makes the table ask again for its row
        // count and cell values.
        model.addPropertyChangeListener("arguments", new PropertyChangeListener()
                {
                    public void propertyChange(PropertyChangeEvent evt)
                    {
                        argumentsTable.reloadData();
                    }
                });
    }
    
    /**
     * Each *Pressed action ignores its sender and leaves the model and button changes to the
     * controller.
     */
    public void addButtonPressed(Object sender)
    {
        controller.addButtonPressed();
    }
    public void cancelButtonPressed(Object sender)
    {
        controller.cancelButtonPressed();
    }
    
    public void moveDownButtonPressed(Object sender)
    {
        controller.moveDownButtonPressed();
    }
    
    public void moveUpButtonPressed(Object sender)
    {
        controller.moveUpButtonPressed();
    }

    
    public void removeButtonPressed(Object sender)
    {
        controller.removeButtonPressed();
    }
    
    public void selectButtonPressed(Object sender)
    {
        controller.selectButtonPressed();
    }
    
    public void clearButtonPressed(Object sender)
    {
        controller.clearButtonPressed();
    }

    public void tableSelected(Object sender)
    {
        controller.tableSelected();
    }
    
    public void saveButtonPressed(Object sender)
    {
        controller.saveButtonPressed();
    }
    
    public void abortOnFailureButtonPressed(Object sender)
    {
    	controller.abortOnFailureButtonPressed();
    }
    
	/**
	 * Maps the boolean onto NSCell.OnState or NSCell.OffState; abortOnFailureButtonSelected reads
	 * it back the same way.
	 */
	public void selectAbortOnFailureButton(boolean select) {
		if (select)
			abortOnFailureButton.setState(NSCell.OnState);
		else
			abortOnFailureButton.setState(NSCell.OffState);
	}

	public boolean abortOnFailureButtonSelected() {
		return abortOnFailureButton.state() == NSCell.OnState;
	}
    
    /**
     * The enable* methods are called by the controller as selection and content change.
     */
    public void enableRemoveButton(boolean enable)
    {
        removeButton.setEnabled(enable);
    }
    
    public void enableMoveDownButton(boolean enable)
    {
        moveDownButton.setEnabled(enable);
    }
    
    public void enableMoveUpButton(boolean enable)
    {
        moveUpButton.setEnabled(enable);
    }
    
    public void enableSaveButton(boolean enable)
    {
        saveButton.setEnabled(enable);
    }
    
    public void enableSelectButton(boolean enable)
    {
        selectButton.setEnabled(enable);
    }
    
    public void enableClearButton(boolean enable)
    {
        clearButton.setEnabled(enable);
    }
    
    /**
     * Must be called before dismiss for show to see the choice.
     */
    public void setReturnCode(int inReturnCode)
    {
        returnCode = inReturnCode;
    }
    
    /**
     * stopModal ends the runModalForWindow call in show, so show goes on to close the sheet.
     */
    public void dismiss()
    {
        NSApplication.sharedApplication().stopModal();
    }
    
    /**
     * Requires awakeFromNib to have run. The model is loaded from editScript, or reset when
     * editScript is null, before the sheet appears.
     */
    public Script show(NSWindow targetWindow, Script editScript)
    {
        // Nothing is selected when the sheet opens, so the row-specific buttons start disabled.
        argumentsTable.deselectAll(this);
        removeButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        if (editScript != null)
            model.setFromScript(editScript);
        else
            model.reset();
        // Attaches the sheet to targetWindow with this view as modal delegate and no did-end
        // selector.
        NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
        // Blocks here until dismiss() calls stopModal.
        NSApplication.sharedApplication().runModalForWindow(targetWindow);
        // The sheet has to be ended and ordered out explicitly, because nothing else takes it off
        // screen.
        NSApplication.sharedApplication().endSheet(sheet);
        sheet.orderOut(this);
        // Any other return code, such as cancel, gives null.
        if (returnCode == ScriptSelectorViewIF.kSaveSelected)
            return model.getScript();
        return null;
    }
    
    public void setDisplayedFile(ClientFile displayFile)
    {
        fileView.setFile(displayFile);
    }
    
    public void setDisplayedName(String scriptName)
    {
        nameField.setStringValue(scriptName);
    }
    
    /**
     * NSTableView returns -1 when no row is selected; with several rows selected it reports only
     * one of them.
     */
    public int getSelectedArgumentNum()
    {
        return argumentsTable.selectedRow();
    }
    
    /**
     * Deselects the row reported by getSelectedArgumentNum, then selects argNum. The flag goes to
     * selectRow as its extend-selection argument, so any other selected rows stay selected.
     */
    public void setSelectedArgumentNum(int argNum, boolean select)
    {
        int selectedArg = getSelectedArgumentNum();
        if (selectedArg != -1)
        {
            argumentsTable.deselectRow(selectedArg);
        }
        argumentsTable.selectRow(argNum, select);
    }
    
    /**
     * Opens a blocking single-file chooser. It returns null on cancel, or when the path cannot be
     * turned into a ClientFile, in which case the IOException is only printed.
     */
    public ClientFile selectFile()
    {
        NSOpenPanel selectorDialog = NSOpenPanel.openPanel();
        
        selectorDialog.setCanChooseDirectories(false);
        selectorDialog.setCanChooseFiles(true);
        selectorDialog.setAllowsMultipleSelection(false);
        int returnCode = selectorDialog.runModal();
        ClientFile selectedFile = null;
        
        if(returnCode==NSPanel.OKButton)
        {
            String filename = selectorDialog.filename();
            try
            {
            	selectedFile = SystemInfo.getSystemInfo().getClientFileForPath(filename);
            } catch (IOException e)
            {
                e.printStackTrace();
            }            
        }
        return selectedFile;
    }

    public void nameEntered(Object source)
    {
        controller.nameEntered();
    }
    
    public String getName()
    {
        return nameField.stringValue();
    }

	/**
	 * Row count comes straight from the model, so the table follows the model after each reload.
	 */
	public int numberOfRowsInTableView(NSTableView tableView) {
		return model.getNumberOfArguments();
	}

	/**
	 * Drag and drop is turned off: drops are refused here, row drags are refused by
	 * tableViewWriteRowsToPasteboard, and tableViewValidateDrop returns 0, which means no drag
	 * operation.
	 */
	public boolean tableViewAcceptDrop(NSTableView tableView,
			NSDraggingInfo info, int row, int operation) {
		return false;
	}

	public Object tableViewObjectValueForLocation(NSTableView tableView,
			NSTableColumn tableColumn, int row) {
		// Column identifier "0" is the row-number column and shows a 1-based index, so row 0
		// displays 1. Every other column shows the model's argument text for that row.
		String identifier = (String) tableColumn.identifier();
		if (identifier.equals("0"))
		{
			return new Integer(row + 1);	// Row numbers start at 1 rather than 0
		}
		return model.getArgument(row);
	}

	/**
	 * Edits in the number column and values that are not Strings are ignored; anything else goes
	 * to the controller as argumentEdited(row, text).
	 */
	public void tableViewSetObjectValueForLocation(NSTableView tableView,
			Object value, NSTableColumn tableColumn, int row) {
		String identifier = (String) tableColumn.identifier();
		if (identifier.equals("0"))
		{
			return;	// Don't allow edits in the number column
		}
		if (!(value instanceof String))
		{
			return;
		}
		controller.argumentEdited(row, (String) value);
	}

	public boolean tableViewWriteRowsToPasteboard(NSTableView tableView,
			NSArray rows, NSPasteboard pboard) {
		return false;
	}

	/**
	 * Sorting is ignored, so rows always keep the model's order.
	 */
	public void tableViewSortDescriptorsDidChange(NSTableView tableView,
			NSArray oldDescriptors) {
		
	}

	public int tableViewValidateDrop(NSTableView tableView, NSDraggingInfo info,
			int row, int operation) {
		return 0;
	}
	

}
