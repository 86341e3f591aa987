/*
 * Cocoa view for choosing dates: it gives a day selector and a time selector their sub-models of
 * one shared model, and forwards the add button to a controller. setModel calls into both
 * selectors, so it must run after those outlets are connected.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.qualatia.indelible.client.databackup.SelectedDatesController;
import com.qualatia.indelible.client.databackup.SelectedDatesModel;
import com.qualatia.indelible.client.databackup.SelectedDatesViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;

public class SelectedDatesView implements SelectedDatesViewIF
{
	public NSButton addButton;

	public DaySelectorView daySelectorView;
	public TimeSelectorViewIF timeSelectorView;
	
	SelectedDatesModel model;
	SelectedDatesController controller = new SelectedDatesController();
	
	public SelectedDatesView()
	{
		controller.setView(this);
	}
	
	/**
	 * Action method; the sender is ignored and the controller decides what adding does.
	 */
	public void addButtonPressed(Object sender)
	{
		controller.addButtonPressed();
	}
	
	public void setModel(SelectedDatesModel newModel)
	{
		model = newModel;
		daySelectorView.setModel(model.getDaySelectorModel());
		timeSelectorView.setModel(model.getTimeSelectorModel());
		controller.setModel(model);
	}

	public void enableAddButton(boolean enable)
	{
		addButton.setEnabled(enable);
	}
}
