/*
 * A file browser that accepts Finder file drags from other sources and passes each dropped file to
 * a client. Every constructor registers the filenames pasteboard type. Each dragging callback goes
 * through validateDrag, which accepts only a drag with filenames from a source other than this
 * browser. On conclusion the filenames property list is read, and either every file or only the
 * last one is handed to the client, depending on acceptMultiple. A name ending in ".savedSearch"
 * is wrapped as a smart folder and sent to acceptFileList, and any other name goes to acceptFile.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSRect;
import com.qualatia.indelible.client.databackup.DnDBrowserClientInterface;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXSmartFolder;

import java.io.IOException;

public class DnDBrowser extends NSBrowser {
	/**
	 * While null, a completed drop is read but no file is passed on.
	 */
	DnDBrowserClientInterface client;
	/**
	 * True sends every dropped file to the client; false sends only the last one.
	 */
	boolean acceptMultiple = false;
	public DnDBrowser(){
		super();
		// Registration is done in every constructor because any of them may create the browser,
		// including the coder one used when a nib is decoded.
		registerForDragAndDrop();
	}

	public DnDBrowser(boolean setBorder, int style){
		super(setBorder, style);
		registerForDragAndDrop();
	}
	public DnDBrowser(NSCoder coder, long l){
		super(coder, l);
		registerForDragAndDrop();
	}
	public DnDBrowser(NSRect r){
		super(r);
		registerForDragAndDrop();
	}
    	
	public void setClient(DnDBrowserClientInterface newClient, boolean inAcceptMultiple)
	{
		this.client = newClient;
		acceptMultiple = inAcceptMultiple;
	}
	void registerForDragAndDrop(){
		NSMutableArray dragTypesArray = new NSMutableArray();
		dragTypesArray.addObject(NSPasteboard.FilenamesPboardType);
		registerForDraggedTypes(dragTypesArray);
	}
    
	/**
	 * Returns the pasteboard's string for the filenames type, or null for a drag from this browser
	 * or one without filenames; callers test only for non-null.
	 */
	public String validateDrag(NSDraggingInfo sender)
	{
		if (sender.draggingSource() != this)
		{
			NSPasteboard pb = sender.draggingPasteboard();
			String type = pb.availableTypeFromArray(new NSArray(NSPasteboard.FilenamesPboardType));
			if (type != null)
			{
				return pb.stringForType(type);
			}
		}
		return null;		
	}
	public int draggingEntered(NSDraggingInfo sender) {
		// Offers a copy operation for a valid drag and none otherwise; draggingUpdated repeats the
		// test as the drag moves.
		if (validateDrag(sender) != null)
			return NSDraggingInfo.DragOperationCopy;
		return NSDraggingInfo.DragOperationNone;
	}
    
	public int draggingUpdated(NSDraggingInfo sender) {
		if (validateDrag(sender) != null)
			return NSDraggingInfo.DragOperationCopy;
		return NSDraggingInfo.DragOperationNone;
	}
	public void draggingExited(NSDraggingInfo sender) {
		// Asks for a redraw when the drag leaves the view.
		setNeedsDisplay(true);
	}

	public boolean prepareForDragOperation(NSDraggingInfo sender) {
     
		if (validateDrag(sender) != null)
			return true;
		return false;
	}
	public boolean performDragOperation(NSDraggingInfo sender) {
		if (validateDrag(sender) != null)
			return true;
		return false;
	}
	public void concludeDragOperation(NSDraggingInfo sender) {
		NSPasteboard pboard = sender.draggingPasteboard();
		NSMutableArray pArray = new NSMutableArray();
		pArray.addObject(NSPasteboard.FilenamesPboardType);
		String type = pboard.availableTypeFromArray(pArray);
		// The type is compared without regard to case against the one registered type; any other
		// result shows an alert instead of adding files.
		if (type.equalsIgnoreCase(NSPasteboard.FilenamesPboardType))
		{
			NSArray filenames = (NSArray)pboard.propertyListForType(NSPasteboard.FilenamesPboardType);
			try {
				if (client != null)
				{
					if (acceptMultiple)
					{
						// For example, with three dropped paths each is turned into a client file
						// in order and passed on one at a time.
						for (int curFileNum = 0; curFileNum < filenames.count(); curFileNum++)
						{
							MacOSXClientFile droppedFile = (MacOSXClientFile)SystemInfo.getSystemInfo().getClientFileForPath((String)filenames.objectAtIndex(curFileNum));
							// The suffix test is case-sensitive, so only names ending exactly in
							// ".savedSearch" are treated as smart folders.
							if (droppedFile.getName().endsWith(".savedSearch"))
								client.acceptFileList(new MacOSXSmartFolder(droppedFile));
							else
								client.acceptFile(droppedFile);
						}
					}
					else
					{
						// Only the last path is used; with three files dropped, the first two are
						// ignored.
						MacOSXClientFile droppedFile = (MacOSXClientFile)SystemInfo.getSystemInfo().getClientFileForPath((String)filenames.lastObject());
						if (droppedFile.getName().endsWith(".savedSearch"))
							client.acceptFileList(new MacOSXSmartFolder(droppedFile));
						else
							client.acceptFile(droppedFile);
					}
				}
			} catch (IOException e) {
				// An IOException stops the loop, so files already passed stay added and later ones
				// are not tried, as the alert's text says.
				e.printStackTrace();
				NSAlertPanel.runAlert("Drop Failed", "Not all of the dropped files could be added: " + e.getMessage(), null, null, null);
			}
		}
		else
		{
			NSAlertPanel.runAlert("Incorrect Type", "The view has not registered for this drag type", null, null, null);
		}
	}
}
