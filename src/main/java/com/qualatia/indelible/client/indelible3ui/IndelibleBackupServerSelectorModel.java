package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

/**
 * The volume chosen on an Indelible backup server, or in the Indelible cloud.
 */
public class IndelibleBackupServerSelectorModel extends IndelibleChangeModel
{
	public static final String kSelectedVolumePropertyName = "selectedVolume";
	private boolean cloud;
	private IndelibleVolumeDescriptor selectedVolume;

	public IndelibleBackupServerSelectorModel(boolean cloud)
	{
		this.cloud = cloud;
	}

	/**
	 * True for a cloud volume, false for a server volume.
	 */
	public boolean isCloud()
	{
		return cloud;
	}

	public IndelibleVolumeDescriptor getSelectedVolume()
	{
		return selectedVolume;
	}

	public void setSelectedVolume(Object source, IndelibleVolumeDescriptor newSelectedVolume)
	{
		IndelibleVolumeDescriptor oldSelectedVolume = selectedVolume;
		selectedVolume = newSelectedVolume;
		firePropertyChange(source, kSelectedVolumePropertyName, oldSelectedVolume, newSelectedVolume);
		setChanged(source, true);
	}

	public void reset()
	{
		selectedVolume = null;
		firePropertyChange(this, kSelectedVolumePropertyName, null, null);
		setChanged(this, false);
	}
}
