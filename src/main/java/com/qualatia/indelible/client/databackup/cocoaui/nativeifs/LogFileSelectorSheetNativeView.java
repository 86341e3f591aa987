package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.LogFileSelectorSheetView;

public class LogFileSelectorSheetNativeView extends CocoaNativeObjectBase
{
	LogFileSelectorSheetView javaView;
	
	public LogFileSelectorSheetNativeView(LogFileSelectorSheetView javaView)
	{
		// Assigned before init(), since every data source and action method below dereferences
		// javaView.
		this.javaView = javaView;
		this.init();
	}
	
	public native void init();
	/**
	 * Neither the constructor nor init() here calls loadNib(). It is public so the caller can
	 * invoke it.
	 */
	public native void loadNib();
	
	public native void enableOpenButton(boolean enable);
	
	public native void show(CocoaNativeObjectBase parent);
	public native void dismiss();
	
	/**
	 * The row is returned as the native table reports it, with no range check in this class.
	 */
	public native int selectedRow();
	
	public native int getLogTypeSelected();
	public native void setLogTypeSelected(int selected);
	
	public native void reloadData();
	
    public void awakeFromNib ()
    { 
    }
    
    /**
     * Data source method for the file list table view
     */
    public int numberOfRowsInTableView()
    {
    	return(javaView.numberOfRowsInTableView());
    }
	
    /**
     * Data source method for the file list table view
     */
    public String tableViewObjectValueForLocation(String tableColumnID, int rowIndex)
    {
    	// The column identifier and row index are passed through unchanged, and the Java view's
    	// string is returned as is.
    	return(javaView.tableViewObjectValueForLocation(tableColumnID, rowIndex));
    }
    
    /**
     * Called by the file list table view when a file is selected.
     */
    public void fileSelected()
    {
    	javaView.fileSelected();
    }
    
    /**
     * Called when the user presses the open button on the sheet
     */
    public void openButtonPressed()
    {
    	javaView.openButtonPressed();
    }
    
    /**
     * Called when the user presses the cancel button on the sheet
     */
    public void cancelButtonPressed()
    {
    	javaView.cancelButtonPressed();
    }
    
    /**
     * Called when the user double clicks on the file list
     */
    public void tableItemDoubleAction()
    {
    	javaView.tableItemDoubleAction();
    }

	/**
     * Called when the user has selected a different log type
     */
    public void typeSelected()
    {
    	javaView.typeSelected();
    }
}
