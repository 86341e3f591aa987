package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Mirrors model messages into the splash view. Only "message" events are handled, and their new
 * value is assumed to be a String.
 */
public class SplashScreenController implements PropertyChangeListener
{
	SplashScreenViewIF view;
	SplashScreenModel model;

	public SplashScreenController(SplashScreenViewIF inView)
	{
		view = inView;
	}
	
	/**
	 * @param inModel The model to set.
	 */
	public void setModel(SplashScreenModel inModel) 
	{
		model = inModel;
		model.addPropertyChangeListener(this);
	}

	/**
	 * Called when the model fires an event for us
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if (evt.getPropertyName().equals("message")) //$NON-NLS-1$
		{
			String newMessage = (String)evt.getNewValue();
			view.setSplashScreenMessageString(newMessage);
		}
	}
}
