/*
 * Shows a window listing the scheduled execution plans in a browser, one row per plan, filled from
 * ScheduleListModel. Selection and removal actions go to a ScheduleListController, which can
 * update the description text and the remove button through this view. Rows are rebuilt when
 * reloadView sets doUpdate and reloads column 0.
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

public class ScheduleListView implements ScheduleListViewIF {
	public NSTextView currentDescription;
	public NSButton removeButton;
	public NSBrowser scheduleList;
	public NSWindow scheduleListWindow;

	ScheduleListModel model;
	ScheduleListController controller;
	
	public ScheduleListView()
	{
		controller = new ScheduleListController(this);
	}

	/**
	 * Loads the nib only when the window outlet is still null.
	 */
	public void showWindow(boolean show) 
	{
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

	/**
	 * Since every plan gets a row, this row number is also the plan number; the result is -1 when
	 * nothing is selected.
	 */
	public int getSelectedExecutionPlanNumber() {
		return scheduleList.selectedRowInColumn(0);
	}

	public void removeButtonPressed(Object sender) {
		controller.removeButtonPressed();
	}

	public void enableRemoveButton(boolean enable) {
		removeButton.setEnabled(enable);
	}

	public void loadNib()
	{
		NSApplication.loadNibNamed("ScheduleListWindow.nib", this); //$NON-NLS-1$
	}
	
	/**
	 * Called by the browser whenever column 0 is rebuilt.
	 */
	public void browserCreateRowsForColumn(NSBrowser sender,
			int column, NSMatrix matrix) {
		for (int curRowNum = 0; curRowNum < model.getNumExecutionPlans(); curRowNum++)
		{
			String shortDescription = model.getShortDescriptionForPlan(curRowNum);
			// A plan whose short description is null gets an empty row, so rows match plan numbers.
			if (shortDescription == null)
				shortDescription = ""; //$NON-NLS-1$
			if (shortDescription != null)
			{
				NSBrowserCell myCell = new NSBrowserCell(shortDescription);
				myCell.setLeaf(true);
				NSArray curRow = new NSArray(myCell);
				matrix.addRowWithCells(curRow);
			}
		}
		
	}

	public boolean browserSelectRowInColumn(NSBrowser sender, int row,
			int column) {
		return true;
	}

	/**
	 * True at first and after reloadView; browserIsColumnValid returns false once, which forces
	 * the rows to be rebuilt.
	 */
	boolean doUpdate = true;
	public boolean browserIsColumnValid(NSBrowser sender, int column) {
		if (doUpdate)
		{
			doUpdate = false;
			return false;
		}
		return true;
	}

	/**
	 * Loads the nib on every call, unlike showWindow, and then passes the model to the controller.
	 */
	public void setModel(ScheduleListModel newModel) {
		model = newModel;
		loadNib();
		controller.setModel(model);
	}

	public void reloadView() {
		doUpdate = true;
		scheduleList.loadColumnZero();
	}

	/**
	 * Replaces the whole text of the description view.
	 */
	public void setCurrentDescriptionString(String newDescription) {
		currentDescription.setString(newDescription);
	}

}
