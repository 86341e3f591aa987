/*
 * Modal sheet for scheduling backups. It loads ScheduleSheet.nib on demand and passes sub-models
 * from a ScheduleBackupModel to its date, weekday, interval and event selector views. It also
 * lists the model's scheduled events in a one-column browser, acting as that browser's delegate.
 * Button and selection actions go to a ScheduleBackupController that receives this view in the
 * constructor and drives it through the ScheduleBackupViewIF methods. setModel must run before
 * showSheet, which reads the model. showSheet returns the code that dismiss passes to
 * stopModalWithCode.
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
	public NSButton unscheduleButton;
    public DayOfWeekSelectorViewIF dayOfWeekView;
    public IntervalSelectorView intervalView;
    public SelectedDatesViewIF selectedDatesView;
    public SelectedEventsView selectedEventsView;
        
    /**
     * Starts true so the first validity query after the nib loads reports the events column stale;
     * reloadView raises it again before each reload.
     */
    boolean doUpdate = true;
    ScheduleBackupModel model;
	ScheduleBackupController controller = new ScheduleBackupController();
	private ViewHider unscheduleButtonHider;
	private TexturedButtonCompatibility removeCompat;
	
	public ScheduleBackupSheetView()
	{
		controller.setView(this);
	}
	
	public int showSheet(NSWindow targetWindow, boolean showUnscheduleButton)
	{
		// The nib is loaded only while the sheet outlet is still unset, so later calls reuse the
		// same sheet.
		if (scheduleSheet == null)
			loadNib();
		eventsList.setDelegate(this);
		eventsList.setReusesColumns(false);
        // The selected-dates selector is reset to the current date each time the sheet opens.
        model.getSelectedDatesModel().setDate(new Date());
        unscheduleButtonHider.setHidden(!showUnscheduleButton);
        reloadView();
        controller.show();
		NSApplication.sharedApplication().beginSheet(scheduleSheet, targetWindow, this, null, this);
		// Blocks until dismiss stops the modal loop; the code given there becomes this method's
		// return value.
		int dismissCode = NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(scheduleSheet);
		scheduleSheet.orderOut(this);
		return dismissCode;
	}
	
	public void loadNib()
	{
		NSApplication.loadNibNamed("ScheduleSheet.nib", this);
	}
	
	public void awakeFromNib()
	{
		unscheduleButtonHider = new ViewHider(unscheduleButton);
		removeCompat = new TexturedButtonCompatibility(removeButton);
	}
	
	@SuppressWarnings("unused")
	public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo)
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

	public void dismiss(int code) 
	{
		NSApplication.sharedApplication().stopModalWithCode(code);
	}

	public void showEventSelector(int selector) 
	{
		// The selector value is used directly as the tab index.
		tabView.selectTabViewItemAtIndex(selector);
	}

	public void removeButtonPressed(Object source)
	{
		controller.removeButtonPressed();
	}

	public void unscheduleButtonPressed(Object source)
	{
		controller.unscheduleButtonPressed();
	}

	public void eventListSelected(Object source)
	{
		controller.eventListSelected();
	}

	public void enableRemoveButton(boolean enable) 
	{
		removeButton.setEnabled(enable);
	}

	public void enableScheduleButton(boolean enable) 
	{
		scheduleButton.setEnabled(enable);
	}

	public void setModel(ScheduleBackupModel newModel) 
	{
		model = newModel;
		// Loading the nib first ensures the sub-view outlets exist before each one receives its
		// part of the model.
		if (scheduleSheet == null)
			loadNib();
		selectedDatesView.setModel(model.getSelectedDatesModel());
		dayOfWeekView.setModel(model.getDayOfWeekSelectorModel());
		selectedEventsView.setModel(model.getSelectedEventsModel());
		intervalView.setModel(model.getIntervalSelectorModel());
		controller.setModel(model);
	}
	@SuppressWarnings("unused")
    public void browserCreateRowsForColumn(NSBrowser sender, int column, NSMatrix matrix)
    {
        int curRowNum;
              
        matrix.numberOfRows();
        // The default pattern and symbols of the current locale are used for date events.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        for (curRowNum = 0; curRowNum < model.getNumEvents(); curRowNum++)
        {
            NSArray         curRow;
            NSBrowserCell   myCell;
            Object      	curEvent;
            String			curString;
            
            curEvent = model.getEventAtIndex(curRowNum);
            // Only objects whose class is exactly Date are formatted as dates; subclasses and all
            // other events use toString.
            if (curEvent.getClass().equals(Date.class))
            	curString = dateFormat.format(curEvent);
            else
            {
            	curString = curEvent.toString();
            }
            // Capitalizes the first character, so "every monday" becomes "Every monday"; each
            // event's text must be non-empty, since substring(0, 1) throws on an empty string.
            String startChar = curString.substring(0, 1);
            String remainder = curString.substring(1);
            curString = startChar.toUpperCase() + remainder;
            myCell = new NSBrowserCell(curString);
            myCell.setLeaf(true);
            curRow = new NSArray(myCell);
            matrix.addRowWithCells(curRow);
        }        
    }

	public boolean browserSelectRowInColumn(NSBrowser sender, int row, int column)
    {
        return true;
    }
    
	public void reloadView() 
	{
        doUpdate = true;
		eventsList.loadColumnZero();
	}
	public boolean browserIsColumnValid(@SuppressWarnings("unused") NSBrowser sender, @SuppressWarnings("unused") int column)
    {
        if (doUpdate)
        {
            doUpdate = false;
            return false;
        }
        return true;
    }

	public int getSelectedEventListIndex() 
	{
		return eventsList.selectedRowInColumn(0);
	}
}
