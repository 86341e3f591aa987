/*
 * Wraps a backed-up file or directory as a restore descriptor whose directory contents come from
 * VersionedFileUtils, so children reflect the backup version being restored rather than only the
 * live filesystem. Each child is wrapped as a new descriptor of the same class, with the child
 * name appended to both the absolute path and the backup partial path, so the tree is walked one
 * level at a time.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VersionedLocalFSRestoreFileDescriptor extends LocalFSRestoreFileDescriptor
{
	/**
	 * Built only when the wrapped file is a directory, so it stays null for plain files and list
	 * then returns an empty array.
	 */
	transient VersionedFileUtils versionUtil;
	String path, partialPath;
	LocalFSBackupDest source;
	
	public VersionedLocalFSRestoreFileDescriptor (LocalFSBackupDest source, ClientFile localFile, String path, String partialPath) throws IOException
	{
		super(localFile);
		this.source = source;
		if (localFile.isDirectory())
		{
			versionUtil = new VersionedFileUtils(source, localFile);
		}
		this.localFile = localFile;
		this.path = path;
		// Collapse leading repeated separators into one
		while (partialPath.startsWith(File.separator) && partialPath.length() > 1 && partialPath.charAt(1) == File.separatorChar)
		{
			// With "/" as separator, "///x" becomes "/x"; a lone "/" is kept by the length check.
			partialPath = partialPath.substring(1);
		
		}
		this.partialPath = partialPath;
	}
	@Override
	public String getAbsolutePath()
	{
		return path;
	}
	@Override
	public String getBackupPartialPath()
	{
		return partialPath;
	}
	@Override
	public RestoreFileDescriptor[] getChildren() throws IOException
	{
		// Non-directories give null here, not an empty array.
		if (!isDirectory())
			return null;
		String [] fileNames = versionUtil.list();
		ArrayList returnList = new ArrayList(fileNames.length);
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			ClientFile curChild = versionUtil.getChild(fileNames[curFileNum]);
			try
			{
				// A child that fails to wrap is logged and dropped, so the result can be shorter
				// than the name list.
				returnList.add(new VersionedLocalFSRestoreFileDescriptor(source, curChild, path+File.separator+fileNames[curFileNum], partialPath + File.separator+fileNames[curFileNum]));
			}
			catch (IOException e)
			{
		 		Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
			}
		}
		// The array is sized from the kept children, not from fileNames.
		RestoreFileDescriptor[] returnChildren = new RestoreFileDescriptor[returnList.size()];
		returnChildren = (RestoreFileDescriptor[]) returnList.toArray(returnChildren);
		return returnChildren;
	}
	@Override
	public String[] list()
	{
		try
        {
            if (versionUtil == null)
                return new String[0];
            String [] returnList = versionUtil.list();
            return returnList;
        }
        catch (IOException e)
        {
    		Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
            return new String[0];
        }
	}
	@Override
    public FileLike getChild(String childName) throws IOException
    {
        ClientFile curChild = versionUtil.getChild(childName);
        if (curChild == null)
            return null;
        return new VersionedLocalFSRestoreFileDescriptor(source, curChild, path+File.separator+childName, partialPath + File.separator+childName);
    }

	
	
}
