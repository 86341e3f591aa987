/*
 * Describes a backup: a list of source roots wrapped as BackupSrc entries, a list of destinations,
 * a bootable-backup flag and an incremental level, plus include and exclude rule vectors inherited
 * from the parent class. The list accessors are synchronized and copy into or out of fresh arrays.
 * The two description methods choose a localized message format from destination options (full or
 * incremental for incremental destinations, then versioned, then simple copy, otherwise clone) and
 * fill it with source and destination text. The long form also adds lines for missing-item
 * handling, new folders, compression, password protection and each exclude rule.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.Volume;
import com.qualatia.util.rules.Rule;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * BackupSet represents a collection of files and directories that are backed up as a set.  The source
 * media is scanned and the files are copied to the destination store.
 */

public class BackupSet extends OperationSet implements Serializable
{
    static final long serialVersionUID = -8156351843838562633L;
    boolean makeBootableBackup = false;
    /**
     * Holds BackupSrc objects rather than ClientFile; getSourceRoots unwraps each one to its root.
     */
    Vector sourceRoots;
    Vector               backupDests;
    /**
     * For incremental destinations, 0 selects the full-backup wording and any other value selects
     * the incremental wording.
     */
    int               incrementalLevel;
    
    // localized computed descriptions
    static MessageFormat simpleCopyShortDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.4"));  //$NON-NLS-1$
    static MessageFormat cloneShortDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.5"));  //$NON-NLS-1$
    static MessageFormat versionedShortDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.3"));  //$NON-NLS-1$
    static MessageFormat fullShortDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.1"));  //$NON-NLS-1$
    static MessageFormat incrementalShortDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.2"));  //$NON-NLS-1$
    
    static MessageFormat simpleCopyLongDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.18"));  //$NON-NLS-1$
    static MessageFormat cloneLongDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.19"));  //$NON-NLS-1$
    static MessageFormat versionedLongDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.17"));  //$NON-NLS-1$
    static MessageFormat fullLongDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.15"));  //$NON-NLS-1$
    static MessageFormat incrementalLongDescFormatter = new MessageFormat(Messages.getString("com.qualatia.indelible.client.BackupSet.16"));  //$NON-NLS-1$
    /**
     * Used in the long description in place of a destination when none is given.
     */
    private static String notSelectedStr = Messages.getString("BackupSet.DestNotSelectedMsg");
    
    										// Empty constructor supports JavaBeans, Serialization
    public BackupSet()
    {
        super();
        // The name and both rule vectors are inherited fields, set here so a new set starts with
        // no name and empty lists.
        name = null;
        sourceRoots = new Vector();
        backupDests = new Vector();
        includeRulesVec = new Vector();
        excludeRulesVec = new Vector();
    }
    
    public synchronized ClientFile [] getSourceRoots()
    {
        ClientFile [] returnRoots = new ClientFile[sourceRoots.size()];
        int curRootNum = 0;
        // The array is sized from the vector under the same lock, so the loop fills every slot.
        for (Enumeration enumeration = sourceRoots.elements(); enumeration.hasMoreElements();)
        {
            BackupSrc curSrc = (BackupSrc)enumeration.nextElement();
            returnRoots[curRootNum] = curSrc.getBackupSrcRoot();
            curRootNum++;
        }
        return returnRoots;
    }
    
    public synchronized boolean isFileIncluded(ClientFile checkFile)
    {
        for (Enumeration enumeration = sourceRoots.elements(); enumeration.hasMoreElements();)
        {
            BackupSrc curBackupSrc = (BackupSrc) enumeration.nextElement();
            // A file is included if any one source covers it; with no sources the answer is false.
            if (curBackupSrc.inBackupSrc(checkFile))
                return true;
        }
        return false;
    }
    
    public synchronized BackupDest [] getBackupDestinations()
    {
        BackupDest [] returnDests = new BackupDest[backupDests.size()];
        backupDests.toArray(returnDests);
        return returnDests;
    }
    
    public synchronized void setBackupDestinations(BackupDest[] newDests)
    {
    	// Replaces the list with the array's elements in order; a null array throws
    	// NullPointerException when its length is read.
    	backupDests = new Vector(newDests.length);
    	for (int curBackupDestNum = 0; curBackupDestNum < newDests.length; curBackupDestNum++)
    	{
    		backupDests.add(newDests[curBackupDestNum]);
    	}
    }
    
    public synchronized void addBackupDest(BackupDest newBackupDest)
    {
        backupDests.add(newBackupDest);
    }
    
    public synchronized void addSourceRoot(ClientFile newSourceRoot)
    {
        sourceRoots.add(new BackupSrc(newSourceRoot));
        // Adding a second or later root clears the bootable flag, so only a set with a single
        // source keeps it.
        if (sourceRoots.size() > 1)
            makeBootableBackup = false;
    }
    
    public synchronized void addSourceRoot(Volume newSourceRoot)
    {
        sourceRoots.add(new BackupSrc(newSourceRoot));
        if (sourceRoots.size() > 1)
            makeBootableBackup = false;
    }
    
    public synchronized void addSourceRoot(FileList newSourceRoot)
    {
        sourceRoots.add(new BackupSrc(newSourceRoot));
        if (sourceRoots.size() > 1)
            makeBootableBackup = false;
    }
    
    public boolean getMakeBootableBackup()
    {
        return makeBootableBackup;
    }
    
    public void setMakeBootableBackup()
    {
        makeBootableBackup = true;
    }
    
    public void clearMakeBootableBackup()
    {
        makeBootableBackup = false;
    }
    
    public synchronized BackupSrc[] getBackupSrcs()
	{
        BackupSrc [] returnSrcs = new BackupSrc[sourceRoots.size()];
        sourceRoots.toArray(returnSrcs);
        return returnSrcs;
	}
    
    public synchronized void setBackupSrcs(BackupSrc[] newSrcs)
    {
    	// Unlike addSourceRoot, replacing the sources here leaves makeBootableBackup unchanged.
    	sourceRoots = new Vector(newSrcs.length);
    	for (int curBackupSrcNum = 0; curBackupSrcNum < newSrcs.length; curBackupSrcNum++)
    	{
    		sourceRoots.add(newSrcs[curBackupSrcNum]);
    	}
    }
    
    public synchronized void removeBackupDest(int index)
    {
        // Index must be within the list; Vector.remove throws ArrayIndexOutOfBoundsException
        // otherwise.
        backupDests.remove(index);
    }
    
    public String getShortDescription()
    {
        StringBuffer displayStringBuf = new StringBuffer();
        BackupSrc[] srcs = getBackupSrcs();
        BackupDest[] dests = getBackupDestinations();
        // The short form needs at least one source and one destination; otherwise it is an empty
        // string.
        if (srcs == null || srcs.length == 0 || dests == null || dests.length == 0)
            return ""; //$NON-NLS-1$
        MessageFormat shortFormatter;
        
        // Only the first destination's options are consulted, in this order: incremental (full
        // when the level is 0), versioned, simple copy, otherwise clone.
        if (dests[0].getOptions().isIncremental())
        {
            if (incrementalLevel == 0)
                shortFormatter = fullShortDescFormatter;
            else
                shortFormatter = incrementalShortDescFormatter;
        }
        else
            if (dests[0].getOptions().isVersioned())
                shortFormatter = versionedShortDescFormatter;
            else
                if (dests[0].getOptions().isSimpleCopy())
                    shortFormatter = simpleCopyShortDescFormatter;
                else
                    shortFormatter = cloneShortDescFormatter;

        String sourceString = ""; //$NON-NLS-1$
        // Source text is the volume name when there is a volume, else the root's absolute path,
        // else it stays empty.
        if (srcs[0].getSourceVolume() != null)
            sourceString = srcs[0].getSourceVolume().getVolumeName();
        else
        {
            ClientFile sourceRoot = srcs[0].getBackupSrcRoot();
            if (sourceRoot != null)
                sourceString = sourceRoot.getAbsolutePath();
        }
        // Further sources or destinations appear only as a trailing " ..."; e.g. two sources on
        // volume Data give "Data ...".
        if (srcs.length>1)
        	sourceString = sourceString + " ..."; //$NON-NLS-1$
        
        String destString = dests[0].toString();
        if (dests.length > 1)
            destString = destString + " ..."; //$NON-NLS-1$
        // Argument 0 of the format is the source text and argument 1 the destination text.
        displayStringBuf.append(shortFormatter.format(new Object[] {sourceString, destString}));
        
        // Adds a suffix in parentheses; the separator message goes between the two parts only when
        // both compression and password protection are on.
        if (dests[0].getOptions().isCompressed() || dests[0].getOptions().isPasswordProtected())
        {
            displayStringBuf.append(" ("); //$NON-NLS-1$
            if (dests[0].getOptions().isCompressed())
                displayStringBuf.append(Messages.getString("com.qualatia.indelible.client.BackupSet.10")); //$NON-NLS-1$
            if (dests[0].getOptions().isCompressed() && dests[0].getOptions().isPasswordProtected())
                displayStringBuf.append(Messages.getString("com.qualatia.indelible.client.BackupSet.11")); //$NON-NLS-1$
            if (dests[0].getOptions().isPasswordProtected())
                displayStringBuf.append(Messages.getString("com.qualatia.indelible.client.BackupSet.12")); //$NON-NLS-1$
            displayStringBuf.append(")"); //$NON-NLS-1$
        }
        return displayStringBuf.toString();
    }
	
	/**
	 * Returns an empty string when either list is empty.
	 */
	public String getLongDescription()
	{
        BackupDest[] dests = getBackupDestinations();
        // The wording is chosen from the first destination's options, so there is nothing to
        // choose from without one.
        if (dests.length == 0)
            return ""; //$NON-NLS-1$
        // Passes the inherited include and exclude vectors; only the exclusions are printed.
        return getLongDescription(getBackupSrcs(), dests, dests[0].getOptions(), incrementalLevel, includeRulesVec, excludeRulesVec);
	}
	
	/**
	 * Lists every source, comma separated, but names only the first destination, or says none is
	 * selected when there is none. Returns an empty string when there are no sources.
	 */
	public static String getLongDescription(BackupSrc[] srcs, BackupDest[] dests, BackupDestOption options, int incrementalLevel, Vector<? extends Rule> includeRules, Vector<? extends Rule> excludeRules)
	{
        StringBuffer displayStringBuf = new StringBuffer();
        StringBuffer srcsBuf = new StringBuffer();
        if (srcs == null || srcs.length == 0)
            return ""; //$NON-NLS-1$
        MessageFormat longFormatter;
        
        // Same selection order as the short form, but driven by the options passed in rather than
        // by a destination.
        if (options.isIncremental())
        {
            if (incrementalLevel == 0)
                longFormatter = fullLongDescFormatter;
            else
                longFormatter = incrementalLongDescFormatter;
        }
        else
            if (options.isVersioned())
                longFormatter = versionedLongDescFormatter;
            else
                if (options.isSimpleCopy())
                    longFormatter = simpleCopyLongDescFormatter;
                else
                    longFormatter = cloneLongDescFormatter;

        // Puts ", " only between names, e.g. sources A, B and C give "A, B, C".
        boolean needsComma = false;
        for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
        {
        	BackupSrc curSrc = srcs[curSrcNum];
        	if (needsComma)
        		srcsBuf.append(", ");
        	// A file list's name, else the directory path, else the volume name.
        	srcsBuf.append(curSrc.getName());
        	needsComma = true;
        }
        String destString = notSelectedStr;
        // Only the first destination is named, and a null first entry counts as none selected.
        if (dests != null && dests.length > 0 && dests[0] != null)
        	destString = dests[0].toString();
        displayStringBuf.append(longFormatter.format(new Object[] {srcsBuf.toString(), destString}));
        displayStringBuf.append("\n");
        // Any other missing-item value adds no text, yet the newline after the switch is still
        // appended, leaving an empty line.
        switch(options.getMissingItemAction())
        {
        case BackupDestOption.kLeaveMissingItems:
        	displayStringBuf.append(Messages.getString("BackupSet.leaveMissingItemsMsg"));
        	break;
        case BackupDestOption.kDeleteMissingItems:
        	displayStringBuf.append(Messages.getString("BackupSet.deleteMissingItemsMsg"));
        	break;
        case BackupDestOption.kMoveMissingItemsToTrash:
        	displayStringBuf.append(Messages.getString("BackupSet.trashMissingItemsMsg"));
        	break;
       	default:
        	break;
        }
        displayStringBuf.append("\n");
        
        if (options.createNewFolders())
        {
        	displayStringBuf.append(Messages.getString("BackupSet.createNewFolderMsg"));
        	displayStringBuf.append("\n");
        }
        if (options.isCompressed())
        {
        	displayStringBuf.append(Messages.getString("com.qualatia.indelible.client.BackupSet.23"));  //$NON-NLS-1$//$NON-NLS-1$
        	displayStringBuf.append("\n");
        }
        if (options.isPasswordProtected())
        {
        	displayStringBuf.append(Messages.getString("com.qualatia.indelible.client.BackupSet.24"));  //$NON-NLS-1$//$NON-NLS-1$
        	displayStringBuf.append("\n");
        }
        
        // Exclude rules follow a heading, one rule's toString per line; include rules are not
        // listed.
        if (excludeRules != null && excludeRules.size() > 0)
        {
        	displayStringBuf.append(Messages.getString("com.qualatia.indelible.client.BackupSet.26"));  //$NON-NLS-1$//$NON-NLS-1$
        	for (int curRuleNum = 0; curRuleNum < excludeRules.size(); curRuleNum++)
        	{
        		Rule curRule = (Rule)excludeRules.get(curRuleNum);
        		displayStringBuf.append(curRule.toString());
        		displayStringBuf.append("\n");
        	}
        }
        return displayStringBuf.toString();
    }
	
	public int getIncrementalLevel() {
		return incrementalLevel;
	}
	
	public void setIncrementalLevel(int incrementalLevel) {
		// No range check; any nonzero value, negative ones included, selects the incremental
		// wording for incremental destinations.
		this.incrementalLevel = incrementalLevel;
	}
}
