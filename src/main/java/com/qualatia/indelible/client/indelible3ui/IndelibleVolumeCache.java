package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

import java.util.ArrayList;

/**
 * The Indelible server volumes and cloud volumes known to the program.  Listeners of
 * "volumesChanged" and "cloudVolumesChanged" hear when either list changes.
 */
public class IndelibleVolumeCache extends IndelibleChangeModel
{
	private ArrayList<IndelibleVolumeDescriptor> volumes = new ArrayList<IndelibleVolumeDescriptor>();
	private ArrayList<IndelibleVolumeDescriptor> cloudVolumes = new ArrayList<IndelibleVolumeDescriptor>();

	public synchronized IndelibleVolumeDescriptor [] getVolumes()
	{
		return volumes.toArray(new IndelibleVolumeDescriptor[volumes.size()]);
	}

	public synchronized IndelibleVolumeDescriptor [] getCloudVolumes()
	{
		return cloudVolumes.toArray(new IndelibleVolumeDescriptor[cloudVolumes.size()]);
	}
}
