/*
 * Builds at most one backup set covering the fixed /Users directory, and so every account's home
 * rather than one user's, sent to the default destination with versioning and folder-creation
 * options. An IOException from resolving /Users through volumeManager is logged and leaves the
 * vector empty. The same happens when there is no destination.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AllUserFiles extends LargestExternalDriveSelector 
{

	public AllUserFiles(OperationSetManager inOSM)
	{
		super(inOSM);
	}


	public Vector selectOperationSets()
	{
		Vector returnVec = new Vector();

		volumeManager.getBootDrive();
		volumeManager.getExternalDrives();
		long lastBiggest = 0;
		try {
			BackupDest destination = getDefaultDestination();
			if (destination != null)
			{
				BackupSet selectedSet = new BackupSet();
				selectedSet.setName(Messages.getString("AllUserFiles.0")); //$NON-NLS-1$
				// The fixed path is passed for both getClientFile arguments, as the home path is
				// in the per-user selectors.
				ClientFile usersDir = volumeManager.getVolumeForPath("/Users").getClientFile("/Users", "/Users");
				selectedSet.addSourceRoot(usersDir);

				BackupDestOption [] options = new BackupDestOption[]{LocalFSBackupDest.kVersionedDest, LocalFSBackupDest.kCreateNewFolders};
				destination.setOptions(options);
				selectedSet.addBackupDest(destination);
				returnVec.add(selectedSet);
			}
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
		return returnVec;
	}
}
