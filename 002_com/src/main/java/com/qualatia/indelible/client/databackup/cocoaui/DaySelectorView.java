/*
 * Keeps three popups (month, day, year) in sync with a DaySelectorModel's date. User selections
 * become values that go to a DaySelectorController, which updates the model. The model's
 * property-change events carry a Date back into update(), which rebuilds the day and year lists
 * and selects the matching items. One GregorianCalendar is reused across these updates.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSPopUpButton;
import com.qualatia.indelible.client.databackup.DaySelectorController;
import com.qualatia.indelible.client.databackup.DaySelectorModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DaySelectorView implements PropertyChangeListener
{
	public NSPopUpButton	monthPopup;
	public NSPopUpButton	dayPopup;
	public NSPopUpButton	yearPopup;
	GregorianCalendar		calendar = new GregorianCalendar();
	int	startYear, endYear;
	DaySelectorModel model;
	DaySelectorController controller = new DaySelectorController();
	
	public void awakeFromNib()
	{
		Date today = new Date();
		update(today);
	}
	
	public synchronized void daySelected(Object sender)
	{
		// Popup indexes are zero-based, so index 0 means day 1.
		int day = dayPopup.indexOfSelectedItem() + 1;
		controller.daySelected(day);
	}
	
	public synchronized void monthSelected(Object sender)
	{
		// The index goes to the controller as is, matching Calendar's zero-based MONTH that
		// update() uses to select it.
		int month = monthPopup.indexOfSelectedItem();
		controller.monthSelected(month);
	}
	
	public synchronized void yearSelected(Object sender)
	{
		// Year items start at startYear, so with startYear S, index 2 means S+2.
		int year = yearPopup.indexOfSelectedItem() + startYear;
		controller.yearSelected(year);
	}
	
	synchronized void update(Date setDate)
	{
		calendar.setTime(setDate);
		monthPopup.selectItemAtIndex(calendar.get(Calendar.MONTH));
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayPopup.removeAllItems();
		for (int curDay = 1; curDay <= daysInMonth; curDay++)
			dayPopup.addItem(Integer.toString(curDay));
		// Day and year must be read here because the calendar is reset to today on the next lines.
		int setDay = calendar.get(Calendar.DAY_OF_MONTH);
		dayPopup.selectItemAtIndex(setDay - 1);
		int setYear = calendar.get(Calendar.YEAR);
		calendar.setTime(new Date());
		int curYear = calendar.get(Calendar.YEAR);
		// The list runs from the earlier of the set and current years to the later of the set year
		// and current+5. With current year C and set year C-3, it lists C-3 to C+5 and selects
		// index 0.
		if (setYear < curYear)
			startYear = setYear;
		else
			startYear = curYear;
		if (setYear > curYear + 5)
			endYear = setYear;
		else
			endYear = curYear + 5;
		yearPopup.removeAllItems();
		for (int addYear = startYear; addYear <= endYear; addYear++)
		{
			yearPopup.addItem(Integer.toString(addYear));
		}
		yearPopup.selectItemAtIndex(setYear - startYear);
	}
	
	public synchronized void setModel(DaySelectorModel newModel)
	{
		// Detaches from the old model so its changes stop updating this view. A null newModel
		// fails at the next addPropertyChangeListener.
		if (model != null)
			model.removePropertyChangeListener(this);
		model = newModel;
		model.addPropertyChangeListener(this);
		controller.setModel(model);
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Assumes the event's new value is a Date; anything else fails the cast.
		Date newDate = (Date)evt.getNewValue();
		update(newDate);
	}
}
