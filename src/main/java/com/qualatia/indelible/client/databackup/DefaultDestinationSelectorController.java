/*
 * Handles the default-destination dialog's buttons. Set stores the picker's choice through the
 * model and Cancel leaves it untouched. Each records a return value on the view before dismissing
 * it.
 */
package com.qualatia.indelible.client.databackup;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DefaultDestinationSelectorController {
	DefaultDestinationSelectorViewIF view;
	DefaultDestinationSelectorModel model;
	
	public DefaultDestinationSelectorController(DefaultDestinationSelectorViewIF inView)
	{
		view = inView;
	}
	
	public void setButtonPressed()
	{
		// Return values are 1 after a successful set, -1 if the model threw IOException, and 0 on
		// cancel.
		view.setReturnVal(1);
		try {
			model.setDefaultFromVDModel();
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
	    	exceptionLogger.error("Caught exception IOException", e);
	    	view.setReturnVal(-1);
		}
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.setReturnVal(0);
		view.dismiss();
	}

	public void setModel(DefaultDestinationSelectorModel model) 
	{
		this.model = model;
	}

	/**
	 * Loads the current default into the picker; setModel must have been called first.
	 */
	public void initWindow() 
	{
		model.reset();

	}
	
}
