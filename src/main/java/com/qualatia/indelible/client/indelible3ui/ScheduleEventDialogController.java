/*
 * Closes the schedule event dialog, storing its result in the view first so that open() can return
 * it: the event the model builds from the chosen panel, or null on cancel.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * Set returns the edited event, Cancel returns none.
 */
public class ScheduleEventDialogController
{
	private ScheduleEventDialogIF view;
	private ScheduleEventModel model;

	public ScheduleEventDialogController(ScheduleEventDialogIF inView)
	{
		view = inView;
	}

	public void setModel(ScheduleEventModel newModel)
	{
		model = newModel;
	}

	public void setButtonPressed()
	{
		view.setResult(model.getScheduleEvent());
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.setResult(null);
		view.dismiss();
	}
}
