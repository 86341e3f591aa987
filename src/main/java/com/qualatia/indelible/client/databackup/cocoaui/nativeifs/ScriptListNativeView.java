/*
 * Creates and owns a ScriptListView, passing itself so the Java view can call back into the native
 * methods. Add, remove, edit, move-up and move-down presses, table selection, row counts, dropped
 * file lists and cell values are forwarded to that view. Native methods refresh the table from the
 * model, enable or disable each button, and get or set the selected script number.
 * getScriptListView exposes the created view to other code.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.ScriptListView;

public class ScriptListNativeView extends CocoaNativeObjectBase
{
	ScriptListView javaView;
	public ScriptListNativeView()
	{
		// Built in the constructor, so javaView is non-null for every forwarding method called
		// after construction.
		javaView = new ScriptListView(this);
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
		
	public void addButtonPressed()
	{
		javaView.addButtonPressed();
	}
	
	public void removeButtonPressed()
	{
		javaView.removeButtonPressed();
	}
	
	public void editButtonPressed()
	{
		javaView.editButtonPressed();
	}
	
	public void moveUpButtonPressed()
	{
		javaView.moveUpButtonPressed();
	}
	
	public void moveDownButtonPressed()
	{
		javaView.moveDownButtonPressed();
	}
	
	public void tableSelected()
	{
		javaView.tableSelected();
	}
	
	public int numberOfRowsInTableView()
	{
		return javaView.numberOfRowsInTableView();
	}
	
	/**
	 * The dropped file paths and the target row are handed over as received; any filtering or
	 * bounds handling happens in the Java view.
	 */
	public void tableViewAcceptDrop(String [] files, int row)
	{
		javaView.tableViewAcceptDrop(files, row);
	}
	
	/**
	 * Looks up the cell text through the Java view by column identifier and row index.
	 */
	public String tableViewObjectValueForLocation(String column, int row)
	{
		return javaView.tableViewObjectValueForLocation(column, row);
	}

	
	public native void	updateFromModel();

	public native void enableAddButton(boolean enableValue);
	public native void enableRemoveButton(boolean enableValue);
	public native void enableEditButton(boolean enableValue);
	public native void enableMoveUpButton(boolean enableValue);
	public native void enableMoveDownButton(boolean enableValue);
	
	public native int getSelectedScriptNum();
	public native void setSelectedScriptNum(int selectedScriptNum);
	
	public ScriptListView getScriptListView()
	{
		return javaView;
	}
}
