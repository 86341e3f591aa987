package com.qualatia.indelible.client.databackup;

public interface ScheduleBackupViewIF {
	/**
	 * Indices for showEventSelector. Interface fields are implicitly final, so these act as
	 * constants.
	 */
	public static int kSelectedDateSelector = 0;
	public static int kIntervalSelector = 1;
	public static int kEventSelector = 2;
	public static int kDaysOfWeekSelector = 3;
	/** 
	 * Dismiss the currently active ScheduleBackupPanel and drop back to the list of ExecutionPlans
	 */
	public void dismiss(int response);
	
	/**
	 * Enable/disable the remove button, allowing removal of selected events
	 * @param enabledFlag
	 */
	public void enableRemoveButton(boolean enabledFlag);
	
	/**
	 * Enable/disable the scheduled button
	 * @param enabledFlag
	 */
	public void enableScheduleButton(boolean enabledFlag);
	/**
	 * Associates the model with the view.  Changes to the model will be displayed in the view
	 * @param newModel
	 */
	public void setModel(ScheduleBackupModel newModel);
	
	public void reloadView();
	/**
	 * Returns the currently selected event
	 * @return
	 */
	public int getSelectedEventListIndex();
	
	/**
	 * Shows the selected event selector panel
	 */
	public void showEventSelector(int selector);
}
