/*
 * Asks the user, through a RestoreMultiVolumeDialog, for a volume or folder from a multi-volume
 * restore set, then validates the choice through the base class. showOpenPanel reports back
 * through openFinished.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;

import java.util.Hashtable;

import org.eclipse.swt.SWT;

public class SelectNextRestoreVolumeDeferred extends SelectNextVolumeDeferred
{
	RestoreMultiVolumeDialog restoreMultiVolumeDialog;
	
	public SelectNextRestoreVolumeDeferred(MVCFactory inChecker, String [] volumeNames, MediaID[] validMediaIDs)
	{
		super(inChecker);
		this.volumeNames = volumeNames;
		this.validMediaIDs = validMediaIDs;
		validMediaIDHash = new Hashtable<MediaID, Boolean>();
		for (int curMediaIDNum = 0; curMediaIDNum < validMediaIDs.length; curMediaIDNum++)
		{
			// The value only marks presence; shouldDirectoryBeUsed checks for a non-null entry.
			validMediaIDHash.put(validMediaIDs[curMediaIDNum], Boolean.TRUE);
		}
	
	}
	
	@Override
	public void showOpenPanel()
	{
		boolean ok = false;
		try
		{

			restoreMultiVolumeDialog = new RestoreMultiVolumeDialog(((SWTMVCFactory)MVCFactory.getMVCFactory()).getShell(), SWT.SHEET);

			StringBuffer volumeNameListBuf = new StringBuffer();

			// Joins the names with newlines and no trailing newline, so A, B and C end up on three
			// lines. At least one name is needed, because index length-1 is always read.
			for (int curVolumeNum = 0; curVolumeNum < volumeNames.length - 1; curVolumeNum ++)
			{
				volumeNameListBuf.append(volumeNames[curVolumeNum]);
				volumeNameListBuf.append("\n");
			}
			volumeNameListBuf.append(volumeNames[volumeNames.length - 1]);

			restoreMultiVolumeDialog.setVolumeListText(volumeNameListBuf.toString());

			ok = restoreMultiVolumeDialog.open() == RestoreMultiVolumeDialog.RestoreMultiVolumeReturn.kOK;
		}
		finally
		{
			// The finally block makes openFinished run even if the dialog throws, so a thread
			// waiting in getSelectedVolume is released with a null volume.
			openFinished(ok);
		}
	}

	@Override
	protected ClientFile getDirectory() 
	{
		return restoreMultiVolumeDialog.getDirectory();
	}

	
}
