/*
 * Asks the user for one named volume through a RestoreSpecificVolumeDialog and accepts it only if
 * its discinfo media ID matches the single expected ID.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;

import java.util.Hashtable;

import org.eclipse.swt.SWT;

public class SelectSpecificRestoreVolumeDeferred extends
		SelectNextVolumeDeferred
{
	RestoreSpecificVolumeDialog restoreSpecificVolumeOpenPanel;

	public SelectSpecificRestoreVolumeDeferred(MVCFactory inChecker, String volumeName, MediaID mediaID) 
	{
		super(inChecker);
		// One-element arrays let the base class's shared fields and lookup work unchanged.
		volumeNames = new String[1];
		volumeNames[0] = volumeName;
		validMediaIDs = new MediaID[1];
		validMediaIDs[0] = mediaID;
		validMediaIDHash = new Hashtable<MediaID, Boolean>();
		for (int curMediaIDNum = 0; curMediaIDNum < validMediaIDs.length; curMediaIDNum++)
		{
			validMediaIDHash.put(validMediaIDs[curMediaIDNum], Boolean.TRUE);
		}
	}



	@Override
	protected void showOpenPanel() 
	{
		restoreSpecificVolumeOpenPanel = new RestoreSpecificVolumeDialog(((SWTMVCFactory)MVCFactory.getMVCFactory()).getShell(), SWT.SHEET);
		
		restoreSpecificVolumeOpenPanel.setNeededVolumeName(volumeNames[0]);
		// open returns when the dialog closes, and only kOK counts as a choice; openFinished may
		// call showOpenPanel again.
		openFinished(restoreSpecificVolumeOpenPanel.open() == RestoreSpecificVolumeDialog.RestoreSpecificDialogReturn.kOK);
	}

	@Override
	protected ClientFile getDirectory() 
	{
		return restoreSpecificVolumeOpenPanel.getDirectory();
	}

}
