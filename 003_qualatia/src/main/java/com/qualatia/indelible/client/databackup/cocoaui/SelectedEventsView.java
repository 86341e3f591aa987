/*
 * Forwards button presses from a native events view to its controller, and passes the controller's
 * display requests (selected event type, whether the destination-mount event is enabled) back to
 * the native view. The constructor creates the controller bound to this view, and setModel hands
 * the model on to it. awakeFromNib has no work here.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.SelectedEventsController;
import com.qualatia.indelible.client.databackup.SelectedEventsModel;
import com.qualatia.indelible.client.databackup.SelectedEventsViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.SelectedEventsNativeView;

public class SelectedEventsView implements SelectedEventsViewIF
{
	
	SelectedEventsController controller;
	SelectedEventsModel model;
	private SelectedEventsNativeView nativeView;

	public SelectedEventsView(SelectedEventsNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new SelectedEventsController(this);
	}

	

	public void awakeFromNib()
	{
	}

	public void addButtonPressed() 
	{
		controller.addButtonPressed();
	}



	/**
	 * The source button maps to the controller's source-volume handler.
	 */
	public void sourceAppearanceButtonPressed() {
		controller.sourceVolumeAppearanceButtonPressed();
		
	}

	/**
	 * The destination button maps to the controller's general appearance handler.
	 */
	public void destinationAppearanceButtonPressed() {
		controller.appearanceButtonPressed();
		
	}

	public void systemStartupButtonPressed() 
	{
		controller.systemStartupButtonPressed();		
	}

	public void systemShutdownButtonPressed() 
	{
		controller.systemShutdownButtonPressed();		
	}

	public void setModel(SelectedEventsModel newModel) 
	{
		model = newModel;
		controller.setModel(model);
	}

	public void setSelectedEvent(int addEventType)
	{
		nativeView.setSelectedEvent(addEventType);
	}

	/**
	 * The flag disables the destination-mount event choice when no destinations exist.
	 */
	public void enableDestinationMountEvent(boolean destinationsExist) 
	{
		nativeView.enableDestinationMountEvent(destinationsExist);
	}

}
