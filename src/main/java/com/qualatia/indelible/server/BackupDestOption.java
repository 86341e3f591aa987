/*
 * Packs a destination's backup type and options into one int, with each constant owning one bit.
 * The constructor enforces the rules between bits, the is methods test single bits, and
 * getBackupType, getBackupDestType and getBackupTypeString read the type bits three ways.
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
	
	public static final int kVersionedRemovableDest = 2048;
	
	/**
	 * The backup type as a value, for the views that switch on it.
	 */
	public enum BackupDestType
	{
		/**
		 * Declaration order is the order getBackupDestType tests, so a clone bit wins over
		 * versioned: 1|8 gives kCloneDest, and 2|8 gives kVersionedDest.
		 */
		kCloneDest(BackupDestOption.kCloneDest),
		kVersionedDest(BackupDestOption.kVersionedDest),
		kIncrementalDest(BackupDestOption.kIncrementalDest),
		kSynchronize(BackupDestOption.kSynchronize),
		kVersionedRemovableDest(BackupDestOption.kVersionedRemovableDest),
		kSimpleCopyDest(BackupDestOption.kSimpleCopyDest),
		kCompressedDest(BackupDestOption.kCompressedDest);
		
		/**
		 * The type's single bit, tested against optionVal.
		 */
		private int optionBit;
		
		BackupDestType(int optionBit)
		{
			this.optionBit = optionBit;
		}
	}
	
	int optionVal;
	
	/**
	 * The rules run in order, so synchronize undoes the folder bit that incremental adds: 16|64
	 * becomes 208 and then 80. Versioned forces leave-missing and drops delete and trash: 8|512
	 * becomes 264.
	 */
	public BackupDestOption(int inOptionVal)
	{
		optionVal = inOptionVal;
		if ((optionVal & kIncrementalDest) != 0)
		{
			optionVal |= kCreateNewFolders;
		}
		if ((optionVal & kSynchronize) != 0)
		{
			optionVal &= ~(kCreateNewFolders);
		}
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

	public boolean isVersionedRemovableDest()
	{
		int checkVal = optionVal & kVersionedRemovableDest;
		return checkVal != 0;
	}

	/**
	 * With no missing-item bit set this reports delete, so 0 gives 512; when more than one is set
	 * they come back combined, as 256|512 gives 768 when not versioned.
	 */
	public int getMissingItemAction()
	{
		int retVal = optionVal & ( kLeaveMissingItems | kDeleteMissingItems | kMoveMissingItemsToTrash);
		if (retVal == 0)
			retVal = kDeleteMissingItems;
		return retVal;
	}
	
	/**
	 * Leaves out the compressed and option bits, so a compressed simple copy, 4|2, gives 2.
	 */
	public int getBackupType()
	{
		return optionVal & (kSimpleCopyDest | kCloneDest | kVersionedDest | kIncrementalDest | kSynchronize | kVersionedRemovableDest);
	}
	
	/**
	 * The type among getBackupType's bits, a simple copy bit counting only when no other type is
	 * set; a compressed destination of no type is kCompressedDest, and one with no bit at all a
	 * simple copy.
	 */
	public BackupDestType getBackupDestType()
	{
		for (BackupDestType checkType:BackupDestType.values())
		{
			if ((optionVal & checkType.optionBit) != 0)
				return checkType;
		}
		return BackupDestType.kSimpleCopyDest;
	}
	
	public int getOptionVal()
	{
		return optionVal;
	}

	public String getBackupTypeString()
	{
		// Only a single type bit matches a case: 1|8 = 9, or 0 from a compressed-only value, falls
		// to "unknown"; both versioned kinds read "versioned".
		switch(getBackupType())
		{
		case kCloneDest:
			return "clone";
		case kSimpleCopyDest:
			return "simple copy";
		case kVersionedDest:
			return "versioned";
		case kVersionedRemovableDest:
			return "versioned";
		case kIncrementalDest:
			return "incremental";
		case kSynchronize:
			return "synchronize";
		default:
			break;
		}
		return "unknown";
	}
}
