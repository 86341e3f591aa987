/*
 * Keeps seven day buttons in step with a DayOfWeekSelectorModel both ways: model changes reach the
 * buttons through propertyChange, and presses go back to the model. setModel must run before any
 * button press.
 */
package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Mirrors the model's day flags onto the view buttons.
 */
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
		// Copies all seven flags at once, since the listener only reports changes made after it
		// was added.
		for (int curDayNum = 0; curDayNum < 7; curDayNum++)
			view.setButtonState(curDayNum, model.isDaySelected(curDayNum));
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Day properties are named by a single digit, "0" to "6".
		String propertyName = evt.getPropertyName();
		if (propertyName.length() == 1 && propertyName.charAt(0) >= '0' && propertyName.charAt(0) <= '6')
			view.setButtonState(Integer.parseInt(propertyName), ((Boolean)evt.getNewValue()).booleanValue());
	}

	public void dayButtonPressed(int buttonNum)
	{
		model.setDaySelected(buttonNum, view.buttonState(buttonNum));
	}
}
