/*
 * Adds HFS-specific handling to MacOSXFileMetaData: it decodes the attribute buffers that
 * getattrlist returns and encodes changed values for setattrlist. setCommonData checks the length
 * word of a common-attribute buffer and hands it to updateFromCommonData. That method loads Finder
 * type, creator, flags and info plus the create, modify, backup and access times, then clears the
 * change record so loaded values never count as pending. setFileData does the same for the data
 * and resource fork lengths, and getHFSCommonData is the write side that MacOSXHFSClientFile uses
 * in setMetaData.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;

import java.io.Serializable;

public class MacOSXHFSFileMetaData extends MacOSXFileMetaData implements
	Serializable {
	static final long serialVersionUID = -1578516475992206733L;

	/**
	 * Offsets into the getattrlist common buffer, which starts with its 4-byte length word. The
	 * last field, user access, ends at byte 144, which is kCommonLen.
	 */
	private final static int kDevIDOffset = 4;
	private final static int kFSIDOffset = 8;
	private final static int kObjTypeOffset = 16;
	private final static int kObjTagOffset = 20;
	private final static int kObjIDOffset = 24;
	private final static int kObjPermIDOffset = 32;
	private final static int kParObjIDOffset = 40;
	private final static int kScriptOffset = 48;
	private final static int kCreateTimeOffset = 52;
	private final static int kModifyTimeOffset = 60;
	private final static int kChangeTimeOffset = 68;
	private final static int kAccessTimeOffset = 76;
	private final static int kBackupTimeOffset = 84;
	private final static int kFinderInfoOffset = 92;
	private final static int kOwnerIDOffset = 124;
	private final static int kGroupIDOffset = 128;
	private final static int kAccessMaskOffset = 132;
	private final static int kFlagsOffset = 136;
	private final static int kUserAccessOffset = 140;
	/**
	 * Finder info occupies bytes 92 to 123: type at 92, creator at 96, a 2-byte Finder flags value
	 * at 100, and the remaining fields after it.
	 */
	private final static int kTypeOffset = kFinderInfoOffset;
	private final static int kCreatorOffset = kTypeOffset + 4;
	private final static int kFinderFlagsOffset = kCreatorOffset + 4;
	private final static int kFinderLocationOffset = kFinderFlagsOffset + 2;
	private final static int kFinderFolderOffset = kFinderLocationOffset + 4;
	private final static int kCommonLen = kUserAccessOffset + 4;
	/**
	 * File data buffer layout: length word at 0, data fork length at 4 and resource fork length at
	 * 12, each read as 8 bytes, for 20 bytes in total.
	 */
	private final static int kFileDataLength = 4;
	private final static int kFileRsrcLength = 12;
	private final static int kFileAttrLen = 20;


	/**
	 * setattrlist layout: create 0, modify 8, change 16, access 24, backup 32, Finder info 40,
	 * owner 72, group 76, mask 80, flags 84 and user access 88, so kSetCommonLen is 92. It hides
	 * the inherited constant of 84, and MacOSXHFSClientFile sizes its buffer with this one.
	 */
	private final static int kSetCreateTimeOffset = 0;
	private final static int kSetModifyTimeOffset = kSetCreateTimeOffset + 8;
	private final static int kSetChangeTimeOffset = kSetModifyTimeOffset + 8;
	private final static int kSetAccessTimeOffset = kSetChangeTimeOffset + 8;
	private final static int kSetBackupTimeOffset = kSetAccessTimeOffset + 8;
	private final static int kSetFinderInfoOffset = kSetBackupTimeOffset + 8;
	private final static int kSetOwnerIDOffset = kSetFinderInfoOffset + 32;
	private final static int kSetGroupIDOffset = kSetOwnerIDOffset + 4;
	private final static int kSetAccessMaskOffset = kSetGroupIDOffset + 4;
	private final static int kSetFlagsOffset = kSetAccessMaskOffset + 4;
	private final static int kSetUserAccessOffset = kSetFlagsOffset + 4;
	public final static int kSetCommonLen = kSetUserAccessOffset  + 4;
	
	// Common attributes from ATTR_CMN_DEVID through ATTR_CMN_FLAGS plus ATTR_CMN_USERACCESS
	public final static int kRetrieveCommonDataFlags = 0x0027FFFE;
	public final static int kRetrieveFileDataFlags =(MacOSXFileAttribute.ATTR_FILE_DATALENGTH |
														 MacOSXFileAttribute.ATTR_FILE_RSRCLENGTH);

	public MacOSXHFSFileMetaData() 
	{
		
	}

	void setCommonData(byte [] inAttrList)
	{
		// Two checks apply: the array must hold at least 144 bytes, and its length word must equal
		// exactly 144. A 1024-byte buffer passes the first check but is still rejected unless
		// getattrlist reported 144 bytes.
		if (inAttrList.length < kCommonLen)
			throw new IllegalArgumentException("attrlist must be " + kCommonLen + " bytes in length");
		int attrLen = BitTwiddle.byteArrayToInt(inAttrList, 0);
		if (attrLen != kCommonLen)
			throw new IllegalArgumentException("attrlist internal len != " + kCommonLen);
		updateFromCommonData(inAttrList);
	}

	/*
	 * Writes the changed common attributes into retData in setattrlist order and returns
	 * the attribute bits describing what was written.
	 */
	public int getHFSCommonData(byte [] retData, boolean doOwnership)
	{
		int returnFlags = 0;
		int offset = 0;
		if (retData.length < kSetCommonLen)
			throw new IllegalArgumentException("length of fill in buffer must be at least " + kSetCommonLen + " bytes long");
		// Entries are packed back to back with unchanged ones skipped, so offsets follow what
		// changed rather than the kSet offsets. For example, with only the create time and mask
		// changed, the time takes bytes 0 to 7, the mask takes bytes 8 to 11, and the result is
		// ATTR_CMN_CRTIME | ATTR_CMN_ACCESSMASK. The change time and flags are never written here.
		if (createTimeChanged == true)
		{
			MacOSXDate outputDate = new MacOSXDate(getCreateTime());
			outputDate.toByteArray(retData, offset);
			offset += 8;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_CRTIME;
		}
		if (modifyTimeChanged)
		{
			MacOSXDate outputDate = new MacOSXDate(getModifyTime());
			outputDate.toByteArray(retData,offset);
			offset += 8;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_MODTIME;
		}
		if (accessTimeChanged)
		{
			MacOSXDate outputDate = new MacOSXDate(getAccessTime());
			outputDate.toByteArray(retData,offset);
			offset += 8;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_ACCTIME;
		}
		if (backupTimeChanged)
		{
			MacOSXDate outputDate = new MacOSXDate(getBackupTime());
			outputDate.toByteArray(retData,offset);
			offset += 8;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_BKUPTIME;
		}
		if (finderInfoChanged)
		{
			// We don't manipulate the contents of the FinderInfo structures so just copy the data over here
			System.arraycopy(getFinderInfo(), 0, retData, offset, 32);
			offset += 32;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_FNDRINFO;
		}
		// With doOwnership false, owner and group are left out even when flagged, and later fields
		// move up by the skipped bytes.
		if (doOwnership && ownerIDChanged)
		{
			BitTwiddle.intToByteArray(ownerID, retData, offset);
			offset += 4;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_OWNERID;
		}
		if (doOwnership && groupIDChanged)
		{
			BitTwiddle.intToByteArray(groupID, retData, offset);
			offset += 4;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_GRPID;
		}
		if (accessMaskChanged)
		{
			BitTwiddle.intToByteArray(accessMask, retData, offset);
			offset += 4;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_ACCESSMASK;
		}

		return returnFlags;
	}

	
	/*
	 * commonData is laid out as returned by getattrlist for kRetrieveCommonDataFlags
	 */
	void updateFromCommonData(byte [] commonData)
	{
		// type, creator and finderFlags are inherited fields assigned directly; only the times and
		// Finder info go through setters. Owner, group, mask and flags are left as lstat set them,
		// and the change time at offset 68 is not read.
		type = BitTwiddle.byteArrayToInt(commonData,kTypeOffset);
		creator = BitTwiddle.byteArrayToInt(commonData,kCreatorOffset);
		finderFlags = BitTwiddle.byteArrayToShort(commonData,kFinderFlagsOffset);

		setCreateTime(new MacOSXDate(commonData, kCreateTimeOffset));
		setModifyTime(new MacOSXDate(commonData,kModifyTimeOffset));
		setBackupTime(new MacOSXDate(commonData,kBackupTimeOffset));
		setAccessTime(new MacOSXDate(commonData,kAccessTimeOffset));
		
		byte [] newFinderInfo = new byte[32];	// We don't manipulate the bytes here so just copy them over
		System.arraycopy(commonData, kFinderInfoOffset, newFinderInfo, 0, 32);
		setFinderInfo(newFinderInfo);
		// Clearing here leaves no change flags from the setter calls above, so the loaded values
		// form a baseline rather than edits; it also drops any changes recorded before the call.
		this.clearChangeRecord();
	}

	public void setFileData(byte [] inAttrList)
	{
		// Only the length word is checked, and it must equal 20, the size reported for the two
		// fork lengths.
		int attrLen = BitTwiddle.byteArrayToInt(inAttrList, 0);
		if (attrLen != kFileAttrLen)
			throw new IllegalArgumentException("attrlist internal len " + attrLen + " != " + kFileAttrLen);
		updateFromFileData(inAttrList);
	}

	public byte [] getFileData()
	{
		return new byte[kCommonLen];
	}

	void updateFromFileData(byte [] fileData)
	{
		// Both lengths are read as 8-byte values straight into inherited fields, so they record no
		// change.
		this.dataLength = BitTwiddle.byteArrayToLong(fileData, kFileDataLength);
		this.rsrcLength = BitTwiddle.byteArrayToLong(fileData, kFileRsrcLength);
	}

	/**
	 * Clears the change record
	 */
	public void clearChangeRecord()
	{
		super.clearChangeRecord();
	}

}
