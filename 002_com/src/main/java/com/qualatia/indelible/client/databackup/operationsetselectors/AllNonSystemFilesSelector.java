/*
 * Builds at most one backup set rooted at the boot volume, with system directories excluded, sent
 * to the default destination. selectOperationSets takes the boot volume from volumeManager and
 * attaches the rule set from getSystemExcludeRules. If there is no destination, the vector is
 * returned empty.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.Volume;
import com.qualatia.util.rules.RuleSet;
import com.qualatia.util.rules.SubDirectoryOfRule;

import java.io.File;
import java.util.Vector;

public class AllNonSystemFilesSelector extends LargestExternalDriveSelector 
{

	public AllNonSystemFilesSelector(OperationSetManager inOSM)
	{
		super(inOSM);
	}


	public Vector selectOperationSets()
	{
		Vector returnVec = new Vector();

		Volume bootVolume = volumeManager.getBootDrive();
		volumeManager.getExternalDrives();
		long lastBiggest = 0;
			// No try block is needed because this selector does no path-to-ClientFile lookup, and
			// getDefaultDestination is called here without handling any checked exception.
			BackupDest destination = getDefaultDestination();
			if (destination != null)
			{
				BackupSet selectedSet = new BackupSet();
				selectedSet.setName(Messages.getString("AllNonSystemFilesSelector.0")); //$NON-NLS-1$
				// The whole boot volume is the source, so everything outside the excluded
				// directories below is backed up.
				selectedSet.addSourceRoot(bootVolume);
				
				BackupDestOption [] options = new BackupDestOption[]{LocalFSBackupDest.kVersionedDest, LocalFSBackupDest.kCreateNewFolders};
				destination.setOptions(options);
				selectedSet.addBackupDest(destination);
				selectedSet.addExcludeRule(getSystemExcludeRules());
				returnVec.add(selectedSet);
			}
		return returnVec;
	}


	public RuleSet getSystemExcludeRules()
	{
		// These are absolute paths, so unlike the documents rules they do not depend on any user's
		// directory; each of the eight gets its own SubDirectoryOfRule.
		String [] excludeDirs = {"/dev", "/tmp", "/System", "/var", "/Library", "/bin", "/usr", "/Volumes"};
		RuleSet returnSet = new RuleSet();
		returnSet.setName(Messages.getString("AllNonSystemFilesSelector.9")); //$NON-NLS-1$
		for (int curRuleNum = 0; curRuleNum < excludeDirs.length; curRuleNum++)
		{
			SubDirectoryOfRule curRule = new SubDirectoryOfRule(new File(excludeDirs[curRuleNum]), true);
			returnSet.addRule(curRule);
		}
		return returnSet;
	}
}
