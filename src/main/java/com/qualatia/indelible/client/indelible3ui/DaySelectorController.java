package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DaySelectorController
{
	DaySelectorViewIF view;
	DaySelectorModel model;
	/**
	 * Shared scratch calendar. The setters are synchronized because they all reuse it.
	 */
	GregorianCalendar workCalendar;

	public DaySelectorController(DaySelectorViewIF inView)
	{
		view = inView;
		workCalendar = new GregorianCalendar();
	}

	/**
	 * day is 1-based.
	 */
	public synchronized void daySelected(int day)
	{
		if (model == null)
			return;
		workCalendar.setTime(model.getDate());
		workCalendar.set(Calendar.DAY_OF_MONTH, day);
		model.setDate(workCalendar.getTime());
	}

	/**
	 * The day is clamped to the new month's length: 31 January moved to February gives 28 or 29
	 * February.
	 */
	public synchronized void monthSelected(int month)
	{
		if (model == null)
			return;
		workCalendar.setTime(model.getDate());
		int dayOfMonth = workCalendar.get(Calendar.DAY_OF_MONTH);
		workCalendar.set(Calendar.DAY_OF_MONTH, 1);
		workCalendar.set(Calendar.MONTH, month);
		if (dayOfMonth > workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
			dayOfMonth = workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		workCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		model.setDate(workCalendar.getTime());
	}

	/**
	 * Index 0 is the model's start year.
	 */
	public synchronized void yearIndexSelected(int yearIndex)
	{
		if (model == null)
			return;
		workCalendar.setTime(model.getDate());
		int dayOfMonth = workCalendar.get(Calendar.DAY_OF_MONTH);
		workCalendar.set(Calendar.DAY_OF_MONTH, 1);
		workCalendar.set(Calendar.YEAR, yearIndex + model.getStartYear());
		if (dayOfMonth > workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
			dayOfMonth = workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		workCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		model.setDate(workCalendar.getTime());
	}

	public synchronized void setModel(DaySelectorModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(DaySelectorModel.kDatePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				update(model.getDate());
			}
		});
		update(newModel.getDate());
	}

	/**
	 * Sets the view to the date
	 */
	public synchronized void update(Date setDate)
	{
		if (model == null)
			return;
		workCalendar.setTime(setDate);
		view.selectMonth(workCalendar.get(Calendar.MONTH));
		int daysInMonth = workCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String dayStrings[] = new String[daysInMonth];
		for (int curDay = 1; curDay <= daysInMonth; curDay++)
			dayStrings[curDay - 1] = Integer.toString(curDay);
		// The day list is replaced before a day is selected, so the selected day is in the new
		// list.
		view.setDaysDisplayed(dayStrings);
		view.selectDay(workCalendar.get(Calendar.DAY_OF_MONTH));
		int setYear = workCalendar.get(Calendar.YEAR);
		String [] yearStrings = new String[model.getEndYear() - model.getStartYear() + 1];
		for (int addYear = model.getStartYear(); addYear <= model.getEndYear(); addYear++)
			yearStrings[addYear - model.getStartYear()] = Integer.toString(addYear);
		view.setYearsDisplayed(yearStrings);
		view.selectYearAtIndex(setYear - model.getStartYear());
	}
}
