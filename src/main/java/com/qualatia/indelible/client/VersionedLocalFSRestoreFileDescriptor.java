/*
 * Describes a file in a versioned local backup for restoring. It reports the given path and
 * partial path instead of the local file's own, and it builds child descriptors through a
 * VersionedFileUtils that is created only for directories. Each child gets the same source, with
 * both paths extended by the child's name.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VersionedLocalFSRestoreFileDescriptor extends LocalFSRestoreFileDescriptor
{

    /**
     * Transient, so it is null after deserialization as well as for non-directories; list then
     * returns an empty array.
     */
    transient VersionedFileUtils versionUtil; 
	FilePath path, partialPath;
	LocalFSBackupDest source;
	private static final long serialVersionUID = 6972988700846270065L;

	public VersionedLocalFSRestoreFileDescriptor(LocalFSBackupDest source, ClientFile localFile, FilePath path, FilePath partialPath) 
	throws IOException
	{
		super(localFile);
		this.source = source;
		if (localFile.isDirectory())
		{
			versionUtil = new VersionedFileUtils(source, localFile);
		}
		this.localFile = localFile;
		this.path = path;
		this.partialPath = partialPath;
	}
	
	@Override
	public String getAbsolutePath()
	{
		return (path.getPath());
	}

	@Override
	public FilePath getBackupPartialPath()
	{
		return partialPath;
	}
	
	/**
	 * Returns null for a non-directory. Each listed name is resolved through versionUtil, and a
	 * child whose descriptor can't be built is logged and left out, so the result can be shorter
	 * than list().
	 */
	@Override
	public RestoreFileDescriptor[] getChildren() throws IOException
	{
		if (!isDirectory())
			return(null);
		
		String fileNames[] = versionUtil.list();
		ArrayList returnList = new ArrayList(fileNames.length);
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			ClientFile curChild = versionUtil.getChild(fileNames[curFileNum]);
			try
			{
				returnList.add(new VersionedLocalFSRestoreFileDescriptor(source, curChild, path.getChild(fileNames[curFileNum]), partialPath.getChild(fileNames[curFileNum])));
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error("Caught exception IOException", e);
			}
		}
		RestoreFileDescriptor returnChildren[] = new RestoreFileDescriptor[returnList.size()];
		returnChildren = (RestoreFileDescriptor[])returnList.toArray(returnChildren);
		
		return(returnChildren);
	}
	
	public String[] list()
	{
		try
		{
			if (versionUtil == null)
				return(new String[0]);
			String returnList[] = versionUtil.list();
			return(returnList);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error("Caught exception IOException", e);
			return(new String[0]);
		}
	}
	
	/**
	 * Returns null when versionUtil does not list the name.
	 */
	public FileLike getChild(String childName) throws IOException
	{
		ClientFile curChild = versionUtil.getChild(childName);
		if (curChild == null)
			return(null);
		return(new VersionedLocalFSRestoreFileDescriptor(source, curChild, path.getChild(childName), partialPath.getChild(childName)));
	}
}
