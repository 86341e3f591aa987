/*
 * Bridges a native dates view to its controller, which the constructor creates and points back at
 * this view. awakeFromNib takes the day and time selector views from the native view. setModel
 * then passes their submodels to them, so awakeFromNib must run before setModel, or the selector
 * fields are still null. Add-button presses go to the controller, which can toggle the button
 * through enableAddButton.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DaySelectorViewIF;
import com.qualatia.indelible.client.databackup.SelectedDatesController;
import com.qualatia.indelible.client.databackup.SelectedDatesModel;
import com.qualatia.indelible.client.databackup.SelectedDatesViewIF;
import com.qualatia.indelible.client.databackup.TimeSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.SelectedDatesNativeView;

public class SelectedDatesView implements SelectedDatesViewIF
{	
    public DaySelectorViewIF daySelectorView;
    public TimeSelectorViewIF timeSelectorView;
    
    SelectedDatesModel model;
    SelectedDatesController controller;
    private SelectedDatesNativeView nativeView;

	public SelectedDatesView(SelectedDatesNativeView nativeView) 
	{
		this.nativeView = nativeView;
		controller = new SelectedDatesController();
		controller.setView(this);
	}

	public void addButtonPressed() 
	{
		controller.addButtonPressed();
	}

	public void awakeFromNib() 
	{
	    daySelectorView = nativeView.getDaySelectorNativeView().getDaySelectorView();
	    timeSelectorView = nativeView.getTimeSelectorNativeView().getTimeSelectorView();
	}

	/**
	 * Gives each selector its part of the model before the controller gets the whole model.
	 */
	public void setModel(SelectedDatesModel newModel) 
	{
		model = newModel;
		daySelectorView.setModel(model.getDaySelectorModel());
		timeSelectorView.setModel(model.getTimeSelectorModel());
		controller.setModel(model);
	}

	public void enableAddButton(boolean enable)
	{
		nativeView.enableAddButton(enable);
	}
}
