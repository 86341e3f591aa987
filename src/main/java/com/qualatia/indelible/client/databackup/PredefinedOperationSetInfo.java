/*
 * Pairs an OperationSet with the short and long descriptions shown in the predefined-set selector.
 * getDefinedSet is not a plain getter: for a BackupSet whose first destination is a local CD/DVD
 * destination, it saves that destination's media set through the media-set storage. It then puts
 * the returned media set back into the destination before returning the set.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;

import java.io.IOException;
import java.rmi.RemoteException;

public class PredefinedOperationSetInfo
{
	private	OperationSet definedSet;
	private String description;
	private String longDescription;
	
	public PredefinedOperationSetInfo(OperationSet definedSet, String description, String longDescription)
	{
		this.definedSet = definedSet;
		this.description = description;
		this.longDescription = longDescription;
	}

	public OperationSet getDefinedSet()
	{
		if (definedSet instanceof BackupSet && ((BackupSet)definedSet).getBackupDestinations()[0] instanceof LocalCDDVDBackupDest)
		{
			LocalCDDVDBackupDest cdDVDDest = (LocalCDDVDBackupDest) ((BackupSet)definedSet).getBackupDestinations()[0];
			try {
				MediaSet setToSave = cdDVDDest.getMediaSet();
				setToSave = ObjectStorage.getMediaSetStorage().updateMediaSet(setToSave);
				cdDVDDest.setMediaSet(setToSave);
			} catch (RemoteException e) {
				// Save failures are only printed; the set is still returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return definedSet;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLongDescription()
	{
		return longDescription;
	}
	
	
}
