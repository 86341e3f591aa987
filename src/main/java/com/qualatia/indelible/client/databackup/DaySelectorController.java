/*
 * Keeps a month/day/year picker view in step with a DaySelectorModel. View callbacks change the
 * model's date through a shared work calendar. The model's "date" event then calls update, which
 * rebuilds the view's day and year lists and selects the current entries. Until setModel is
 * called, every method returns early.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DaySelectorController 
{
	DaySelectorViewIF view;
	DaySelectorModel model;
	
	GregorianCalendar workCalendar;
	
	public DaySelectorController(DaySelectorViewIF inView)
	{
		view = inView;
		workCalendar = new GregorianCalendar();
	}
	
	/** Changes the date to the date selected
	 * 
	 */
	public synchronized void daySelected(int day)
	{
	    if (model == null)
	        return;
		workCalendar.setTime(model.getDate());
		// The day comes from the list that update builds, which runs from 1 to the month's length,
		// so no clamping is done here.
		workCalendar.set(Calendar.DAY_OF_MONTH, day);
		model.setDate(workCalendar.getTime());
	}
	
	/** Changes the month to the month selected and verifies that the date is correct
	 * 
	 */
	public synchronized void monthSelected(int month)
	{
        if (model == null)
            return;
		workCalendar.setTime(model.getDate());
		int dayOfMonth = workCalendar.get(Calendar.DAY_OF_MONTH);
		// Moving to day 1 first stops the lenient calendar from rolling over: from January 31,
		// setting February directly would spill into March. Here the month lands correctly, and 31
		// is then clamped to 28 or 29.
		workCalendar.set(Calendar.DAY_OF_MONTH, 1);
		workCalendar.set(Calendar.MONTH, month);
		if (dayOfMonth > workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
			dayOfMonth = workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		workCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		model.setDate(workCalendar.getTime());
	}
	
	/** Changes the year to the year selected
	 * 
	 */
	public synchronized void yearIndexSelected(int yearIndex)
	{
	    if (model == null)
	        return;
		int year = yearIndex+model.getStartYear();
		workCalendar.setTime(model.getDate());
		int dayOfMonth = workCalendar.get(Calendar.DAY_OF_MONTH);
		workCalendar.set(Calendar.DAY_OF_MONTH, 1);
		workCalendar.set(Calendar.YEAR, year);
		// This is the same clamp as in monthSelected, so February 29 moved to a non-leap year
		// becomes February 28.
		workCalendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		model.setDate(workCalendar.getTime());
	}

	public synchronized void setModel(DaySelectorModel newModel)
	{
		model = newModel;
		// Each call adds a listener to the given model. The listener reads the date back from the
		// model rather than from the event.
		model.addPropertyChangeListener("date", new PropertyChangeListener()
		{			
			public void propertyChange(PropertyChangeEvent evt)
			{
				Date newDate = model.getDate();
				update(newDate);
			}
		});
		update(newModel.getDate());
	}
	
	/** Sets the view to the date to be set
	 * 
	 * @param setDate
	 */
	public void update(Date setDate)
	{
	    if (model == null)
	        return;
		workCalendar.setTime(setDate);
		
		// Set the month
		view.selectMonth(workCalendar.get(Calendar.MONTH));
		

		// Set up the days
		int daysInMonth = workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String dayStrings[] = new String[daysInMonth];

		for (int curDay = 1; curDay <= daysInMonth; curDay++)
		{
			dayStrings[curDay - 1] = Integer.toString(curDay);
		}
		view.setDaysDisplayed(dayStrings);
		
		// Select the current day
		int setDay = workCalendar.get(Calendar.DAY_OF_MONTH);
		view.selectDay(setDay);
		
		// Set up the correct years
		int setYear = workCalendar.get(Calendar.YEAR);
		// The range is inclusive: a start five years below the end gives six entries, and the
		// selected index is the year's offset from the start.
		String [] yearStrings = new String[model.getEndYear()-model.getStartYear()+1];
		for (int addYear = model.getStartYear(); addYear <= model.getEndYear(); addYear++)
		{
			yearStrings[addYear-model.getStartYear()] = Integer.toString(addYear);
		}
		view.setYearsDisplayed(yearStrings);
		
		// Select the correct year index
		view.selectYearAtIndex(setYear - model.getStartYear());
	}
	

}
