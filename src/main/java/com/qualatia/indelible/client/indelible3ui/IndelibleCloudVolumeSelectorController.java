package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;

/**
 * The cloud volume dialog: a volume picked from the list becomes the selected one.
 */
public class IndelibleCloudVolumeSelectorController
{
	/**
	 * How the dialog was closed.
	 */
	public enum IndelibleCloudVolumeSelectorResult
	{
		kSelected,
		kCancelled
	}

	private IndelibleCloudVolumeSelectorModel model;

	public void setModel(IndelibleCloudVolumeSelectorModel newModel)
	{
		model = newModel;
	}

	/**
	 * volumeNum is the index in the model's volumes; -1 (none picked) selects nothing.
	 */
	public IndelibleCloudVolumeSelectorResult selectButtonPressed(int volumeNum)
	{
		IndelibleVolumeDescriptor [] volumes = model.getVolumes();
		if (volumeNum < 0 || volumeNum >= volumes.length)
			return IndelibleCloudVolumeSelectorResult.kCancelled;
		model.setSelectedVolume(volumes[volumeNum]);
		return IndelibleCloudVolumeSelectorResult.kSelected;
	}
}
