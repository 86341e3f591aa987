/*
 * Drives the progress dialog of a running comparison. setModel listens to the inner
 * CompareResultsModel for the running count and for the finish, then puts the dialog in its
 * Comparing... state with the spinner on. finishedButtonPressed sets dismissed before it aborts
 * and closes, so a count or finish event that arrives afterwards leaves the closed view untouched.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

/**
 * The spinner and the count of compared items run until the comparison ends; Finished stops it.
 */
public class CompareResultsDialogController
{
	private CompareResultsDialogIF view;
	private CompareResultsDialogModel model;
	/**
	 * Set only by finishedButtonPressed, and checked by both listeners.
	 */
	private boolean dismissed = false;

	public CompareResultsDialogController(CompareResultsDialogIF view)
	{
		this.view = view;
	}

	public void setModel(CompareResultsDialogModel newModel)
	{
		model = newModel;
		final CompareResultsModel compareModel = model.getCompareModel();
		compareModel.addPropertyChangeListener(CompareResultsModel.kItemsComparedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (!dismissed)
					view.setCompareProgressText(MessageFormat.format(__("{0} items compared"), evt.getNewValue()));
			}
		});
		compareModel.addPropertyChangeListener(CompareResultsModel.kCompareFinishedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (dismissed)
					return;
				view.showProgressSpinner(false);
				view.setCompareProgressText(__("Compare finished"));
			}
		});
		view.setCompareProgressText(__("Comparing..."));
		view.showProgressSpinner(true);
	}

	public void finishedButtonPressed()
	{
		dismissed = true;
		model.stopCompare();
		view.dismiss();
	}
}
