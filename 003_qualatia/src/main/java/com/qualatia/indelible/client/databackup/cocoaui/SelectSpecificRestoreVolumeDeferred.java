/*
 * Limits the volume picker to one expected volume. The constructor records a single name and media
 * ID as the only valid entry, and showOpenPanel loads the accessory panel before selectNextVolume
 * shows it labelled with that name. The base class calls selectNextVolume again after a rejected
 * choice, which reuses the loaded panel.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RestoreSpecificVolumeOpenNativePanel;
import com.qualatia.indelible.oid.MediaID;

import java.util.Hashtable;

public class SelectSpecificRestoreVolumeDeferred extends
		SelectNextVolumeDeferred {
	RestoreSpecificVolumeOpenNativePanel restoreSpecificVolumeOpenPanel = new RestoreSpecificVolumeOpenNativePanel();
	
	public SelectSpecificRestoreVolumeDeferred(CocoaMVCFactory inChecker,
			String volumeName, MediaID mediaID) 
	{
		super(inChecker);
		volumeNames = new String[1];
		volumeNames[0] = volumeName;
		validMediaIDs = new MediaID[1];
		validMediaIDs[0] = mediaID;
		validMediaIDHash = new Hashtable();
		for (int curMediaIDNum = 0; curMediaIDNum < validMediaIDs.length; curMediaIDNum++)
		{
			// The value is a placeholder; the base class only tests for the key.
			validMediaIDHash.put(validMediaIDs[curMediaIDNum], Boolean.TRUE);
		}
	}

	@Override
	protected void selectNextVolume() 
	{
		restoreSpecificVolumeOpenPanel.setVolumeName(volumeNames[0]);
		uiThreadSelectNextVolumeForRestore(restoreSpecificVolumeOpenPanel);
	}
	
	@Override
	protected void showOpenPanel() 
	{
		restoreSpecificVolumeOpenPanel.loadNib();
		selectNextVolume();
	}

}
