/*
 * Joins a Cocoa browser to a FileListBrowser built in the constructor. Accepted file names pass
 * straight to it, and native methods select a row in a column or load column zero.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.FileListBrowser;

public class FileListNativeBrowser extends CocoaNativeObjectBase
{
	FileListBrowser browser;
	
	public FileListNativeBrowser()
	{
		browser = new FileListBrowser(this);
	}
	
    public native void selectRowInColumn(int row, int column);
    public native void loadColumnZero();
	public FileListBrowser getBrowser()
	{
		return(browser);
	}
	public void acceptFile(String fileName) 
	{
		browser.acceptFile(fileName);	
	}
}
