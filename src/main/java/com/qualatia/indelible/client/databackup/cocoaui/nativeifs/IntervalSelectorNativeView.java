/*
 * Joins a Cocoa interval selector to an IntervalSelectorView built in the constructor. The add
 * button and the units, number and day-of-week selections forward to the Java view. Native methods
 * get and set the selected unit type, number and day of week, fill the number and units popups,
 * switch the visible time or named secondary selector, and return the nested time and day selector
 * objects.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.IntervalSelectorView;

public class IntervalSelectorNativeView extends CocoaNativeObjectBase
{
	IntervalSelectorView javaView;
	
	public IntervalSelectorNativeView()
	{
		javaView = new IntervalSelectorView(this);
	}
	
    public void awakeFromNib ()
    {
    	javaView.awakeFromNib();
    }
    
    public void addButtonPressed()
    {
    	javaView.addButtonPressed();
    }
    
    public void unitsSelected()
    {
    	javaView.unitsSelected();
    }
    
    public void numberSelected()
    {
    	javaView.numberSelected();
    }
    public void dowSelected()
    {
    	javaView.dowSelected();
    }
	public native int getSelectedUnitType();
	public native void setSelectedUnitType(int type);
	public native String getNumberPopupSelectedItem();
	public native void setSelectedValue(String value);
	public native void setNumbersPopupStrings(String [] strings);
	public native void setUnitsPopupStrings(String [] strings);
	public native void showTimeSelector(boolean show);
	public native void showSecondarySelector(String secondarySelectorName);
	public native int getDayOfWeekSelected();
	public native void setDayOfWeek(int dayOfWeek);
	public native TimeSelectorNativeView getTimeSelectorNativeView();
	public native DaySelectorNativeView getDaySelectorNativeView();
	public IntervalSelectorView getIntervalSelectorView()
	{
		return(javaView);
	}
	
}
