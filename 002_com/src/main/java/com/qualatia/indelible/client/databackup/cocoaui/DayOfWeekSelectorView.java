/*
 * Links a Cocoa matrix of seven day buttons, plus an add button and a time selector, to a
 * day-of-week schedule model. Clicks reach the DayOfWeekSelectorController, which updates the
 * model and sets the cells through setButtonState and enableAddButton. awakeFromNib must run
 * before any method that indexes dayButtons.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSMatrix;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorController;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorModel;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class DayOfWeekSelectorView implements DayOfWeekSelectorViewIF
{
	public NSButton			addButton;
	public NSMatrix			daysOfWeekMatrix;
	public TimeSelectorViewIF timeSelector; 
	NSButtonCell[] dayButtons;
	DayOfWeekSelectorModel model;
	DayOfWeekSelectorController controller = new DayOfWeekSelectorController(this);
	public void awakeFromNib()
	{
		// Caches the cells from row 0, columns 0-6, so that index 0-6 is both the column and the
		// day number used by the model.
		dayButtons = new NSButtonCell[7];
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++)
		{
			NSButtonCell curCell = (NSButtonCell)daysOfWeekMatrix.cellAtLocation(0, dayOfWeek); 
			dayButtons[dayOfWeek] = curCell;
		}
	}
	
	public void dayButtonPressed(int buttonNum, Object sender)
	{
		controller.dayButtonPressed(buttonNum);
	}
	public void addButtonPressed(Object sender)
	{
		controller.addButtonPressed();
	}
	
	public void enableAddButton(boolean enable)
	{
		addButton.setEnabled(enable);
	}
	
	/**
	 * A cell state of 1 counts as on; any other state counts as off.
	 */
	public boolean buttonState(int buttonNum)
	{
		boolean cellState = false;
		if (dayButtons[buttonNum].state() ==1)
			cellState = true;
		return cellState;
	}
	
	public void setModel(DayOfWeekSelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
		// Needs the timeSelector outlet connected; it receives the model's time submodel.
		timeSelector.setModel(model.getTimeModel());
	}
	
	/**
	 * Compares every cell with the model and sends a controller press only for days whose cell and
	 * model disagree. Days that already match cause no call.
	 */
	public void matrixSelection(Object sender)
	{
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++)
		{
			NSButtonCell curCell = dayButtons[dayOfWeek]; 
			boolean cellState = false;
			if (curCell.state() ==1)
				cellState = true;
			if (cellState != model.isDaySelected(dayOfWeek))
			{
				controller.dayButtonPressed(dayOfWeek);
			}
		}
	}

	public void setButtonState(int dayOfWeek, boolean selected)
	{
		NSButtonCell curCell = dayButtons[dayOfWeek];
		if (selected)
			curCell.setState(1);
		else
			curCell.setState(0);
	}

}
