package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

public class VolumeDirectorySelectorController
{
	private VolumeDirectorySelectorModel model = null;
	private VolumeDirectorySelectorViewIF view = null;

	public VolumeDirectorySelectorController(VolumeDirectorySelectorViewIF inView)
	{
		view = inView;
	}

	/**
	 * Offers the file to the model.  A veto shows its message to the user.  Returns true when the
	 * model took it.
	 */
	public boolean acceptFile(ClientFile newFile)
	{
		try
		{
			model.setSelected(newFile);
		}
		catch (PropertyVetoException e)
		{
			view.showBadFileDialog(e.getMessage());
			return false;
		}
		return true;
	}

	public void selectButtonPushed()
	{
		ClientFile selectedFile = view.chooseDirectoryOrFile();
		if (selectedFile != null)
			acceptFile(selectedFile);
	}

	public void clearButtonPushed()
	{
		acceptFile(null);
	}

	public void setModel(VolumeDirectorySelectorModel newModel)
	{
		this.model = newModel;
		PropertyChangeListener updateListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				selectedEvent();
			}
		};
		model.addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, updateListener);
		model.addPropertyChangeListener(VolumeDirectorySelectorModel.kEditableProperty, updateListener);
		selectedEvent();
	}

	/**
	 * A volume is shown through its root.  Clear is offered only when something is selected and
	 * the model is editable.
	 */
	protected void selectedEvent()
	{
		view.setFile(model.getSelectedRoot());
		view.enableClearButton(model.isSelected() && model.isEditable());
	}
}
