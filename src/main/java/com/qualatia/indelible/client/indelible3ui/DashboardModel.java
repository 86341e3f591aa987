/*
 * Routes executor feedback to the dashboard's progress part and storage to its schedule part. Log
 * messages and executor status go only to the BackupDashboardModel. The execution plan storage
 * goes only to the schedule model, which hands it to its event list. Both submodels are made in
 * the constructor and never replaced.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutorStatusMonitor;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.util.logging.LogMessage;

/**
 * The dashboard's models: the running backup's progress (fed by the executor monitor, like the
 * mini status display) and the schedule.
 */
public class DashboardModel extends IndelibleChangeModel implements LogMessageTarget, ExecutorStatusMonitor
{
	private BackupDashboardModel graphModel;
	private DashboardScheduleModel scheduleModel;

	public DashboardModel()
	{
		graphModel = new BackupDashboardModel();
		scheduleModel = new DashboardScheduleModel();
	}

	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		scheduleModel.setExecutionPlanStorage(eps);
	}

	public BackupDashboardModel getGraphModel()
	{
		return graphModel;
	}

	public DashboardScheduleModel getScheduleModel()
	{
		return scheduleModel;
	}

	public void updateFromMessage(LogMessage message)
	{
		graphModel.updateFromMessage(message);
	}

	public void setExecutorStatus(int newExecutorStatus)
	{
		graphModel.setExecutorStatus(newExecutorStatus);
	}
}
