/*
 * Presents a destination chooser as a sheet on a given window and reports how it was closed.
 * Button actions go to a controller, which records a result with setReturnVal and calls dismiss to
 * end the modal run. showSheet then closes the sheet and returns that result.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.DefaultDestinationSelectorController;
import com.qualatia.indelible.client.databackup.DefaultDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.DefaultDestinationSelectorViewIF;

public class DefaultDestinationSelectorView implements DefaultDestinationSelectorViewIF
{
	public VolumeDirectorySelectorView volumeDirectorySelector;
	public NSPanel window;
	public NSButton setButton;
	
	/**
	 * Result returned by showSheet; 0 unless the controller sets another value.
	 */
	int					returnVal;
	DefaultDestinationSelectorController controller;
	DefaultDestinationSelectorModel model;

	public DefaultDestinationSelectorView()
	{
		super();
		returnVal = 0;
		controller = new DefaultDestinationSelectorController(this);
	}
	
	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}

	public void setButtonPressed(Object sender)
	{
		controller.setButtonPressed();
	}
	
	public int showSheet(NSWindow aWindow)
	{
		// The controller prepares the panel's contents before the sheet appears.
		controller.initWindow();
		// Runs modally until dismiss() stops the modal session
		NSApplication.sharedApplication().beginSheet(window, aWindow, this, null, this);
		NSApplication.sharedApplication().runModalForWindow(aWindow);
		// Runs only after the modal loop stops, then the panel is hidden.
		NSApplication.sharedApplication().endSheet(window);
		window.orderOut(this);
		return returnVal;
	}
	
	public void setModel(DefaultDestinationSelectorModel newModel)
	{
		this.model = newModel;
		// The nested volume and directory selector receives its own part of the model.
		volumeDirectorySelector.setModel(model.getVDModel());
		controller.setModel(model);
	}
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.DefaultDestinationSelectorViewIF#setReturnVal(int)
	 */
	public void setReturnVal(int newReturnVal)
	{
		returnVal = newReturnVal;
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.DefaultDestinationSelectorViewIF#dismiss()
	 */
	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}
	
}
