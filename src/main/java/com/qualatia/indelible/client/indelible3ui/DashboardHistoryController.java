package com.qualatia.indelible.client.indelible3ui;

/**
 * The history screen's list is driven by its HistoryView's own controller; this one only holds
 * the model.
 */
public class DashboardHistoryController
{
	private DashboardHistoryViewIF view;
	private DashboardHistoryModel model;

	public DashboardHistoryController(DashboardHistoryViewIF view)
	{
		this.view = view;
	}

	public void setModel(DashboardHistoryModel model)
	{
		this.model = model;
	}
}
