/*
 * An image view that takes a single dropped file, asks a model whether to accept it, and on
 * acceptance shows that file's icon. Registration for filename drags happens in awakeFromNib
 * rather than in the constructors, and is repeated whenever setFile or setModel is called. The
 * drag callbacks answer from validateDrag. concludeDragOperation passes the dropped File to the
 * model before updating the image, so setModel must be called before a drop arrives.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSFileWrapper;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSRect;
import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorModel;

import java.io.File;

/**
 * FDImageView - A view that implements all of the Drag and Drop
 * magic that an image view needs but forwards its decisions to the model
 * 
*/
public class FDImageView extends NSImageView {
	/**
	 * Decides whether a dropped file is kept; its answer controls whether the icon changes.
	 */
	VolumeDirectorySelectorModel model;

	public FDImageView() {
		super();
	}

	public FDImageView(boolean initFlag, int initValue) {
		super(initFlag, initValue);
	}

	public FDImageView(NSCoder coder, long nativeRef) {
		super(coder, nativeRef);
	}

	public FDImageView(NSRect frame) {
		super(frame);
	}
		
    public void awakeFromNib()
    {
       registerForDragAndDrop();
    }
    
    void registerForDragAndDrop(){
        NSMutableArray dragTypesArray = new NSMutableArray();

        dragTypesArray.addObject("NSFilenamesPboardType");
        registerForDraggedTypes(dragTypesArray);
    }
    /**
     * Non-null only when the drag comes from another view and offers filenames.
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
     * Offers a copy for acceptable drags and refuses the rest.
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
     * Only the last path of the dropped array is used, so dropping a, b and c offers just c to the
     * model; if the model returns false the current image stays.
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
            droppedFile = new File((String)filenames.lastObject());
            if (model.acceptFile(droppedFile))
            	setFile(droppedFile);
        }
        else{
            NSAlertPanel.runAlert("Incorrect Type","The view has not registered for this drag type", null, null, null);
        }
    }

	
    /**
     * Null clears the image; otherwise the file is wrapped by its absolute path and its icon
     * becomes the image. Being public, this sets the shown file directly without consulting the
     * model.
     */
    public void setFile(File file)
    {
    	registerForDragAndDrop();
    	if (file == null)
    	{
    		setImage(null);
    		return;
    	}
    	NSFileWrapper droppedFile = new NSFileWrapper(file.getAbsolutePath(), true);
    	setImage(droppedFile.icon());
    }

	/**
	 * The model is stored after registration; concludeDragOperation reads it on every drop.
	 */
	public void setModel(VolumeDirectorySelectorModel newModel) {
		registerForDragAndDrop();
		model = newModel;	
	}
}
