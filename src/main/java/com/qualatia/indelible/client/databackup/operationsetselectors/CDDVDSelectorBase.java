/*
 * Builds a predefined CD/DVD backup set for a single directory and wraps it for selection. First a
 * local CD/DVD destination is configured for multi-session, split-file, prestaged burning. Next a
 * date-pattern media set is created and saved. Finally a backup set combines that destination with
 * the directory and the given exclude rules.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetSelector;
import com.qualatia.indelible.client.mediasets.DatePatternVolumeSet;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.rules.RuleSet;

import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class CDDVDSelectorBase implements PredefinedOperationSetSelector
{
	public LocalCDDVDBackupDest getCDDVDDestination()
	{
		// Whatever getLocalCDDVDBackupDest returns is reconfigured in place on every call.
		LocalCDDVDBackupDest returnDest = LocalCDDVDBackupDest.getLocalCDDVDBackupDest();
		returnDest.setMultipleSessions(true);
		returnDest.setSplitLargeFiles(true);
		returnDest.setPrestage(true);
		return returnDest;
	}
	
	protected PredefinedOperationSetInfo [] createPredefinedCDDVDSetsForDirectory(ClientFile usersDir, String name, RuleSet [] excludeRules)
	{
		BackupSet selectedSet;
		LocalCDDVDBackupDest destination = getCDDVDDestination();
		// The media set name is the trimmed name plus one trailing space; for example " Home "
		// becomes "Home ".
		MediaSet cddvdSet = new DatePatternVolumeSet(new StringBuffer().append(name.trim()).append(" ").toString(), "");
		try
        {
			// Keeps the instance returned by storage rather than the one built above. If saving
			// fails, the method returns an empty array and no set is offered.
			cddvdSet = ObjectStorage.getMediaSetStorage().updateMediaSet(cddvdSet);
			destination.setMediaSet(cddvdSet);
        } catch (IOException e)
        {
        	Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        	return new PredefinedOperationSetInfo[0];
        }
		
        // The versioned-removable option comes first because options[0] feeds the description in
        // the else branch.
        BackupDestOption [] options = new BackupDestOption[] {BackupDest.kVersionedRemovableDest, BackupDest.kLeaveMissingItems};
        if (destination != null)
        {
            selectedSet = new BackupSet();
            selectedSet.setName(name);
            selectedSet.addSourceRoot(usersDir);
            // Incremental level 1 is set on the set itself. The options are applied to the
            // destination before it is attached.
            selectedSet.setIncrementalLevel(1);
            destination.setOptions(options);
            selectedSet.addBackupDest(destination);
            

        	if (excludeRules != null)
        	{
	        	for (int curExcludeRuleNum = 0; curExcludeRuleNum < excludeRules.length; curExcludeRuleNum++)
	        	{
	        		selectedSet.addExcludeRule(excludeRules[curExcludeRuleNum]);
	        	}
        	}
            // Returns exactly one entry whose label and description come from the configured set.
            return new PredefinedOperationSetInfo [] {new PredefinedOperationSetInfo(selectedSet, selectedSet.getName(), selectedSet.getLongDescription())};
        }
        else
        {
            // Builds an entry with no set, only a description derived from the directory and the
            // first option.
            return new PredefinedOperationSetInfo [] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc [] {new BackupSrc(usersDir)}, null, options[0], 0, null, null))};
        }
	}
}
