/*
 * Builds at most one backup set whose source root is the boot volume, with no exclusion rules,
 * sent to the default destination with versioning and folder-creation options. The volume-manager
 * calls are bracketed by debug log messages. If there is no destination, the vector comes back
 * empty.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.Volume;

import java.util.Vector;

public class EntireInternalDriveSelector extends LargestExternalDriveSelector 
{

	public EntireInternalDriveSelector(OperationSetManager inOSM)
	{
		super(inOSM);
	}

	public Vector selectOperationSets()
	{
		Vector returnVec = new Vector();

		logger.debug(new DebugLogMessage("Asking volume manager for boot drive"));
		Volume bootVolume = volumeManager.getBootDrive();
		logger.debug(new DebugLogMessage("Asking volume manager for external drives"));
		volumeManager.getExternalDrives();
		long lastBiggest = 0;
		BackupDest destination = getDefaultDestination();
		if (destination != null)
		{
			BackupSet selectedSet = new BackupSet();
			selectedSet.setName(Messages.getString("EntireInternalDriveSelector.2")); //$NON-NLS-1$
			// Unlike the non-system selector, no exclude rule set is added, so the entire volume
			// is the source.
			selectedSet.addSourceRoot(bootVolume);

			BackupDestOption [] options = new BackupDestOption[]{LocalFSBackupDest.kVersionedDest, LocalFSBackupDest.kCreateNewFolders};
			destination.setOptions(options);
			selectedSet.addBackupDest(destination);
			returnVec.add(selectedSet);
		}
		return returnVec;
	}
}
