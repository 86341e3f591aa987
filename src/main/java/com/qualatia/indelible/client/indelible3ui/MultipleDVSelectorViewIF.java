package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;

import java.beans.PropertyVetoException;

/**
 * The list of backup sources.  The controller refreshes it from the model with setDisplayList.
 */
public interface MultipleDVSelectorViewIF
{
	/**
	 * Asks the user for a file, folder or volume (or file list).  Null when nothing was chosen.
	 */
	public Object chooseDirectoryOrFile();
	public void setModel(MultipleDVSelectorModel model);
	public void enableAdd(boolean enable);
	public void enableRemove(boolean enable);
	public void setDisplayList(Object[] displayList);
	public void showBadFileDialog(String message);
	public void setFile(int panelNum, ClientFile droppedFile) throws PropertyVetoException;
	public void setFileList(int panelNum, FileList droppedFileList) throws PropertyVetoException;
}
