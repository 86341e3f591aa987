/*
 * Enables Compare once in setModel and again whenever the selector's kSelectedProperty changes,
 * then records the user's choice. Compare copies the data option from the view and sets
 * compareRequested before closing. Cancel clears it, so the caller starts no comparison.
 */
package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Compare is enabled once something to compare with is chosen.
 */
public class CompareToController
{
	private CompareToDialogIF view;
	private CompareToModel model;

	public CompareToController(CompareToDialogIF view)
	{
		this.view = view;
	}

	public void setModel(CompareToModel newModel)
	{
		model = newModel;
		model.getSelectorModel().addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.enableCompareToButton(model.isCompareToSelected());
			}
		});
		view.enableCompareToButton(model.isCompareToSelected());
	}

	public void compareButtonPressed()
	{
		// Ignored when nothing is chosen, and the dialog stays open.
		if (!model.isCompareToSelected())
			return;
		model.setCompareData(view.getCompareData());
		model.setCompareRequested(true);
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		model.setCompareRequested(false);
		view.dismiss();
	}
}
