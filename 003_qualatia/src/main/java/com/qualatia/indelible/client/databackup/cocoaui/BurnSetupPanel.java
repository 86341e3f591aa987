/*
 * Java side of the burn setup sheet, standing between a native panel and a BurnSetupController.
 * The constructor hands this object to both of them. User actions reported by the native panel
 * (burn, cancel, drive, speed, eject, verify, advanced options) are forwarded to the controller.
 * The controller drives the display through the BurnSetupViewIF setters and getters, each of which
 * delegates to the native panel. setModel gives the model to the controller and keeps a copy for
 * getModel.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.BurnSetupController;
import com.qualatia.indelible.client.databackup.BurnSetupModel;
import com.qualatia.indelible.client.databackup.BurnSetupViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.BurnSetupNativePanel;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;

public class BurnSetupPanel implements BurnSetupViewIF
{
	private BurnSetupNativePanel nativeView;
	private BurnSetupController controller;
	private BurnSetupModel model;
	private float advancedOptionsHeight;
	private boolean initializing = true;

	public BurnSetupPanel()
	{
		// Both collaborators get this object as their back-reference. The native panel reports
		// events here, and the controller updates the display through this object's methods.
		nativeView = new BurnSetupNativePanel(this);
		controller = new BurnSetupController(this);
	}

	public void setModel(BurnSetupModel model)
	{
		this.model = model;
		controller.setModel(model);
	}
	
	/**
	 * Loads the nib before controller.init(), so anything init does through this view's setters
	 * acts on a loaded panel. The native showSheet then supplies the dismiss code, and only 0
	 * yields true: dismiss(0) makes this return true, while dismiss(1) or any other code returns
	 * false.
	 */
	public boolean showSheet(CocoaNativeObjectBase targetWindow)
	{
		nativeView.loadNib();
		controller.init();
		int dismissCode = nativeView.showSheet(targetWindow);
		if(dismissCode == 0)
			return true;
		return false;
	}
	
	public void awakeFromNib()
	{
	}
	
	/**
	 * The event handlers from here on are called by the native panel and pass straight to the
	 * controller, which decides how the view reacts.
	 */
	public void burnPressed()
	{
		controller.burnPressed();
	}

	public void cancelPressed()
	{
		controller.cancelPressed();
	}

	public void driveSelected()
	{
		controller.driveSelected();
	}

	public void ejectAfterBurnSelected()
	{
		controller.ejectAfterBurnSelected();
	}

	public void mountAfterBurnSelected()
	{
		controller.mountAfterBurnSelected();
	}

	public void ejectPressed()
	{
		controller.ejectPressed();
	}

	public void showAdvancedOptionsPressed()
	{
		controller.showAdvancedOptionsPressed();
	}

	public void speedSelected()
	{
		controller.speedSelected();
	}

	public void verifyPressed()
	{
		controller.verifyPressed();
	}

	/**
	 * The view methods from here on are what the controller calls. Each simply delegates to the
	 * native panel, which holds the actual control state.
	 */
	public void enableBurnButton(boolean enable)
	{
		nativeView.enableBurnButton(enable);
	}

	public void setBurnDevices(String[] burnDeviceNames)
	{
		nativeView.setBurnDevices(burnDeviceNames);
	}

	public void addBurnDevice(String burnDeviceName)
	{
		nativeView.addBurnDevice(burnDeviceName);
	}

	public void removeBurnDevice(String burnDeviceName)
	{
		nativeView.removeBurnDevice(burnDeviceName);
	}

	public int getSelectedBurnDeviceNum()
	{
		return nativeView.getSelectedBurnDeviceNum();
	}

	public void setSelectedBurnDevice(String burnDeviceName)
	{
		nativeView.setSelectedBurnDevice(burnDeviceName);
	}

	public void enableEjectButton(boolean enable)
	{
		nativeView.enableEjectButton(enable);
	}

	public void enableMountOnDesktopButton(boolean enable)
	{
		nativeView.enableMountOnDesktopButton(enable);
	}

	public void setStatusText(String text)
	{
		nativeView.setStatusText(text);
	}
	
	/**
	 * The code given here comes back as the result of the native showSheet, so passing 0 makes
	 * showSheet return true.
	 */
	public void dismiss(int dismissCode)
	{
		nativeView.dismiss(dismissCode);
	}

	public void setVerifyAfterBurn(boolean set)
	{
		nativeView.setVerifyAfterBurn(set);
	}

	public void setEjectAfterBurn(boolean set)
	{
		nativeView.setEjectAterBurn(set);
	}

	public boolean getVerifyButtonSelected()
	{
		return nativeView.getVerifyButtonSelected();
	}

	public int getSelectedSpeedMultipleIndex()
	{
		return nativeView.getSelectedSpeedMultipleIndex();
	}

	public void setSelectedSpeedMultipleIndex(int selectedSpeedMultipleIndex)
	{
		nativeView.setSelectedSpeedMultipleIndex(selectedSpeedMultipleIndex);
	}

	public void setSpeedMultiples(String[] speedMultiples)
	{
		nativeView.setSpeedMultiples(speedMultiples);
	}

	public void showAdvancedOptions(boolean show)
	{
		nativeView.showAdvancedOptions(show);
	}

	public boolean advancedOptionsShowing()
	{
		return nativeView.advancedOptionsShowing();
	}

	public void setEjectButtonText(String buttonText)
	{
		nativeView.setEjectButtonText(buttonText);
	}

	public void enableSpeedSelector(boolean enable)
	{
		nativeView.enableSpeedSelector(enable);
	}

	public void setExecutingBackupNameText(String newExecutingBackupName)
	{
		nativeView.setExecutingBackupNameText(newExecutingBackupName);
	}

	public void setNewVolumeNameText(String newNewVolumeName)
	{
		nativeView.setNewVolumeNameText(newNewVolumeName);
	}

	/**
	 * Returns the model from the last setModel call, or null if setModel has never been called.
	 */
	public BurnSetupModel getModel()
	{
		return model;
	}
}
