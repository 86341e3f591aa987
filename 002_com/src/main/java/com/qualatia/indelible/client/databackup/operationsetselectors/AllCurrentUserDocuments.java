/*
 * Builds at most one backup set: the executing user's home directory, minus its Applications and
 * Library subdirectories, sent to the destination from getDefaultDestination. selectOperationSets
 * resolves the user name from system properties and looks up that user's long name and home path
 * through systemInfo. It wraps the home path as a ClientFile through volumeManager and attaches
 * the rule set from getDocumentsExcludeRules. The set is added to the vector only as the last
 * step, so a missing destination, unknown user or IOException all return an empty vector.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.rules.RuleSet;
import com.qualatia.util.rules.SubDirectoryOfRule;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AllCurrentUserDocuments extends LargestExternalDriveSelector 
{
	/**
	 * The user's long name fills argument {0} of this pattern when the set is named.
	 */
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllCurrentUserDocuments.0")); //$NON-NLS-1$

	public AllCurrentUserDocuments(OperationSetManager inOSM)
	{
		super(inOSM);
	}


	public Vector selectOperationSets()
	{
		// A set executingUser property decides whose home is backed up; the JVM's user.name is
		// used only when it is absent.
		String userName = System.getProperty("com.qualatia.indelible.databackup.executingUser");
		if (userName == null)
			userName = System.getProperty("user.name");
		Vector returnVec = new Vector();

		volumeManager.getBootDrive();
		volumeManager.getExternalDrives();
		long lastBiggest = 0;
		try {
			// A null destination skips all set building, so the method returns an empty vector.
			BackupDest destination = getDefaultDestination();
			if (destination != null)
			{
				BackupSet selectedSet = new BackupSet();

				String longName;
				String usersDirName;
				try {
					User curUser = systemInfo.getUserInfoForName(userName);
					longName = curUser.getLongName();
					usersDirName = curUser.getHomeDirectory().getAbsolutePath();
				} catch (UserNotFoundException e2) {
					Logger.getLogger(getClass()).error("User not found: " + userName, e2);
					// An unknown user gives an empty vector and is logged.
					return returnVec;
				}


				selectedSet.setName(nameFormatter.format(new Object[]{longName}));
				ClientFile usersDir = volumeManager.getVolumeForPath(usersDirName).getClientFile(usersDirName, usersDirName);
				selectedSet.addSourceRoot(usersDir);

				// The options are set on the destination object itself before it is attached to
				// the set.
				BackupDestOption [] options = new BackupDestOption[]{LocalFSBackupDest.kVersionedDest, LocalFSBackupDest.kCreateNewFolders};
				destination.setOptions(options);
				selectedSet.addBackupDest(destination);
				selectedSet.addExcludeRule(getDocumentsExcludeRules(usersDir));
				returnVec.add(selectedSet);
			}
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
		return returnVec;
	}

	public RuleSet getDocumentsExcludeRules(File userDir)
	{
		// These names are relative and are resolved under userDir, so a home of /Users/name yields
		// /Users/name/Applications and /Users/name/Library.
		String [] excludeDirs = {"Applications", "Library"};
		RuleSet returnSet = new RuleSet();
		returnSet.setName(Messages.getString("AllCurrentUserDocuments.5")); //$NON-NLS-1$
		for (int curRuleNum = 0; curRuleNum < excludeDirs.length; curRuleNum++)
		{
			SubDirectoryOfRule curRule = new SubDirectoryOfRule(new File(userDir, excludeDirs[curRuleNum]), true);
			returnSet.addRule(curRule);
		}
		return returnSet;
	}
}
