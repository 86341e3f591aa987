/*
 * Joins a Cocoa file view to a FileView built in the constructor and hands browser questions to
 * it: browserCreateRows returns the Java view's cell array and browserIsColumnValid returns its
 * answer for a column, both unchanged.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.FileView;

public class FileNativeView extends CocoaNativeObjectBase
{
	FileView fileView;
	
	
	public FileNativeView()
	{
		fileView = new FileView(this);
	}
	
	public native DnDNativeBrowser getNativeBrowser();
	
	public FileView getFileView()
	{
		return(fileView);
	}
	
	public void awakeFromNib()
	{
		fileView.awakeFromNib();
	}
	
	public FileViewBrowserNativeCell [] browserCreateRows() {
		return(fileView.browserCreateRows());
	}	
	public boolean browserIsColumnValid(int column) 
	{
		return(fileView.browserIsColumnValid(column));
	}
	
}
