/*
 * Calls that DaySelectorController makes to fill and select the month, day and year lists of a
 * date picker.
 */
package com.qualatia.indelible.client.databackup;

public interface DaySelectorViewIF 
{
	public void selectMonth(int month);
	public void selectDay(int day);
	public void selectYearAtIndex(int yearIndex);
	public void setDaysDisplayed(String[] days);
	public void setYearsDisplayed(String[] years);
	public void setModel(DaySelectorModel model);
}
