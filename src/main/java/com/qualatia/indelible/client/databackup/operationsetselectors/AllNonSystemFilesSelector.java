/*
 * Proposes a backup of the boot volume to the default destination while excluding a list of
 * top-level operating-system folders. The exclusion list depends on the OS type: a default list,
 * replaced by a different one when the system reports kLinux. No checked exceptions are caught
 * here.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.OSType;
import com.qualatia.util.Volume;
import com.qualatia.util.rules.RuleSet;
import com.qualatia.util.rules.SubDirectoryOfRule;

import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

public class AllNonSystemFilesSelector extends DefaultDestinationDriveSelector
{
	/**
	 * Formatted with one argument, the destination name.
	 */
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllNonSystemFilesSelector.description"));
	public AllNonSystemFilesSelector(OperationSetManager inOSM)
	{
		super(inOSM);
	}
	
	public PredefinedOperationSetInfo[] selectOperationSets()
	{
		// The boot Volume itself, not a ClientFile, becomes the source root.
		Volume bootVolume = volumeManager.getBootDrive();
		BackupDest destination = getDefaultDestination();
		BackupDestOption[] options = new BackupDestOption[] {BackupDest.kVersionedDest, BackupDest.kCreateNewFolders, BackupDest.kLeaveMissingItems};
		String destinationName = getDestinationName(destination);
		String name = nameFormatter.format(new Object [] {destinationName});

		if (destination != null)
		{
			BackupSet selectedSet = new BackupSet();// Need to handle multiple destinations here?
			selectedSet.setName(name);
			selectedSet.addSourceRoot(bootVolume);
			destination.setOptions(options);
			selectedSet.addBackupDest(destination);
			selectedSet.addExcludeRule(getSystemExcludeRules());
			return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(selectedSet, selectedSet.getName(), selectedSet.getLongDescription())};
		}
		else
		{
			// Unlike the other drive selectors, the description-only path also passes the exclude
			// RuleSet, so the description is built with the same exclusions as a real set.
			Vector <RuleSet> excludeRules = new Vector<RuleSet>();
			excludeRules.add(getSystemExcludeRules());
			return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc[] { new BackupSrc(bootVolume)}, null, options[0], 0, null, excludeRules))};
		}
	}
	
	public RuleSet getSystemExcludeRules()
	{
		// Each absolute path becomes one SubDirectoryOfRule in a single RuleSet, so this default
		// list gives nine rules.
		String [] excludeDirs = new String [] {
				"/dev",
				"/tmp",
				"/System",
				"/var",
				"/Library",
				"/bin",
				"/usr",
				"/private",
				"/Volumes",
		};
		// On Linux the list is replaced, not extended, giving fifteen rules.
		if (systemInfo.getOSType() == OSType.kLinux)
			excludeDirs = new String [] {"/dev", "/proc", "/sys", "/run", "/tmp", "/var", "/boot", "/etc", "/bin", "/sbin", "/lib", "/lib64", "/usr", "/media", "/mnt"};
		RuleSet returnSet = new RuleSet();
		returnSet.setName(Messages.getString("AllNonSystemFilesSelector.ruleSetName"));
		for (int curRuleNum = 0; curRuleNum < excludeDirs.length; curRuleNum++)
		{
			SubDirectoryOfRule curRule = new SubDirectoryOfRule(new File(excludeDirs[curRuleNum]), true);
			returnSet.addRule(curRule);
		}
		return returnSet;
	}
}
