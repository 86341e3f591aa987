/*
 * Creates and owns a ScriptSelectorView, passing itself so that view can drive the native
 * controls. Button presses, table selection, name entry, abort-on-failure toggling, and reads and
 * edits of the argument table are forwarded to the Java view. The native methods cover the
 * abort-on-failure state, enabling each button, showing over a parent window and dismissing, the
 * displayed name, the selected argument row, a file chooser and reloading the arguments table. The
 * native side also returns a FileNativeView. getScriptSelectorView gives other code access to the
 * created view.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.ScriptSelectorView;

public class ScriptSelectorNativeView extends CocoaNativeObjectBase
{
	ScriptSelectorView		javaView;
	
	public ScriptSelectorNativeView()
	{
		javaView = new ScriptSelectorView(this);
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public void addButtonPressed()
	{
		javaView.addButtonPressed();
	}
	
	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}
	
	public void moveDownButtonPressed()
	{
		javaView.moveDownButtonPressed();
	}
	
	public void moveUpButtonPressed()
	{
		javaView.moveUpButtonPressed();
	}
	
	public void removeButtonPressed()
	{
		javaView.removeButtonPressed();
	}
	
	public void selectButtonPressed()
	{
		javaView.selectButtonPressed();
	}
	
	public void clearButtonPressed()
	{
		javaView.clearButtonPressed();
	}
	
	public void tableSelected()
	{
		javaView.tableSelected();
	}
	
	public void saveButtonPressed()
	{
		javaView.saveButtonPressed();
	}
	
	/**
	 * Only forwards the click; the native abortOnFailureButtonSelected reads the button's current
	 * state and selectAbortOnFailureButton sets it.
	 */
	public void abortOnFailureButtonPressed()
	{
		javaView.abortOnFailureButtonPressed();
	}
	
	public void nameEntered()
	{
		javaView.nameEntered();
	}
	public int numberOfRowsInTableView()
	{
		return javaView.numberOfRowsInTableView();
	}
	
	public String valueForRow(int row)
	{
		return javaView.valueForRow(row);
	}
	
	/**
	 * Passes an edited argument cell to the Java view, which decides how the row and text are
	 * stored.
	 */
	public void setValueForRow(int row, String s)
	{
		javaView.setValueForRow(row, s);
	}
	
	public ScriptSelectorView getScriptSelectorView()
	{
		return javaView;
	}
	
	public native void selectAbortOnFailureButton(boolean selected);
	
	public native boolean abortOnFailureButtonSelected();
	
	public native void enableRemoveButton(boolean enableValue);
	public native void enableMoveDownButton(boolean enableValue);
	public native void enableMoveUpButton(boolean enableValue);
	public native void enableSaveButton(boolean enableValue);
	public native void enableSelectButton(boolean enableValue);
	public native void enableClearButton(boolean enableValue);
	public native void dismiss();
	public native void show(CocoaNativeObjectBase parentWindow);
	
	public native void setDisplayedName(String name);
	public native int getSelectedArgumentNum();
	/**
	 * The scroll flag is passed to the native side together with the argument row index.
	 */
	public native void setSelectedArgumentNum(int selectedArgNum, boolean scroll);
	public native String selectFile();
	public native String getName();
	public native void reloadArgumentsTable();
	public native FileNativeView getFileNativeView();
}
