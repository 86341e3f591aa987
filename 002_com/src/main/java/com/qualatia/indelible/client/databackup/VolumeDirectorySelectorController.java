package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Keeps the view's clear button in step with the model. Whenever the model fires "selected", the
 * button is enabled only while a volume or directory is chosen.
 */
public class VolumeDirectorySelectorController implements PropertyChangeListener{

	private VolumeDirectorySelectorModel model = null;
	private VolumeDirectorySelectorViewIF view = null;
	
	/**
	 * Someone has dropped a file on the VolumeDirectorySelectorView box.
	 * @param newFile The file that was dropped.
	 * @return true if the file is a directory and acceptable, false otherwise.
	 */
	public boolean acceptFile(File newFile)
	{
		return model.acceptFile(newFile);
	}
	
	/**
	 * The select button was pressed. Ask the view to bring up a volume or directory chooser
	 */
	public void selectButton_actionPerformed()
	{
		view.chooseDirectory();
	}
	
	/**
	 * Stores the given model locally and adds the controller as a listener for property changes
	 * of the model
	 * @param model
	 */
	public void setModel(VolumeDirectorySelectorModel model)
	{
		this.model = model;
		// The model can fire "selected" as soon as this listener is added, and propertyChange then
		// calls the view. setView must therefore come first, or the first selection change throws.
		model.addPropertyChangeListener(this);
		
	}

	/**
	 * Sets the View that this controller is to interact with.  This is
	 * needed because the graphical tool used to select a volume or 
	 * directory is different on each platform and the controller needs to 
	 * know wich one it should ask to handle this action.
	 * 
	 * @param newView
	 */
	public void setView(VolumeDirectorySelectorViewIF newView)
	{
		view = newView;
	}

	/**
	 * The "clear" button was pressed.  Remove any set volume or directory and reset.
	 */
	public void clearButton_actionPerformed() 
	{
		// The cast picks the ClientFile overload, since a bare null would match both setSelected
		// overloads. That overload also clears any selected volume, so nothing stays selected.
		model.setSelected((ClientFile)null);
		
	}	
	
	/**
	 * One of the properties of the model has changed.  Update its associated view. 
	 * 
	 * @param evt Describes what property is present.  
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("selected"))
		{
			view.enableClearButton(model.isSelected());
		}
	}

}
