/*
 * Defines the time picker view, which the controller drives: it fills the hour and minute popups
 * with strings, sets their selected indexes, reads back the chosen strings, and can hide the AM/PM
 * popup.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * Hour, minute and AM/PM popups.
 */
public interface TimeSelectorViewIF
{
	public void setModel(TimeSelectorModel newModel);
	public void setTitle(String title);
	public String getHourSelectedString();
	public String getMinuteSelectedString();
	public void setHoursPopupItems(String[] hoursStrings);
	public void setMinutesPopupItems(String[] minutesStrings);
	public void setHoursPopupSelectedIndex(int newIndex);
	public void setMinutesPopupSelectedIndex(int newIndex);
	public void hideAMPMPopup(boolean hide);
	public boolean amSelected();
	public void setAMSelected(boolean isAM);
}
