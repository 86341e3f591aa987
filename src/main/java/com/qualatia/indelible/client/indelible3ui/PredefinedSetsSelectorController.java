/*
 * Drives the predefined sets dialog: setModel registers a listener for the model's changed
 * property and fills the view, and each change then reloads the list, the default destination and
 * the selection. Add or Cancel closes the dialog with true or false, and disconnect removes the
 * listener. setModel must run before the other methods.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.Internationalization;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PredefinedSetsSelectorController
{
	private PredefinedSetsSelectorDialogIF view;
	private PredefinedSetsSelectorModel model;
	private PropertyChangeListener changedListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// The model marks itself changed when the manager's sets change, so the dialog follows
			// that list.
			loadSetNames();
		}
	};

	public PredefinedSetsSelectorController(PredefinedSetsSelectorDialogIF view)
	{
		this.view = view;
	}

	public void setModel(PredefinedSetsSelectorModel model)
	{
		this.model = model;
		model.addPropertyChangeListener(IndelibleChangeModel.kChangedPropertyName, changedListener);
		loadSetNames();
	}

	/**
	 * The dialog is closed: this controller stops following the model.
	 */
	public void disconnect()
	{
		if (model != null)
			model.removePropertyChangeListener(IndelibleChangeModel.kChangedPropertyName, changedListener);
	}

	void loadSetNames()
	{
		view.setPredefinedSetInfo(model.getPredefinedSets());
		view.setDefaultDestinationClientFile(model.getDefaultDestinationRoot());
		// The selection is read back after the list is replaced, so the model's indices refer to
		// the rows now shown.
		model.setSelectedPredefinedSetsIndices(view.getPredefinedBackupSelectedIndices());
		view.enableAddButton(model.canAddSelectedSetToBackups());
	}

	public void addButtonPressed()
	{
		// Disabled first, so a repeated press cannot add the sets twice.
		view.enableAddButton(false);
		model.addSelectedPredefinedSets();
		view.dismiss(true);
	}

	public void cancelButtonPressed()
	{
		view.dismiss(false);
	}

	/**
	 * One selected set shows its long description.
	 */
	public void predefinedBackupSelected()
	{
		// An empty array means nothing is selected, so the description is cleared and Add follows
		// canAddSelectedSetToBackups.
		int indices[] = view.getPredefinedBackupSelectedIndices();
		model.setSelectedPredefinedSetsIndices(indices);
		view.enableAddButton(model.canAddSelectedSetToBackups());
		if (indices.length == 1)
			view.setPredefinedSetDescription(model.getDescriptionForSetAtIndex(indices[0]));
		else if (indices.length > 1)
			view.setPredefinedSetDescription(Internationalization.__("Multiple sets are selected"));
		else
			view.setPredefinedSetDescription("");
	}
}
