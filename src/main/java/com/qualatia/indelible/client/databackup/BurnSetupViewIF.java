/*
 * Lists the operations a burn-setup screen offers to the code that drives it. Setters push state
 * into the screen: the device list and selection, button enablement and texts, the verify and
 * eject choices, speed labels and the speed selection, status text and the backup and volume
 * names. Getters read back the chosen device number, speed index and verify choice. setModel hands
 * the screen its BurnSetupModel, and dismiss takes an integer result.
 */
package com.qualatia.indelible.client.databackup;

public interface BurnSetupViewIF
{
	public abstract void enableBurnButton(boolean enable);

	public abstract void setBurnDevices(String[] deviceStrings);

	public abstract void addBurnDevice(String deviceName);
	
	public abstract void removeBurnDevice(String deviceName);

	public abstract int getSelectedBurnDeviceNum();

	public abstract void setSelectedBurnDevice(String selectedBurnDeviceString);

	public abstract void enableEjectButton(boolean enable);

	public abstract void setEjectButtonText(String ejectButtonText);

	public abstract void enableMountOnDesktopButton(boolean enable);

	public abstract void setStatusText(String statusText);

	public abstract void setModel(BurnSetupModel model);

	public abstract void dismiss(int returnValue);
	
	public abstract void setVerifyAfterBurn(boolean verifyBurn);

	public abstract void setEjectAfterBurn(boolean ejectAfterBurn);

	public abstract boolean getVerifyButtonSelected();

	public abstract void setSpeedMultiples(String[] speedMultiples);

	public abstract void setSelectedSpeedMultipleIndex(int selectedSpeedMultipleIndex);

	public abstract int getSelectedSpeedMultipleIndex();

	public abstract void enableSpeedSelector(boolean enable);

	public abstract void showAdvancedOptions(boolean showAdvancedOptions);
	
	public abstract boolean advancedOptionsShowing();

	public abstract void setExecutingBackupNameText(String executingBackupName);

	public abstract void setNewVolumeNameText(String newVolumeName);

}
