/*
 * Java view for a date picker built from day, month and year popups, with a controller that turns
 * popup choices into dates. awakeFromNib seeds the controller with today's date. The selection
 * handlers read the popup index from the native view and hand it to the controller. The controller
 * holds the model.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DaySelectorController;
import com.qualatia.indelible.client.databackup.DaySelectorModel;
import com.qualatia.indelible.client.databackup.DaySelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.DaySelectorNativeView;

import java.util.Date;

public class DaySelectorView implements DaySelectorViewIF {

	DaySelectorNativeView nativeView;
	DaySelectorModel model;
	DaySelectorController controller;
	public DaySelectorView(DaySelectorNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new DaySelectorController(this);
	}
	
	public void awakeFromNib ()
    {
        
		Date today = new Date();
		controller.update(today);
    }

    public synchronized void daySelected()
    {
        // The day index is shifted by one. Choosing the first popup item gives day 1.
        int day = nativeView.getDayPopupSelectedIndex();
        day++;	// popup is 0 indexed, day is 1 indexed
        controller.daySelected(day);
    }

    public synchronized void monthSelected()
    {
        // The month index is passed unchanged.
        int month = nativeView.getMonthPopupSelectedIndex();
        controller.monthSelected(month);
    }

    public synchronized void yearSelected()
    {
        // The year is passed as a popup index, and the controller maps it to a year.
        int year = nativeView.getYearPopupSelectedIndex();
        controller.yearIndexSelected(year);
    }

    public void selectMonth(int monthNum) 
    {
        nativeView.selectMonth(monthNum);
    }
    
    public void selectDay(int dayNum) 
    {
        nativeView.selectDay(dayNum);
    }

    public void selectYearAtIndex(int indexNum) 
    {
    	nativeView.selectYearAtIndex(indexNum);
    }

    public void setDaysDisplayed(String[] daysDisplayed) 
    {
        nativeView.setDaysDisplayed(daysDisplayed);
    }

    public void setYearsDisplayed(String[] yearsDisplayed) 
    {
    	nativeView.setYearsDisplayed(yearsDisplayed);
    }

    public void setModel(DaySelectorModel model)
    {
        // The model goes only to the controller.
        controller.setModel(model);
    }
}
