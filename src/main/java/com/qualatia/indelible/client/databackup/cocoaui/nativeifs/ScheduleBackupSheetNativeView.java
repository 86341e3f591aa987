/*
 * Pairs a ScheduleBackupSheetView with sheet operations implemented natively. The non-native
 * methods forward button presses, event-list selection and table-data requests to the Java view.
 * The native methods load, show, dismiss and reload the sheet, enable controls, and return child
 * native views for dates, days of week, events and intervals. The caller supplies the Java view,
 * and it is stored before init() runs.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.ScheduleBackupSheetView;

public class ScheduleBackupSheetNativeView extends CocoaNativeObjectBase
{
	ScheduleBackupSheetView		javaView;
	public ScheduleBackupSheetNativeView(ScheduleBackupSheetView	javaView)
	{
		this.javaView = javaView;
		// init() runs after javaView is set, so any forwarding method reached during init()
		// already has a view to call.
		init();
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}

	public void removeButtonPressed()
	{
		javaView.removeButtonPressed();
	}
	
	public void scheduleButtonPressed()
	{
		javaView.scheduleButtonPressed();
	}
	
	public void eventListSelected()
	{
		javaView.eventListSelected();
	}
	
	public void unscheduleButtonPressed()
	{
		javaView.unscheduleButtonPressed();
	}
	/**
	 * The event count and the per-row strings come straight from the Java view, and row indexes
	 * are passed on here without any range check.
	 */
	public int getNumEvents()
	{
		return javaView.getNumEvents();
	}
	public native void init();
	public native void loadNib();
	public native void showSheet(CocoaNativeObjectBase parentWindow, boolean modal);
	public native void dismiss(int callbackNum);
	public native void showEventSelector(int eventNum);
	public native void enableRemoveButton(boolean enable);
	public native void enableScheduleButton(boolean enable);
	public native void reloadView();
	public native int getSelectedEventListIndex();
	public native SelectedDatesNativeView getSelectedDatesNativeView();
	public native DayOfWeekSelectorNativeView getDayOfWeekSelectorNativeView();
	public native SelectedEventsNativeView getSelectedEventsNativeView();
	public native IntervalSelectorNativeView getIntervalSelectorNativeView();
	
	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}
	public String getStringForEventAtIndex(int curRowNum)
	{
		return javaView.getStringForEventAtIndex(curRowNum);
	}
	/**
	 * Returns the Java view's answer unchanged.
	 */
	public boolean shouldUpdate()
	{
		return javaView.shouldUpdate();
	}
}
