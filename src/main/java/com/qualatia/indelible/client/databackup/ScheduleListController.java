/*
 * Connects a schedule list view to its model. Button handlers read the view's selected plan number
 * and call the model. Any property change from the model reloads the view and refreshes the shown
 * description. setModel must be called before the button handlers, which use the model directly.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Controls the list of scheduled backups
 */
public class ScheduleListController implements PropertyChangeListener
{
	ScheduleListModel							model;
	ScheduleListViewIF							view;
	
	public ScheduleListController(ScheduleListViewIF inView)
	{
		view = inView;
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Runs for every property the model announces, such as "listChanged" after the plans are
		// fetched again.
		view.reloadView();
		showSelectedLongDescription();
	}

	public void setModel(ScheduleListModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
	}

	public void executionPlanSelected()
	{
		view.enableRemoveButton(true);
		view.enableEditButton(true);
		showSelectedLongDescription();
	}
	
	public void editButtonPressed()
	{
		try
		{
			// A negative number means no plan is selected.
			if (view.getSelectedExecutionPlanNumber() < 0)
				return;
			model.prepareForScheduleEdit(view.getSelectedExecutionPlanNumber());
			int monitorDialogReturnCode = MVCFactory.getMVCFactory().showEditScheduleDialog(false);
			// The selection is read again after the dialog closes; return code 0 with a plan still
			// selected sends the edited events for that plan.
			if (monitorDialogReturnCode == 0 && view.getSelectedExecutionPlanNumber() >= 0)
			{
				model.rescheduleExecutionPlan(view.getSelectedExecutionPlanNumber());
			}
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
	
	public void removeButtonPressed()
	{
		if (view.getSelectedExecutionPlanNumber() >= 0)
			model.removeExecutionPlan(view.getSelectedExecutionPlanNumber());
		// Runs even when nothing was removed, so the view and description are refreshed on every
		// press.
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
			view.setCurrentDescriptionString("");
	}
}
