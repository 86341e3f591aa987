/*
 * Connects the selected-dates view to its model. setModel registers this controller as a listener,
 * and the add button calls dateFinished.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

public class SelectedDatesController implements PropertyChangeListener
{
	SelectedDatesModel model;
	SelectedDatesViewIF view;
	public void setView(SelectedDatesViewIF newView)
	{
		view = newView;
	}
	
	public void addButtonPressed()
	{
		model.dateFinished();
	}
	/**
	 * @param newModel
	 */
	public void setModel(SelectedDatesModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
	}
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("date")) //$NON-NLS-1$
		{
			Date newDate = model.getDate();
			// On each "date" change, a date one minute in the past compares below zero and
			// disables Add; a date at or after the current time enables it.
			if (newDate.compareTo(new Date()) < 0)
				view.enableAddButton(false);
			else
				view.enableAddButton(true);
		}
	}

}
