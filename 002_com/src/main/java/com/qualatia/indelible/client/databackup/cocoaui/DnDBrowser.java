/*
 * A browser that accepts files dragged in from other sources and hands them to a client. Each
 * constructor sets single-file mode and registers for the filenames pasteboard type, so a browser
 * built any of these ways takes drops; setClient later supplies the receiver and the mode. During
 * a drag, validateDrag checks that the pasteboard offers filenames and that the source is another
 * view, and the entered, updated, prepare and perform callbacks all answer from it.
 * concludeDragOperation then reads the dropped paths and passes them to the client as File
 * objects.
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

import java.io.File;

/**
 * An NSBrowser subclass that implements all of the methods necessary for dropping files on
 * the browser.  If a drop happens, then the [acceptFile:] method in the client is 
 * called
 * 
*/
public class DnDBrowser extends NSBrowser {
	/**
	 * Receiver of dropped files; while it is null a drop is read but nothing is delivered.
	 */
	DnDBrowserClientInterface client;
	/**
	 * When false, only the last path of a multi-file drop reaches the client.
	 */
	boolean acceptMultiple;
	
	public DnDBrowser() {
		super();
		acceptMultiple = false;
		registerForDragAndDrop();
	}

	public DnDBrowser(boolean initFlag, int initValue) {
		super(initFlag, initValue);
		acceptMultiple = false;
		registerForDragAndDrop();
	}

	public DnDBrowser(NSCoder coder, long nativeRef) {
		super(coder, nativeRef);
		acceptMultiple = false;
		registerForDragAndDrop();
	}

	public DnDBrowser(NSRect frame) {
		super(frame);
		acceptMultiple = false;
		registerForDragAndDrop();
	}

	public void setClient(DnDBrowserClientInterface newClient, boolean inAcceptMultiple)
	{
		client = newClient;
		acceptMultiple = inAcceptMultiple;
	}
	
    void registerForDragAndDrop(){
        NSMutableArray dragTypesArray = new NSMutableArray();

        dragTypesArray.addObject("NSFilenamesPboardType");
        registerForDraggedTypes(dragTypesArray);
    }
    /**
     * Returns the pasteboard's string for the filenames type, or null when the drag starts in this
     * browser or carries no filenames; callers test only for non-null.
     */
    public String validateDrag(NSDraggingInfo sender){
        if (sender.draggingSource() != this){
            NSPasteboard pb = sender.draggingPasteboard();
            String type = pb.availableTypeFromArray(new NSArray("NSFilenamesPboardType"));
            if (type != null){
                return pb.stringForType(type);
            } 
        }
        return null;
    }
    /**
     * Copy is offered for acceptable drags and none otherwise, so the cursor shows whether a drop
     * will be taken.
     */
    public int draggingEntered(NSDraggingInfo sender){
        if (validateDrag(sender) != null)
            return NSDraggingInfo.DragOperationCopy;
        else return NSDraggingInfo.DragOperationNone;
    }
    public int draggingUpdated(NSDraggingInfo sender){
        if (validateDrag(sender) != null)
            return NSDraggingInfo.DragOperationCopy;
        else return NSDraggingInfo.DragOperationNone;    }
    /**
     * Requests a redraw when the drag leaves the view.
     */
    public void draggingExited(NSDraggingInfo sender){
        setNeedsDisplay(true);
    }
    public boolean prepareForDragOperation(NSDraggingInfo sender){
        if (validateDrag(sender) != null){
            return true;
        }
        else return false;
    }
    public boolean performDragOperation(NSDraggingInfo sender){
        if (validateDrag(sender) != null)
            return true;
        else return false;

    }

    /**
     * The filenames property list is an array of path strings. In multiple mode each becomes a
     * File in array order, so dropping a, b and c calls acceptFile three times. Single mode passes
     * only c.
     */
    public void concludeDragOperation(NSDraggingInfo sender)
    {
        NSPasteboard pboard = sender.draggingPasteboard();
        NSMutableArray pArray = new NSMutableArray();
        pArray.addObject("NSFilenamesPboardType");
        String type = pboard.availableTypeFromArray(pArray);
        if (type.equalsIgnoreCase("NSFilenamesPboardType")){
            NSArray filenames = (NSArray)pboard.propertyListForType("NSFilenamesPboardType");
            File droppedFile;
            if (client != null)
            {
            	if (acceptMultiple)
            	{
            		for (int curFileNum = 0; curFileNum < filenames.count(); curFileNum++)
            		{
            			droppedFile = new File((String)filenames.objectAtIndex(curFileNum));
            			client.acceptFile(droppedFile);
            		}
            	}
            	else
            	{
            		droppedFile = new File((String)filenames.lastObject());
            		client.acceptFile(droppedFile);
            	}
            }
        }
        else{
            NSAlertPanel.runAlert("Incorrect Type","The view has not registered for this drag type", null, null, null);
        }
    }
}
