/*
 * Java view for a sheet that picks a default backup destination through an embedded
 * volume/directory selector. The controller handles the Set and Cancel buttons and records a
 * result through setReturnVal. showSheet prepares the window through the controller, shows the
 * native sheet and returns whatever result is stored. awakeFromNib must run before setModel,
 * because setModel needs the embedded selector.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DefaultDestinationSelectorController;
import com.qualatia.indelible.client.databackup.DefaultDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.DefaultDestinationSelectorViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.DefaultDestinationSelectorNativeView;

public class DefaultDestinationSelectorView implements
		DefaultDestinationSelectorViewIF {

	DefaultDestinationSelectorNativeView nativeView;
	public VolumeDirectorySelectorView volumeDirectorySelector;
	/**
	 * Starts at 0 and keeps the last value passed to setReturnVal.
	 */
	int returnVal = 0;
	DefaultDestinationSelectorController controller;
	DefaultDestinationSelectorModel model;
	
	public DefaultDestinationSelectorView(DefaultDestinationSelectorNativeView nativeView) 
	{
		this.nativeView = nativeView;
		controller = new DefaultDestinationSelectorController(this);
	}

	public void awakeFromNib() 
	{
		this.volumeDirectorySelector = nativeView.getVolumeDirectoryNativeSelector().getVolumeDirectorySelector();
	}

	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}
	
	public void setButtonPressed()
	{
		controller.setButtonPressed();
	}
	
	public int showSheet(CocoaNativeObjectBase modalForWindow)
	{	
		// Initialises the window before the sheet is shown. The value returned is whatever
		// returnVal holds once the native showSheet call returns.
		controller.initWindow();
		nativeView.showSheet(modalForWindow);
		return returnVal;	
	}

	public void setModel(DefaultDestinationSelectorModel model)
	{
		this.model = model;
		// The embedded selector receives the volume/directory submodel before the controller
		// receives the whole model.
		this.volumeDirectorySelector.setModel(model.getVDModel());
		controller.setModel(this.model);
	}

	public void setReturnVal(int returnVal)
	{
		this.returnVal = returnVal;
	}
	
	public void dismiss() 
	{
		nativeView.dismiss();
	}


}
