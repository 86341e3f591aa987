/*
 * Window listing execution plans in a one-column browser, with a description pane and edit and
 * remove buttons. The view acts as the browser delegate and builds rows from a ScheduleListModel.
 * Selection and button actions go to a ScheduleListController built with this view, which updates
 * the view through ScheduleListViewIF. reloadView raises doUpdate so the next validity query
 * reports the column stale.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBrowser;
import com.apple.cocoa.application.NSBrowserCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.ScheduleListController;
import com.qualatia.indelible.client.databackup.ScheduleListModel;
import com.qualatia.indelible.client.databackup.ScheduleListViewIF;

public class ScheduleListView implements ScheduleListViewIF
{
	public NSTextView currentDescription;
	public NSButton editButton;
	public NSButton removeButton;
	public NSBrowser scheduleList;
	public NSWindow scheduleListWindow;
	ScheduleListModel model;
	ScheduleListController controller;
	
	public ScheduleListView()
	{
		controller = new ScheduleListController(this);
	}
	
	public void showWindow(boolean show)
	{
		// The window is loaded lazily here; setModel also loads the nib, but on every call.
		if (scheduleListWindow == null)
			loadNib();
		if (show)
			scheduleListWindow.orderFront(this);
		else
			scheduleListWindow.orderOut(this);
	}

	public void executionPlanSelected(Object sender)
	{
		controller.executionPlanSelected();
	}


	public int getSelectedExecutionPlanNumber()
	{
		// Row index equals plan number because every plan gets exactly one row; -1 means nothing
		// is selected.
		return scheduleList.selectedRowInColumn(0);
	}

	public void editButtonPressed(Object sender)
	{
		controller.editButtonPressed();
	}

	public void removeButtonPressed(Object sender)
	{
		controller.removeButtonPressed();
	}

	public void enableEditButton(boolean enable)
	{
		editButton.setEnabled(enable);
	}

	public void enableRemoveButton(boolean enable) {
		removeButton.setEnabled(enable);
	}

	public void loadNib()
	{
		NSApplication.loadNibNamed("ScheduleListWindow.nib", this); //$NON-NLS-1$
	}

	public void browserCreateRowsForColumn(@SuppressWarnings("unused") NSBrowser sender, @SuppressWarnings("unused") int column, NSMatrix matrix)
	{
		int curRowNum;
		              
		// A plan whose short description is null gets an empty row, so rows match plan numbers.
		for (curRowNum = 0; curRowNum < model.getNumExecutionPlans(); curRowNum++)
		{
		    NSArray         curRow;
		    NSBrowserCell   myCell;
		    String 			curString;
		                  
		    curString = model.getShortDescriptionForPlan(curRowNum);
		    if (curString == null)
		    	curString = ""; //$NON-NLS-1$
		    if (curString != null)
		    {
			    myCell = new NSBrowserCell(curString);
			    myCell.setLeaf(true);
			    curRow = new NSArray(myCell);
			    matrix.addRowWithCells(curRow);
		    }
		}        
	}

	public boolean browserSelectRowInColumn(@SuppressWarnings("unused") NSBrowser sender, @SuppressWarnings("unused") int row, @SuppressWarnings("unused") int column) 
	{
		    return true;
	}
	/**
	 * Shared by reloadView and browserIsColumnValid; starts true so the first query after the nib
	 * loads reports the column stale.
	 */
	boolean doUpdate = true;
	public boolean browserIsColumnValid(@SuppressWarnings("unused") NSBrowser sender, @SuppressWarnings("unused") int column)
	{
		// A raised flag is consumed by this query, so the column is reported stale once per
		// reloadView and valid afterwards.
		if (doUpdate)
		{
		    doUpdate = false;
		    return false;
		}
		else
			return true;
	}

	@Override
	public void setModel(ScheduleListModel newModel) 
	{
		model = newModel;
		// Unlike showWindow, this loads the nib on every call, not only while the window outlet is
		// still null.
		loadNib();
		controller.setModel(model);
	}

	@Override
	public void reloadView() 
	{
		doUpdate = true;
		scheduleList.loadColumnZero();
	}

	@Override
	public void setCurrentDescriptionString(String newDescription) 
	{
		currentDescription.setString(newDescription);
	}

}
