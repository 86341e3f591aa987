package com.qualatia.util;

import com.qualatia.util.exceptions.ForkNotFoundException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.WarnLogMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A file on this machine, as the platform sees it: its volume, its metadata and its forks (the
 * data fork is the file's contents). The base is the directory a backup starts from; the backup
 * partial path is the file's path relative to it.
 * 
 * The variants taking a User do the same work for that user; platforms that must impersonate the
 * user to reach the file override them.
 */
public abstract class ClientFile extends File implements FileLike, Serializable
{
	static final long serialVersionUID = 1L;
	public static final String kDataForkName = "data";
	protected Volume volume;
	protected FilePath base;
	
	/**
	 * fileName is absolute, or taken relative to base.
	 */
	public ClientFile(String base, String fileName)
	{
		super(resolve(base, fileName));
		this.base = (base == null) ? null : FilePath.getFilePath(base);
	}
	
	public ClientFile(Volume volume, String base, String fileName)
	{
		this(base, fileName);
		this.volume = volume;
	}
	
	/**
	 * The child fileName (which may hold several components) of parent, on parent's volume.
	 */
	public ClientFile(ClientFile parent, String fileName)
	{
		super(parent, fileName);
		base = parent.base;
		volume = parent.volume;
	}
	
	public ClientFile(Volume volume, ClientFile parent, String fileName)
	{
		this(parent, fileName);
		this.volume = volume;
	}
	
	private static String resolve(String base, String fileName)
	{
		if (new File(fileName).isAbsolute() || base == null)
			return fileName;
		return new File(base, fileName).getPath();
	}
	
	/**
	 * The volume is looked up from the path when the file was made without one; null if no
	 * volume holds the path.
	 */
	public Volume getVolume()
	{
		if (volume == null)
		{
			try
			{
				volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(getAbsolutePath());
			}
			catch (IOException e)
			{
				Logger.getLogger(getClass()).debug(new DebugLogMessage("No volume found for {0}", getAbsolutePath()), e);
			}
		}
		return volume;
	}
	
	public FilePath getFilePath()
	{
		return FilePath.getFilePath(getAbsolutePath());
	}
	
	public FilePath getFilePath(User user)
	{
		return getFilePath();
	}
	
	public FilePath getBase()
	{
		return base;
	}
	
	public void setBase(FilePath newBase)
	{
		base = newBase;
	}
	
	public void setBase(ClientFile newBase)
	{
		base = newBase.getFilePath();
	}
	
	public void setBase(String newBase)
	{
		base = FilePath.getFilePath(newBase);
	}
	
	/**
	 * The path below the base; the base itself gives a path with no components. A file outside
	 * its base (or without one) is taken relative to its volume root.
	 */
	public FilePath getBackupPartialPath()
	{
		FilePath filePath = getFilePath();
		if (base != null && filePath.startsWith(base))
			return filePath.getPathRelativeTo(base);
		return filePath.getPathRelativeTo(getVolume().getRoot().getFilePath());
	}
	
	/**
	 * The path below the volume root, "" for the root itself.
	 */
	public String getVolumeRelativePath()
	{
		return getFilePath().getPathRelativeTo(getVolume().getRoot().getFilePath()).getPath();
	}
	
	/**
	 * childName may hold several components.
	 */
	public ClientFile getChild(String childName) throws IOException
	{
		return getVolume().getClientFile(this, childName);
	}
	
	/**
	 * childPath is taken relative to this file even when it is absolute.
	 */
	public ClientFile getChild(FilePath childPath) throws IOException
	{
		return getVolume().getClientFile(this, childPath);
	}
	
	public ClientFile getChild(User user, String childName) throws IOException
	{
		return getChild(childName);
	}
	
	public ClientFile getChild(User user, FilePath childPath) throws IOException
	{
		return getChild(childPath);
	}
	
	/**
	 * null for the root of the file system. The parent keeps this file's base when it lies below
	 * the base, otherwise its volume root becomes its base.
	 */
	public ClientFile getParentClientFile() throws IOException
	{
		String parentPath = getParent();
		if (parentPath == null)
			return null;
		ClientFile parentFile = SystemInfo.getSystemInfo().getClientFileForPath(parentPath);
		if (base != null && parentFile.getFilePath().startsWith(base))
			parentFile.setBase(base);
		else
			parentFile.setBase(parentFile.getVolume().getRoot());
		return parentFile;
	}
	
	public ClientFile [] listClientFiles()
	{
		return listClientFiles(null);
	}
	
	/**
	 * null when this is no directory or can't be read.
	 */
	public ClientFile [] listClientFiles(FilenameFilter filter)
	{
		return listClientFilesInt(filter, ClientFile.class);
	}
	
	/**
	 * The children passing filter (all if it is null), as an array of fileClass.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends ClientFile> T [] listClientFilesInt(FilenameFilter filter, Class<T> fileClass)
	{
		String [] names = (filter == null) ? list() : list(filter);
		if (names == null)
			return null;
		ArrayList<T> children = new ArrayList<T>();
		for (String curName:names)
		{
			try
			{
				ClientFile curChild = getChild(curName);
				if (curChild != null)
					children.add(fileClass.cast(curChild));
			}
			catch (IOException e)
			{
				Logger.getLogger(getClass()).warn(new WarnLogMessage("Could not get {0} in {1}", curName, getAbsolutePath()), e);
			}
		}
		return children.toArray((T [])Array.newInstance(fileClass, children.size()));
	}
	
	public String [] list(User user)
	{
		return list();
	}
	
	public String [] list(User user, FilenameFilter filter)
	{
		return list(filter);
	}
	
	public boolean exists(User user)
	{
		return exists();
	}
	
	public boolean isDirectory(User user)
	{
		return isDirectory();
	}
	
	public boolean isFile(User user)
	{
		return isFile();
	}
	
	public boolean delete(User user)
	{
		return delete();
	}
	
	public boolean mkdir(User user)
	{
		return mkdir();
	}
	
	public boolean mkdirs(User user)
	{
		return mkdirs();
	}
	
	public boolean renameTo(User user, File dest)
	{
		return renameTo(dest);
	}
	
	/**
	 * True when another file system is mounted here.
	 */
	public abstract boolean isMountPoint();
	
	public boolean isMountPoint(User user)
	{
		return isMountPoint();
	}
	
	/**
	 * The length of all forks.
	 */
	public long totalLength()
	{
		return length();
	}
	
	public abstract ClientFileMetaData getMetaData() throws IOException;
	
	public ClientFileMetaData getMetaData(User user) throws IOException
	{
		return getMetaData();
	}
	
	/**
	 * Applies the metadata (mode, owner, times …) to the file.
	 */
	public abstract void setMetaData(ClientFileMetaData newMetaData) throws IOException;
	
	public void setMetaData(User user, ClientFileMetaData newMetaData) throws IOException
	{
		setMetaData(newMetaData);
	}
	
	public abstract String [] getForkNames();
	public abstract int getNumForks();
	protected abstract InputStream getForkInputStream(String forkName) throws ForkNotFoundException;
	protected abstract OutputStream getForkOutputStream(String forkName) throws ForkNotFoundException;
	
	public InputStream getForkInputStream(String forkName, boolean noCache) throws ForkNotFoundException
	{
		return getForkInputStream(forkName);
	}
	
	public OutputStream getForkOutputStream(String forkName, boolean noCache) throws ForkNotFoundException
	{
		return getForkOutputStream(forkName);
	}
	
	public InputStream getForkInputStream(User user, String forkName) throws ForkNotFoundException
	{
		return getForkInputStream(forkName);
	}
	
	public OutputStream getForkOutputStream(User user, String forkName) throws ForkNotFoundException
	{
		return getForkOutputStream(forkName);
	}
	
	public FileChannel getForkChannel(String forkName, boolean writeable) throws ForkNotFoundException
	{
		return getForkChannel(forkName, false, writeable);
	}
	
	/**
	 * Only the data fork has a channel; writing creates the file.
	 */
	public FileChannel getForkChannel(String forkName, boolean noCache, boolean writeable) throws ForkNotFoundException
	{
		if (!forkName.equals(kDataForkName))
			throw new ForkNotFoundException(forkName);
		try
		{
			return new RandomAccessFile(this, writeable ? "rw" : "r").getChannel();
		}
		catch (FileNotFoundException e)
		{
			throw new ForkNotFoundException(forkName);
		}
	}
	
	/**
	 * Makes this file a link to symlinkTarget (a hard link when isSymLinkHard). False if there is no
	 * target.
	 */
	public boolean mkSymlink(String symlinkTarget, boolean isDirectory, boolean isSymLinkHard, boolean isClone) throws IOException
	{
		if (symlinkTarget == null || symlinkTarget.length() == 0)
			return false;
		if (isSymLinkHard)
			java.nio.file.Files.createLink(toPath(), new File(symlinkTarget).toPath());
		else
			java.nio.file.Files.createSymbolicLink(toPath(), new File(symlinkTarget).toPath());
		return true;
	}
}
