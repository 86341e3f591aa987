package com.qualatia.util.linux;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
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
	private Date backupTime;	// kept in the user extended attribute kBackupTimeAttributeName
	
	static final String kBackupTimeAttributeName = "com.qualatia.backupTime";
	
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
		if (fileType != kSymbolicLinkType)
			backupTime = readBackupTime(filePath);
	}
	
	/**
	 * null when the file has no backup time or its file system keeps no user extended attributes.
	 */
	static Date readBackupTime(Path filePath)
	{
		try
		{
			UserDefinedFileAttributeView attributeView = Files.getFileAttributeView(filePath, UserDefinedFileAttributeView.class);
			if (attributeView == null || !attributeView.list().contains(kBackupTimeAttributeName))
				return null;
			ByteBuffer value = ByteBuffer.allocate(attributeView.size(kBackupTimeAttributeName));
			attributeView.read(kBackupTimeAttributeName, value);
			return new Date(Long.parseLong(new String(value.array(), 0, value.position(), StandardCharsets.US_ASCII)));
		} catch (IOException | NumberFormatException e)
		{
			return null;
		}
	}
	
	/**
	 * Writes the backup time unless the file has it already (currentBackupTime, as read from the
	 * file). A file system that keeps no user extended attributes keeps no backup time either.
	 */
	void writeBackupTime(Path filePath, Date currentBackupTime)
	{
		if (backupTime == null || fileType == kSymbolicLinkType || backupTime.equals(currentBackupTime))
			return;
		try
		{
			Files.getFileAttributeView(filePath, UserDefinedFileAttributeView.class).write(kBackupTimeAttributeName,
					ByteBuffer.wrap(Long.toString(backupTime.getTime()).getBytes(StandardCharsets.US_ASCII)));
		} catch (IOException e)
		{
		}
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
	
	public Date getBackupTime()
	{
		return backupTime;
	}
	
	public void setBackupTime(Date newBackupTime)
	{
		backupTime = newBackupTime;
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
