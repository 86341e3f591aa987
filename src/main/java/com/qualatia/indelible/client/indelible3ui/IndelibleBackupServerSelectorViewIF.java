package com.qualatia.indelible.client.indelible3ui;

/**
 * The panel that picks a volume on an Indelible backup server.
 */
public interface IndelibleBackupServerSelectorViewIF
{
	public void showVolumeNotAvailableMessage(boolean show);
	public void showNoServersFoundMessage(boolean show);
	public void setVolumeName(String volumeName);
}
