/*
 * Drives a dialog for choosing the default destination: setModel resets the model, Set saves
 * through the model and reports the outcome to the view, and Cancel reports false.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DefaultDestinationSelectorController
{
	private DefaultDestinationSelectorViewIF view;
	private DefaultDestinationSelectorModel model;

	public DefaultDestinationSelectorController(DefaultDestinationSelectorViewIF inView)
	{
		view = inView;
	}

	/**
	 * The dialog starts on the current default destination.
	 */
	public void setModel(DefaultDestinationSelectorModel model)
	{
		this.model = model;
		model.reset();
	}

	/**
	 * The dialog returns true when the default was saved.
	 */
	public void setButtonPressed()
	{
		try
		{
			model.setDefaultFromVDModel();
			view.setReturnVal(true);
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			view.setReturnVal(false);
		}
		// Runs after both branches, so a failed save still closes the dialog, returning false.
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.setReturnVal(false);
		view.dismiss();
	}
}
