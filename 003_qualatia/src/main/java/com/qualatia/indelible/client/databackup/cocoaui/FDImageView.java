/*
 * Java side of an image well that shows and sets the selected item of a
 * VolumeDirectorySelectorModel. A dropped path becomes the model's selection. A listener on the
 * model's "selected" property pushes each new selection's path back to the native view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.VolumeDirectorySelectorModel;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FDImageNativeView;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

public class FDImageView 
{
	VolumeDirectorySelectorModel model;
	FDImageNativeView nativeView;
	PropertyChangeListener selectedListener;
	
	public FDImageView(FDImageNativeView nativeView)
	{
		System.out.println("FDImageView called with "+nativeView);
		this.nativeView = nativeView;
	}
	
	public void awakeFromNib()
	{
	}
	
	public void fileDropped(String path)
	{
		try 
		{
			ClientFile droppedFile = SystemInfo.getSystemInfo().getClientFileForPath(path);
			// Requires setModel to have been called first. A vetoed selection is printed and
			// leaves the model unchanged.
			model.setSelected(droppedFile);
		} catch (IOException e) 
		{
			e.printStackTrace();
		} catch (PropertyVetoException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setFile(File newFile)
	{
		String filePath = null;
		if (newFile != null)
			filePath = newFile.getAbsolutePath();
		// A null file sends a null path to the native view.
		nativeView.setFile(filePath);
	}
	
	public void setModel(VolumeDirectorySelectorModel newModel)
	{
		if (this.model != null && selectedListener != null)
			this.model.removePropertyChangeListener("selected", selectedListener);
		this.model = newModel;
		// Replaces the listener on any previous model with one on the new model.
		selectedListener = new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt) 
			{
				Object newVal = evt.getNewValue();
				// A File shows its own path and a Volume shows its root. Any other value,
				// including null, leaves the view as it is.
				if (newVal instanceof File)
					setFile((File)newVal);
				if (newVal instanceof Volume)
					setFile(((Volume)newVal).getRoot());
			}
			
		};
		this.model.addPropertyChangeListener("selected", selectedListener);
	}
}
