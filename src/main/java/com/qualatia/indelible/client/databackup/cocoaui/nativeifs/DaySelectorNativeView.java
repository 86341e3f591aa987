/*
 * Joins a Cocoa object to a DaySelectorView built in the constructor, and forwards awakeFromNib
 * and the day, month and year popup selections to it. Native methods read the selected popup
 * indexes and load or select popup items, with days and years supplied as string arrays.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.DaySelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.DaySelectorView;

public class DaySelectorNativeView extends CocoaNativeObjectBase
{
	DaySelectorView javaView;
	
	public DaySelectorNativeView()
	{
		this.javaView = new DaySelectorView(this);
	}
	
	public void awakeFromNib()
	{
    	javaView.awakeFromNib();
	}
    
    /**
     * Synchronized on this object, so for one instance the three popup handlers never run at the
     * same time; awakeFromNib is not synchronized.
     */
    public synchronized void daySelected()
    {
    	javaView.daySelected();
    }
    
    public synchronized void monthSelected()
    {
    	javaView.monthSelected();
    }
    
    public synchronized void yearSelected()
    {
    	javaView.yearSelected();
    }
    
    public native int getDayPopupSelectedIndex();
    public native int getMonthPopupSelectedIndex();
    public native int getYearPopupSelectedIndex();
    public native void selectMonth(int monthIndex);
    public native void selectDay(int dayIndex);
    public native void selectYearAtIndex(int yearIndex);
    public native void setDaysDisplayed(String days[]);
    public native void setYearsDisplayed(String years[]);
    
    public DaySelectorViewIF getDaySelectorView()
    {
    	return(javaView);
    }
}
