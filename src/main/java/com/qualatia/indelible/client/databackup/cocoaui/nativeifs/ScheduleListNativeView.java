/*
 * Bridges a ScheduleListView to a list window implemented natively. Edit and remove presses, plan
 * selection, plan counts, short descriptions and browser column checks are forwarded to the Java
 * view. The native methods show the window, report the selected plan number, toggle the edit and
 * remove buttons, reload the view and set the description text. The Java view is passed in and
 * stored before init() is called.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.ScheduleListView;

public class ScheduleListNativeView extends CocoaNativeObjectBase
{
	ScheduleListView javaView;
	public ScheduleListNativeView(ScheduleListView javaView)
	{
		this.javaView = javaView;
		// Called last, so javaView is already set if init() leads into any forwarding method.
		init();
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	public void editButtonPressed()
	{
		javaView.editButtonPressed();
	}
	public void removeButtonPressed()
	{
		javaView.removeButtonPressed();
	}
	public int getNumExecutionPlans()
	{
		return javaView.getNumExecutionPlans();
	}
	public String getShortDescriptionForPlanNum(int planNum)
	{
		return javaView.getShortDescriptionForPlanNum(planNum);
	}
	public void executionPlanSelected()
	{
		javaView.executionPlanSelected();
	}
	
	/**
	 * Returns the Java view's verdict for the given browser column number without checking it
	 * here.
	 */
	public boolean browserIsColumnValid(int columnNum)
	{
		return javaView.browserIsColumnValid(columnNum);
	}
	public native void init();
	public native void loadNib();
	public native void showWindow(boolean enabled);
	public native int getSelectedExecutionPlanNumber();
	public native void enableEditButton(boolean enabled);
	public native void enableRemoveButton(boolean enabled);
	public native void reloadView();
	public native void setCurrentDescriptionString(String currentDescriptionString);
}
