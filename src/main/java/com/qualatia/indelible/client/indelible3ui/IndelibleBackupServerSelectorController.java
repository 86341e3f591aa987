/*
 * Keeps a view's volume label in step with a selector model and lets the user replace the chosen
 * volume through a dialog. setModel must come before the other methods, which read the model; it
 * adds a listener so each selectedVolume change redraws the label, then draws the current state
 * once. The button opens the cloud or server dialog by the model's flag.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shows and keeps the chosen server (or cloud) volume; Select lets the user pick one of the
 * volumes known.
 */
public class IndelibleBackupServerSelectorController
{
	private IndelibleBackupServerSelectorViewIF view;
	private IndelibleBackupServerSelectorModel model;

	public IndelibleBackupServerSelectorController(IndelibleBackupServerSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(IndelibleBackupServerSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(IndelibleBackupServerSelectorModel.kSelectedVolumePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showSelectedVolume();
			}
		});
		view.showNoServersFoundMessage(false);
		showSelectedVolume();
	}

	void showSelectedVolume()
	{
		IndelibleVolumeDescriptor selectedVolume = model.getSelectedVolume();
		// A null volume shows the translated placeholder instead of a descriptor's text.
		if (selectedVolume == null)
			view.setVolumeName(Internationalization.__("None selected"));
		else
			view.setVolumeName(selectedVolume.toString());
		view.showVolumeNotAvailableMessage(false);
	}

	/**
	 * The volume picked replaces the one kept; a cancelled pick keeps it.
	 */
	public void selectBackupServerButtonPressed()
	{
		MainViewIF mainView = MVCFactory.getMVCFactory().getMainView();
		IndelibleVolumeDescriptor pickedVolume;
		if (model.isCloud())
			pickedVolume = mainView.showSelectIndelibleCloudVolumeDialog(model.getSelectedVolume());
		else
			pickedVolume = mainView.showSelectIndelibleVolumeDialog(model.getSelectedVolume());
		// A null result leaves the model and its changed flag as they were.
		if (pickedVolume != null)
			model.setSelectedVolume(this, pickedVolume);
	}
}
