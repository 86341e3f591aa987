package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.BackupDest;

/**
 * The selected destination: its space or media set, and its Restore, Compare and History tabs.
 */
public interface DestinationDetailViewIF
{
	/**
	 * Null shows the prompt to select a destination.
	 */
	public void setDestination(BackupDest destination);
	public void setFreeSpacePercentage(double percentage);
	public void setTotalSpace(long bytes);
	public void setUsedSpace(long bytes);
	public void setFreeSpace(long bytes);
	public void showFreeSpace(boolean show);
	/**
	 * True shows the CD/DVD media set instead of the space of a volume.
	 */
	public void showMediaSetInfo(boolean show);
	public void setMediaSetName(String name);
	public void setMediaSetNumVolumes(int mediaSetVolumes);
	public PassPhraseChangeViewIF.PassPhraseChangeReturnCode showChangePasswordDialog(PassPhraseChangeModel changeModel);
	public void showPasswordChangeFailed();
	public void enableChangePasswordButton(boolean enable);
	public void reloadCheckBoxes();
}
