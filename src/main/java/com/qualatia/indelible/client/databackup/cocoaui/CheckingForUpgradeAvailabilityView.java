/*
 * Runs a modal sheet with a spinner while an upgrade check runs, and returns the code the
 * controller passes to dismiss. showSheet calls the controller's show, then blocks in a modal loop
 * until dismiss stores the code and stops the loop. After that it calls the controller's hide and
 * closes the sheet. Cancel and the update manager are handed on to a
 * CheckingForUpgradeAvailabilityController built with this view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.CheckingForUpgradeAvailabilityController;
import com.qualatia.indelible.client.databackup.CheckingForUpgradeAvailabilityViewIF;
import com.qualatia.indelible.client.databackup.DataBackupUpdateManager;

public class CheckingForUpgradeAvailabilityView implements CheckingForUpgradeAvailabilityViewIF
{
	public NSWindow				sheet;
	public NSButton				cancelButton;
	public NSProgressIndicator	spinner;

	/**
	 * Written by dismiss before it stops the modal loop, and read by showSheet once the loop
	 * returns.
	 */
	int retVal;
	CheckingForUpgradeAvailabilityController controller = new CheckingForUpgradeAvailabilityController(this);
	
	public void startAnimation()
	{
		spinner.startAnimation(this);		
	}
	
	public void stopAnimation()
	{
		spinner.stopAnimation(this);
	}
	
	public int showSheet(NSWindow targetWindow)
	{
		controller.show();
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		// Blocks until dismiss calls stopModal, and only then is the sheet ended and hidden.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(sheet);
		controller.hide();
		sheet.orderOut(this);
		return retVal;
	}
	
	public void dismiss(int inRetVal)
	{
		retVal = inRetVal;
		NSApplication.sharedApplication().stopModal();	
	}
	
	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}

	public void setUpdateManager(DataBackupUpdateManager newUpdateManager)
	{
		controller.setUpateManager(newUpdateManager);
	}
}
