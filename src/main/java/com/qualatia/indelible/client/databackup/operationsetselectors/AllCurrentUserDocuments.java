/*
 * Proposes one backup set to the operation set manager's default destination: the current user's
 * home directory, minus its Applications and Library subfolders. The user name comes from the
 * executingUser system property and falls back to user.name. The user's long name and the
 * destination name fill the localized name pattern. An unknown user or an IOException is logged
 * and yields an empty array instead of a proposal.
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
import com.qualatia.util.rules.RuleSet;
import com.qualatia.util.rules.SubDirectoryOfRule;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class AllCurrentUserDocuments extends DefaultDestinationDriveSelector
{
	/**
	 * format is called with two arguments, the long user name and then the destination name, as
	 * arguments 0 and 1.
	 */
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllCurrentUserDocuments.description"));
	public AllCurrentUserDocuments(OperationSetManager inOSM)
	{
		super(inOSM);
	}

	public PredefinedOperationSetInfo[] selectOperationSets()
	{
		// When the executingUser property is set, it takes precedence over the JVM's user.name, so
		// the home directory selected is that account's.
		String userName = System.getProperty("com.qualatia.indelible.databackup.executingUser");
		if (userName == null)
			userName = System.getProperty("user.name");
		try
		{
			BackupDest destination = getDefaultDestination();
			String longUserName;
			String usersDirName;
			try
			{
				User curUser = systemInfo.getUserInfoForName(userName);
				longUserName = curUser.getLongName();
				usersDirName = curUser.getHomeDirectory().getAbsolutePath();
			} catch (UserNotFoundException e)
			{
				// An unknown user yields an empty array and is logged.
				Logger.getLogger(getClass()).error(new UserNotFoundLogMessage(), e);
				return new PredefinedOperationSetInfo[0];
			}
			// The home path is passed as both arguments of getClientFile, which turns the home
			// directory into a ClientFile on the volume that holds it. An IOException here reaches
			// the outer catch.
			ClientFile usersDir = volumeManager.getVolumeForPath(usersDirName).getClientFile(usersDirName, usersDirName);
			String destinationName = getDestinationName(destination);
			String name = nameFormatter.format(new Object [] {longUserName, destinationName});
			// options[0], kVersionedDest, is also the option used to build the description when no
			// destination exists.
			BackupDestOption[] options = new BackupDestOption[] {BackupDest.kVersionedDest, BackupDest.kCreateNewFolders, BackupDest.kLeaveMissingItems};
			if (destination != null)
			{
				BackupSet selectedSet = new BackupSet();// Need to handle multiple destinations here?
				selectedSet.setName(name);
				selectedSet.addSourceRoot(usersDir);
				destination.setOptions(options);
				selectedSet.addBackupDest(destination);
				// A single named RuleSet holding two SubDirectoryOfRule entries is added as one
				// exclude rule.
				selectedSet.addExcludeRule(getDocumentsExcludeRules(usersDir));
				return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(selectedSet, selectedSet.getName(), selectedSet.getLongDescription())};
			}
			else
			{
				// With no default destination, the info carries a null BackupSet and a description
				// of the home directory alone, with no exclusions. Its name shows "<not defined>"
				// from getDestinationName.
				return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc[] { new BackupSrc(usersDir)}, null, options[0], 0, null, null))};
			}
		} catch (IOException e)
		{
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
		return new PredefinedOperationSetInfo[0];
	}
	
	/**
	 * Builds a named RuleSet with one rule per folder in excludeDirs, each resolved against
	 * userDir. For userDir /Users/u this gives /Users/u/Applications and /Users/u/Library.
	 */
	public RuleSet getDocumentsExcludeRules(File userDir)
	{
		String [] excludeDirs = new String [] {"Applications",	"Library"};
		RuleSet returnSet = new RuleSet();
		returnSet.setName(Messages.getString("AllCurrentUserDocuments.ruleSetName"));
		for (int curRuleNum = 0; curRuleNum < excludeDirs.length; curRuleNum++)
		{
			SubDirectoryOfRule curRule = new SubDirectoryOfRule(new File(userDir, excludeDirs[curRuleNum]), true);
			returnSet.addRule(curRule);
		}
		return returnSet;
	}
}
