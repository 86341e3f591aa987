package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.MultipleDVSelectorView;

/**
 * Native half of the multiple source selector. Its Java view is created in the constructor and
 * reached through getJavaView(). Browser row creation and column checks are delegated to that
 * view.
 */
public class MultipleDVSelectorNativeView extends CocoaNativeObjectBase
{
	MultipleDVSelectorView javaView;

 	public MultipleDVSelectorNativeView()
 	{
 		super();
 		javaView = new MultipleDVSelectorView(this);
 	}
    public void awakeFromNib ()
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
		
    public MultipleDVSelectorView getJavaView()
    {
    	return(javaView);
    }
    /**
     * Creates the rows of the browser.
     * @return Array of FileViewBrowserNativeCells that constitutes the rows
     */    
 	public FileViewBrowserNativeCell [] browserCreateRows()
 	{
 		return(javaView.browserCreateRows());
 	}
 	/**
 	 * This is the Java implementation of the column valid check.
 	 * @param column Column to check for validity
 	 * @return Returns true if the column is valid
 	 */
    public boolean browserIsColumnValid(int column)
    {
    	return(javaView.browserIsColumnValid(column));
    }
 
    /*
     * These are native UI methods
     */
    public native void enableAddButton(boolean enabled);
    public native void enableRemoveButton(boolean enabled);
    /**
     * The chosen path comes back as a single string, and any further handling is done by the
     * caller.
     */
    public native String chooseDirectoryOrFile();
    /**
     * The selected row arrives as an int from the native side, with no range check here.
     */
    public native int getSelectedRowNum();
 	public native FileListNativeBrowser getSelectedListNative();
    public native FileNativeView getFileView();
    
    public void fileListSelected()
    {
    	javaView.fileListSelected();
    }
}
