/*
 * Keeps the CD/DVD options view and its model in step. setModel shows the model's values and
 * redraws the view whenever another source changes the model. Each handler writes the view's value
 * to the model, with this controller as the source.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;

import java.beans.PropertyChangeEvent;

/**
 * Binds the CD/DVD options to their view, both ways.
 */
public class CDDVDDestinationSelectorController
{
	private CDDVDDestinationSelectorViewIF view;
	private CDDVDDestinationSelectorModel model;

	public CDDVDDestinationSelectorController(CDDVDDestinationSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(CDDVDDestinationSelectorModel inModel)
	{
		model = inModel;
		updateView();
		// Changes made through this controller are already on the view.
		model.addPropertyChangeListener(new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				updateView();
			}
		});
		// A preference to always prestage hides the choice.
		String alwaysPrestageString = IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kAlwaysPrestage);
		// For example, a preference of "yes" or "Y" hides the button, while a missing preference
		// or "no" shows it.
		view.hidePrestageButton(alwaysPrestageString != null && alwaysPrestageString.toUpperCase().startsWith("Y"));
	}

	void updateView()
	{
		view.selectMultiSessionButton(model.isMultiSession());
		view.selectSplitLargeFilesButton(model.isSplitLargeFiles());
		view.selectUseMediaInDriveButton(model.isUseMediaInDrive());
		view.setNumberOfCopiesStr(model.getNumCopies());
		view.selectPrestageDataButton(model.isPrestageData());
		view.enablePrestageDataButton(model.isPrestageChangeable());
	}

	public void multipleSessionsButtonPressed()
	{
		model.setMultiSession(this, view.multipleSessionsButtonSelected());
	}

	public void splitLargeFilesButtonPressed()
	{
		model.setSplitLargeFiles(this, view.splitLargeFilesButtonSelected());
	}

	public void useMediaInDriveButtonPressed()
	{
		model.setUseMediaInDrive(this, view.useMediaInDriveButtonSelected());
	}

	/**
	 * Zero or negative counts become 1.
	 */
	public void numCopiesFieldChanged()
	{
		int newNumCopies = view.getNumberOfCopiesStr();
		// For example, 0 or -3 becomes 1, which is written back to the field before the model gets
		// it.
		if (newNumCopies <= 0)
		{
			newNumCopies = 1;
			view.setNumberOfCopiesStr(newNumCopies);
		}
		model.setNumCopies(this, newNumCopies);
	}

	public void prestageDataButtonPressed()
	{
		model.setPrestageData(this, view.prestageDataButtonSelected());
	}
}
