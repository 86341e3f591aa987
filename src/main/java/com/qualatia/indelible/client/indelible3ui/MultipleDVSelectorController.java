/*
 * Connects the source list view to its model. It listens to every model property and redraws the
 * list and the Add and Remove states through updateView. Additions from the chooser, from a
 * dropped file and from a dropped file list all go through addSource, which reports a model veto
 * in a dialog.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * Controller of the source list.  Any change of the model redraws the list.
 */
public class MultipleDVSelectorController implements PropertyChangeListener
{
	MultipleDVSelectorViewIF view;
	MultipleDVSelectorModel model;

	public MultipleDVSelectorController(MultipleDVSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(MultipleDVSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
		updateView();
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		updateView();
	}

	void updateView()
	{
		view.setDisplayList(model.getVolumesAndDirectories());
		view.enableAdd(model.isEditable());
		// Remove needs an editable model and at least one item, so an empty list disables it.
		view.enableRemove(model.isEditable() && model.getNumberOfItems() > 0);
	}

	/**
	 * The user picks a file, folder or volume to add.  A refusal is shown to the user.
	 */
	public void addSelected()
	{
		Object selectedObject = view.chooseDirectoryOrFile();
		if (selectedObject != null)
			addSource(selectedObject);
	}

	public void removeRow(int rowNum)
	{
		// Nothing is redrawn here; updateView runs only when the model fires an event.
		model.removeItemAt(this, rowNum);
	}

	public void fileDropped(int panelNum, SingleDirectoryVolumeSelectorIF selector, ClientFile droppedFile)
	{
		// The panel number and selector are not used; every drop is added to the same list.
		addSource(droppedFile);
	}

	public void fileListDropped(int panelNum, SingleDirectoryVolumeSelectorIF selector, FileList droppedFileList)
	{
		addSource(droppedFileList);
	}

	void addSource(Object newSource)
	{
		try
		{
			model.addDirectoryOrFile(this, newSource);
		}
		catch (PropertyVetoException e)
		{
			// The veto's message is shown to the user unchanged.
			view.showBadFileDialog(e.getMessage());
		}
	}
}
