/*
 * Shows the chain from a volume down to one file as rows of a browser. setFile rebuilds a vector
 * of components, volume first and file last, marks the column stale and reloads column zero. The
 * browser's delegate callbacks then find the column invalid once and build one leaf row per
 * component.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Displays a file in an NSBrowser
 * 
*/
public class FileView {
	public DnDBrowser browser;
	
	Vector path;
	ClientFile file;
	boolean doUpdate;
	
	public FileView()
	{
		super();
		doUpdate = true;
		path = new Vector();
		file = null;
	}
	
	public void setClient(DnDBrowserClientInterface newClient, boolean inAcceptMultiple)
	{
		browser.setClient(newClient, inAcceptMultiple);
	}
	
	/**
	 * Walks upward from the file through its volume-relative parents until the volume root,
	 * inserting each at the front, then puts the volume first; a file inside folder b inside
	 * folder a yields volume, a, b, file. An IOException or a missing parent stops the walk,
	 * leaving the components found so far.
	 */
	void setFile(ClientFile newFile)
	{
		path = new Vector();
		this.file = newFile;
		if (file != null)
		{
			file.getAbsolutePath();
			Volume fileVolume = newFile.getVolume();
			fileVolume.getVolumeName();
			ClientFile volumeRoot = fileVolume.getRoot();
			FilePath filePath = FilePath.getFilePath(file.getVolumeRelativePath());
			ClientFile curParent = file;
			while (curParent != null && !curParent.equals(volumeRoot))
			{
				path.add(0, curParent);
				try {
					filePath = filePath.getParent();
					curParent = fileVolume.getRelativeClientFile(filePath.getPath());
				} catch (IOException e) {
					Logger.getLogger(FileView.class).error(new ErrorLogMessage("Caught IOException"), e);
					break;
				}
				if (curParent == null)
					break;
					
			}
			path.add(0, fileVolume);
		}
		// Set before the reload so browserIsColumnValid reports the old rows stale.
		doUpdate = true;
		browser.loadColumnZero();
	}
	
	public File getFile()
	{
		return(file);
	}
	
	public void browserCreateRowsForColumn(NSBrowser sender,
               final int column,
               final NSMatrix matrix)
	{
		// Each row's index is passed to its cell; File entries and the volume use separate
		// constructors, and all are leaves so no further column opens.
		for (int curRowNum = 0; curRowNum < path.size(); curRowNum++)
		{
			Object curComponent= path.get(curRowNum);
			NSBrowserCell myCell;
			if (curComponent instanceof File)
				myCell = new FileViewBrowserCell((File)curComponent, curRowNum);
			else
				myCell = new FileViewBrowserCell((Volume)curComponent, curRowNum);
			myCell.setLeaf(true);
			NSArray curRow = new NSArray(myCell);
			matrix.addRowWithCells(curRow);
		}
	}
	
	public boolean browserSelectRowInColumn(NSBrowser sender, final int row, final int column)
	{
		return(true);
	}
	
	/**
	 * Returns false once after each setFile, forcing a rebuild, then true until the next change.
	 */
	public boolean browserIsColumnValid(NSBrowser sender, int column)
	{
		if (doUpdate)
		{
			doUpdate = false;
			return(false);
		}

		return(true);
	}

	
}
