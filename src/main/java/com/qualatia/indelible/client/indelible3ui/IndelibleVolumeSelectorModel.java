/*
 * Holds the volume a user picks from a list read out of a shared IndelibleVolumeCache, which must
 * be set before getVolumes is called. Subclasses override getVolumes to choose another list;
 * setSelectedVolume stores the value without firing any event.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

/**
 * Picks one of the Indelible server volumes in the volume cache.
 */
public class IndelibleVolumeSelectorModel extends IndelibleChangeModel
{
	private IndelibleVolumeCache indelibleVolumeCache;
	private IndelibleVolumeDescriptor selectedVolume;

	public void setIndelibleVolumeCache(IndelibleVolumeCache indelibleVolumeCache)
	{
		this.indelibleVolumeCache = indelibleVolumeCache;
	}

	public IndelibleVolumeCache getIndelibleVolumeCache()
	{
		return indelibleVolumeCache;
	}

	public IndelibleVolumeDescriptor [] getVolumes()
	{
		return indelibleVolumeCache.getVolumes();
	}

	public IndelibleVolumeDescriptor getSelectedVolume()
	{
		return selectedVolume;
	}

	public void setSelectedVolume(IndelibleVolumeDescriptor newSelectedVolume)
	{
		selectedVolume = newSelectedVolume;
	}
}
