/*
 * An image view that shows the icon of the file or volume root selected in a
 * VolumeDirectorySelectorModel, and lets a Finder file drop set that selection. A drop takes the
 * last dropped path, makes a ClientFile from it and calls model.setSelected. The model's
 * "selected" change then reaches the listener installed by setModel, which calls setFile to redraw
 * the icon. The filenames drag type is registered in awakeFromNib, setFile and setModel, not in
 * the constructors.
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
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

public class FDImageView extends NSImageView {
	/**
	 * Must be set through setModel before a drop, since concludeDragOperation calls it without a
	 * null test.
	 */
	VolumeDirectorySelectorModel model;
	/**
	 * Kept so that the same listener can be removed when the model is replaced.
	 */
	PropertyChangeListener selectedListener;
    	
	public FDImageView(){
	}

	public FDImageView(boolean setBorder, int style){
		super(setBorder, style);
	}
	public FDImageView(NSCoder coder, long l){
		super(coder, l);
	}
	public FDImageView(NSRect r){
		super(r);
	}
    
	public void awakeFromNib()
	{
		// Registers only once the nib is loaded; a view made in code gets registered on its first
		// setFile or setModel call.
		registerForDragAndDrop();
	}

	void registerForDragAndDrop(){
		NSMutableArray dragTypesArray = new NSMutableArray();
		dragTypesArray.addObject(NSPasteboard.FilenamesPboardType);
		registerForDraggedTypes(dragTypesArray);
	}
    
	public String validateDrag(NSDraggingInfo sender)
	{
		// Accepts only drags from another source that carry filenames, and returns the pasteboard
		// string or null, as every dragging callback below expects.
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
		if (type.equalsIgnoreCase(NSPasteboard.FilenamesPboardType))
		{
			NSArray filenames = (NSArray)pboard.propertyListForType(NSPasteboard.FilenamesPboardType);
			try {
				// Only the last dropped path is used; the others are ignored.
				ClientFile droppedFile = SystemInfo.getSystemInfo().getClientFileForPath((String)filenames.lastObject());
				// The icon is not set here: it changes only if the model fires its "selected"
				// change to the listener.
				model.setSelected(droppedFile);
			} catch (IOException e) {
				// Both failures are printed only; no alert is shown and the model keeps its
				// previous selection.
				e.printStackTrace();
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
		else
		{
			NSAlertPanel.runAlert("Incorrect Type", "The view has not registered for this drag type", null, null, null);
		}
	}
	
	public void setFile(File file)
	{
		// Registration is repeated on each call.
		registerForDragAndDrop();
		if (file == null)
		{
			// A null file clears the icon.
			setImage(null);
		}
		else
		{
			// Builds a file wrapper for the absolute path and shows its icon.
			NSFileWrapper droppedFile = new NSFileWrapper(file.getAbsolutePath(), true);
			setImage(droppedFile.icon());
		}
	}

	/**
	 * @param newModel the model to set
	 */
	public void setModel(VolumeDirectorySelectorModel newModel) 
	{
		registerForDragAndDrop();
		// The old model loses its listener before the field is replaced, so it no longer updates
		// this view.
		if (model != null && selectedListener != null)
			model.removePropertyChangeListener("selected", selectedListener);
		this.model = newModel;
		// Keeps the icon in step with the model's "selected" property; a Volume shows its root,
		// and other value types leave the image unchanged. The listener on any previous model
		// is removed first.
		selectedListener = new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent evt) {
					Object newValue = evt.getNewValue();
					if (newValue instanceof File)
						setFile((File)newValue);
					if (newValue instanceof Volume)
						setFile(((Volume)newValue).getRoot());
				}
		};
		// A null newModel throws NullPointerException here, after the field has already been set
		// to null.
		model.addPropertyChangeListener("selected", selectedListener);
	}
}
