/*
 * Joins a Cocoa object to a DayOfWeekSelectorView: the constructor builds the Java view around
 * this object, the handlers forward to it, and native methods read and set the day buttons, the
 * add button and a nested time selector.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.DayOfWeekSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.DayOfWeekSelectorView;

public class DayOfWeekSelectorNativeView extends CocoaNativeObjectBase
{
	private DayOfWeekSelectorView javaView;
	public DayOfWeekSelectorNativeView()
	{
		// Passes this before javaView is assigned, and every handler below dereferences that
		// field.
		javaView = new DayOfWeekSelectorView(this);
	}
	
    public void awakeFromNib ()
    {
    	javaView.awakeFromNib();
    }
    
    public void matrixSelection()
    {
    	javaView.matrixSelection();
    }
    
    public void addButtonPressed()
    {
    	javaView.addButtonPressed();
    }
    
    public native void enableAddButton(boolean enable);
    public native boolean buttonState(int dayOfWeek);
    public native void setButtonState(int dayOfWeek, boolean state);
	public native TimeSelectorNativeView getTimeSelectorNativeView();
    public DayOfWeekSelectorViewIF getDayOfWeekSelectorView()
    {
    	return(javaView);
    }

}
