package com.qualatia.util;

import java.io.Serializable;
import java.util.Date;

/**
 * What a platform knows about a file besides its data: type, length, times, owner and, for
 * symbolic links, the target. Kept with backups and applied again on restore.
 */
public abstract class ClientFileMetaData implements Serializable
{
	static final long serialVersionUID = 1L;
	
	// File type codes returned by getFileType()
	public static final int kRegularFileType = 1;
	public static final int kDirectoryType = 2;
	public static final int kSymbolicLinkType = 5;
	
	public abstract int getFileType();
	public abstract long getFileLength();
	public abstract Date getModifyTime();
	public abstract Date getCreateTime();
	
	/**
	 * null when the file is no symbolic link.
	 */
	public abstract String getSymlinkTarget();
	
	/**
	 * Makes user the owner when the metadata is next applied to a file.
	 */
	public abstract void setOwner(User user);
	
	/**
	 * Leaves only the owner able to read and write the file (mode 0600).
	 */
	public abstract void setOwnerReadOnly();
	
	/**
	 * When the file was last backed up or synchronized, where the platform keeps such a time; null
	 * where it keeps none.
	 */
	public Date getBackupTime()
	{
		return null;
	}
	
	public void setBackupTime(Date newBackupTime)
	{
	}
	
	public boolean isDirectory()
	{
		return getFileType() == kDirectoryType;
	}
	
	public boolean isRegularFile()
	{
		return getFileType() == kRegularFileType;
	}
	
	public boolean isSymlink()
	{
		return getFileType() == kSymbolicLinkType;
	}
}
