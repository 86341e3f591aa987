package com.qualatia.indelible.client.indelible3ui;

/**
 * The date panel's day and time selectors have their own controllers; this one only holds the
 * model.
 */
public class SelectedDatesController
{
	SelectedDatesModel model;
	SelectedDatesViewIF view;

	public SelectedDatesController(SelectedDatesViewIF inView)
	{
		view = inView;
	}

	public void setModel(SelectedDatesModel newModel)
	{
		model = newModel;
	}
}
