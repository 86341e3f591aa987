package com.qualatia.util.windows;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.User;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * A Windows file's metadata: its attribute bits, times, type, owner, group, security descriptor
 * (in SDDL form) and, for links, the target. getData() reads it from the file at path and setData()
 * writes it back.
 */
public class WindowsFileMetaData extends ClientFileMetaData
{
	static final long serialVersionUID = 1L;
	public static final int FILE_ATTRIBUTE_READONLY = 0x1;
	public static final int FILE_ATTRIBUTE_HIDDEN = 0x2;

	static
	{
		System.loadLibrary("prosoftcore");
	}

	/**
	 * Null until setFromFile is called, and getModifyTime returns it as is.
	 */
	Date modifyTime;
	Date createTime;
	Date accessTime;
	String path;
	int attributes;
	int fileType;
	long dataLength;
	String ownerName;
	String group;
	String securityDescriptor;
	String symlinkTarget;
	boolean symLinkHard;
	boolean ownerReadOnly;

	public WindowsFileMetaData ()
	{
		
	}

	public WindowsFileMetaData(String path)
	{
		this.path = path;
	}

	/**
	 * Reads every value from the file at path.
	 */
	public native void getData() throws IOException;

	/**
	 * Writes the attributes, times, owner, group and security descriptor to the file at path.
	 */
	public native void setData() throws IOException;

	/**
	 * Sets the hidden attribute on the file.
	 */
	public boolean setHidden() throws IOException
	{
		attributes |= FILE_ATTRIBUTE_HIDDEN;
		setData();
		return true;
	}

	public int getAttributes()
	{
		return attributes;
	}

	public void setAttributes(int attributes)
	{
		this.attributes = attributes;
	}

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public long getDataLength()
	{
		return dataLength;
	}

	public Date getAccessTime()
	{
		return accessTime;
	}

	public void setAccessTime(long accessTime)
	{
		this.accessTime = new Date(accessTime);
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = new Date(createTime);
	}

	public void setModifyTime(long modifyTime)
	{
		this.modifyTime = new Date(modifyTime);
	}

	public User getOwner()
	{
		if (ownerName == null)
			return null;
		return new WindowsUser(ownerName);
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getSecurityDescriptor()
	{
		return securityDescriptor;
	}

	public void setSecurityDescriptor(String securityDescriptor)
	{
		this.securityDescriptor = securityDescriptor;
	}

	public String getSymlinkTarget()
	{
		return symlinkTarget;
	}

	public void setSymlinkTarget(String symlinkTarget)
	{
		this.symlinkTarget = symlinkTarget;
	}

	/**
	 * A link of the symlink type that is a hard link (another name of the same file) rather than a
	 * symbolic link or junction.
	 */
	public boolean isSymLinkHard()
	{
		return symLinkHard;
	}

	public boolean getOwnerReadOnly()
	{
		return ownerReadOnly;
	}

	public void setOwnerReadOnly(boolean ownerReadOnly)
	{
		this.ownerReadOnly = ownerReadOnly;
	}

	/**
	 * Equal for backup purposes: same type, length, modify time and attributes. Access time,
	 * owner and security are not compared.
	 */
	public boolean looseEquals(WindowsFileMetaData checkMetaData)
	{
		if (fileType != checkMetaData.fileType || dataLength != checkMetaData.dataLength || attributes != checkMetaData.attributes)
			return false;
		if (modifyTime == null || checkMetaData.modifyTime == null)
			return modifyTime == checkMetaData.modifyTime;
		return modifyTime.equals(checkMetaData.modifyTime);
	}
	
	public void setFromFile(File source)
	{
		// File.lastModified gives 0 for a missing file, which yields the epoch rather than an
		// error.
		modifyTime = new Date(source.lastModified());
	}
	
	public long getFileLength()
	{
		return dataLength;
	}
	
	@Override
	public Date getModifyTime()
	{
		return modifyTime;
	}

	@Override
	public Date getCreateTime()
	{
		return createTime;
	}

	@Override
	public void setOwner(User userID)
	{
		ownerName = userID.getUserName();
	}

	@Override
	public void setOwnerReadOnly()
	{
		ownerReadOnly = true;
	}

}
