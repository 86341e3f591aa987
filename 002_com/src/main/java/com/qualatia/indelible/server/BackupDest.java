package com.qualatia.indelible.server;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * Abstract class that represents a backup destination
 * 
 */
public abstract class BackupDest implements Serializable
{
    /**
     * Several values combine bits: 6 is compressed (4) plus simple copy (2), and 34 is password
     * protected (32) plus simple copy (2).
     */
    public static final BackupDestOption kSimpleCopyDest = new BackupDestOption(2);
    public static final BackupDestOption kCloneDest = new BackupDestOption(1);
    public static final BackupDestOption kCompressedDest = new BackupDestOption(6);
    public static final BackupDestOption kVersionedDest = new BackupDestOption(8);
    public static final BackupDestOption kIncrementalDest = new BackupDestOption(16);
    public static final BackupDestOption kPasswordProtectedDest = new BackupDestOption(34);
    public static final BackupDestOption kSynchronizeDest = new BackupDestOption(64);
    public static final BackupDestOption kCreateNewFolders = new BackupDestOption(128);
    public static final BackupDestOption kLeaveMissingItems = new BackupDestOption(256);
    public static final BackupDestOption kDeleteMissingItems = new BackupDestOption(512);
    public static final BackupDestOption kMoveMissingItemsToTrash = new BackupDestOption(1024);
    static final long serialVersionUID = -8383620613879159023L;
    /**
     * Until options are set, a destination is a plain simple copy.
     */
    private BackupDestOption options = BackupDest.kSimpleCopyDest;
    private EncryptionKeys encryptionKeys;

    public BackupDest()
    {
        super();
    }

    /**
     * Associates the options with this BackupDest
     * @param newOptions
     */
    public void setOptions(BackupDestOption[] newOptions)
    {
        // Options are cleared first so the new set replaces the old one instead of being merged
        // into it.
        resetOptions();
        if (newOptions == null || newOptions.length == 0)
        {
            // A null or empty array falls back to simple copy, not to no options at all.
            options = kSimpleCopyDest;
            return;
        }
        for (int curOptionNum = 0; curOptionNum < newOptions.length; curOptionNum++)
        {
            addOption(newOptions[curOptionNum]);
        }
    }
    
    /**
     * Builds a new option from the combined bits so the implied-option rules in BackupDestOption
     * run again on the whole set.
     */
    public void addOption(BackupDestOption addOption)
    {
        int optionsFlag = options.optionVal;
        optionsFlag |= addOption.optionVal;
        // The previous BackupDestOption is never modified, so callers keep whatever value
        // getOptions returned earlier.
        options = new BackupDestOption(optionsFlag);
    }
    
    public void resetOptions()
    {
        options = new BackupDestOption(0);
    }
    
    public BackupDestOption getOptions()
    {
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
     * Creates a remote server.
     * 
     * @return  The remote server
     * @throws IOException
     * @throws KeysDontMatchException
     */
    public abstract BackupServer getBackupServer(String serverName, Date snapshotDate, int computerID, User user, 
    		IndelibleLogger logger, BackupServerProgressIndicator progressIndicator, boolean attachInsteadOfCreate) throws IOException, KeysDontMatchException;

 	/**
    * Checks to see if we've have a key change. This allows us to throw the key changed exception at a "logical
    * point" during backup to give us a chance to do things like move the diversion file over and possibly
    * lose changes to the diversion
    */
	public abstract boolean checkForKeyChange() throws IOException;
}
