/*
 * Holds the sub-directories offered for a restore and the index of the one picked within that
 * array.
 */
package com.qualatia.indelible.client.databackup;

import java.io.File;

public class RestoreSubDirSelectorModel extends DataBackupChangeModel
{
	File [] subDirectories;
	int selectedDirNum;
	
	public void setSubDirectories(File [] newSubDirectories)
	{
		subDirectories = newSubDirectories;
		// Listeners on "subdirs", such as the sub-directory controller, refill their lists here.
		firePropertyChange("subdirs", false, true);
	}
	
	public File [] getSubDirectories()
	{
		return subDirectories;
	}
	
	public void setSelectedDirNum(int inSelectedDirNum)
	{
		selectedDirNum = inSelectedDirNum;
	}
	
	public int getSelectedDirNum()
	{
		return selectedDirNum;
	}
}
