/*
 * Connects two popups and an add button to a controller that holds the interval logic. The
 * constructor creates the controller around this view. Button and popup actions forward to the
 * controller, which reads and sets the selection through the getters and setters. setModel hands
 * the nested time selector its part of the model before passing the whole model to the controller.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.qualatia.indelible.client.databackup.IntervalSelectorController;
import com.qualatia.indelible.client.databackup.IntervalSelectorModel;
import com.qualatia.indelible.client.databackup.IntervalSelectorViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class IntervalSelectorView implements IntervalSelectorViewIF {
	public NSPopUpButton numberPopup;
	public NSPopUpButton unitsPopup;
	public NSButton addButton;
	public TimeSelectorViewIF timeSelector;
	
	/**
	 * Created once per view; every action method delegates to it.
	 */
	IntervalSelectorController controller;
	IntervalSelectorModel model;

	public IntervalSelectorView()
	{
		controller = new IntervalSelectorController(this);
	}
	
	public void addButtonPressed(Object sender)
	{
		controller.addButtonPressed();
	}
	
	public void numberSelected(Object sender)
	{
		controller.numberSelected();
	}
	
	public void unitsSelected(Object sender)
	{
		controller.unitsSelected();
	}
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#getSelectedUnitType()
	 */
	public int getSelectedUnitType()
	{
		// The unit is the selected popup index, so its meaning depends on the order passed to
		// setUnitsPopupStrings.
		return(unitsPopup.indexOfSelectedItem());
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#setSelectedUnitType(int)
	 */
	public void setSelectedUnitType(int newUnit)
	{
		unitsPopup.selectItemAtIndex(newUnit);
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#getSelectedValue()
	 */
	public int getSelectedValue()
	{
		// The number is parsed from the selected item's title, e.g. a title of 15 gives 15.
		return(Integer.parseInt(numberPopup.selectedItem().title()));
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#setSelectedValue(int)
	 */
	public void setSelectedValue(int value)
	{
		String valueStr = Integer.toString(value);
		// Items are found by exact title, so a value with no matching item leaves the selection
		// unchanged.
		NSMenuItem itemToSelect = numberPopup.itemWithTitle(valueStr);
		if (itemToSelect != null)
			numberPopup.selectItem(itemToSelect);
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#setModel(com.qualatia.indelible.client.databackup.IntervalSelectorModel)
	 */
	public void setModel(IntervalSelectorModel newModel)
	{
		model = newModel;
		// The time selector is given its sub-model before the controller sees the model.
		timeSelector.setModel(model.getTimeSelectorModel());
		controller.setModel(model);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#setNumbersPopupStrings(java.lang.String[])
	 */
	public void setNumbersPopupStrings(String[] values)
	{
		// Old items are cleared first; after refilling, the first new item is selected.
		numberPopup.removeAllItems();
		for (int curValueNum = 0; curValueNum < values.length; curValueNum++)
		{
			numberPopup.addItem(values[curValueNum]);
		}
		numberPopup.selectItemAtIndex(0);
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.IntervalSelectorViewIF#setUnitsPopupStrings(java.lang.String[])
	 */
	public void setUnitsPopupStrings(String[] unitStrings)
	{
		// Unlike the numbers popup, no item is explicitly selected after refilling.
		unitsPopup.removeAllItems();
		for (int curUnitStringNum = 0; curUnitStringNum < unitStrings.length; curUnitStringNum++)
		{
			unitsPopup.addItem(unitStrings[curUnitStringNum]);
		}
	}

}
