/*
 * Builds one proposal for the default destination from a fixed users root chosen by OS type, and
 * formats its name from the destination name alone. The root becomes a ClientFile through the
 * volume that holds it. An IOException there is logged and returns an empty array.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.OSType;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Backs up the whole /Users tree (/home on Linux), covering every account's home and not only the current user's.
 */
public class AllUserFiles extends DefaultDestinationDriveSelector
{
	/**
	 * Receives one argument, the destination name, because no single user is involved.
	 */
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllUserFiles.description"));
	public AllUserFiles(OperationSetManager inOSM)
	{
		super(inOSM);
	}

	public PredefinedOperationSetInfo[] selectOperationSets()
	{
		BackupDest destination;
		try {
			destination = getDefaultDestination();
			String destinationName = getDestinationName(destination);
			String name = nameFormatter.format(new Object [] {destinationName});

			// This is the default root. Only an OS type of kLinux replaces it with /home, so every
			// other OS type keeps /Users.
			String usersDirName = "/Users";
			if (systemInfo.getOSType() == OSType.kLinux)
				usersDirName = "/home";
			// The root path is passed as both arguments of getClientFile.
			ClientFile usersDir = volumeManager.getVolumeForPath(usersDirName).getClientFile(usersDirName, usersDirName);
			BackupDestOption[] options = new BackupDestOption[] {BackupDest.kVersionedDest, BackupDest.kCreateNewFolders, BackupDest.kLeaveMissingItems};
			if (destination != null)
			{
				BackupSet selectedSet = new BackupSet();// Need to handle multiple destinations here?
				selectedSet.setName(name);
				selectedSet.addSourceRoot(usersDir);
				destination.setOptions(options);
				selectedSet.addBackupDest(destination);
				return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(selectedSet, selectedSet.getName(), selectedSet.getLongDescription())};
			}
			else
			{
				// With no destination, the info has a null BackupSet and a description of the
				// users root alone, with no exclusions.
				return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc[] { new BackupSrc(usersDir)}, null, options[0], 0, null, null))};
			}
		} catch (IOException e)
		{
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
		// Reached only after an IOException, since both branches above return.
		return new PredefinedOperationSetInfo[0];
	}
}
