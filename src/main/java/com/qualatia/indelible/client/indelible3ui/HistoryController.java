package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Lists the recorded runs and shows the log of the one selected.  "Go to set" shows the backup
 * set the run belonged to, while that set still exists.
 */
public class HistoryController
{
	private HistoryViewIF view;
	private HistoryModel model;
	private ExecutionPlanStatus shownStatus;

	public HistoryController(HistoryViewIF view)
	{
		this.view = view;
	}

	public void setModel(HistoryModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(HistoryModel.kStatusesPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				statusesChanged();
			}
		});
		statusesChanged();
		view.enableGoToSetButton(setExists());
	}

	/**
	 * The table is filled again; the run shown before stays selected.
	 */
	void statusesChanged()
	{
		view.setStatuses(model.getStatuses());
		if (shownStatus != null)
			view.selectStatus(shownStatus);
	}

	public void statusSelected()
	{
		ExecutionPlanStatus selectedStatus = model.getStatus(view.getSelectedStatusNum());
		if (selectedStatus != null)
			statusSelected(selectedStatus);
	}

	/**
	 * Loads the run's log into the viewer, unless it is already shown.
	 */
	public void statusSelected(ExecutionPlanStatus selectedStatus)
	{
		if (selectedStatus.equals(shownStatus))
			return;
		shownStatus = selectedStatus;
		LogFileViewerModel [] viewerModels = null;
		try
		{
			viewerModels = model.getLogFileViewerModels(selectedStatus);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception reading log file {0}", selectedStatus.getLogFilePath()), e);
		}
		if (viewerModels == null)
		{
			view.setLogFileViewerModels(null, null);
			view.showLogFileNotFoundDialog(selectedStatus);
		}
		else
		{
			view.setLogFileViewerModels(viewerModels[0], viewerModels[1]);
		}
		view.enableGoToSetButton(setExists());
	}

	/**
	 * Whether the backup set of the run shown is still among the user's sets.
	 */
	public boolean setExists()
	{
		return getShownSetName() != null;
	}

	public void goToSetButtonPressed()
	{
		String setName = getShownSetName();
		if (setName != null)
			MVCFactory.getMVCFactory().getMainView().showSetPressed(setName);
	}

	private String getShownSetName()
	{
		if (shownStatus == null || shownStatus.getOperationSetID() == null)
			return null;
		OperationSetInfoModel setsModel = MVCFactory.getMVCFactory().getMainViewModel().getOperationSetInfoModel();
		for (int curSetNum = 0; curSetNum < setsModel.getNumSets(); curSetNum++)
		{
			OperationSet curSet = setsModel.getOperationSetAtIndex(curSetNum);
			if (curSet != null && shownStatus.getOperationSetID().equals(curSet.getOID()))
				return curSet.getName();
		}
		return null;
	}
}
