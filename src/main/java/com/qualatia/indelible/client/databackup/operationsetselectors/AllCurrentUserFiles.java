/*
 * Proposes one backup set to the operation set manager's default destination: the current user's
 * entire home directory, with no exclusions. The user comes from the executingUser property or
 * user.name, and the user's long name and the destination name fill the localized pattern.
 * UserNotFoundException and IOException are both caught at the end of the method, each logged with
 * its own message, and either yields an empty array.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.UserNotFoundLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class AllCurrentUserFiles extends DefaultDestinationDriveSelector
{
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllCurrentUserFiles.description"));
	public AllCurrentUserFiles(OperationSetManager inOSM)
	{
		super(inOSM);
	}

	public PredefinedOperationSetInfo[] selectOperationSets()
	{
		// When executingUser is set, it takes precedence over the JVM's user.name.
		String userName = System.getProperty("com.qualatia.indelible.databackup.executingUser");
		if (userName == null)
			userName = System.getProperty("user.name");
		try
		{
			BackupDest destination = getDefaultDestination();
			BackupDestOption[] options = new BackupDestOption[] {BackupDest.kVersionedDest, BackupDest.kCreateNewFolders, BackupDest.kLeaveMissingItems};
			// The user lookup shares the outer try, so a UserNotFoundException skips everything
			// after it and reaches the second catch.
			User curUser = systemInfo.getUserInfoForName(userName);
			String longUserName = curUser.getLongName();
			String destinationName = getDestinationName(destination);
			String name = nameFormatter.format(new Object [] {longUserName, destinationName});
			String usersDirName = curUser.getHomeDirectory().getAbsolutePath();
			// The home path is used as both arguments of getClientFile. An IOException here is
			// caught and logged below.
			ClientFile usersDir = volumeManager.getVolumeForPath(usersDirName).getClientFile(usersDirName, usersDirName);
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
				// With no default destination, a description-only info is returned, and its name
				// contains "<not defined>" in place of a destination.
				return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc[] { new BackupSrc(usersDir)}, null, options[0], 0, null, null))};
			}
			
		} catch (IOException e)
		{
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error(new IOExceptionLogMessage(), e);
		} catch (UserNotFoundException e)
		{
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error(new UserNotFoundLogMessage(), e);
		}
		
		// Reached only after a caught exception, since both branches above return.
		return new PredefinedOperationSetInfo[0];
	}
}
