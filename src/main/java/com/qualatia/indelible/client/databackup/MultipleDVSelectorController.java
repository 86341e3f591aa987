/*
 * Mediates between a list view and a model holding volumes, directories, files and file lists.
 * Items are added from the view's chooser, from dropped files and file lists, and removed with the
 * remove button, and each of these is forwarded to the model. After setModel registers the
 * controller as a listener, every model event decides what the view displays, redraws the list and
 * resets the add and remove buttons. Both setView and setModel must have been called before user
 * actions arrive.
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

/**
 * Controller class for MultipleDVSelector
 *
 */
public class MultipleDVSelectorController implements DnDBrowserClientInterface, PropertyChangeListener
{
	MultipleDVSelectorViewIF view;
	MultipleDVSelectorModel model;
	/**
	 * @param inView
	 */
	public void setView(MultipleDVSelectorViewIF inView) 
	{
		this.view = inView;
		// Registers the controller as the view's drag-and-drop client, so dropped files reach
		// acceptFile and acceptFileList.
		view.setClient(this);
	}

	public void addButton_actionPerformed()
	{
		Object selectedObject = view.chooseDirectoryOrFile();
		if (selectedObject != null)
		{
			selectFile(selectedObject);
		}
	}

	public void removeButton_actionPerformed()
	{
		model.removeSelectedItem();
		checkAndEnableButtons();
	}

	public boolean acceptFile(File newFile) 
	{
		try {
			// Returning false for a veto or a path lookup failure tells the drag-and-drop source
			// that the drop was refused.
			ClientFile acceptFile = SystemInfo.getSystemInfo().getClientFileForPath(newFile.getAbsolutePath());

			model.addDirectoryOrFile(acceptFile);
			checkAndEnableButtons();
			return true;
		} catch (PropertyVetoException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	public boolean acceptFileList(FileList newFileList)
	{
		try {
			model.addFileList(newFileList);
			checkAndEnableButtons();
			return true;
		} catch (PropertyVetoException e) {
			return false;
		}		
	}

	public void selectFile(Object newFile) 
	{
		try {
			// Values of other types are ignored. A veto shows its message in a dialog, and a
			// successful add updates the buttons through the model's events.
			if (newFile instanceof ClientFile)
				model.addDirectoryOrFile((ClientFile)newFile);
			if (newFile instanceof FileList)
				model.addFileList((FileList)newFile);
		} catch (PropertyVetoException e) {
			view.showBadFileDialog(e.getMessage());
		}
	}
	
	public void setModel(MultipleDVSelectorModel newModel)
	{
		model = newModel;
		checkAndEnableButtons();
		model.addPropertyChangeListener(this);
	}

	public void fileListSelected() 
	{
		model.setSelectedItem(view.getSelectedRowNum());
		checkAndEnableButtons();
		// A negative row means nothing is selected, so the display is left alone.
		if (view.getSelectedRowNum() >= 0)
		{
			// A file list has no single file, so it is shown as a list.
			if (model.getItemAt(view.getSelectedRowNum()) instanceof FileList)
				view.setDisplayedFileList((FileList)model.getItemAt(view.getSelectedRowNum()));
			else
				view.setDisplayedFile(model.getFileForItemAt(view.getSelectedRowNum()));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		Object newValue = evt.getNewValue();
		// Any event other than reset or editable that carries a non-null value is displayed while
		// the list is non-empty. Removal events carry a null new value and so clear the display.
		// An item-count event carries an Integer, so it matches no type below and only updates the
		// buttons.
		if (evt.getPropertyName().equals("reset"))
		{
			view.setDisplayedFile(null);
			checkAndEnableButtons();
		}
		else if (evt.getPropertyName().equals(MultipleDVSelectorModel.kEditablePropertyName))
		{
			checkAndEnableButtons();
		}
		else if (newValue != null && model.getNumberOfItems() != 0)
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
					// If the volume lookup fails the display is cleared instead.
					Volume fileVolume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(pathName);
					fileVolume.getVolumeName();
					String volumePath = fileVolume.getRoot().getAbsolutePath();
					pathName.substring(volumePath.length());
					
					view.setDisplayedFile(newFile);
					
				} catch (IOException e) {
					view.setDisplayedFile(null);
				}
			}
			if (newValue instanceof FileList)
			{
				view.setDisplayedFileList((FileList)newValue);
			}
			checkAndEnableButtons();
		}
		else
			view.setDisplayedFile(null);
		// The list is redrawn after every event, whichever branch ran.
		view.updateListDisplay();
	}

	void checkAndEnableButtons()
	{
		// Remove is enabled only when the model is editable and an item is selected, where -1
		// means none.
		if (model.isEditable())
		{
			view.enableAddButton(true);
			if (model.getSelectedItemNum() != -1)
				view.enableRemoveButton(true);
			else
				view.enableRemoveButton(false);
		}
		else
		{
			view.enableAddButton(false);
			view.enableRemoveButton(false);			
		}
	}
	


}
