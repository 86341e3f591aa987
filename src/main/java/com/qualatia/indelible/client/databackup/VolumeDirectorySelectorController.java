/*
 * Connects a directory-selector model to its view. The view forwards user actions (a dropped file
 * or file list, select, clear) here, and the controller changes the model. Listeners on the
 * model's "selected" and "editable" properties push the resulting state back into the view.
 * setView must come before setModel, because setModel immediately updates the view.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

public class VolumeDirectorySelectorController 
{
	private VolumeDirectorySelectorModel model = null;
	private VolumeDirectorySelectorViewIF view = null;

	/**
	 * Converts the path to a ClientFile and offers it to the model. A veto shows its message in
	 * the bad-file dialog and returns false. An IOException returns false with no message.
	 * Otherwise it returns true.
	 */
	public boolean acceptFile(File newFile)
	{
		try {
			ClientFile acceptFile = SystemInfo.getSystemInfo().getClientFileForPath(newFile.getAbsolutePath());
			model.setSelected(acceptFile);
		} catch (PropertyVetoException e) {
			view.showBadFileDialog(e.getMessage());
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Rejects every file list, whatever it holds, after showing the localized message.
	 */
	public boolean acceptFileList(FileList fileListToAccept)
	{
		view.showBadFileDialog(Localizable.getString("VolumeDirectorySelectorController.CannotUseSmartFolderMsg"));
		return false;
	}

	public void selectButton_actionPerformed()
	{
		// Open a file chooser dialog
		view.chooseDirectory();
	}
	/**
	 * The listeners are registered first so that later model changes reach the view. The two
	 * direct calls at the end copy the current state into the view at once.
	 */
	public void setModel(VolumeDirectorySelectorModel model)
	{
		this.model = model;
		model.addPropertyChangeListener("selected", new PropertyChangeListener() //$NON-NLS-1$
				{

			public void propertyChange(PropertyChangeEvent evt) 
			{
				selectedEvent();

			}
				}
		);
		model.addPropertyChangeListener("editable", new PropertyChangeListener()//$NON-NLS-1$
				{

			public void propertyChange(PropertyChangeEvent evt) 
			{
				editableEvent();

			}
				}
		);
		selectedEvent();
		editableEvent();
	}

	public void setView(VolumeDirectorySelectorViewIF newView) 
	{
		this.view = newView;
	}

	public void clearButton_actionPerformed()
	{
		// Clear out the text field and set nothing as selected
		try 
		{
			// If the model vetoes the null, the stack trace is only printed and the model keeps
			// its old selection.
			model.setSelected((ClientFile)null);
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}
	}

	protected void editableEvent() 
	{
		// Clearing needs both a selection and editability; selecting needs only editability.
		view.enableClearButton(model.isSelected() && model.isEditable());
		view.enableSelectButton(model.isEditable());
	}

	protected void selectedEvent() 
	{
		view.enableClearButton(model.isSelected() && model.isEditable());
		// A directory takes precedence over a volume, which is shown as its root file. With no
		// directory and volume V selected, the view gets V.getRoot(); with neither, it gets null.
		Object newValue = model.getSelectedDirectory();
		if (newValue == null)
			newValue = model.getSelectedVolume();
		if (newValue == null)
			view.setFile(null);
		else
		{
			if (newValue instanceof Volume)
			{
				Volume newVolume = (Volume)newValue;
				ClientFile volumeRoot = newVolume.getRoot();
				view.setFile(volumeRoot);
			}
			if (newValue instanceof ClientFile)
			{
				ClientFile newFile = (ClientFile)newValue;
				view.setFile(newFile);
			}
		}
	}

}
