package com.qualatia.util.linux;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.ForkNotFoundException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;

/**
 * A file on Linux. A symbolic link is an item of its own: exists(), isDirectory() and isFile()
 * look at the link, not at what it points to. The only fork is "data", the file's contents.
 */
public class LinuxClientFile extends ClientFile implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public LinuxClientFile(Volume volume, String base, String fileName)
	{
		super(volume, base, fileName);
	}
	
	public LinuxClientFile(Volume volume, ClientFile parent, String fileName)
	{
		super(volume, parent, fileName);
	}
	
	public boolean exists()
	{
		return Files.exists(toPath(), LinkOption.NOFOLLOW_LINKS);
	}
	
	public boolean isDirectory()
	{
		return Files.isDirectory(toPath(), LinkOption.NOFOLLOW_LINKS);
	}
	
	public boolean isFile()
	{
		return Files.isRegularFile(toPath(), LinkOption.NOFOLLOW_LINKS);
	}
	
	/**
	 * True when a file system is mounted on this directory.
	 */
	public boolean isMountPoint()
	{
		return ((LinuxVolumeManager)SystemInfo.getSystemInfo().getVolumeManager()).isMountPoint(getAbsolutePath());
	}
	
	public ClientFileMetaData getMetaData() throws IOException
	{
		return new LinuxClientFileMetaData(toPath());
	}
	
	/**
	 * Gives the file the owner, group, permissions, times and backup time of newMetaData (Linux metadata); of
	 * other platforms' metadata only the modification time applies. Changing the owner needs root.
	 */
	public void setMetaData(ClientFileMetaData newMetaData) throws IOException
	{
		Path filePath = toPath();
		BasicFileAttributeView timesView = Files.getFileAttributeView(filePath, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
		if (!(newMetaData instanceof LinuxClientFileMetaData))
		{
			timesView.setTimes(FileTime.fromMillis(newMetaData.getModifyTime().getTime()), null, null);
			return;
		}
		LinuxClientFileMetaData linuxMetaData = (LinuxClientFileMetaData)newMetaData;
		LinuxClientFileMetaData currentMetaData = (LinuxClientFileMetaData)getMetaData();
		// Owner and group first: changing them clears the set-user-ID and set-group-ID bits. Only
		// root may give a file away; anyone else keeps the files they write.
		try
		{
			if (currentMetaData.getOwnerID() != linuxMetaData.getOwnerID())
				Files.setAttribute(filePath, "unix:uid", linuxMetaData.getOwnerID(), LinkOption.NOFOLLOW_LINKS);
			if (currentMetaData.getGroupID() != linuxMetaData.getGroupID())
				Files.setAttribute(filePath, "unix:gid", linuxMetaData.getGroupID(), LinkOption.NOFOLLOW_LINKS);
		}
		catch (FileSystemException e)
		{
			if (LinuxSystemInfo.getEffectiveUID() == 0)
				throw e;
		}
		linuxMetaData.writeBackupTime(filePath, currentMetaData.getBackupTime());	// before the mode, which may leave the file read-only
		if (linuxMetaData.getFileType() != LinuxClientFileMetaData.kSymbolicLinkType)
			Files.setAttribute(filePath, "unix:mode", linuxMetaData.getMode(), LinkOption.NOFOLLOW_LINKS);
		timesView.setTimes(FileTime.fromMillis(linuxMetaData.getModifyTime().getTime()),
				FileTime.fromMillis(linuxMetaData.getAccessTime().getTime()), null);
	}
	
	public String [] getForkNames()
	{
		return new String[]{kDataForkName};
	}
	
	public int getNumForks()
	{
		return 1;
	}
	
	protected InputStream getForkInputStream(String forkName) throws ForkNotFoundException
	{
		if (forkName.equals(kDataForkName))
		{
			try
			{
				return new FileInputStream(this);
			}
			catch (FileNotFoundException e)
			{
				throw new ForkNotFoundException(forkName);
			}
		}
		throw new ForkNotFoundException(forkName);
	}
	
	protected OutputStream getForkOutputStream(String forkName) throws ForkNotFoundException
	{
		if (forkName.equals(kDataForkName))
		{
			try
			{
				return new FileOutputStream(this);
			}
			catch (FileNotFoundException e)
			{
				throw new ForkNotFoundException(forkName);
			}
		}
		throw new ForkNotFoundException(forkName);
	}
}
