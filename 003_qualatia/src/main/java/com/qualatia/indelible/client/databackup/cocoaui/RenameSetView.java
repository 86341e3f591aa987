/*
 * Links a Cocoa rename dialog to a RenameSetController. Native button and text actions go to the
 * controller, which reads and sets the name and the Rename button state through this class. show
 * resets the controller, runs the native dialog against the given window, and returns the code
 * last stored through setReturnCode.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.RenameSetController;
import com.qualatia.indelible.client.databackup.RenameSetModel;
import com.qualatia.indelible.client.databackup.RenameSetViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RenameSetNativeView;

public class RenameSetView implements RenameSetViewIF 
{	
	private RenameSetNativeView		nativeView;
	private RenameSetController		controller;
	private int returnCode;
	
	public RenameSetView(RenameSetNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new RenameSetController(this);
	}
		
	public int show(CocoaNativeObjectBase targetWindow)
	{
		// Resets the controller before each showing so that state from an earlier use does not
		// carry over.
		controller.reset();
		nativeView.show(targetWindow);
		// Returns whatever setReturnCode last stored, or 0 if nothing was ever stored.
		return returnCode;
	}

	public void dismiss()
	{
		nativeView.dismiss();
	}

	public void setReturnCode(int newReturnCode)
	{
		returnCode = newReturnCode;
	}
	
	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}
	
	public void renameButtonPressed()
	{
		controller.renameButtonPressed();
	}
		

	public void nameTextAction()
	{
		controller.nameTextAction();
	}
	
	public void setName(String name)
	{
		nativeView.setName(name);
	}
	
	public String getName()
	{
		return nativeView.getName();
	}
	
	public void enableRenameButton(boolean enable)
	{
		nativeView.enableRenameButton(enable);
	}

	public void setModel(RenameSetModel model)
	{
		controller.setModel(model);
	}

	public void awakeFromNib()
	{
		// Nothing to do
	}
}
