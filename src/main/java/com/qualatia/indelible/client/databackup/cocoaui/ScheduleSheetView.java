package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.ScheduleBackupController;
import com.qualatia.indelible.client.databackup.ScheduleBackupModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

/**
 * Sheet for scheduling a backup. eventsList is a one-column NSBrowser filled from the model, and
 * the tabs hold the selector views.
 */
public class ScheduleSheetView implements PropertyChangeListener{
	public NSWindow			scheduleSheet;
	public NSBrowser		eventsList;
	public NSButton			editButton;
	public NSButton			removeButton;
	public NSTabView		tabView;
	public NSButton			scheduleButton;
	public DayOfWeekSelectorView dayOfWeekView;
	public IntervalSelectorView intervalView;
	public SelectedDatesView selectedDatesView;
	public SelectedEventsView selectedEventsView;
	boolean doUpdate = true;
	
	ScheduleBackupModel model;
	
	ScheduleBackupController controller = new ScheduleBackupController();
	
	/**
	 * Tab indices passed to showEventSelector. They must match the order of the tabs in the nib.
	 */
	public static final int kSelectedDateSelector = 0;
	public static final int kIntervalSelector = 1;
	public static final int kEventSelector = 2;
	public static final int kDaysOfWeekSelector = 3;
	
	public ScheduleSheetView()
	{
		controller.setView(this);
	}
	
	/**
	 * Loads the nib lazily and resets the model to a selected date of now before each showing.
	 * Returns true only when dismiss was called with code 0.
	 */
	public boolean showSheet(NSWindow attachTo)
	{
		if (scheduleSheet == null)
			loadNib();

		// Reapplied on every showing, and done before the sheet opens so the browser asks this
		// object for its rows.
		eventsList.setDelegate(this);
		eventsList.setReusesColumns(false);
		model.reset();
		model.getSelectedDatesModel().setDate(new Date());
		NSApplication.sharedApplication().beginSheet(scheduleSheet, attachTo, this, null, this);
		// Returns the code given to stopModalWithCode in dismiss.
		int dismissCode = NSApplication.sharedApplication().runModalForWindow(attachTo);
		NSApplication.sharedApplication().endSheet(scheduleSheet);
		scheduleSheet.orderOut(this);
		if (dismissCode == 0)
			return(true);
		else
			return(false);
	}
	public void loadNib()
	{
		NSApplication.loadNibNamed("ScheduleSheet.nib", this);
	}
	
	/**
	 * Left empty. The sheet's outcome comes from the modal return code instead.
	 */
	public void	sheetDidEnd(NSWindow sheet,
            	int returnCode,
            	Object contextInfo)
	{
	}
	
	public void scheduleButtonPressed(Object source)
	{
		controller.scheduleButtonPressed();
	}
	
	public void cancelButtonPressed(Object source)
	{
		controller.cancelButtonPressed();
	}
	
	public void dismiss(int	code)
	{
		NSApplication.sharedApplication().stopModalWithCode(code);
	}

	public void editButtonPressed(Object source)
	{
		controller.editButtonPressed();
	}
	
	public void	showEventSelector(int selector)
	{
		tabView.selectTabViewItemAtIndex(selector);
	}
	
	public void	removeButtonPressed(Object source)
	{
		controller.removeButtonPressed();
	}
	
	public void	eventListSelected(Object source)
	{
		controller.eventListSelected();
	}
	
	public void	enableEditButton(boolean enable)
	{
		editButton.setEnabled(enable);
	}
	
	public void	enableRemoveButton(boolean enable)
	{
		removeButton.setEnabled(enable);
	}

	public void enableScheduleButton(boolean enable)
	{
		scheduleButton.setEnabled(enable);
	}
	
	/**
	 * Loads the nib first because the selector views are outlets. Each one receives its own
	 * sub-model before the controller sees the model.
	 */
	public void	setModel(ScheduleBackupModel model)
	{
		this.model = model;
		if (scheduleSheet == null)
			loadNib();
		selectedDatesView.setModel(model.getSelectedDatesModel());
		dayOfWeekView.setModel(model.getDayOfWeekSelectorModel());
		selectedEventsView.setModel(model.getSelectedEventsModel());
		intervalView.setModel(model.getIntervalSelectorModel());
		model.addPropertyChangeListener(this);
		controller.setModel(model);
	}
	
	/**
	 * Following are delegate methods for the eventsList NSBrowser.  eventsList is setup to have one column (column 0) and
	 * since no re-entrant code is needed, the only one of the three we implement is browserCreateRowsForColumn
	 * browserIsColumnValid indicate that the column is not valid because we have not created the rows.
	 * browserSelectRowInColumn is implemented to return true to indicate that rows can be selected.
	 * Other methods (eg shouldSizeColumn etc) are not implemented so column 0 is not resizeable. 
	 */ 
	public void browserCreateRowsForColumn(NSBrowser sender,
	        int column,
	        NSMatrix matrix)
	{
	        // Only column 0 is populated.
	        int curRowNum;
	        int curRowCount = matrix.numberOfRows();
	        
	        for (curRowNum = 0; curRowNum < model.getNumEvents(); curRowNum++)
	        {
	        	Object curEvent = model.getEventAtIndex(curRowNum);
	        	String curString = curEvent.toString();
	        	// Capitalizes the first character, so "weekly" becomes "Weekly". Each event's
	        	// toString must be non-empty, or substring(0, 1) throws.
	        	String startChar = curString.substring(0, 1);
	        	String remainder = curString.substring(1);
	        	curString = startChar.toUpperCase() + remainder;
	        	NSBrowserCell myCell = new NSBrowserCell(curString);
                myCell.setLeaf(true);
                NSArray curRow = new NSArray(myCell);	                        
                matrix.addRowWithCells(curRow);
	        }
	}
	
	public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
	{
		return(true);
	}
	
	/**
	 * Any property change rebuilds the event list. doUpdate is set first so the browser treats
	 * column 0 as stale.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		doUpdate = true;
		eventsList.loadColumnZero();
	}
	
	/**
	 * Returns false once after each update request so column 0 reloads, then true until the next
	 * change.
	 */
	public boolean browserIsColumnValid(NSBrowser sender, int column)
	{
		if (doUpdate)
		{
			doUpdate = false;
			return(false);	// Returning false tells the browser that we want this column to load its contents
		}
		return(true);
	}
	
	/**
	 * Returns the index of the selected event list item
	 * @return current selection, -1 for no selection.
	 */
	public int getSelectedEventListIndex()
	{
		return eventsList.selectedRowInColumn(0);
	}	
}
