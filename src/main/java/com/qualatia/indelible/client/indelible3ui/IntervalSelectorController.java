/*
 * Keeps an interval selector view and an IntervalSelectorModel in step: view actions write the
 * model, and the model's property changes are pushed back into the view. setModel must be called
 * before any event or action arrives, since it sets the model, registers this controller as its
 * listener and fills the view; the view is fixed at construction.
 */
package com.qualatia.indelible.client.indelible3ui;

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
		// A units change first rebuilds the number list and selectors, then sets the units and the
		// model's amount again, so the amount is shown against the new list.
		if (evt.getPropertyName().equals(IntervalSelectorModel.kUnitsPropertyName))
		{
			updateNumbers(model.getUnitsType());
			view.setSelectedUnitType(model.getUnitsType());
			view.setSelectedValue(model.getAmount());
		}
		if (evt.getPropertyName().equals(IntervalSelectorModel.kAmountPropertyName))
			view.setSelectedValue(model.getAmount());
		if (evt.getPropertyName().equals(IntervalSelectorModel.kDayOfWeekPropertyName))
			view.setDayOfWeek(model.getDayOfWeek());
	}

	public void setModel(IntervalSelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
		updateNumbers(model.getUnitsType());
		view.setSelectedUnitType(model.getUnitsType());
		view.setSelectedValue(model.getAmount());
		view.setDayOfWeek(model.getDayOfWeek());
	}

	public void updateNumbers(int unitsType)
	{
		view.setNumbersStrings(model.getValuesForUnitType(unitsType));
		view.showSecondarySelector(IntervalSelectorViewIF.SecondarySelectorType.kBlankSelector);
		// Minutes hide the time selector, hours show it without the hour field, days and weeks
		// show it with hours plus a start-day or weekday selector; any other value shows time and
		// hours with the secondary selector left blank.
		if (unitsType == IntervalSelectorModel.kMinutes)
		{
			view.showTimeSelector(false);
		}
		else
		{
			view.showTimeSelector(true);
			if (unitsType == IntervalSelectorModel.kHours)
			{
				view.showHours(false);
			}
			else
			{
				view.showHours(true);
				if (unitsType == IntervalSelectorModel.kWeeks)
					view.showSecondarySelector(IntervalSelectorViewIF.SecondarySelectorType.kDayOfWeekSelector);
				if (unitsType == IntervalSelectorModel.kDays)
					view.showSecondarySelector(IntervalSelectorViewIF.SecondarySelectorType.kStartDaySelector);
			}
		}
	}

	public void numberSelected()
	{
		model.setAmount(view.getSelectedValue());
	}

	/**
	 * Amount goes back to 1, a value every unit list contains.
	 */
	public void unitsSelected()
	{
		model.setUnitsType(view.getSelectedUnitType());
		model.setAmount(1);
	}

	public void dowSelected()
	{
		model.setDayOfWeek(view.getDayOfWeekSelected());
	}
}
