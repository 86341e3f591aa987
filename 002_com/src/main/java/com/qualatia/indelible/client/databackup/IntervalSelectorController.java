/*
 * Mediates between an interval view and its IntervalSelectorModel. View actions write units and
 * amount into the model, and the model's property changes flow back to refresh the view's number
 * list and selections. setModel must be called before any view event, because every handler uses
 * the model.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IntervalSelectorController implements PropertyChangeListener
{
	IntervalSelectorViewIF view;
	IntervalSelectorModel model;
	public IntervalSelectorController(IntervalSelectorViewIF inView)
	{
		view = inView;
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// A units change first swaps the number popup's strings for the new unit, then selects
		// that unit in the view.
		if (evt.getPropertyName().equals("units"))
		{
			updateNumbers(model.getUnitsType());
			view.setSelectedUnitType(model.getUnitsType());
		}
		if (evt.getPropertyName().equals("amount"))
			view.setSelectedValue(model.getAmount());

	}
	
	public void setModel(IntervalSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
		// Starts the number popup with the minute values, matching the units field's initial value
		// of 0 (kMinutes).
		updateNumbers(IntervalSelectorModel.kMinutes);
	}
	
	public void updateNumbers(int unitsType)
	{
		String [] values = model.getValuesForUnitType(unitsType);
		view.setNumbersPopupStrings(values);
		
	}

	public void addButtonPressed() 
	{
		model.dateFinished();
	}

	public void numberSelected()
	{
		int amount = view.getSelectedValue();
		model.setAmount(amount);
	}
	
	public void unitsSelected()
	{
		// Changing units resets the amount to 1, which is the first entry in every unit's list.
		model.setUnitsType(view.getSelectedUnitType());
		model.setAmount(1);
	}
}
