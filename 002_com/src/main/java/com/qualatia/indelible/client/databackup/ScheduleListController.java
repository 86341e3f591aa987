package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the list view's description pane in step with the selected plan. The view is fixed at
 * construction, and the model is set later through setModel.
 */
public class ScheduleListController implements PropertyChangeListener
{
	ScheduleListModel model;
	ScheduleListViewIF view;
	public ScheduleListController(ScheduleListViewIF inView)
	{
		view = inView;
	}
	/**
	 * Called when the model fires an event for us
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		// After any model change the list may have shifted under the selection, so the description
		// is recomputed.
		view.reloadView();
		showSelectedLongDescription();
	}
	/**
	 * @param newModel The model to set.
	 */
	public void setModel(ScheduleListModel newModel) 
	{
		model = newModel;
		model.addPropertyChangeListener(this);
	}

	/** 
	 * Called when a new Execution Plan is selected in the list
	 */
	public void executionPlanSelected()
	{
		view.enableRemoveButton(true);
		showSelectedLongDescription();
	}
	
	public void removeButtonPressed()
	{
		// A negative selection means nothing is selected, so nothing is removed. The view is still
		// reloaded.
		if (view.getSelectedExecutionPlanNumber() >= 0)
			model.removeExecutionPlan(view.getSelectedExecutionPlanNumber());
		view.reloadView();
		showSelectedLongDescription();
	}
	
	public void showSelectedLongDescription()
	{
		int selectedPlanNum = view.getSelectedExecutionPlanNumber();
		if (selectedPlanNum >= 0)
		{
			String longDescription = model.getLongDescriptionForPlan(selectedPlanNum);
			view.setCurrentDescriptionString(longDescription);
		}
		else
		{
			// With no selection the description pane is cleared to an empty string.
			view.setCurrentDescriptionString(""); //$NON-NLS-1$
		}
	}

}
