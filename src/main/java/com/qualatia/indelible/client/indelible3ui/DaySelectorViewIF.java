package com.qualatia.indelible.client.indelible3ui;

/**
 * Month, day and year popups.  Months run from 0, days from 1; years by their index in the list.
 */
public interface DaySelectorViewIF
{
	public void setModel(DaySelectorModel model);
	public void setTitle(String title);
	public void selectMonth(int month);
	public void selectDay(int day);
	public void selectYearAtIndex(int yearIndex);
	public void setDaysDisplayed(String[] dayStrings);
	public void setYearsDisplayed(String[] yearStrings);
}
