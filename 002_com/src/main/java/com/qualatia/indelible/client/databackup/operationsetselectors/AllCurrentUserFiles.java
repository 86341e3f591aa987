/*
 * Builds at most one backup set whose source root is the executing user's entire home directory,
 * with no exclusion rules, sent to the default destination. The user name comes from the
 * executingUser property, falling back to user.name. systemInfo provides the long name for the
 * set's title and the home path, which volumeManager turns into a ClientFile. An IOException or an
 * unknown user is logged through its own message class, and the vector stays empty.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.UserNotFoundLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AllCurrentUserFiles extends LargestExternalDriveSelector 
{
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllCurrentUserFiles.0")); //$NON-NLS-1$

	public AllCurrentUserFiles(OperationSetManager inOSM)
	{
		super(inOSM);
	}


	public Vector selectOperationSets()
	{
		String userName = System.getProperty("com.qualatia.indelible.databackup.executingUser");
		if (userName == null)
			userName = System.getProperty("user.name");
		Vector returnVec = new Vector();

		volumeManager.getBootDrive();
		volumeManager.getExternalDrives();
		long lastBiggest = 0;
		try {
			BackupDest destination = getDefaultDestination();
			if (destination != null)
			{
				BackupSet selectedSet = new BackupSet();

				// A UserNotFoundException here leaves the try block, skipping the rest of the set
				// building, and is logged by the second catch.
				User curUser = systemInfo.getUserInfoForName(userName);
				String longName = curUser.getLongName();
				String usersDirName = curUser.getHomeDirectory().getAbsolutePath();
				
				

				selectedSet.setName(nameFormatter.format(new Object[]{longName}));
				ClientFile usersDir = volumeManager.getVolumeForPath(usersDirName).getClientFile(usersDirName, usersDirName);
				selectedSet.addSourceRoot(usersDir);

				BackupDestOption [] options = new BackupDestOption[]{LocalFSBackupDest.kVersionedDest, LocalFSBackupDest.kCreateNewFolders};
				destination.setOptions(options);
				selectedSet.addBackupDest(destination);
				returnVec.add(selectedSet);
			}
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
		} catch (UserNotFoundException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new UserNotFoundLogMessage(), e);
		}
		return returnVec;
	}
}
