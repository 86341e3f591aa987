/*
 * Native half of the burn setup sheet. It receives its BurnSetupPanel from the caller, calls
 * native init after storing it, and forwards each control callback to the panel. Through the
 * native methods the panel shows the sheet over a parent, fills the drive and speed lists, toggles
 * buttons and sets status text. The panel ends with dismiss, which takes a return code, while
 * showSheet returns an int.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.BurnSetupPanel;

public class BurnSetupNativePanel extends CocoaNativeObjectBase
{	
	private BurnSetupPanel	burnSetupPanel;
	
	public BurnSetupNativePanel(BurnSetupPanel burnSetupPanel)
	{
		this.burnSetupPanel = burnSetupPanel;
		// init runs after burnSetupPanel is assigned, so a callback during init can reach the
		// panel.
		init();
	}
	
	public void awakeFromNib()
	{
		burnSetupPanel.awakeFromNib();
	}
	
	public void burnPressed()
	{
		burnSetupPanel.burnPressed();
	}
	
	public void cancelPressed()
	{
		burnSetupPanel.cancelPressed();
	}
	
	public void driveSelected()
	{
		burnSetupPanel.driveSelected();
	}
	
	public void ejectAfterBurnSelected()
	{
		burnSetupPanel.ejectAfterBurnSelected();
	}
	
	public void mountAfterBurnSelected()
	{
		burnSetupPanel.mountAfterBurnSelected();
	}
	
	public void ejectPressed()
	{
		burnSetupPanel.ejectPressed();
	}
	
	public void showAdvancedOptionsPressed()
	{
		burnSetupPanel.showAdvancedOptionsPressed();
	}
	
	public void speedSelected()
	{
		burnSetupPanel.speedSelected();
	}
	
	public void verifyPressed()
	{
		burnSetupPanel.verifyPressed();
	}
	
	public native void init();
	public native int showSheet(CocoaNativeObjectBase parent);
	public native void loadNib();
	public native void enableBurnButton(boolean enable);	
	public native void setBurnDevices(String [] burnDevices);
	public native void addBurnDevice(String burnDevice);
	public native void removeBurnDevice(String burnDevice);
	/**
	 * The drive is read back as an index but selected by its name string.
	 */
	public native int getSelectedBurnDeviceNum();
	public native void setSelectedBurnDevice(String selectedDevice);
	public native void enableEjectButton(boolean enable);
	public native void setStatusText(String statusStr);
	public native void enableMountOnDesktopButton(boolean enableMountingButton);
	public native void dismiss(int returnCode);
	public native void setVerifyAfterBurn(boolean verifyAfterBurn);
	public native void setEjectAterBurn(boolean ejectAfterBurn);
	public native boolean getVerifyButtonSelected();
	/**
	 * Speed, unlike the drive, is both read and set by index into the list given to
	 * setSpeedMultiples.
	 */
	public native int getSelectedSpeedMultipleIndex();
	public native void setSelectedSpeedMultipleIndex(int selectedSpeedIndex);
	public native void setSpeedMultiples(String [] possibleSpeedMultiples);
	public native void showAdvancedOptions(boolean shouldShow);
	public native boolean advancedOptionsShowing();
	public native void setEjectButtonText(String ejectButtonText);
	public native void enableSpeedSelector(boolean enable);
	public native void setExecutingBackupNameText(String executingBackupNameText);
	public native void setNewVolumeNameText(String newVolumeNameText);
}
