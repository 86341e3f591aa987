/*
 * Holds the settings of one backup destination (option flags, encryption keys and hint, the user
 * the backup is made for, a backup date and a list of source paths), while subclasses supply the
 * backup and restore servers, type, name and key-change check. The options live in one
 * BackupDestOption whose value is the bitwise OR of the flag constants; setOptions clears and
 * rebuilds it, and addOption ORs in one more. Source roots are turned into FilePaths and appended,
 * but only once a subclass has created srcPathList. Expanding a FileList reads the backup-set
 * user, so set that user before adding such a root.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.executor.BackupLoggerPhases;
import com.qualatia.indelible.client.executor.RestoreLoggerPhases;
import com.qualatia.indelible.client.logging.LoggerGroup;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.FileList;
import com.qualatia.util.FileListIterator;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.Volume;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public abstract class BackupDest implements Serializable 
{
	/**
	 * Each option holds one distinct bit, from 1<<0 (clone, 1) up to 1<<11 (versioned removable,
	 * 2048), so any set of them can be OR-ed into one value without clashes.
	 */
	public static final BackupDestOption		kSimpleCopyDest = new BackupDestOption(1<<1);		// Just one backup will be made 
	public static final BackupDestOption		kCloneDest = new BackupDestOption(1<<0);		// Just one backup will be made 
	public static final BackupDestOption		kCompressedDest = new BackupDestOption(1<<2);		// Files will be compressed 
	public static final BackupDestOption		kVersionedDest = new BackupDestOption(1<<3);		// Datestamped, versioned dest.
	public static final BackupDestOption		kVersionedRemovableDest = new BackupDestOption(1<<11);
	public static final BackupDestOption		kIncrementalDest = new BackupDestOption(1<<4);		// Incremental dest
	public static final BackupDestOption		kPasswordProtectedDest = new BackupDestOption(1<<5);	// Password protected dest
	public static final BackupDestOption		kSynchronizeDest = new BackupDestOption(1<<6);
	public static final BackupDestOption		kCreateNewFolders = new BackupDestOption(1<<7);
	public static final BackupDestOption		kLeaveMissingItems = new BackupDestOption(1<<8);
	public static final BackupDestOption		kDeleteMissingItems = new BackupDestOption(1<<9);
	public static final BackupDestOption		kMoveMissingItemsToTrash = new BackupDestOption(1<<10);
	
	
	
	

	/**
	 * Starts as the simple-copy flag (value 2); setOptions, addOption and resetOptions replace the
	 * object rather than changing it.
	 */
	private BackupDestOption options = kSimpleCopyDest;
	private EncryptionKeys encryptionKeys;
	private String encryptionHint;
	private User backupSetUser;		// User on behalf of which we are backing up

	/**
	 * Kept fixed so serialized destinations can be read back while this value is unchanged.
	 */
	static final long serialVersionUID = -8383620613879159023L;
	
	/**
	 * Not created in this class; while it is null, every addSourceRoot call returns without adding
	 * anything.
	 */
	protected ArrayList<FilePath>srcPathList;		// List of FilePaths to back up
	
	public BackupDest()
	{

	}
	
	public abstract BackupServer getBackupServer(Date backupDate, int targetConnectTimeout, LoggerGroup<BackupLoggerPhases> loggers, boolean useNativeSet) throws IOException, KeysDontMatchException;	// Get a backup server for this destination
	public abstract RestoreServer getRestoreServer(String ownerPrincipalID, InventoryID restoreFrom, boolean sendProgressEvents, LoggerGroup<RestoreLoggerPhases> loggerGroup, boolean useNativeSet) throws IOException, KeysDontMatchException;

	public abstract DestinationType getDestinationType();
	
    public void addSourceRoot(ClientFile newSourceRoot)
    {
        if (srcPathList == null)
        {    
            return;
        }
        
        srcPathList.add(newSourceRoot.getFilePath());
    }
    
    public void addSourceRoot(Volume newSourceRoot)
    {
        if (srcPathList == null)
        {    
            return;
        }
               
        // A volume contributes only the path of its root file.
        srcPathList.add(newSourceRoot.getRoot().getFilePath());
    }

    public void addSourceRoot(FileList newSourceRoot)
    {
        if (srcPathList == null)
        {    
            return;
        }
        // The iterator is built for the current backup-set user, and every path it yields is
        // appended, duplicates included.
        FileListIterator listIterator = newSourceRoot.getIterator(getBackupSetUser());
        while (listIterator.hasNext())
        {
            srcPathList.add(listIterator.next());
        }
    }

    /**
     * This setter and its getter are synchronized on the instance, so a thread reading the user
     * sees the latest value set.
     */
    public synchronized void setBackupSetUser(User value)
    {
        backupSetUser = value;
    }
    
    public synchronized User getBackupSetUser()
    {
        return backupSetUser;
    }

    public FilePath[] getSrcPathList()
    {
        FilePath [] returnPathList = new FilePath[srcPathList.size()];
        // Returns a new array in insertion order; toArray with an empty array sizes the result to
        // the list.
        return srcPathList.toArray(new FilePath[0]);
    }

	public void setOptions(BackupDestOption[] newOptions)
	{
		// Clearing to zero first means the result holds exactly the given flags; a null or empty
		// array restores the simple-copy default (2) instead of leaving zero.
		resetOptions();
		if (newOptions == null || newOptions.length == 0)
			options = kSimpleCopyDest;
		else
		{
			// For kCompressedDest and kVersionedDest: 0|4 gives 4, then 4|8 gives 12; the
			// simple-copy bit is not kept unless it is passed.
			for (int curOptionNum = 0; curOptionNum < newOptions.length; curOptionNum++)
				addOption(newOptions[curOptionNum]);
		}
	}
	
	public void addOption(BackupDestOption addOption)
	{
		int optionsFlag = options.optionVal;
		optionsFlag |= addOption.optionVal;
		// A new object is built, so the shared static constants are not written to here; adding a
		// flag that is already set leaves the value unchanged.
		options = new BackupDestOption(optionsFlag);
	}
	
	public void resetOptions()
	{
		options = new BackupDestOption(0);
	}
	/**
	 * @return the options
	 */
	public BackupDestOption getOptions() {
		return options;
	}
	
	public void setEncryptionKeys(EncryptionKeys newKeys)
	{
	    this.encryptionKeys = newKeys;
	}
	
	public EncryptionKeys getEncryptionKeys()
	{
	    return encryptionKeys;
	}

    /**
     * @return the encryptionHint
     */
    public String getEncryptionHint() {
        return encryptionHint;
    }

    /**
     * @param encryptionHint the encryptionHint to set
     */
    public void setEncryptionHint(String encryptionHint) {
        this.encryptionHint = encryptionHint;
    }
    
    public abstract boolean checkForKeyChange() throws IOException;

    public abstract boolean needsRemoteBackupServer();
    
    public abstract String getName();

	/**
	 * Base defaults: no free-space figure, always available and zero sizes; subclasses can
	 * override these to report real values.
	 */
	public boolean freeSpaceAvailable()
	{
		return false;
	}
	
	public boolean available()
	{
		return true;
	}
	
	public long getTotalSpace()
    {
        return 0l;
    }
    
    public long getFreeSpace()
    {
        return 0l;
    }

	private Date backupDate;
	public Date getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(Date backupDate) {
		this.backupDate = backupDate;
	}
}
