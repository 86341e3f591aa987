/*
 * The run-history screen as HistoryController drives it. The number from getSelectedStatusNum is
 * looked up in the model's statuses, the same array last given to setStatuses.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;

public interface HistoryViewIF
{
	public void setModel(HistoryModel model);
	public void setStatuses(ExecutionPlanStatus[] statuses);
	/**
	 * -1 when no run is selected.
	 */
	public int getSelectedStatusNum();
	/**
	 * Called after every refill so the run already shown stays selected.
	 */
	public void selectStatus(ExecutionPlanStatus showStatus);
	/**
	 * Null models clear the log viewer.
	 */
	public void setLogFileViewerModels(LogFileViewerModel byItemsModel, LogFileViewerModel byPhasesModel);
	public void showLogFileNotFoundDialog(ExecutionPlanStatus status);
	public void enableGoToSetButton(boolean enable);
}
