/*
 * Connects an interval picker view to an IntervalSelectorModel. View actions call numberSelected,
 * unitsSelected, dowSelected or addButtonPressed to update the model. The model's change events
 * come back through propertyChange, which refreshes the matching part of the view.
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
		if (evt.getPropertyName().equals(IntervalSelectorModel.kUnitsPropertyName))
		{
			updateNumbers(model.getUnitsType());
			view.setSelectedUnitType(model.getUnitsType());
		}
		if (evt.getPropertyName().equals(IntervalSelectorModel.kAmountPropertyName))
		{
			view.setSelectedValue(model.getAmount());
		}
		if (evt.getPropertyName().equals(IntervalSelectorModel.kDayOfWeekPropertyName))
		{
		    view.setDayOfWeek(model.getDayOfWeek());
		}
	}

	public void setModel(IntervalSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
		// Fills the number list for minutes, whatever units the model holds at this point.
		updateNumbers(IntervalSelectorModel.kMinutes);
		
		view.setDayOfWeek(model.getDayOfWeek());
	}

	public void updateNumbers(int unitsType)
	{
		String [] values = model.getValuesForUnitType(unitsType);
		view.setNumbersPopupStrings(values);
		// The secondary area is cleared first; only weeks and days then show a selector in it.
		view.showSecondarySelector(IntervalSelectorViewIF.kBlankSelector);
		if (unitsType == IntervalSelectorModel.kMinutes)
		{
			view.showTimeSelector(false);
		}
		else
		{
			// Hours show the time selector without the hour field, while days and weeks show both.
			view.showTimeSelector(true);		
			if (unitsType == IntervalSelectorModel.kHours)
			{
			    view.showHours(false);				    
			}
			else
			{
			    view.showHours(true);
			    if (unitsType == IntervalSelectorModel.kWeeks)
			        view.showSecondarySelector(IntervalSelectorViewIF.kDayOfWeekSelector);
			    if (unitsType == IntervalSelectorModel.kDays)
			        view.showSecondarySelector(IntervalSelectorViewIF.kStartDaySelector);
			}
		}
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
		int selectedUnitType = view.getSelectedUnitType();
		// Units are set before the amount, so the units event has refilled the number list before
		// the amount event selects 1 in it.
		model.setUnitsType(selectedUnitType);
		model.setAmount(1);
	}
	
	public void dowSelected()
	{
	    model.setDayOfWeek(view.getDayOfWeekSelected());
	}
}
