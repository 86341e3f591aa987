/*
 * A browser that accepts one or more files dragged in from elsewhere and hands every dropped path
 * to a client. Each constructor registers for the filenames pasteboard type. The drag callbacks
 * answer from validateDrag. concludeDragOperation turns each path in the pasteboard array into a
 * File and passes it to the client in array order, so setClient must be called before any drop. A
 * selection model can also be stored, and row selections are printed to standard output before the
 * normal selection runs.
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
import com.qualatia.indelible.client.databackup.MultipleDVSelectorModel;

import java.io.File;

public class FileListBrowser extends NSBrowser {
	MultipleDVSelectorModel model;
	/**
	 * Receives every dropped file, one acceptFile call per path.
	 */
	DnDBrowserClientInterface client;

	public FileListBrowser() {
		super();
		registerForDragAndDrop();
	}

	public FileListBrowser(boolean initFlag, int initValue) {
		super(initFlag, initValue);
		registerForDragAndDrop();
	}

	public FileListBrowser(NSCoder coder, long nativeRef) {
		super(coder, nativeRef);
		registerForDragAndDrop();
	}

	public FileListBrowser(NSRect frame) {
		super(frame);
		registerForDragAndDrop();
	}

	public void setClient(DnDBrowserClientInterface inClient)
	{
		client = inClient;
	}
	
    void registerForDragAndDrop(){
        NSMutableArray dragTypesArray = new NSMutableArray();

        dragTypesArray.addObject("NSFilenamesPboardType");
        registerForDraggedTypes(dragTypesArray);
    }
    /**
     * Returns the filenames string only for drags from another view that carry filenames, else
     * null.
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
     * Copy for acceptable drags, none otherwise, so the cursor shows whether a drop will be taken.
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
     * There is no single-file mode here: a drop of a, b and c calls acceptFile for a, then b, then
     * c.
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
            for (int curFileNum = 0; curFileNum < filenames.count(); curFileNum++)
            {
                droppedFile = new File((String)filenames.objectAtIndex(curFileNum));
            	client.acceptFile(droppedFile);
            }
        }
        else{
            NSAlertPanel.runAlert("Incorrect Type","The view has not registered for this drag type", null, null, null);
        }
    }
	
    public void setModel(MultipleDVSelectorModel newModel)
    {
    	model = newModel;
    }

	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSBrowser#selectRowInColumn(int, int)
	 */
	public void selectRowInColumn(int row, int column) {
		// Prints the row and column, e.g. Selected 2, 0, then lets NSBrowser perform the selection
		// unchanged.
		System.out.println("Selected "+row+", "+column);
		super.selectRowInColumn(row, column);
	}

	
}
