/*
 * Drives three pop-up menus for month, day and year through a DaySelectorController. Selection
 * handlers pass pop-up indexes to the controller, which calls back to select items and to refill
 * the day and year lists. On nib load the controller is updated with the current date.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSPopUpButton;
import com.qualatia.indelible.client.databackup.DaySelectorController;
import com.qualatia.indelible.client.databackup.DaySelectorModel;
import com.qualatia.indelible.client.databackup.DaySelectorViewIF;

import java.util.Date;

public class DaySelectorView implements DaySelectorViewIF {
	public NSPopUpButton monthPopup;
	public NSPopUpButton dayPopup;
	public NSPopUpButton yearPopup;
	DaySelectorModel model;
	DaySelectorController controller = new DaySelectorController(this); 
	
	public void awakeFromNib(){
		Date today = new Date();
		controller.update(today);
	}
	
	/**
	 * The three handlers are synchronized on the view, so they never run together. Item 0 maps to
	 * day 1 here and back again in selectDay.
	 */
	public synchronized void daySelected(Object sender){
		int day = dayPopup.indexOfSelectedItem();
		day++;
		controller.daySelected(day);
	}
	
	public synchronized void monthSelected(Object sender){
		int month = monthPopup.indexOfSelectedItem();
		// The month goes to the controller as a raw 0-based index; selectMonth takes the same
		// index form.
		controller.monthSelected(month);
	}
	
	public synchronized void yearSelected(Object sender){
		int year = yearPopup.indexOfSelectedItem();
		
		// Passes the pop-up index, not a year value; what each index means is set by the strings
		// given to setYearsDisplayed.
		controller.yearIndexSelected(year);
	}
	
	public void selectMonth(int month){
		monthPopup.selectItemAtIndex(month);
	}
	
	public void selectDay(int day){
		dayPopup.selectItemAtIndex(day-1);	// Days are 1-based, popup items are 0-based
	}
	
	public void selectYearAtIndex(int yearIndex){
		yearPopup.selectItemAtIndex(yearIndex);
	}
	
	public void setDaysDisplayed(String dayStrings[])
	{
		// Clears the list before adding, so each call replaces it outright; an empty array leaves
		// the pop-up with no items.
		dayPopup.removeAllItems();
		for (int curStrNum = 0; curStrNum < dayStrings.length; curStrNum++)
			dayPopup.addItem(dayStrings[curStrNum]);
	}
	
	public void setYearsDisplayed(String yearStrings[])
	{
		yearPopup.removeAllItems();
		for (int curStrNum = 0; curStrNum < yearStrings.length; curStrNum++)
			yearPopup.addItem(yearStrings[curStrNum]);
	}

	public void setModel(DaySelectorModel newModel)
	{
		controller.setModel(newModel);
	}
}
