package com.qualatia.indelible.client.indelible3ui;

/**
 * One date and time of day.
 */
public interface SelectedDatesViewIF
{
	public void setModel(SelectedDatesModel newModel);
}
