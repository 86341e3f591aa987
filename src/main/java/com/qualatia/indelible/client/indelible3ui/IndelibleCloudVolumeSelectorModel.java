package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

/**
 * Picks one of the Indelible cloud volumes in the volume cache.
 */
public class IndelibleCloudVolumeSelectorModel extends IndelibleVolumeSelectorModel
{
	@Override
	public IndelibleVolumeDescriptor [] getVolumes()
	{
		return getIndelibleVolumeCache().getCloudVolumes();
	}
}
