/*
 * Holds backup destination settings as an int of power-of-two flag bits. The constructor resolves
 * flags that conflict, and each query method tests one bit or masks a group of bits.
 */
package com.qualatia.indelible.server;

import java.io.Serializable;

public class BackupDestOption implements Serializable
{
    static final long serialVersionUID = -8383620613879159023L;

	public static final int kCloneDest = 1;
	public static final int kSimpleCopyDest = 2;
	public static final int kCompressedDest = 4;
	public static final int kVersionedDest = 8;
	public static final int kIncrementalDest = 16;
	public static final int kPasswordProtected = 32;
	public static final int kSynchronize = 64;
	public static final int kCreateNewFolders = 128;
	public static final int kLeaveMissingItems = 256;
	public static final int kDeleteMissingItems = 512;
	public static final int kMoveMissingItemsToTrash = 1024;
	
	int optionVal;
	
	public BackupDestOption(int inOptionVal)
	{
		optionVal = inOptionVal;
		// Order matters: incremental adds create-new-folders first, then synchronize clears it, so
		// synchronize wins; for example 16|64 = 80 becomes 208, then goes back to 80.
		if ((optionVal & kIncrementalDest) !=0)
			optionVal |= kCreateNewFolders;
		if ((optionVal & kSynchronize) != 0)
			optionVal &= ~kCreateNewFolders;
		// Versioned always keeps missing items: the delete and trash bits are cleared and leave is
		// set, whatever the caller passed.
		if ((optionVal & kVersionedDest) != 0)
		{
			optionVal &= ~(kDeleteMissingItems | kMoveMissingItemsToTrash);
			optionVal |= kLeaveMissingItems;
		}
	}
	
	public boolean noOptions()
	{
		if (optionVal == 0)
			return true;
		return false;
	}
		
	public boolean isSimpleCopy()
	{
		int checkVal = optionVal & kSimpleCopyDest;
		return checkVal != 0;
	}
		
	public boolean isClone()
	{
		int checkVal = optionVal & kCloneDest;
		return checkVal != 0;
	}
		
	public boolean isCompressed()
	{
		int checkVal = optionVal & kCompressedDest;
		return checkVal != 0;
	}
		
	public boolean isVersioned()
	{
		int checkVal = optionVal & kVersionedDest;
		return checkVal != 0;
	}
		
		
	public boolean isIncremental()
	{
		int checkVal = optionVal & kIncrementalDest;
		return checkVal != 0;
	}
		
	public boolean isPasswordProtected()
	{
		int checkVal = optionVal & kPasswordProtected;
		return checkVal != 0;
	}
	
	public boolean isSynchronize()
	{
		int checkVal = optionVal & kSynchronize;
		return checkVal != 0;
	}
		
	public boolean createNewFolders()
	{
		int checkVal = optionVal & kCreateNewFolders;
		return checkVal != 0;
	}
	
	public int getMissingItemAction()
	{
		// With no missing-item bit set, delete is returned, so an optionVal of 0 yields 512.
		int retVal = optionVal & (kLeaveMissingItems | kDeleteMissingItems | kMoveMissingItemsToTrash);
		// Default to delete
		if (retVal == 0)
			retVal = kDeleteMissingItems;
		return retVal;
	}
	
	public int getBackupType()
	{
		// Only type bits are kept; compressed, password, folder and missing-item bits are dropped,
		// so 4|16 gives 16.
		int returnType = optionVal & (kCloneDest | kSimpleCopyDest | kVersionedDest | kIncrementalDest | kSynchronize);
		return returnType;
	}
	
	public int getOptionVal()
	{
		return optionVal;
	}
}
