/*
 * Presents the backup-scheduling sheet, loading ScheduleSheet.nib on demand, and passes button and
 * list actions to a ScheduleBackupController. setModel hands each sub-model to the selector view
 * that edits it: dates, days of week, events and intervals. The tab view switches between these
 * selectors. The events browser uses this class as its delegate and builds one row per model
 * event; reloadView together with the doUpdate flag forces that column to be rebuilt. showSheet
 * returns true only when the controller dismisses with code 0.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.DayOfWeekSelectorViewIF;
import com.qualatia.indelible.client.databackup.ScheduleBackupController;
import com.qualatia.indelible.client.databackup.ScheduleBackupModel;
import com.qualatia.indelible.client.databackup.ScheduleBackupViewIF;
import com.qualatia.indelible.client.databackup.SelectedDatesViewIF;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleBackupSheetView implements ScheduleBackupViewIF
{
	public NSWindow scheduleSheet;
    public NSBrowser eventsList;
    public NSButton removeButton;
    public NSTabView tabView;
    public NSButton scheduleButton;
    
    public DayOfWeekSelectorViewIF dayOfWeekView; // The day of week selector
    public IntervalSelectorView intervalView; // The interval selector
    public SelectedDatesViewIF selectedDatesView; // The selected dates selector
    public SelectedEventsView selectedEventsView; // The selected events selector
    
    /**
     * Starts true, so the first validity check rebuilds the column. reloadView sets it again, and
     * browserIsColumnValid clears it after reporting invalid once.
     */
    boolean doUpdate = true;
    
    ScheduleBackupModel model;
    ScheduleBackupController controller = new ScheduleBackupController();
    
    public ScheduleBackupSheetView()
    {
    	controller.setView(this);
    }
    
    /**
     * The model must already be set through setModel, because it is reset here and its selected
     * date is set to the current time. Setting the browser delegate routes row creation to
     * browserCreateRowsForColumn. The code passed to stopModalWithCode in dismiss comes back from
     * runModalForWindow.
     */
    public boolean showSheet(NSWindow targetWindow)
    {
    	if (scheduleSheet == null)
    		loadNib(); 
		eventsList.setDelegate(this);
    	eventsList.setReusesColumns(false);

		model.reset();
		model.getSelectedDatesModel().setDate(new Date());
        NSApplication.sharedApplication().beginSheet(scheduleSheet, targetWindow, this, null, this);
        int dismissCode = NSApplication.sharedApplication().runModalForWindow(targetWindow);
        NSApplication.sharedApplication().endSheet(scheduleSheet);
        scheduleSheet.orderOut(this);
        if (dismissCode == 0)
        	return true;
        else
        	return false;
    }
    
    /**
     * Loading with this object as owner connects the public outlets, which makes scheduleSheet
     * non-null.
     */
    public void loadNib()
    {
	    NSApplication.loadNibNamed("ScheduleSheet.nib", this); //$NON-NLS-1$
    }
    
    /**
     * Empty; showSheet ends and hides the sheet itself once the modal loop returns.
     */
    public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo)
    {
    	
    }
        
    public void scheduleButtonPressed(Object e)
    {
    	controller.scheduleButtonPressed();
    }
    
	public void cancelButtonPressed(Object source)
	{
		controller.cancelButtonPressed();
	}

	/**
	 * The code becomes showSheet's dismissCode, where 0 maps to true.
	 */
	public void dismiss(int code) 
	{
        NSApplication.sharedApplication().stopModalWithCode(code);
	}

	/**
	 * The selector is a tab index, so its meaning follows the tab order in the nib.
	 */
	public void showEventSelector(int selector)
	{
		tabView.selectTabViewItemAtIndex(selector);
	}
	
	public void removeButtonPressed(Object source)
	{
		controller.removeButtonPressed();
	}
	
	public void eventListSelected(Object source)
	{
		controller.eventListSelected();
	}

	public void enableRemoveButton(boolean enable) {
		removeButton.setEnabled(enable);
	}

	public void enableScheduleButton(boolean enable) {
		scheduleButton.setEnabled(enable);
	}
	
	/**
	 * Loads the nib first, since the selector views are outlets that are null until then.
	 */
	public void setModel(ScheduleBackupModel newModel) {
		model = newModel;
		if (scheduleSheet == null) 
			loadNib();
		selectedDatesView.setModel(model.getSelectedDatesModel());
		dayOfWeekView.setModel(model.getDayOfWeekSelectorModel());
		selectedEventsView.setModel(model.getSelectedEventsModel());
		intervalView.setModel(model.getIntervalSelectorModel());          
		controller.setModel(model);
	}

	/**
	 * Builds one leaf cell for each event, in model order.
	 */
	public void browserCreateRowsForColumn(NSBrowser sender,
			int column, NSMatrix matrix) {
		matrix.numberOfRows();
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		for (int curRowNum = 0; curRowNum < model.getNumEvents(); curRowNum++)
		{
			Object curEvent = model.getEventAtIndex(curRowNum);
			String curString;
			// Only objects whose exact class is Date get the default SimpleDateFormat pattern;
			// subclasses of Date and all other events use toString.
			if (curEvent.getClass().equals(Date.class))
			{
				curString = dateFormat.format(curEvent);
			}
			else
			{
				curString = curEvent.toString();
			}
			// Capitalises the first character only; for example an event printed as "weekly"
			// becomes "Weekly".
			String startChar = curString.substring(0, 1);
			String remainder = curString.substring(1);
			curString = startChar.toUpperCase() + remainder;
			
			NSBrowserCell myCell = new NSBrowserCell(curString);
			myCell.setLeaf(true);
			NSArray curRow = new NSArray(myCell);
			matrix.addRowWithCells(curRow);
		}
		
	}

	public boolean browserSelectRowInColumn(NSBrowser sender,
			int row, int column) {
		return true;
	}

	/**
	 * Sets the flag before loadColumnZero so the browser rebuilds the rows from the model instead
	 * of keeping the old ones.
	 */
	public void reloadView() {
		doUpdate = true;
		eventsList.loadColumnZero();
	}

	/**
	 * Reports the column invalid exactly once after each reload request and valid afterwards.
	 */
	public boolean browserIsColumnValid(NSBrowser sender, int column) {
		if (doUpdate)
		{
			doUpdate = false;
			return false;
		}
		return true;
	}

	/**
	 * Column 0 is the only column; the result is -1 when no row is selected.
	 */
	public int getSelectedEventListIndex() {
		return eventsList.selectedRowInColumn(0);
	}
}
