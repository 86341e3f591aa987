/*
 * Thin Java wrapper around a native file-list browser. It forwards row selection and reloads to
 * the native side and turns each dropped path into a File for the client.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorModel;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FileListNativeBrowser;

import java.io.File;

public class FileListBrowser 
{
	MultipleDVSelectorModel model;
	DnDBrowserClientInterface client;
	FileListNativeBrowser nativeBrowser;
	public FileListBrowser(FileListNativeBrowser nativeBrowser)
	{
		super();
		this.nativeBrowser = nativeBrowser;
	}
	
	public void awakeFromNib()
	{
	}
	
	public void setClient(DnDBrowserClientInterface inClient)
	{
		this.client = inClient;
	}
	
	public void setModel(MultipleDVSelectorModel model)
	{
		// The model is only stored here.
		this.model = model;
	}
	
	public void selectRowInColumn(int rowIndex, int columnIndex)
	{
		nativeBrowser.selectRowInColumn(rowIndex, columnIndex);
	}
	
	public void loadColumnZero()
	{
		nativeBrowser.loadColumnZero();	
	}
	
	public void acceptFile(String pathString)
	{
		// Wraps the path in a File for the client, so setClient must be called before any file is
		// accepted.
		client.acceptFile(new File(pathString));
	}
}
