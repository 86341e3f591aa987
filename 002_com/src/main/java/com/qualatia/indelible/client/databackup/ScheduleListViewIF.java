package com.qualatia.indelible.client.databackup;

/**
 * List view driven by ScheduleListController.
 */
public interface ScheduleListViewIF 
{
	/**
	 * A negative value means no plan is selected. The controller relies on this.
	 */
	public int getSelectedExecutionPlanNumber();
	
	/**
	 * Enable/disable the remove button, allowing removal of selected plans
	 * @param enabledFlag
	 */
	public void enableRemoveButton(boolean enabledFlag);
	
	
	/**
	 * Associates the model with the view.  Changes to the model will be displayed
	 * @param newModel
	 */
	public void setModel(ScheduleListModel newModel);
	
	public void reloadView();
	
	/**
	 * Sets the contents of the "current description" view.  This view displays a text description of the plan that
	 * is currently selected.  
	 * @param currentDescription
	 */
	public void setCurrentDescriptionString(String currentDescription);
}
