/*
 * Wraps one HistoryModel for the history screen. setExecutorControl hands the executor control on
 * to it.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.ExecutorControl;

/**
 * The history screen: every recorded run.
 */
public class DashboardHistoryModel extends IndelibleChangeModel
{
	private HistoryModel historyModel = new HistoryModel();

	public void setExecutorControl(ExecutorControl executorControl)
	{
		historyModel.setExecutorControl(executorControl);
	}

	public HistoryModel getHistoryModel()
	{
		return historyModel;
	}
}
