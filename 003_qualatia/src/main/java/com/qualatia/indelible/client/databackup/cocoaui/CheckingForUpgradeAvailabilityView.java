/*
 * Java side of the sheet shown while checking whether an upgrade is available. showSheet starts
 * the controller, presents the native sheet, and returns whatever code was last passed to dismiss.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.CheckingForUpgradeAvailabilityController;
import com.qualatia.indelible.client.databackup.CheckingForUpgradeAvailabilityViewIF;
import com.qualatia.indelible.client.databackup.DataBackupUpdateManager;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CheckingForUpgradeAvailabilityNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;

public class CheckingForUpgradeAvailabilityView implements CheckingForUpgradeAvailabilityViewIF
{
	CheckingForUpgradeAvailabilityNativeView nativeView;
	/**
	 * Holds the code from dismiss until showSheet reads it. It stays 0 if the sheet returns before
	 * dismiss has ever been called.
	 */
	int retVal;
	CheckingForUpgradeAvailabilityController controller;
	
	public CheckingForUpgradeAvailabilityView(CheckingForUpgradeAvailabilityNativeView nativeView)
	{
		this.nativeView = nativeView;
		controller = new CheckingForUpgradeAvailabilityController(this);
	}
	
	public void startAnimation()
	{
		nativeView.startAnimation();
	}

	public void stopAnimation()
	{
		nativeView.stopAnimation();
	}
	
	public int showSheet(CocoaNativeObjectBase targetWindow)
	{
		// retVal is read only after the native showSheet returns, so the result reflects a dismiss
		// made before that return.
		controller.show();
		nativeView.showSheet(targetWindow);
		return retVal;
	}
	
	public void dismiss(int inRetVal)
	{
		// Stored before the native dismiss, so the value is already in place when showSheet
		// resumes and reads it.
		retVal = inRetVal;
		nativeView.dismiss();
	}

	public void cancelButtonPressed()
	{
		controller.cancelButtonPressed();
	}

	public void setUpdateManager(DataBackupUpdateManager newUpdateManager)
	{
		controller.setUpateManager(newUpdateManager);
	}

}
