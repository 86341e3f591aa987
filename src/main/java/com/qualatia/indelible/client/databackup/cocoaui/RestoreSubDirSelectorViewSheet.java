/*
 * Shows a sheet with a table of subdirectory names for a restore and forwards selection and button
 * presses to a RestoreSubDirSelectorController. The class is the table's data source and serves
 * rows from the dirNames array. showSheet disables OK, runs a modal loop, and returns the code
 * that dismiss stored before stopping it.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorController;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorModel;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorViewIF;

public class RestoreSubDirSelectorViewSheet implements
		RestoreSubDirSelectorViewIF {
	public NSTableView subDirList;
	public NSButton okButton, cancelButton;
	public NSWindow sheet;
	RestoreSubDirSelectorController controller = new RestoreSubDirSelectorController(this);
	RestoreSubDirSelectorModel model;
	int returnCode;
	String [] dirNames;
	
	/**
	 * Registered as the data source only after the nib connects the table outlet.
	 */
	public void awakeFromNib()
	{
		subDirList.setDataSource(this);
	}
	public void setModel(RestoreSubDirSelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
	}
	/**
	 * OK starts disabled on every showing; enabling it is left to the controller.
	 */
	public int showSheet(NSWindow targetWindow)
	{
		if (sheet == null)
			loadNib();
		enableOKButton(false);
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);
		return returnCode;
	}
	
	public void loadNib()
	{
		NSApplication.loadNibNamed("RestoreSubDirSelectorSheet.nib", this);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.RestoreSubDirSelectorViewIF#setDirNames(java.lang.String[])
	 */
	public void setDirNames(String[] inDirNames) {
		dirNames = inDirNames;
		if (subDirList != null && subDirList.dataSource() != null)
			subDirList.reloadData();

	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.RestoreSubDirSelectorViewIF#getSelectedDirNum()
	 */
	public int getSelectedDirNum() {
		// Returns -1 when no row is selected.
		return subDirList.selectedRow();
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.RestoreSubDirSelectorViewIF#dismiss(int)
	 */
	public void dismiss(int retVal) {
		returnCode = retVal;
		NSApplication.sharedApplication().stopModal();
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.RestoreSubDirSelectorViewIF#enableOKButton(boolean)
	 */
	public void enableOKButton(boolean enable) {
		okButton.setEnabled(enable);
	}
	
	public void cancelButtonPressed(Object source)
	{
		controller.cancelButtonPressed();
	}
	public void okButtonPressed(Object source)
	{
		controller.okButtonPressed();
	}

	public void subDirSelected(Object source)
	{
		controller.dirNameSelected();
	}
	
	/**
	 * Data-source callbacks: the row count comes from dirNames, and each row shows the name at the
	 * same index in every column.
	 */
	public int numberOfRowsInTableView(NSTableView table)
	{
		if (dirNames == null)
			return 0;
		return dirNames.length;
	}
	public Object tableViewObjectValueForLocation(NSTableView table,
            NSTableColumn	column,
            int	row)
	{
		return dirNames[row];
	}
}
