/*
 * Prompts the user for the next volume of a multi-volume restore. The accessory view lists every
 * expected volume name, one per line. The media IDs passed in become the set that the base class's
 * shouldDirectoryBeUsed accepts.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.oid.MediaID;

import java.util.Hashtable;

public class SelectNextRestoreVolumeDeferred extends SelectNextVolumeDeferred
{
	/**
	 * Supplies the accessory view; its nib is loaded in showOpenPanel before the first use of
	 * getView.
	 */
	RestoreMultiVolumeOpenPanel restoreMultiVolumeOpenPanel = new RestoreMultiVolumeOpenPanel();
	
	public SelectNextRestoreVolumeDeferred(CocoaMVCFactory inChecker, String [] volumeNames, MediaID [] validMediaIDs)
	{
		super(inChecker);
		this.volumeNames = volumeNames;
		this.validMediaIDs = validMediaIDs;
		validMediaIDHash = new Hashtable<MediaID, Boolean>();
		// Each ID maps to TRUE, but only the presence of a key matters to the lookup in
		// shouldDirectoryBeUsed, and duplicate IDs collapse into one key.
		for (int curMediaIDNum = 0; curMediaIDNum < validMediaIDs.length; curMediaIDNum++)
		{
			validMediaIDHash.put(validMediaIDs[curMediaIDNum], Boolean.TRUE);
		}
	}
	
	@Override
	public void showOpenPanel()
	{
		// A new panel is created for each prompt; selectNextVolume reuses it when openFinished
		// reopens the panel after a rejected choice.
		openPanel = NSOpenPanel.openPanel();
		restoreMultiVolumeOpenPanel.loadNib();
    	selectNextVolume();
	}

	@Override
	protected void selectNextVolume()
	{
		// Joins the names with newlines and leaves no trailing newline, so {"A","B"} becomes
		// "A\nB". It needs at least one name, because an empty array makes the index past the loop
		// equal to -1.
		StringBuffer volumeNameListBuf = new StringBuffer();
		for (int curVolumeNum = 0; curVolumeNum < volumeNames.length - 1; curVolumeNum++)
		{
			volumeNameListBuf.append(volumeNames[curVolumeNum]);
			volumeNameListBuf.append("\n");
		}
		volumeNameListBuf.append(volumeNames[volumeNames.length - 1]);
		restoreMultiVolumeOpenPanel.setVolumeListText(volumeNameListBuf.toString());
        uiThreadSelectNextVolumeForRestore(openPanel, restoreMultiVolumeOpenPanel.getView(), this, new NSSelector("openFinished", new Class []{NSOpenPanel.class, Integer.TYPE, Object.class}), null);		
	}


}
