/*
 * Creates its own SelectedDatesView around this object and forwards awakeFromNib and add-button
 * presses to it. It also lets that view reach the native add-button toggle and the native day and
 * time selector views.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.SelectedDatesViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.SelectedDatesView;

public class SelectedDatesNativeView extends CocoaNativeObjectBase
{
	SelectedDatesView	javaView;
	
	public SelectedDatesNativeView()
	{
		javaView = new SelectedDatesView(this);
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	public void addButtonPressed()
	{
		javaView.addButtonPressed();
	}
	
	public native void enableAddButton(boolean enabled);
	
	public native DaySelectorNativeView getDaySelectorNativeView();
	public native TimeSelectorNativeView getTimeSelectorNativeView();
	
	/**
	 * Exposes the created view only through the SelectedDatesViewIF interface.
	 */
	public SelectedDatesViewIF getSelectedDatesView()
	{
		return javaView;
	}
}
