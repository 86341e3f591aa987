package com.qualatia.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * A mounted file system. Each platform's volume manager hands these out; files on the volume are
 * made through getRoot(), getClientFile() and getRelativeClientFile().
 */
public abstract class Volume implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public abstract ClientFile getRoot();
	
	/**
	 * The name users know the volume by (a mount point or drive).
	 */
	public abstract String getVolumeName();
	public abstract String getDeviceName();
	public abstract String getFsType();
	public abstract boolean isRemote();
	public abstract boolean isOnline();
	public abstract boolean isExternal();
	public abstract boolean isRemovable();
	public abstract boolean isBootVolume();
	public abstract boolean isBootable() throws IOException;
	public abstract VolumeBootInfo getBootInfo() throws IOException;
	public abstract long freeSpace();
	public abstract long totalSpace();
	
	/**
	 * A file on this volume: filePath is absolute (or relative to basePath), and basePath becomes
	 * the file's base for backup partial paths.
	 */
	public abstract ClientFile getClientFile(String basePath, String filePath) throws IOException;
	
	/**
	 * The file fileName (which may hold several components) inside the directory parent.
	 */
	public abstract ClientFile getClientFile(ClientFile parent, String fileName) throws IOException;
	
	/**
	 * The file at childPath below parent; an absolute childPath is taken as relative too.
	 */
	public ClientFile getClientFile(ClientFile parent, FilePath childPath) throws IOException
	{
		if (childPath.isAbsolute())
			childPath = childPath.subpath(1, childPath.getNumComponents());
		if (childPath.getNumComponents() == 0)
			return parent;
		return getClientFile(parent, childPath.getPath());
	}
	
	/**
	 * A file given by its path relative to the volume root; "" is the root.
	 */
	public abstract ClientFile getRelativeClientFile(String relativePath) throws IOException;
	
	public ClientFile getRelativeClientFile(FilePath relativePath) throws IOException
	{
		return getRelativeClientFile(relativePath.getPath());
	}
	
	/**
	 * Where files deleted for user go on this volume.
	 */
	public abstract ClientFile getTrashDirectory(User user) throws IOException;
	
	public ClientFile getTrashDirectory(User user, boolean createIfNotPresent) throws IOException
	{
		return getTrashDirectory(user);
	}
	
	public boolean isInVolume(ClientFile checkFile)
	{
		return equals(checkFile.getVolume());
	}
	
	/**
	 * Keeps the volume from being dismounted (ejected) while a job uses it; allowDismount() undoes it.
	 */
	public abstract void inhibitDismount() throws IOException;
	public abstract void allowDismount() throws IOException;
	
	/**
	 * Turns on ownership and permissions on a volume that can ignore them.
	 */
	public abstract void enablePermissions();
	
	public void makeBootable(VolumeBootInfo bootInfo) throws IOException
	{
		throw new UnsupportedOperationException(getVolumeName()+" can not be made bootable here");
	}
	
	public void makeBootable(VolumeBootInfo bootInfo, String destSysDriveLetter) throws IOException, InterruptedException
	{
		makeBootable(bootInfo);
	}
	
	// The members below are only given by platforms with snapshots, partitioning and volume ids.
	
	public VolumeIdentifier getIdentifier()
	{
		throw new UnsupportedOperationException("No volume identifier on this platform");
	}
	
	public boolean isReadOnly()
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	public long filesInUse()
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	public int GetNumOfPartitions() throws IOException
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	public boolean UnmountVolume() throws IOException
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	public void createPartitions(String destDriveLetter, String destSysDriveLetter) throws IOException, InterruptedException
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	public void tackSnapshotImage(String mountPoint) throws IOException
	{
		throw new UnsupportedOperationException("Snapshots are not supported on this platform");
	}
	
	public void closeSnapshotImage() throws IOException
	{
		throw new UnsupportedOperationException("Snapshots are not supported on this platform");
	}
	
	public String getLastUnusedDrive()
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	public void Cleanup() throws IOException
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
}
