/*
 * Base for a backup destination: it holds the option bits, the encryption keys and hint, the user
 * and date of the backup and the source path list. Subclasses supply the name, the key-change
 * check and the backup and restore servers. Options are replaced, never changed in place: each
 * setOptions or addOption call builds a new BackupDestOption, whose constructor reapplies the
 * combination rules.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLogger;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract class to represent a backup destination.  This should be subclassed for the different destinations such as Indelible Server, iGeekBackup server, USB drive, etc.
 *
 */

public abstract class BackupDest implements Serializable  {

	public static final BackupDestOption kSimpleCopyDest = new BackupDestOption(BackupDestOption.kSimpleCopyDest);
	public static final BackupDestOption kCloneDest = new BackupDestOption(BackupDestOption.kCloneDest);
	public static final BackupDestOption kCompressedDest = new BackupDestOption(BackupDestOption.kCompressedDest);
	public static final BackupDestOption kVersionedDest = new BackupDestOption(BackupDestOption.kVersionedDest);
	public static final BackupDestOption kVersionedRemovableDest = new BackupDestOption(BackupDestOption.kVersionedRemovableDest);
	public static final BackupDestOption kIncrementalDest = new BackupDestOption(BackupDestOption.kIncrementalDest);
	public static final BackupDestOption kPasswordProtectedDest = new BackupDestOption(BackupDestOption.kPasswordProtected);
	public static final BackupDestOption kSynchronizeDest = new BackupDestOption(BackupDestOption.kSynchronize);
	public static final BackupDestOption kCreateNewFolders = new BackupDestOption(BackupDestOption.kCreateNewFolders);
	public static final BackupDestOption kLeaveMissingItems = new BackupDestOption(BackupDestOption.kLeaveMissingItems);
	public static final BackupDestOption kDeleteMissingItems = new BackupDestOption(BackupDestOption.kDeleteMissingItems);
	public static final BackupDestOption kMoveMissingItemsToTrash = new BackupDestOption(BackupDestOption.kMoveMissingItemsToTrash);

	
	static final long serialVersionUID = -8383620613879159023L;

	private BackupDestOption options;
	private EncryptionKeys encryptionKeys;
	private String encryptionHint;
	private User backupSetUser;		// User on behalf of which we are backing up
	private Date backupDate;
	
	/**
	 * Protected so subclasses can fill it; getSrcPathList hands it out as a new array.
	 */
	protected ArrayList<FilePath>srcPathList = new ArrayList<FilePath>();		// List of FilePaths to back up
	
	public BackupDest()
	{
		// A new destination is a simple copy until setOptions or addOption changes it.
		options = kSimpleCopyDest;
	}
	
	public abstract BackupServer getBackupServer(Date startTime, int expectedSize, User initiatingUser, iGeekLogger logger, BackupServerProgressIndicator pi, boolean makeCDs) throws IOException, KeysDontMatchException;
	public abstract RestoreServer getRestoreServer(String backupSetName, Date startDate, int expectedSize, User initiatingUser, InventoryID preferredInventory, boolean allowMutatableRestore, iGeekLogger logger, BackupServerProgressIndicator pi, boolean makeCDs) throws IOException, KeysDontMatchException;

	/**
	 * Clears to no bits first, so the result holds only the given options; null or empty gives
	 * simple copy. With [kVersionedDest, kDeleteMissingItems] the delete bit is stripped again
	 * when the second option is added, leaving 8|256 = 264.
	 */
	public void setOptions(BackupDestOption []newOptions)
	{
		resetOptions();
		if (newOptions == null || newOptions.length == 0)
		{
			options = kSimpleCopyDest;
		}
		else
		{
			for (int curOptionNum = 0; curOptionNum < newOptions.length; curOptionNum++)
			{
				addOption(newOptions[curOptionNum]);
			}
		}
	}
	
	public void addOption(BackupDestOption addOption)
	{
		// Builds a new object so the constructor's rules run on the merged bits and the shared
		// static options stay as built. Without resetOptions first, the default simple copy bit
		// stays: addOption(kCloneDest) on a new destination gives 2|1 = 3.
		int optionsFlag = options.optionVal;
		optionsFlag |= addOption.optionVal;
		options = new BackupDestOption(optionsFlag);
	}

	public void resetOptions()
	{
		// Zero bits: noOptions is true and getMissingItemAction falls back to delete.
		options = new BackupDestOption(0);
	}
	
	
	public BackupDestOption getOptions()
	{
		return options;
	}
	
	public void setEncryptionKeys(EncryptionKeys newKeys)
	{
		encryptionKeys = newKeys;
	}

	public EncryptionKeys getEncryptionKeys()
	{
		return encryptionKeys;
	}

	public String getEncryptionHint()
	{
		return encryptionHint;
	}

	public void setEncryptionHint(String encryptionHint)
	{
		this.encryptionHint = encryptionHint;
	}
	
	public abstract boolean checkForKeyChange() throws IOException;

	public abstract String getName();
	
	public FilePath[] getSrcPathList()
	{
		// Returns a copy, so changing the array leaves the list untouched.
		return srcPathList.toArray(new FilePath[0]);
	}
	
	public synchronized void setBackupSetUser(User value)
	{
		backupSetUser = value;
	}
	
	public synchronized User getBackupSetUser()
	{
		return backupSetUser;
	}

	public Date getBackupDate()
	{
		return backupDate;
	}

	public void setBackupDate(Date backupDate)
	{
		this.backupDate = backupDate;
	}
}
