package com.qualatia.indelible.client.indelible3ui;

/**
 * The dashboard's two tabs have their own controllers; this one only holds the model.
 */
public class DashboardController
{
	private DashboardViewIF view;
	private DashboardModel model;

	public DashboardController(DashboardViewIF view)
	{
		this.view = view;
	}

	public void setModel(DashboardModel model)
	{
		this.model = model;
	}
}
