/*
 * Holds the Unix-level metadata of one file on Mac OS X on top of the inherited Mac OS fields:
 * type, device, inode, link count, owner, group, permission bits, BSD flags, symlink target and
 * change time. setFromStatStructure fills it from an lstat result without marking anything
 * changed. The owner, group, access-mask and flag setters record a change only when the new value
 * differs. Those change flags, with the inherited time change flags, decide which values
 * getCommonData packs for setattrlist and which times getUpdatedTimes returns, and
 * clearChangeRecord resets them after a fresh read.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.macos.MacOSFileMetaData;
import com.qualatia.util.unix.UnixDate;

import java.io.Serializable;
import java.util.Date;

/**
 * Extends FileMetaData with items specific to the MacOS X operating system
 */
public class MacOSXFileMetaData extends MacOSFileMetaData implements
		Serializable
{
	static final long serialVersionUID = -1803218348393039376L;
	/**
	 * One of the kXxxType codes below, set from the st_mode type bits in setFromStatStructure or
	 * by setFileType; it is 0 until then.
	 */
	private int fileType;
	private int deviceID;
	/**
	 * ownerID, groupID and accessMask are protected so the HFS subclass and MacOSXHFSClientFile
	 * can read them directly when building setattrlist data.
	 */
	protected int ownerID;
	protected int groupID;
	protected int accessMask;
	private int linkCount;
	private int inodeNum;
	private int flags;

	/**
	 * Change flags are set by the matching setter when a new value differs, cleared by
	 * clearChangeRecord, and read when attribute buffers are built; direct field writes in
	 * setFromStatStructure leave them alone.
	 */
	protected boolean groupIDChanged;
	protected boolean ownerIDChanged;
	protected boolean accessMaskChanged;
	protected boolean flagsChanged;

	private String symlinkTarget;
	private Date changeTime;

	/**
	 * File type codes stored in fileType; setFromStatStructure only assigns the regular,
	 * directory, block, character, symlink, socket and FIFO codes.
	 */
	public static final int kRegularFileType = 1;
	public static final int kDirectoryType = 2;
	public static final int kBlockDeviceType = 3;
	public static final int kCharacterDeviceType = 4;
	public static final int kSymbolicLinkType = 5;
	public static final int kSocketType = 6;
	public static final int kFIFOType = 7;
	public static final int kBadFileType = 8;
	public static final int kSTRFileType = 9;
	public static final int kComplexFileType = 10;

	/**
	 * BSD file flag bits as passed to chflags: the low 16 bits (UF_SETTABLE) hold user flags and
	 * the high 16 bits (SF_SETTABLE) hold system flags.
	 */
	public static final int UF_SETTABLE = 0xffff;
	public static final int UF_NODUMP = 0x00000001;
	public static final int UF_IMMUTABLE = 0x00000002;
	public static final int UF_APPEND = 0x00000004;
	public static final int UF_OPAQUE = 0x00000008;

	public static final int SF_SETTABLE = 0xffff0000;
	public static final int SF_ARCHIVED = 0x00010000;
	public static final int SF_IMMUTABLE = 0x00020000;
	public static final int SF_APPEND = 0x00040000;

	/**
	 * Byte offsets of a full setattrlist buffer: create 0, modify 8, change 16, access 24, Finder
	 * info 32, owner 64, group 68, mask 72, flags 76 and user access 80, giving kSetCommonLen 84;
	 * getCommonData uses only kSetCommonLen, as the minimum buffer size.
	 */
	private final static int kSetCreateTimeOffset = 0;
	private final static int kSetModifyTimeOffset = kSetCreateTimeOffset + 8;
	private final static int kSetChangeTimeOffset = kSetModifyTimeOffset + 8;
	private final static int kSetAccessTimeOffset = kSetChangeTimeOffset + 8;
	private final static int kSetFinderInfoOffset = kSetAccessTimeOffset + 8;
	private final static int kSetOwnerIDOffset = kSetFinderInfoOffset + 32;
	private final static int kSetGroupIDOffset = kSetOwnerIDOffset + 4;
	private final static int kSetAccessMaskOffset = kSetGroupIDOffset + 4;
	private final static int kSetFlagsOffset = kSetAccessMaskOffset + 4;
	private final static int kSetUserAccessOffset = kSetFlagsOffset + 4;
	public final static int kSetCommonLen = kSetUserAccessOffset  + 4;

	public MacOSXFileMetaData() {

	}

	public int getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(int newDeviceID)
	{
		deviceID = newDeviceID;
	}

	public int getLinkCount()
	{
		return linkCount;
	}

	public void setLinkCount(int newLinkCount)
	{
		linkCount = newLinkCount;
	}

	public int getInodeNum()
	{
		return inodeNum;
	}

	public void setInodeNum(int newInodeNum)
	{
		inodeNum = newInodeNum;
	}

	public Date getChangeTime()
	{
		return changeTime;
	}

	public void setChangeTime(Date newChangeTime)
	{
		changeTime = newChangeTime;
	}

	/**
	 * Resolves ownerID through the system user table. The SystemInfo instance must be a
	 * MacOSXSystemInfo or the cast throws, and an unknown uid yields null instead of an exception.
	 */
	public User getOwner() {
		try {
			return ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(ownerID);
		} catch (UserNotFoundException e) {
			return null;
		}

	}

/**
 * Sets the group of the file being described
 * @param newGroupID - new group to use
 */
	public void setGroup(int newGroupID)
	{
		// Only a real change sets groupIDChanged; setting the current value again, or setting back
		// to the original, does not clear an earlier change flag.
		if (groupID != newGroupID)
		{
			groupIDChanged = true;
			groupID = newGroupID;
		}
	}

/**
 * Sets the owner of the file being described
 * @param newOwnerID - new user to use
 */
	public void setOwner(int newOwnerID)
	{
		if ( ownerID != newOwnerID )
		{
			ownerIDChanged = true;
			ownerID = newOwnerID;
		}
	}

	public int getOwnerID()
	{
		return ownerID;
	}

	public int getGroupID()
	{
		return groupID;
	}

/**
 * Sets the owner of the file being described
 * @param newUser - new user to use
 */
	public void setOwner(User newUser)
	{
		// Any User other than a MacOSXUser fails the cast with ClassCastException; the uid is then
		// compared just as in setOwner(int).
		MacOSXUser setUser = (MacOSXUser)newUser;
		if ( ownerID != setUser.getUID() )
		{
			ownerIDChanged = true;
			ownerID = setUser.getUID();
		}
	}

/**
 * Sets the last modification time of the file being described
 * @param newModifyTime - the new modification time to use
 */
	public void setModifyTime(Date newModifyTime)
	{
		// A plain Date is wrapped in a MacOSXDate before it is stored, so times set through this
		// class are held in that type.
		super.setModifyTime(new MacOSXDate(newModifyTime));
	}

/**
 * Sets the create time of the file being described
 * @param newCreateTime - the new create time to use
 */
	public void setCreateTime(Date newCreateTime)
	{
		super.setCreateTime(new MacOSXDate(newCreateTime));
	}

/**
 * Sets the last modification time of the file being described
 * @param newModifyTime - the new modification time to use
 */
	public void setModifyTime(MacOSXDate newModifyTime)
	{
		super.setModifyTime(newModifyTime);
	}

/**
 * Sets the create time of the file being described
 * @param newCreateTime - the new create time to use
 */
	public void setCreateTime(MacOSXDate newCreateTime)
	{
		super.setCreateTime(newCreateTime);
	}

	/**
	 * Resets this class's four change flags after the inherited ones; it is called once fresh
	 * metadata has been read, so the snapshot starts with nothing pending.
	 */
	public void clearChangeRecord()
	{
		super.clearChangeRecord();
		ownerIDChanged = false;
		groupIDChanged = false;
		accessMaskChanged = false;
		flagsChanged = false;
	}
	
	/**
	 * Copies owner, group, access mask and flags through the setters, so only values that differ
	 * from this object's are marked changed; file type, device, inode, link count and symlink
	 * target are not copied here.
	 */
	public void setFromMetaData(MacOSXFileMetaData newData)
	{
		super.setFromMetaData(newData);
		setOwner(newData.getOwnerID());
		setGroup(newData.getGroupID());
		setAccessMask(newData.getAccessMask());
		setFlags(newData.getFlags());
	}

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int newFileType)
	{
		fileType = newFileType;
	}

	public int getAccessMask() {
		return accessMask;
	}

	public void setAccessMask(int newAccessMask) {
		if (accessMask != newAccessMask) {
			accessMask = newAccessMask;
			accessMaskChanged = true;
		}
	}
	
	public int getFlags() {
		return flags;
	}

	public void setFlags(int newFlags) {
		if (flags != newFlags) {
			flags = newFlags;
			flagsChanged = true;
		}
	}

	/**
	 * Fields are assigned directly rather than through setOwner, setGroup, setAccessMask and
	 * setFlags, so loading stat data never marks them changed.
	 */
	protected void setFromStatStructure(StatStructure newInfo)
	{
		MacOSXDate createTime = new MacOSXDate(newInfo.st_ctime, newInfo.st_ctimensec);
		super.setCreateTime(createTime);
		MacOSXDate modifyTime = new MacOSXDate(newInfo.st_mtime, newInfo.st_mtimensec);
		super.setModifyTime(modifyTime);
		MacOSXDate accessTime = new MacOSXDate(newInfo.st_atime, newInfo.st_atimensec);
		super.setAccessTime(accessTime);
		changeTime = new MacOSXDate(newInfo.st_ctime, newInfo.st_ctimensec);
		linkCount = newInfo.st_nlink;
		ownerID = newInfo.st_uid;
		groupID = newInfo.st_gid;

		deviceID = newInfo.st_dev;
		inodeNum = newInfo.st_ino;

		// The POSIX S_IFMT field (st_mode & 0170000) selects the file type. For example, st_mode
		// 0100644 gives 0100000, a regular file, and access mask 0644. A type value that is not
		// listed leaves fileType as it was.
		switch(newInfo.st_mode & 0170000)
		{
			case 0010000:
				fileType = kFIFOType;
				break;
			case 0020000:
				fileType = kCharacterDeviceType;
				break;
			case 0040000:
				fileType = kDirectoryType;
				break;
			case 0060000:
				fileType = kBlockDeviceType;
				break;
			case 0100000:
				fileType = kRegularFileType;
				break;
			case 0120000:
				fileType = kSymbolicLinkType;
				break;
			case 0140000:
				fileType = kSocketType;
				break;
		}
		// The low 12 bits keep the permission bits plus the setuid, setgid and sticky bits.
		accessMask = newInfo.st_mode & 07777;
		flags = newInfo.st_flags;
	}
	/*
	 * Used to update timestamps on the UNIX file system after creation
	 * return null if no timestamp update is needed
	 */
	protected UnixDate [] getUpdatedTimes(boolean always)
	{
		// Returns {access, modify} in that order, or null when neither time changed and always is
		// false. Both stored times must be UnixDate instances or the casts throw.
		if (always == true || accessTimeChanged == true || modifyTimeChanged == true)
		{
			UnixDate [] returnTimes = new UnixDate[2];
			returnTimes[0] = (UnixDate)getAccessTime();
			returnTimes[1] = (UnixDate)getModifyTime();
			return returnTimes;
		}
		return null;
	}

	/**
	 * No mode value is supplied at this level; callers get null.
	 */
	protected Integer getFileMode()
	{
		return null;
	}

	public void setSymlinkTarget(String newTarget)
	{
		symlinkTarget = newTarget;
	}

	public String getSymlinkTarget()
	{
		return symlinkTarget;
	}

	public void setOwnerReadOnly()
	{
		// 0600 gives the owner read and write and nobody else any access. It goes through
		// setAccessMask, so the change is recorded only when the mask differs.
		setAccessMask(0600);
	}
	
	/**
	 * Packs only the changed values, back to back from offset 0, in the order create, modify and
	 * access time, then owner, group and access mask, and returns the matching ATTR_CMN bits so
	 * the receiver knows which fields are present. For example, with only the modify time and mask
	 * changed, the time fills bytes 0 to 7, the mask fills bytes 8 to 11, and the result is
	 * ATTR_CMN_MODTIME | ATTR_CMN_ACCESSMASK. A symbolic link returns 0 and leaves the buffer
	 * untouched.
	 */
	public int getCommonData(byte [] retData)
	{
		int returnFlags = 0;
		int offset = 0;
		// The check uses the full 84-byte layout even though at most 36 bytes are written, so a
		// short buffer fails before anything is written.
		if (retData.length < kSetCommonLen)
			throw new IllegalArgumentException("length of fill in buffer must be at least " + kSetCommonLen + " bytes long");
		// No common attributes are set for a symbolic link
		if (fileType != kSymbolicLinkType)
		{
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
			
		if (ownerIDChanged)
		{
			BitTwiddle.intToByteArray(ownerID, retData, offset);
			offset += 4;
			returnFlags |= MacOSXCommonAttribute.ATTR_CMN_OWNERID;
		}
		
		if (groupIDChanged)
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
	}
		return returnFlags;
	}

	
	/**
	 * Extends the inherited description. Owner and group carry (C) when changed, the mask is
	 * printed in octal, and the symlink target appears only for links.
	 */
	protected StringBuffer getInfoStringBuffer()
	{
		StringBuffer returnBuffer = super.getInfoStringBuffer();
		returnBuffer.append("[(MacOSXFileMetaData) ft=");
		returnBuffer.append(fileType);
		returnBuffer.append(",dID=");
		returnBuffer.append(deviceID);
		returnBuffer.append(",oid=");
		returnBuffer.append(ownerID);
		if (ownerIDChanged)
			returnBuffer.append("(C)");
		returnBuffer.append(",gid=");
		returnBuffer.append(groupID);
		if (groupIDChanged)
			returnBuffer.append("(C)");
		returnBuffer.append(",am=");
		returnBuffer.append(Integer.toString(accessMask, 8));
		returnBuffer.append(",lc=");
		returnBuffer.append(linkCount);
		returnBuffer.append(",in=");
		returnBuffer.append(inodeNum);
		if (fileType == kSymbolicLinkType)
		{
			returnBuffer.append(",sl=");
			returnBuffer.append(symlinkTarget);
		}
		returnBuffer.append(", flags=");
		returnBuffer.append(flags);
		returnBuffer.append("]");
		return returnBuffer;
	}

}
