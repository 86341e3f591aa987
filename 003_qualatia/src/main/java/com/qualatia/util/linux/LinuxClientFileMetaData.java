package com.qualatia.util.linux;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.Map;

/**
 * The inode information of a file, read with lstat semantics (a symbolic link describes itself):
 * type, permission bits, owner and group ids, length, times and the link target.
 */
public class LinuxClientFileMetaData extends ClientFileMetaData implements Serializable
{
	static final long serialVersionUID = 1L;
	public static final int kOtherType = 0;
	private int fileType;
	private int mode;			// permission bits, with set-user-ID, set-group-ID and sticky
	private int ownerID;
	private int groupID;
	private long fileLength;
	private Date modifyTime;
	private Date accessTime;
	private Date createTime;
	private String symlinkTarget;
	
	public LinuxClientFileMetaData(Path filePath) throws IOException
	{
		Map<String, Object> attributes = Files.readAttributes(filePath, "unix:*", LinkOption.NOFOLLOW_LINKS);
		if (Boolean.TRUE.equals(attributes.get("isSymbolicLink")))
		{
			fileType = kSymbolicLinkType;
			symlinkTarget = Files.readSymbolicLink(filePath).toString();
		}
		else if (Boolean.TRUE.equals(attributes.get("isDirectory")))
			fileType = kDirectoryType;
		else if (Boolean.TRUE.equals(attributes.get("isRegularFile")))
			fileType = kRegularFileType;
		else
			fileType = kOtherType;
		mode = ((Integer)attributes.get("mode")) & 07777;
		ownerID = (Integer)attributes.get("uid");
		groupID = (Integer)attributes.get("gid");
		fileLength = (Long)attributes.get("size");
		modifyTime = new Date(((FileTime)attributes.get("lastModifiedTime")).toMillis());
		accessTime = new Date(((FileTime)attributes.get("lastAccessTime")).toMillis());
		createTime = new Date(((FileTime)attributes.get("creationTime")).toMillis());
	}
	
	/**
	 * Metadata as stored (LinuxClientFileMetaDataParseHandler).
	 */
	LinuxClientFileMetaData(int fileType, int mode, int ownerID, int groupID, long fileLength, Date modifyTime,
			Date accessTime, Date createTime, String symlinkTarget)
	{
		this.fileType = fileType;
		this.mode = mode;
		this.ownerID = ownerID;
		this.groupID = groupID;
		this.fileLength = fileLength;
		this.modifyTime = modifyTime;
		this.accessTime = accessTime;
		this.createTime = createTime;
		this.symlinkTarget = symlinkTarget;
	}
	
	public int getFileType()
	{
		return fileType;
	}
	
	public long getFileLength()
	{
		return fileLength;
	}
	
	public Date getModifyTime()
	{
		return modifyTime;
	}
	
	public Date getAccessTime()
	{
		return accessTime;
	}
	
	/**
	 * The birth time where the file system keeps one, else the last modification time.
	 */
	public Date getCreateTime()
	{
		return createTime;
	}
	
	public String getSymlinkTarget()
	{
		return symlinkTarget;
	}
	
	public int getMode()
	{
		return mode;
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
	 * user must be a LinuxUser.
	 */
	public void setOwner(User user)
	{
		ownerID = ((LinuxUser)user).getUID();
	}
	
	public void setOwnerReadOnly()
	{
		mode = 0600;
	}
	
	public String toString()
	{
		return "type "+fileType+" mode "+Integer.toOctalString(mode)+" uid "+ownerID+" gid "+groupID+" length "+fileLength+
			" modified "+modifyTime+(symlinkTarget != null ? " -> "+symlinkTarget : "");
	}
}
