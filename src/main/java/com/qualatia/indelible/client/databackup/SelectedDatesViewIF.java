package com.qualatia.indelible.client.databackup;

/**
 * View for picking dates, driven by SelectedDatesController.
 */
public interface SelectedDatesViewIF
{
	/**
	 * Sets the current data model
	 * @param model
	 */
	public void setModel(SelectedDatesModel model);
	
	public void enableAddButton(boolean enabled);
}
