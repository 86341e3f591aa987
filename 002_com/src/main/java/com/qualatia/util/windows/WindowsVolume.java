/*
 * A Volume for one drive whose name is given at construction. Its root is a WindowsClientFile
 * built with that name as both base and file name and bound to this volume. Each lookup method
 * makes a new WindowsClientFile tied to this volume, resolved against the root, a given parent or
 * a given base path; only the root is kept between calls. The two boot-preparation calls throw
 * IllegalArgumentException on every call.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WindowsVolume extends Volume
{
	/**
	 * Set once in the constructor; it serves as the volume name and as the root's base and file
	 * name.
	 */
	String volumeName;
	/**
	 * Built once in the constructor and returned by getRoot, so all callers share the same root
	 * object.
	 */
	WindowsClientFile volumeRoot;
	
	public WindowsVolume (String inVolumeName)
	{
		volumeName = inVolumeName;
		// Passing this binds the root to this volume even though the constructor has not yet
		// returned.
		volumeRoot = new WindowsClientFile(this, volumeName, volumeName);
	}
	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getClientFile(com.qualatia.util.ClientFile, java.lang.String)
	 */
	@Override
	public ClientFile getClientFile(ClientFile parent, String fileName)
	{
		// The cast requires parent to be a WindowsClientFile; any other ClientFile subtype makes
		// this throw ClassCastException.
		return new WindowsClientFile(this, (WindowsClientFile)parent, fileName);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getRoot()
	 */
	@Override
	public ClientFile getRoot()
	{
		return volumeRoot;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getClientFile(java.lang.String)
	 */
	@Override
	public ClientFile getClientFile(String absolutePathName)
			throws FileNotFoundException
	{
		// The given path is not used on its own: it goes in as the file name with the root's
		// absolute path as base, the same pairing that getClientFile(basePath, relativePath) makes
		// with a caller's base.
		return new WindowsClientFile(this, volumeRoot.getAbsolutePath(), absolutePathName);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getVolumeName()
	 */
	@Override
	public String getVolumeName()
	{
		return volumeName;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getRelativeClientFile(java.lang.String)
	 */
	@Override
	public ClientFile getRelativeClientFile(String relativePathName)
			throws FileNotFoundException
	{
		// Resolved with the root object as parent, whereas getClientFile(String) passes the root's
		// path string as base.
		return new WindowsClientFile(this, volumeRoot, relativePathName);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getDeviceName()
	 */
	@Override
	public String getDeviceName()
	{
		// A constant, the same for every instance.
		return "Disk";
	}

	@Override
	public ClientFile getClientFile(String basePath, String relativePath) throws IOException
	{
		return new WindowsClientFile(this, basePath, relativePath);
	}

	/**
	 * TODO implement
	 */
	@Override
	public boolean isExternal()
	{
		return false;
	}

	/**
	 * TODO Implement
	 */
	@Override
	public boolean isRemovable()
	{
		return false;
	}

	/**
	 * TODO implement
	 */
	@Override
	public long freeSpace()
	{
		return 0L;
	}

	/**
	 * TODO implement
	 */
	@Override
	public long totalSpace()
	{
		return 0L;
	}

	/**
	 * TODO implement
	 */
	@Override
	public boolean isOnline()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#getBootInfo()
	 */
	@Override
	public VolumeBootInfo getBootInfo()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#isBootable()
	 */
	@Override
	public boolean isBootable()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#makeBootable(com.qualatia.util.VolumeBootInfo)
	 */
	@Override
	public void makeBootable(VolumeBootInfo newBootInfo)
	{
		// Throws on every call without changing the volume, just as prepForBooting does.
		throw new IllegalArgumentException("HFS volumes only supported for booting");
		
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.Volume#prepForBooting()
	 */
	@Override
	public void prepForBooting()
	{
		throw new IllegalArgumentException("HFS volumes only supported for booting");
		
	}

}
