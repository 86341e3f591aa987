/*
 * Prompts the user for one particular restore volume, identified by a single name and media ID. It
 * reuses the base class's panel flow and media-ID check, with an accessory view that shows only
 * that name.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.oid.MediaID;

import java.util.Hashtable;

public class SelectSpecificRestoreVolumeDeferred extends SelectNextVolumeDeferred
{
	RestoreSpecificVolumeOpenPanel restoreSpecificVolumeOpenPanel = new RestoreSpecificVolumeOpenPanel();
	
	public SelectSpecificRestoreVolumeDeferred(CocoaMVCFactory inChecker, String volumeName, MediaID mediaID)
	{
		super(inChecker);
		// Single-element arrays let the base class's lookups and checks work unchanged.
		this.volumeNames = new String[]{volumeName};
		this.validMediaIDs = new MediaID []{mediaID};
		validMediaIDHash = new Hashtable<MediaID, Boolean>();
		for (int curMediaIDNum = 0; curMediaIDNum < validMediaIDs.length; curMediaIDNum++)
		{
			validMediaIDHash.put(validMediaIDs[curMediaIDNum], Boolean.TRUE);
		}
	}
	
	@Override
	protected void selectNextVolume()
	{
		// Refreshes the name shown each time the panel is opened or reopened after a rejected
		// choice.
		restoreSpecificVolumeOpenPanel.setVolumeName(volumeNames[0]);
        uiThreadSelectNextVolumeForRestore(openPanel, restoreSpecificVolumeOpenPanel.getView(), this, new NSSelector("openFinished", new Class []{NSOpenPanel.class, Integer.TYPE, Object.class}), null);		
	}
	
	protected void showOpenPanel()
	{
		// A new panel is created per prompt, and the nib is loaded before selectNextVolume asks
		// for its view.
		openPanel = NSOpenPanel.openPanel();
		restoreSpecificVolumeOpenPanel.loadNib();
    	selectNextVolume();
	}
}
