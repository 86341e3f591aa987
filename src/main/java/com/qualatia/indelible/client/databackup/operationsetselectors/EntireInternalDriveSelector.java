/*
 * Proposes a backup of the whole boot volume to the default destination, skipping a short
 * OS-dependent list of folders. Unlike the RuleSet-based selectors, the exclusions are individual
 * Rule objects added one by one. The description-only fallback for a missing destination is built
 * without them.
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
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.SubDirectoryOfRule;

import java.io.File;
import java.text.MessageFormat;

public class EntireInternalDriveSelector extends DefaultDestinationDriveSelector
{
	/**
	 * Formatted with one argument, the destination name.
	 */
	MessageFormat nameFormatter = new MessageFormat(Messages.getString("EntireInternalDriveSelector.description"));
	
	public EntireInternalDriveSelector(OperationSetManager	inOSM)
	{
		super(inOSM);
	}
	
	public PredefinedOperationSetInfo[] selectOperationSets()
	{
		logger.debug(new DebugLogMessage("Asking volume manager for boot drive"));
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
			// Each Rule is added to the set separately rather than grouped in one named RuleSet.
			Rule [] excludeRules = getTemporaryExcludeRules();
			for (int curExcludeRuleNum = 0; curExcludeRuleNum < excludeRules.length; curExcludeRuleNum++)
				selectedSet.addExcludeRule(excludeRules[curExcludeRuleNum]);
			return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(selectedSet, selectedSet.getName(), selectedSet.getLongDescription())};
		}
		else
		{
			// The fallback description passes null exclusions, so it is built from the boot volume
			// alone.
			return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc[] { new BackupSrc(bootVolume)}, null, options[0], 0, null, null))};
		}
	}
	
	public Rule[] getTemporaryExcludeRules()
	{
		// One rule per absolute path, kept in this order. The result length equals the list
		// length.
		String [] excludeDirs = new String [] {"/dev",		"/private/var/vm"};
		// On Linux the list is replaced by four paths, giving four rules instead of two.
		if (systemInfo.getOSType() == OSType.kLinux)
			excludeDirs = new String [] {"/dev", "/proc", "/sys", "/run"};
		Rule[] returnRules = new Rule[excludeDirs.length];
		for (int curRuleNum = 0; curRuleNum < excludeDirs.length; curRuleNum++)
		{
			SubDirectoryOfRule curRule = new SubDirectoryOfRule(new File(excludeDirs[curRuleNum]), true);
			returnRules[curRuleNum] = curRule;
		}
		return returnRules;
	}
}
