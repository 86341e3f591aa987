package com.qualatia.indelible.client.indelible3ui;

/**
 * Seven day buttons, 0 (Sunday) to 6 (Saturday), and a time of day.
 */
public interface DayOfWeekSelectorViewIF
{
	public void setModel(DayOfWeekSelectorModel newModel);
	public boolean buttonState(int buttonNum);
	public void setButtonState(int dayOfWeek, boolean selected);
}
