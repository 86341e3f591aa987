package com.qualatia.indelible.client.indelible3ui;

/**
 * Chooses the burner, speed and what to do after burning.  Devices and speeds are shown as text,
 * and chosen by their index in what was set.
 */
public interface BurnSetupViewIF
{
	/**
	 * The button that closed the dialog.
	 */
	public enum BurnSetupViewResult
	{
		kBurnPressed,
		kCancelPressed
	}

	public void setModel(BurnSetupModel model);
	public void dismiss(BurnSetupViewResult dismissCode);
	public void enableBurnButton(boolean enable);
	public void setBurnDevices(String[] burnDeviceNames);
	public int getSelectedBurnDeviceNum();
	public void setSelectedBurnDevice(String burnDeviceName);
	/**
	 * True shows that there is no burner to choose.
	 */
	public void showNoBurnDevicesAvailable(boolean show);
	public void enableEjectButton(boolean enable);
	public void setEjectButtonText(String buttonText);
	public void enableMountOnDesktopButton(boolean enable);
	public void setStatusText(String text);
	public void setVerifyAfterBurn(boolean set);
	public void setEjectAfterBurn(boolean set);
	public boolean getVerifyButtonSelected();
	public void setSpeedMultiples(String[] speedMultiples);
	public void setSelectedSpeedMultipleIndex(int selectedSpeedMultipleIndex);
	public int getSelectedSpeedMultipleIndex();
	public void enableSpeedSelector(boolean enable);
	public void showAdvancedOptions(boolean show);
	public void setExecutingBackupNameText(String executingBackupName);
	public void setNewVolumeNameText(String newVolumeName);
}
