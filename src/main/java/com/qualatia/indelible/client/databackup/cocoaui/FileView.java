/*
 * Shows where a single file sits as one browser column, with the volume in the first row and each
 * folder down to the file in the rows below it. setFile rebuilds the path list, sets doUpdate and
 * reloads column zero. browserIsColumnValid then reports the column stale once, so the browser
 * asks browserCreateRowsForColumn to rebuild the rows from the list. Column width follows the
 * browser's frame changes, and any volume-manager property change reloads the column.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FileView {
	public DnDBrowser browser;
	/**
	 * Holds a Volume at index 0 after setFile, followed by ClientFile entries ordered from the
	 * outermost folder down to the file itself.
	 */
	Vector path;
	ClientFile file;
	/**
	 * One-shot flag that makes the next validity check fail so the rows are rebuilt.
	 */
	boolean doUpdate = true;

	public FileView() {
		super();
		path = new Vector();
		file = null;
	}

	public void awakeFromNib()
	{
		browser.setDelegate(this);
		browser.setMinColumnWidth(browser.bounds().width());            
		browser.setPostsFrameChangedNotifications(true);

		NSNotificationCenter.defaultCenter().addObserver(this,
				new NSSelector("boundsChangeNotification", new Class[] {NSNotification.class}),
				"NSViewFrameDidChangeNotification",
				browser);
		
		// Reloading re-creates the cells, so a volume going offline or coming back also changes
		// how its row is drawn.
		SystemInfo.getSystemInfo().getVolumeManager().addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				browser.loadColumnZero();	// When a volume comes or goes, update our columns
			}
			
		});
	}

	public void boundsChangeNotification(NSNotification not)
	{
		browser.setMinColumnWidth(browser.bounds().width());
	}
    
	public void setClient(DnDBrowserClientInterface newClient, boolean inAcceptMultiple)
	{
		browser.setClient(newClient, inAcceptMultiple);
	}

	void setFile(ClientFile newFile)
	{
		path = new Vector();
		file = newFile;
		if (file != null)
		{
			file.getAbsolutePath();
			Volume fileVolume = newFile.getVolume();
			fileVolume.getVolumeName();
			ClientFile volumeRoot = fileVolume.getRoot();
			FilePath curPath = FilePath.getFilePath(file.getVolumeRelativePath());
			ClientFile curParent = file;
			// Walks upward by volume-relative path, inserting each component at the front, and
			// stops at the volume root or when no parent file is found.
			while (curParent != null && !curParent.equals(volumeRoot))
			{
				path.add(0, curParent);
				try
                {
					curPath = curPath.getParent();
					curParent = fileVolume.getRelativeClientFile(curPath.getPath());
                } catch (IOException e)
                {
                	// On a lookup failure the walk stops; the components gathered so far are kept,
                	// and the volume is still put at the front.
                	Logger.getLogger(FileView.class).error(new ErrorLogMessage("Caught IOException"), e);
					break;
                }
			}
			// After this, a row's index in the list is its nesting depth.
			path.add(0, fileVolume);
		}
		doUpdate = true;
		browser.loadColumnZero();
	}
	
	public File getFile()
	{
		return file;
	}
	
	
    /**
     * Lists the whole path regardless of which column is asked for, and uses each row index as the
     * indent; for example, the rows [volume, folder, file] are drawn at indents 0, 1 and 2.
     */
    public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
    {
        for (int curRowNum = 0; curRowNum < path.size(); curRowNum++)
        {
        	Object curComponent = path.get(curRowNum);
        	NSBrowserCell myCell;
        	if (curComponent instanceof File)
        		myCell = new FileViewBrowserCell((File)curComponent, curRowNum);
        	else
        		myCell = new FileViewBrowserCell((Volume)curComponent, curRowNum);
            // Leaf cells keep the browser from opening a second column when a row is clicked.
            myCell.setLeaf(true);
            NSArray curRow = new NSArray(myCell);
            matrix.addRowWithCells(curRow);
        }
    }

    public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
    {
        return true;
    }
    
    public boolean browserIsColumnValid(NSBrowser browser, int column)
    {
        // Returns false exactly once after setFile and true afterwards, so a reload is forced only
        // when the path has changed.
        if (doUpdate)
        {
            doUpdate = false;
            return false;
        }
        return true;
    }



}
