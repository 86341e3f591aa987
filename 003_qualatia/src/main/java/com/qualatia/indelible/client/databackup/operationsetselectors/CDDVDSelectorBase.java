/*
 * Builds backup-set proposals that write one chosen directory to local CD/DVD media. Subclasses
 * work out the directory and a display name, then call createPredefinedCDDVDSetsForDirectory. That
 * method takes a destination from getCDDVDDestination, attaches a date-pattern media set and the
 * removable-destination options, and wraps the resulting BackupSet in a one-element
 * PredefinedOperationSetInfo array. Exclude rules are optional and are added in array order.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetSelector;
import com.qualatia.indelible.client.mediasets.DatePatternVolumeSet;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.rules.RuleSet;

public abstract class CDDVDSelectorBase implements PredefinedOperationSetSelector
{
    public CDDVDSelectorBase()
    {
        
    }
    
    /**
     * Gets the destination from LocalCDDVDBackupDest.getLocalCDDVDBackupDest, then turns on
     * multi-session writing, large-file splitting and prestaging before returning it. Each call
     * sets these three flags again on whatever object that factory returns.
     */
    public LocalCDDVDBackupDest getCDDVDDestination()
    {
        LocalCDDVDBackupDest returnDest = LocalCDDVDBackupDest.getLocalCDDVDBackupDest();
        returnDest.setMultipleSessions(true);
        returnDest.setSplitLargeFiles(true);
        returnDest.setPrestage(true);
        return returnDest;
    }
    
    protected PredefinedOperationSetInfo[] createPredefinedCDDVDSetsForDirectory(ClientFile usersDir, String name, RuleSet[] excludeRules)
    {
        LocalCDDVDBackupDest destination = getCDDVDDestination();
        // The media set's first argument is the trimmed name plus one trailing space, so a name of
        // " Pictures " becomes "Pictures ". The second argument is an empty string.
        MediaSet cddvdSet = new DatePatternVolumeSet(name.trim()+" ", "");
        destination.setMediaSet(cddvdSet);
        BackupDestOption[] options = new BackupDestOption[] {BackupDest.kVersionedRemovableDest, BackupDest.kLeaveMissingItems};
        if (destination != null)
        {
            BackupSet selectedSet = new BackupSet();// Need to handle multiple destinations here?
            selectedSet.setName(name);
            selectedSet.addSourceRoot(usersDir);
            // Incremental level 1 is set only on this CD/DVD path; the drive-based selectors never
            // call setIncrementalLevel.
            selectedSet.setIncrementalLevel(1);
            destination.setOptions(options);
            selectedSet.addBackupDest(destination);
            if (excludeRules != null)
                for(int curExcludeRuleNum = 0; curExcludeRuleNum < excludeRules.length; curExcludeRuleNum++)
                    selectedSet.addExcludeRule(excludeRules[curExcludeRuleNum]);
            return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(selectedSet, selectedSet.getName(), selectedSet.getLongDescription())};
        }
        else
        {
            // With no destination, the info carries no BackupSet, only a description built from
            // the directory and the first option, kVersionedRemovableDest.
            return new PredefinedOperationSetInfo[] {new PredefinedOperationSetInfo(null, name, BackupSet.getLongDescription(new BackupSrc[] { new BackupSrc(usersDir)}, null, options[0], 0, null, null))};
        }
    }
}
