/*
 * Lists what the time-selector controller needs from its view: the selected hour and minute text,
 * filling and selecting both popups, and showing or reading the AM/PM choice.
 */
package com.qualatia.indelible.client.databackup;

public interface TimeSelectorViewIF 
{
	public String getHourSelectedString();

	public String getMinuteSelectedString();

	public void setHoursPopupItems(String [] items);

	public void setMinutesPopupItems(String [] items);

	public void setModel(TimeSelectorModel model);

	public void setHoursPopupSelectedIndex(int index);

	public void setMinutesPopupSelectedIndex(int index);

	public void hideAMPMPopup(boolean hide);

	public boolean amSelected();
	public void setAMSelected(boolean amSelected);

}
