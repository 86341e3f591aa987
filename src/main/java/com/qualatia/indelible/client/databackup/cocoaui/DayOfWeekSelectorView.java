/*
 * Binds a one-row matrix of seven day toggle cells and an add button to a
 * DayOfWeekSelectorController. User actions go to the controller, and the controller drives the
 * widgets back through setButtonState, buttonState and enableAddButton. awakeFromNib must run
 * before any day-indexed method, because it fills the cell array that they all use. setModel hands
 * the model to the controller and the model's time part to the time selector.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSMatrix;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorController;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorModel;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class DayOfWeekSelectorView implements DayOfWeekSelectorViewIF {
	public NSMatrix daysOfWeekMatrix;
	public NSButton addButton;
	public TimeSelectorViewIF timeSelector;
	
	/**
	 * Seven cells, indexed 0 to 6 by matrix column. Null until awakeFromNib runs; an index outside
	 * 0..6 throws ArrayIndexOutOfBoundsException.
	 */
	NSButtonCell dayButtons[];
	DayOfWeekSelectorModel model;
	/**
	 * Created with this view at construction, so the controller exists before the nib outlets are
	 * connected.
	 */
	DayOfWeekSelectorController controller = new DayOfWeekSelectorController(this);

	private TexturedButtonCompatibility addCompat;
	
	public void awakeFromNib(){
		dayButtons = new NSButtonCell[7];
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++)
		{
			// Row 0, column dayOfWeek: the matrix is expected to hold one row of at least seven
			// cells.
			NSButtonCell curCell = (NSButtonCell)daysOfWeekMatrix.cellAtLocation(0, dayOfWeek);
			dayButtons[dayOfWeek] = curCell;
		}
		// Kept in a field; the wrapper's constructor does whatever adjustment the add button
		// needs.
		addCompat = new TexturedButtonCompatibility(addButton);
	}
	
	public void dayButtonPressed(int index, Object sender){
		controller.dayButtonPressed(index);
	}
	
	public void addButtonPressed(Object sender){
		controller.addButtonPressed();
	}

	public void enableAddButton(boolean enableAdd){
		addButton.setEnabled(enableAdd);
	}
	
	public boolean buttonState(int dayOfWeek)
	{
		boolean cellState = false;
		if (dayButtons[dayOfWeek].state() == 1)	// In Cocoa, state 1 means on
			cellState = true;
		return cellState;
	}
	
	public void setModel(DayOfWeekSelectorModel newModel)
	{
		model = newModel;
		controller.setModel(model);
		timeSelector.setModel(model.getTimeModel());
	}
	
	public void matrixSelection(Object sender)
	{
		// Syncs the model with every cell after a matrix click. For example, if cell 2 is now on
		// but the model says day 2 is unselected, only dayButtonPressed(2) is sent, and matching
		// days send nothing. Needs setModel to have been called first.
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++)
		{
			NSButtonCell curCell = dayButtons[dayOfWeek];
			boolean cellState = false;
			if (curCell.state() == 1)
				cellState = true;
			if (cellState != model.isDaySelected(dayOfWeek))
				controller.dayButtonPressed(dayOfWeek);	// Tell the controller so it can fix up any other OS widgets
		}
	}
	
	public void setButtonState(int dayOfWeek, boolean selected)
	{
		NSButtonCell curCell = dayButtons[dayOfWeek];
		if (selected)
			curCell.setState(1);	// on
		else
			curCell.setState(0);	// off
	}
}
