/*
 * Shows a sheet listing predefined operation sets in a table, for the controller to choose from.
 * The nib is loaded the first time showSheet runs. The table reads rows from a private copy of the
 * set-info array. Row selection is forwarded to the controller, which pushes back the description,
 * the add button state and finally dismiss. dismiss stores the result and stops the modal loop,
 * and showSheet returns that result. A default destination, if any, is shown in a file view, and a
 * tab view switches when there is none.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSEnumerator;
import com.apple.cocoa.foundation.NSNotification;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorController;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorDialogIF;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorModel;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class PredefinedSetsSelectorSheet implements PredefinedSetsSelectorDialogIF {
	/**
	 * @wo.ivar
	 */
	public NSButton cancelButton;
    /**
     * @wo.ivar
     */
	public NSTextView predefinedBackupDescription;
    /**
     * @wo.ivar
     */
	public NSPanel predefinedSetsSelectorSheet;
	/**
	 * @wo.ivar
	 */
	public NSTableView predefinedBackupsTable;
    /**
     * @wo.ivar
     */
	public NSButton addButton;
    /**
     * @wo.ivar
     */
	public FileView defaultDestinationFileView;
    /**
     * @wo.ivar
     */
	public NSTabView defaultDestinationTabView; 
	/**
	 * Set only by dismiss, and it keeps the last value between showings.
	 */
	private boolean returnVal;
    private PredefinedSetsSelectorController controller = new PredefinedSetsSelectorController(this);
	/**
	 * Starts as an empty array, so the table methods work before any set info is supplied.
	 */
	private PredefinedOperationSetInfo [] predefinedSetInfo = new PredefinedOperationSetInfo [0];
	private ClientFile defaultDestinationCF;

	/**
	 * The delegate is set here, after loading, and the data source is set in awakeFromNib.
	 */
	public void loadNib()
    {
        NSApplication.loadNibNamed("PredefinedSetsSelectorSheet.nib", this);
        predefinedBackupsTable.setDelegate(this);
    }

    public void awakeFromNib()
    {
        predefinedBackupsTable.setDataSource(this);
        // A destination set before the nib loaded could not be shown at that time, because the
        // views were null. It is displayed here instead.
        showDefaultDestination();
    }
    
    public boolean showSheet(NSWindow targetWindow)
    {
    	if (predefinedSetsSelectorSheet == null)
    		loadNib();
    	// The controller is reset before every showing. runModalForWindow then blocks until
    	// dismiss calls stopModal.
    	controller.reset();
        NSApplication.sharedApplication().beginSheet(predefinedSetsSelectorSheet, targetWindow, this, null, this);
        NSApplication.sharedApplication().runModalForWindow(targetWindow);
        NSApplication.sharedApplication().endSheet(predefinedSetsSelectorSheet);
        predefinedSetsSelectorSheet.orderOut(this);
        return returnVal;
    }
    
	/**
	 * The array itself is copied, so later changes to the caller's array do not alter the rows.
	 * Null becomes an empty list. The table is reloaded only once it exists.
	 */
	public void setPredefinedSetInfo(PredefinedOperationSetInfo [] newNames)
	{
		if (newNames != null)
		{
			predefinedSetInfo = new PredefinedOperationSetInfo[newNames.length];
			System.arraycopy(newNames, 0, predefinedSetInfo, 0, predefinedSetInfo.length);
		}
		else
			predefinedSetInfo  = new PredefinedOperationSetInfo[0];
		if (predefinedBackupsTable != null)
			predefinedBackupsTable.reloadData();
	}
	
	/**
	 * @param sender
	 * @wo.action
	 */
	public void addButtonPressed(Object sender) {
		controller.addButtonPressed();
	}

    public void cancelButtonPressed(Object sender)
    {
        controller.cancelButtonPressed();
    }
    
	/**
	 * @param sender
	 * @wo.action
	 */
	public void predefinedBackupSelected(Object sender) {
		controller.predefinedBackupSelected();
	}

    public int numberOfRowsInTableView(NSTableView table)
    {
        return predefinedSetInfo.length;
    }
    /**
     * The table is display only: drops, edits, sorting and drags are all refused or ignored.
     */
    public boolean tableViewAcceptDrop(NSTableView table, NSDraggingInfo info,
            int row, int operation)
    {
        return false;
    }
    public Object tableViewObjectValueForLocation(NSTableView table, NSTableColumn colume,
            int row)
    {
        // Rows outside the array show an empty string.
        if (row >= 0 && row < predefinedSetInfo.length)
            return predefinedSetInfo[row].getDescription();
        return "";
    }
    public void tableViewSetObjectValueForLocation(NSTableView table, Object object,
            NSTableColumn column, int row)
    {
    }
    public void tableViewSortDescriptorsDidChange(NSTableView table,
            NSArray sortDescriptors)
    {
    }
    public int tableViewValidateDrop(NSTableView table, NSDraggingInfo info,
            int row, int operation)
    {
        // 0 is the drag operation value meaning none.
        return 0;
    }
	public boolean tableViewWriteRowsToPasteboard(NSTableView table, NSArray rows,
			NSPasteboard pasteboard)
	{
		return false;
	}
	
    public void setModel(PredefinedSetsSelectorModel model)
    {
        controller.setModel(model);
    }
    
	public void dismiss(boolean returnVal)
	{
		this.returnVal = returnVal;
		NSApplication.sharedApplication().stopModal();
	}
	
    /**
     * Gathers the selected rows as Integer objects from the enumerator and unboxes them into an
     * int array. The array is sorted ascending: selecting row 4 and then row 1 returns [1, 4].
     * With nothing selected it returns an empty array.
     */
    public int [] getPredefinedBackupSelectedIndices()
    {
    	MacOSXSystemInfo systemInfo = (MacOSXSystemInfo)SystemInfo.getSystemInfo();
    	NSEnumerator indexEnumerator = predefinedBackupsTable.selectedRowEnumerator();
    	ArrayList<Integer> indexList = new ArrayList<Integer>();
    	while (indexEnumerator.hasMoreElements())
    	{
    		Integer curIndex = (Integer)indexEnumerator.nextElement();
    		indexList.add(curIndex);
    	}
    	int [] indices = new int[indexList.size()];
    	for (int curIndex = 0; curIndex < indices.length; curIndex++)
    	{
    		indices[curIndex] = indexList.get(curIndex);
    	}
    	if (indices.length > 1)
    		Arrays.sort(indices);
        return indices;
    }

	public void setPredefinedSetDescription(String description)
	{
		if (predefinedBackupDescription != null)
		{
			predefinedBackupDescription.setString(description);
		}
	}
    /**
     * @param newDefaultDestination The defaultDestinationCF to set.
     */
    public void setDefaultDestinationClientFile(ClientFile newDefaultDestination) {
        this.defaultDestinationCF = newDefaultDestination;
        showDefaultDestination();
    }
    
    /**
     * Tab 0 is shown when a destination exists and tab 1 when it is null. Both views are
     * null-checked, because this can run before the nib is loaded.
     */
    private void showDefaultDestination()
    {
        if (defaultDestinationFileView != null)
        {
            defaultDestinationFileView.setFile(defaultDestinationCF);
        }
        if (defaultDestinationTabView != null)
        {
            if (defaultDestinationCF == null)
                defaultDestinationTabView.selectTabViewItemAtIndex(1);
            else
                defaultDestinationTabView.selectTabViewItemAtIndex(0);
        }
            
    }
 
    public void tableViewWillDisplayCell(NSTableView aTableView, Object aCell, NSTableColumn aTableColumn, int rowIndex)
    {
        if (aCell instanceof NSTextFieldCell )
        {
            NSTextFieldCell drawCell = (NSTextFieldCell)aCell;
            // Rows with no defined set are drawn gray, and all others black.
            if (predefinedSetInfo[rowIndex].getDefinedSet() != null)
                drawCell.setTextColor(NSColor.blackColor());
            else
                drawCell.setTextColor(NSColor.grayColor());
        }
    }
    /**
     * @param aNotification
     */
    public void tableViewSelectionDidChange(NSNotification aNotification)
    {
        // A selection change in the table is handled the same way as the predefinedBackupSelected
        // action.
        controller.predefinedBackupSelected();
    }
    public void enableAddButton(boolean enable)
	{
		// Does nothing before the nib is loaded.
		if (addButton != null)
			addButton.setEnabled(enable);
	}
    
}
