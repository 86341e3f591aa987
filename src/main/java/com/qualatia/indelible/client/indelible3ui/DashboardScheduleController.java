package com.qualatia.indelible.client.indelible3ui;

/**
 * The schedule tab shows the scheduled runs; nothing fills its queue table, so that part stays
 * hidden.
 */
public class DashboardScheduleController
{
	private DashboardScheduleViewIF view;
	private DashboardScheduleModel model;

	public DashboardScheduleController(DashboardScheduleViewIF view)
	{
		this.view = view;
	}

	public void setModel(DashboardScheduleModel model)
	{
		this.model = model;
		view.showQueueDisplay(false);
	}
}
