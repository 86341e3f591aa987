/*
 * A drag-and-drop target browser that accepts files dragged in from other sources and hands each
 * one to a client. Every constructor registers the filenames pasteboard type, so drops are
 * accepted whichever way the browser is created. awakeFromNib sizes column 0 to the view and
 * observes the browser's frame changes so the column keeps that width. During a drag, validateDrag
 * decides whether to offer a copy, and concludeDragOperation resolves each dropped path and passes
 * it to the client set by setClient.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.indelible.client.databackup.MultipleDVSelectorModel;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXSmartFolder;

import java.io.IOException;

public class FileListBrowser extends NSBrowser {
	MultipleDVSelectorModel model;
	/**
	 * Receiver of dropped files; concludeDragOperation calls it for every path, so setClient must
	 * be called before any drop completes.
	 */
	DnDBrowserClientInterface client;
	
	public FileListBrowser() {
		super();
		// Each constructor ends with this call so that code-built and unarchived browsers both
		// accept filename drags.
		registerForDragAndDrop();
	}

	public FileListBrowser(boolean flag, int value) {
		super(flag, value);
		registerForDragAndDrop();
	}

	public FileListBrowser(NSCoder d, long l) {
		super(d, l);
		registerForDragAndDrop();
	}

	public FileListBrowser(NSRect rect) {
		super(rect);
		registerForDragAndDrop();
	}

	public void awakeFromNib()
	{
		// Starts with a single column exactly as wide as the browser, so column 0 fills the view.
		this.setMinColumnWidth(this.bounds().width());
		this.setPostsFrameChangedNotifications(true);
		
		// Only frame changes of this browser are observed; the selector name and its parameter
		// list must match boundsChangeNotification or the notification center cannot call it.
		NSNotificationCenter.defaultCenter().addObserver(this,
				new NSSelector("boundsChangeNotification", new Class[] {NSNotification.class}),
				"NSViewFrameDidChangeNotification",
				this);
	}
	
	public void boundsChangeNotification(NSNotification not)
	{
		// Keeps column 0 as wide as the view after each resize.
		this.setWidthOfColumn(this.bounds().width(), 0);
	}
	
	public void setClient(DnDBrowserClientInterface inClient)
	{
		client = inClient;
	}
	
    void registerForDragAndDrop()
    {
    	NSMutableArray dragTypesArray = new NSMutableArray();
    	dragTypesArray.addObject(NSPasteboard.FilenamesPboardType);
    	registerForDraggedTypes(dragTypesArray);
    }
    
    /**
     * Returns the pasteboard's filenames data as a string, or null when the drag started in this
     * browser or carries no filenames; callers only test for null.
     */
    public String validateDrag(NSDraggingInfo sender)
    {
        if (sender.draggingSource()!=this) {
            NSPasteboard	pb = sender.draggingPasteboard();
	    String	type = pb.availableTypeFromArray(new NSArray(NSPasteboard.FilenamesPboardType));

            if (type != null)	return pb.stringForType(type);

        }
	return null;
    }

    public int draggingEntered(NSDraggingInfo sender)
    {
	// Shows a copy cursor for acceptable drags and none otherwise; draggingUpdated repeats the
	// same test as the pointer moves.
	if (this.validateDrag(sender) != null)		return NSDraggingInfo.DragOperationCopy;
        else						return NSDraggingInfo.DragOperationNone;
    }

    public int draggingUpdated(NSDraggingInfo sender)
    {
	if (this.validateDrag(sender) != null)		return NSDraggingInfo.DragOperationCopy;
        else						return NSDraggingInfo.DragOperationNone;
    }

    public void draggingExited(NSDraggingInfo sender)
    {
	setNeedsDisplay(true);
    }

    public boolean prepareForDragOperation(NSDraggingInfo sender)
    {
	// Both the prepare and perform steps only approve the drop; the files are handed over
	// afterwards in concludeDragOperation.
	if (this.validateDrag(sender) != null)		return true;
        else						return false;
    }

    public boolean performDragOperation(NSDraggingInfo sender)
    {
	if (this.validateDrag(sender) != null)		return true;
        else						return false;
    }

    public void concludeDragOperation(NSDraggingInfo sender)
    {
        NSPasteboard pboard = sender.draggingPasteboard();
        NSMutableArray	pArray = new NSMutableArray();
        pArray.addObject(NSPasteboard.FilenamesPboardType);
        String type = pboard.availableTypeFromArray(pArray);
        
        if (type.equalsIgnoreCase(NSPasteboard.FilenamesPboardType))
        {
            // The filenames type holds a property-list array of path strings; each path is
            // resolved through SystemInfo and cast to the Mac OS X file type.
            NSArray filenames = (NSArray)pboard.propertyListForType(NSPasteboard.FilenamesPboardType);
            for (int curFileNum = 0; curFileNum < filenames.count(); curFileNum++) 
            {
            	try
				{
					MacOSXClientFile droppedFile = (MacOSXClientFile) SystemInfo.getSystemInfo().getClientFileForPath((String) filenames.objectAtIndex(curFileNum));
					// Saved-search files are wrapped as smart folders and passed with
					// acceptFileList, while any other file goes to acceptFile; an IOException for
					// one path is printed and the loop continues with the next path.
					if (droppedFile.getName().endsWith(".savedSearch"))
					{
						client.acceptFileList(new MacOSXSmartFolder(droppedFile));
					}
					else
						client.acceptFile(droppedFile);
				} catch (IOException e)
					{
						e.printStackTrace();
					}
            }            
        }
        else
            NSAlertPanel.runAlert("Incorrect Type", "The view has not registered for this drag type", null, null, null);
    }
    
    public void setModel(MultipleDVSelectorModel newModel)
    {
        model = newModel;
    }
        
    /* (non-Javadoc)
     * @see com.apple.cocoa.application.NSBrowser#selectRowInColumn(int, int)
     */
    public void selectRowInColumn(int row, int column)
    {
        // Prints the row and column to standard output, then performs the normal selection.
        System.out.println("Selected "+row+", "+column);
        super.selectRowInColumn(row, column);
    }
}
