/*
 * Lets a controller read the chosen hour and minute strings and the AM/PM state, fill and select
 * the hour and minute popups, and show or hide the AM/PM popup.
 */
package com.qualatia.indelible.client.databackup;

/**
 Interface for the view part of the TimeSelector class
 */

public interface TimeSelectorViewIF
{
	public String getHourSelectedString();
	public String getMinuteSelectedString();
	
	public void setHoursPopupItems(String [] items);
	public void setMinutesPopupItems(String [] items);
	public void setModel(TimeSelectorModel model);
	
	/**
	 * Indexes are positions in the items last passed to the matching set call.
	 */
	public void setHoursPopupSelectedIndex(int index);
	public void setMinutesPopupSelectedIndex(int index);
	
	public void hideAMPMPopup(boolean hide);
	
	public boolean amSelected();
	public void setAMSelected(boolean selected);
    public void showHours(boolean show);
}
