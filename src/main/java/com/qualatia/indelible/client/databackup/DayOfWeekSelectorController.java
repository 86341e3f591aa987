/*
 * Keeps the day buttons and the add button of a view in step with a DayOfWeekSelectorModel.
 * setModel must be called before any events or button presses arrive.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DayOfWeekSelectorController implements PropertyChangeListener
{
	DayOfWeekSelectorModel model;
	DayOfWeekSelectorViewIF view;
	
	public DayOfWeekSelectorController(DayOfWeekSelectorViewIF inView)
	{
		view = inView;
	}
	
	public void setModel(DayOfWeekSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
		view.enableAddButton(false);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// If it's a day being selected or deselected, update the view
		String propertyName = evt.getPropertyName();
		// Only single-digit property names are day events. Other events, such as "selectedDate",
		// skip the button update.
		if (propertyName.length() == 1 && propertyName.charAt(0) >= '0' && propertyName.charAt(0) <= '9')
		{
			boolean selected = ((Boolean)evt.getNewValue()).booleanValue();
			view.setButtonState(Integer.parseInt(propertyName), selected);
		}

		// Runs for every event, so the add button is enabled exactly when at least one day is
		// selected.
		if (model.areAnySelected())
			view.enableAddButton(true);
		else
			view.enableAddButton(false);
	}

	public void dayButtonPressed(int buttonNum)
	{
		// Copies the view's button state into the model; the resulting event sets the same button
		// back in the view.
		model.setDaySelected(buttonNum, view.buttonState(buttonNum));
	}
	
	public void addButtonPressed()
	{
		model.dateFinished();
	}

}
