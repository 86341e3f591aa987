/*
 * Creates a TimeSelectorView around this object and forwards awakeFromNib and the hour, minute and
 * AM/PM selection changes to it. The native methods fill the hour and minute popups from string
 * arrays, select entries by index and read back the selected hour and minute as strings. They also
 * show or hide the AM/PM popup and the hours, and get or set the AM choice.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.TimeSelectorView;

public class TimeSelectorNativeView extends CocoaNativeObjectBase
{
	TimeSelectorView javaView;
	public TimeSelectorNativeView()
	{
		javaView = new TimeSelectorView(this);
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public void amPmSelected()
	{
		javaView.amPmSelected();
	}
	
	public void hourSelected()
	{
		javaView.hourSelected();
	}
	
	public void minuteSelected()
	{
		javaView.minuteSelected();
	}
	
	/**
	 * Selections are read back as the displayed strings, whereas the index setters take a position
	 * in the arrays given to the popup setters.
	 */
	public native String getHourSelectedString();
	public native String getMinuteSelectedString();
	public native void setHoursPopupItems(String [] hoursPopupItems);
	public native void setMinutesPopupItems(String [] minutesPopupItems);
	public native void setHoursPopupSelectedIndex(int index);
	public native void setMinutesPopupSelectedIndex(int index);
	public native void hideAMPMPopup(boolean hide);
	public native boolean amSelected();
	public native void setAMSelected(boolean selectAM);
	public native void showHours(boolean showHours);
	
	/**
	 * Hands out the view typed as TimeSelectorViewIF.
	 */
	public TimeSelectorViewIF getTimeSelectorView()
	{
		return javaView;
	}
}
