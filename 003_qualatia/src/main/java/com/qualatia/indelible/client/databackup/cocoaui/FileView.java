/*
 * Shows the location of a single ClientFile as rows in a native browser, from its volume down to
 * the file. setFile rebuilds the row list and asks for a reload. The native browser then calls
 * browserIsColumnValid and browserCreateRows. The doUpdate flag makes the first validity check
 * after each setFile report the column as invalid. A volume-manager listener reloads the browser
 * whenever volumes change, and the browser is fetched lazily from the native view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FileNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FileViewBrowserNativeCell;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FileView 
{
    DnDBrowser browser;
	FileNativeView nativeView;
	ArrayList path;	// Volume first, then the ClientFile components down to the file
	ClientFile file;
	/**
	 * True right after construction or setFile, and cleared by the next browserIsColumnValid call.
	 */
	boolean doUpdate = true;
	
	public FileView(FileNativeView nativeView)
	{
		this.nativeView = nativeView;
		path = new ArrayList();
		file = null;
	}

	public void awakeFromNib()
	{
		getBrowser();
		
		// Any volume-manager property change reloads column zero, so the volume rows reflect
		// volumes that appear or go offline.
		SystemInfo.getSystemInfo().getVolumeManager().addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt) 
			{
				getBrowser().loadColumnZero();
			}

		});
		
		
	}
    DnDBrowser getBrowser()
    {
        if (browser == null)
        {
            browser = nativeView.getNativeBrowser().getBrowser();
        }
        return browser;
    }
	
	public void setClient(DnDBrowserClientInterface newClient, boolean inAcceptMultiple)
	{
		getBrowser().setClient(newClient, inAcceptMultiple);
	}
	
	void setFile(ClientFile newFile)
	{
		// A null file leaves the path list empty, so no rows are shown.
		path = new ArrayList();
		this.file = newFile;
		if (this.file != null)
		{
			this.file.getAbsolutePath();
			Volume fileVolume = newFile.getVolume();
			fileVolume.getVolumeName();
			ClientFile volumeRoot = fileVolume.getRoot();
			FilePath curFilePath = FilePath.getFilePath(file.getVolumeRelativePath());
			ClientFile curParent = file;
			// Walks from the file upward one parent path at a time, inserting each component at
			// the front. It stops at the volume root or when no client file resolves. For a file
			// two levels below the root, the list becomes volume, folder, file.
			while(curParent != null && !curParent.equals(volumeRoot))
			{
				path.add(0, curParent);
				try {
                    curFilePath = curFilePath.getParent();
	                curParent = fileVolume.getRelativeClientFile(curFilePath.getPath());
				} catch (IOException e) 
				{
					Logger.getLogger(FileView.class).error(new ErrorLogMessage("Caught IOException"), e);
					// On an IOException the walk stops, and the rows hold only the components
					// gathered so far plus the volume.
					break;
				}
			}
			path.add(0, fileVolume);
		}
		doUpdate = true;
		getBrowser().loadColumnZero();
	}
	public File getFile()
	{
		return file;
	}

    public FileViewBrowserNativeCell [] browserCreateRows()
    {
        Object curComponent;
        ArrayList rowList = new ArrayList();
        for (int curRowNum = 0; curRowNum < path.size(); curRowNum++)
        {
            curComponent = path.get(curRowNum);
            FileViewBrowserCell myCell;
            // File components get file cells and any other component is cast to Volume. Each
            // cell's row number is its index in the path.
            if (curComponent instanceof File)
                myCell = new FileViewBrowserCell((File)curComponent, curRowNum);
            else
                myCell = new FileViewBrowserCell((Volume)curComponent, curRowNum);
            rowList.add(myCell.nativeCell);
        }
        FileViewBrowserNativeCell returnCells[] = new FileViewBrowserNativeCell[rowList.size()];
        returnCells = (FileViewBrowserNativeCell[])rowList.toArray(returnCells);
        return returnCells;
    }
    
    /**
     * Reports false exactly once after each setFile, which forces the browser to rebuild its rows,
     * and then true until the next change.
     */
    public boolean browserIsColumnValid(int column)
    {
        if (doUpdate)
        {
            doUpdate = false;
            return false;
        }
        return true;
    }
}
