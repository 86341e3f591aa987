/*
 * Forwards the events view's button presses to its model. The system-startup button sets event
 * type 1, the appearance button sets type 2, and the add button calls eventFinished. setModel must
 * be called before any button method.
 */
package com.qualatia.indelible.client.databackup;

public class SelectedEventsController
{
	SelectedEventsModel model;
	SelectedEventsViewIF view;
	
	public SelectedEventsController(SelectedEventsViewIF inView)
	{
		view = inView;
	}
	
	public void addButtonPressed()
	{
		model.eventFinished();
	}
	
	public void appearanceButtonPressed()
	{
		model.setEventType(2);
	}
	
	public void systemStartupButtonPressed()
	{
		model.setEventType(1);
	}
	/**
	 * @param newModel
	 */
	public void setModel(SelectedEventsModel newModel)
	{
		model = newModel;
	}
}
