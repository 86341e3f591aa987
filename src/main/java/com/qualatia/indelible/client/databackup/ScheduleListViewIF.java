package com.qualatia.indelible.client.databackup;

/**
 * Standard view interface for all views on the ScheduleListModel.  Each view
 * implementation will have to implement the following methods.
 *
 */
public interface ScheduleListViewIF
{	
	/**
	 * Returns the selected row index, or a negative value when nothing is selected; callers check
	 * for >= 0.
	 */
	public int getSelectedExecutionPlanNumber();
	public void enableEditButton(boolean enable);
	public void enableRemoveButton(boolean enable);
	public void setModel(ScheduleListModel model);
	public void reloadView();
	public void setCurrentDescriptionString(String descString);
}
