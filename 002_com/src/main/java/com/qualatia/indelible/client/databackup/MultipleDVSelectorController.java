/*
 * Connects a view that lists chosen volumes and directories with MultipleDVSelectorModel. User
 * actions (adding through a chooser, removing, selecting a row) go to the model. The model's
 * property-change events come back through propertyChange, which updates the displayed file, the
 * remove button and the list. Call setView before setModel, because setModel already uses the
 * view.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

/**
 * Controller for the MultipleDVSelector view (allows selection of multiple directories or volumes)
 */

public class MultipleDVSelectorController implements DnDBrowserClientInterface, PropertyChangeListener
{
	MultipleDVSelectorViewIF view;
	MultipleDVSelectorModel model;
	
	public void setView(MultipleDVSelectorViewIF inView)
	{
		view = inView;
		view.setClient(this);
	}
	
	public void addButton_actionPerformed() 
	{		
		String selectedFilename = view.chooseDirectoryOrFile();
		// A null filename means nothing was chosen in the chooser.
		if (selectedFilename != null)
		{
			// Add the selected file to the list if it's ok
			File selectedFile = new File(selectedFilename);
			acceptFile(selectedFile);
		}
	}

	public void removeButton_actionPerformed()
	{
		model.removeSelectedItem();
		// A removal that succeeds sets the model's selection back to -1, so the button turns off
		// after each removal.
		if (model.getSelectedItemNum() == -1)
		{
			view.enableRemoveButton(false);
		}
	}

	/**
	 * When the model adds an item, it also selects that item, so the selection is no longer -1 and
	 * remove is enabled.
	 */
	public boolean acceptFile(File newFile) 
	{
		boolean accepted = false;
		
		accepted = model.acceptFile(newFile);
		if (model.getSelectedItemNum() != -1)
			view.enableRemoveButton(true);
		return accepted;
	}

	public void setModel(MultipleDVSelectorModel newModel) 
	{
		model = newModel;
		if (model.getSelectedItemNum() == -1)
		{
			view.enableRemoveButton(false);
		}
		// Listens to every property, not one name, so reset, add and remove events all arrive
		// here.
		model.addPropertyChangeListener(this);
	}

	public void fileListSelected() 
	{
		model.setSelectedItem(view.getSelectedRowNum());
		view.enableRemoveButton(true);
		// Display the file for the selected row
		view.setDisplayedFile(model.getFileForItemAt(view.getSelectedRowNum()));
	}

	/**
	 * "reset" clears the display and disables remove. Removal events, whose new value is null,
	 * clear the display. An added Volume shows its root, and an added ClientFile shows itself, or
	 * clears the display if its volume lookup throws IOException. The list is redrawn after every
	 * event.
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		Object newValue = evt.getNewValue();
		
		if (evt.getPropertyName().equals("reset"))
		{
			view.setDisplayedFile(null);
			view.enableRemoveButton(false);
		}
		else
		{
			if (newValue == null)
				view.setDisplayedFile(null);
			else
			{
				if (newValue instanceof Volume)
				{
						Volume newVolume = (Volume)newValue;
						ClientFile volumeRoot = newVolume.getRoot();
						view.setDisplayedFile(volumeRoot);
				}
				if (newValue instanceof ClientFile)
				{
					ClientFile newFile = (ClientFile)newValue;
					String pathName = newFile.getAbsolutePath();
					try
					{
						Volume fileVolume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(pathName);
						String volumeName = fileVolume.getVolumeName();
						String volumePath = fileVolume.getRoot().getAbsolutePath();
						String displayPath = pathName.substring(volumePath.length());
						view.setDisplayedFile(newFile);
					}
					catch (IOException e)
					{
						view.setDisplayedFile(null);
					}
				}			
				// Runs for any non-null new value, whatever its type.
				view.enableRemoveButton(true);
			}
		}
		view.updateListDisplay();
	}
}
