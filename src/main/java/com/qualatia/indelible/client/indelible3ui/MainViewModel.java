/*
 * Builds six screen models once and keeps them for its life, so each getter returns the same
 * instance on every call. Two setters then pass shared resources down. setExecutorControl reaches
 * four of the models, and setExecutionPlanStorage reaches three. The getters work before either
 * setter is called, but the models may not have the executor or plan storage yet.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;

/**
 * The model behind the main window: it holds the models of its screens and hands them the
 * connection to the executor.
 */
public class MainViewModel extends IndelibleChangeModel
{
	private OperationSetInfoModel operationSetInfoModel;
	private DashboardModel dashboardModel;
	private DestinationsModel destinationsModel;
	private DashboardHistoryModel historyModel;
	private RegistrationInfoEntryModel registrationInfoEntryModel;
	private IndelibleVolumeCache indelibleVolumeCache;
	private ExecutorControl executorControl;

	/**
	 * Every model is created here, so no getter ever returns null.
	 */
	public MainViewModel()
	{
		registrationInfoEntryModel = new RegistrationInfoEntryModel();
		indelibleVolumeCache = new IndelibleVolumeCache();
		operationSetInfoModel = new OperationSetInfoModel();
		dashboardModel = new DashboardModel();
		destinationsModel = new DestinationsModel();
		historyModel = new DashboardHistoryModel();
	}

	public void setExecutorControl(ExecutorControl executorControl)
	{
		// Kept only for getExecutorControl. The dashboard model and the volume cache are not given
		// the executor.
		this.executorControl = executorControl;
		registrationInfoEntryModel.setExecutorControl(executorControl);
		operationSetInfoModel.setExecutorControl(executorControl);
		destinationsModel.setExecutorControl(executorControl);
		historyModel.setExecutorControl(executorControl);
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}

	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		// The registration and history models get no plan storage; only these three do.
		operationSetInfoModel.setExecutionPlanStorage(eps);
		dashboardModel.setExecutionPlanStorage(eps);
		destinationsModel.setExecutionPlanStorage(eps);
	}

	public OperationSetInfoModel getOperationSetInfoModel()
	{
		return operationSetInfoModel;
	}

	public DashboardModel getDashboardModel()
	{
		return dashboardModel;
	}

	public DestinationsModel getDestinationsModel()
	{
		return destinationsModel;
	}

	public DashboardHistoryModel getHistoryModel()
	{
		return historyModel;
	}

	public RegistrationInfoEntryModel getRegistrationInfoEntryModel()
	{
		return registrationInfoEntryModel;
	}

	public IndelibleVolumeCache getIndelibleVolumeCache()
	{
		return indelibleVolumeCache;
	}
}
