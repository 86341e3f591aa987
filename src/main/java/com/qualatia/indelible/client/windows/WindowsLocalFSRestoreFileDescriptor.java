/*
 * Presents a local Windows file as a restore descriptor by forwarding each query to the wrapped
 * WindowsClientFile, passing the backup-set user as owner wherever the file call accepts one.
 * Directory walks go through list(), which drops ".indelible-info" entries. getChildren and
 * getChild then wrap each remaining name in a new descriptor with the same owner and the same
 * versions array reference. The stored dates are never reported, because getVersions returns an
 * empty array.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FileLikeFilenameFilter;
import com.qualatia.util.FilePackage;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.ForkNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.windows.WindowsClientFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class WindowsLocalFSRestoreFileDescriptor implements RestoreFileDescriptor
{
	private static final long serialVersionUID = 5159881931767162358L;
	/**
	 * Cast to WindowsClientFile in both constructors, so passing any other ClientFile fails with
	 * ClassCastException at construction.
	 */
	WindowsClientFile localFile;
	/**
	 * Optional display name; when null, getName falls back to the wrapped file's own name.
	 */
	private String name;
	private User owner;
	/**
	 * Handed by reference to every child this descriptor creates, so parent and children share one
	 * array.
	 */
	private Date [] versions;

	/**
	 * Leaves name null, so the descriptor shows the file's own name.
	 */
	public WindowsLocalFSRestoreFileDescriptor(User backupSetUser, ClientFile localFile, Date [] versions)
	{
		this.localFile = (WindowsClientFile)localFile;
		this.versions = versions;
		owner = backupSetUser;
	}
	
	/**
	 * The given name replaces the file's name in getName only; paths still come from the file.
	 */
	public WindowsLocalFSRestoreFileDescriptor(User backupSetUser, ClientFile localFile, String name, Date [] versions)
	{
		this.localFile = (WindowsClientFile)localFile;
		this.name = name;
		this.versions = versions;
		owner = backupSetUser;
	}
	
	@Override
	public String getName() 
	{
		if (name != null)
			return name;
		return localFile.getName();
	}

	@Override
	public String getAbsolutePath() 
	{
		return localFile.getAbsolutePath();
	}

	@Override
	public FilePath getFilePath() 
	{
		return localFile.getFilePath();
	}
	
	@Override
    public FilePath getBackupPartialPath()
    {
        return localFile.getBackupPartialPath();
    }

    @Override
	public ClientFileMetaData getMetaData() throws IOException 
	{
		return localFile.getMetaData(owner);
	}

	@Override
	public boolean isDirectory() 
	{
		return localFile.isDirectory(owner);
	}

	@Override
	public boolean isFile() 
	{
		return localFile.isFile(owner);
	}

	/**
	 * Shared by every instance; rejects exactly the name ".indelible-info" (case-sensitive) and
	 * accepts everything else, whatever the directory.
	 */
	static FileLikeFilenameFilter ignoreIndelibleInfo = new FileLikeFilenameFilter()
	{
		private static final long serialVersionUID = 1839070759136831076L;

		@Override
		public boolean accept(FileLike dir, String name) 
		{
			if (name.equals(".indelible-info"))
				return false;
			return true;
		}

	};

	/**
	 * Returns null for non-directories and when listing yields null. Children are built with the
	 * name-less constructor, so a display-name override is not inherited. Example: a directory
	 * holding a, .indelible-info and b yields two children, for a and b.
	 */
	@Override
	public RestoreFileDescriptor[] getChildren() throws IOException 
	{
		if (!isDirectory())
			return null;
		String [] fileNames = list();
		if (fileNames == null)
			return null;
		RestoreFileDescriptor [] returnChildren = new RestoreFileDescriptor[fileNames.length];
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			returnChildren[curFileNum] = new WindowsLocalFSRestoreFileDescriptor(owner, localFile.getChild(owner, fileNames[curFileNum]), versions);
		}
		return returnChildren;
	}

	@Override
	public String[] list() throws IOException 
	{
		return list(ignoreIndelibleInfo);
	}

	@Override
	public int getNumChildren() throws IOException 
	{
		// Counts only names that pass the ".indelible-info" filter.
		return list().length;
	}

	/**
	 * Keeps the wrapped file's listing order; a null filter accepts every name, and the filter
	 * receives the wrapped file as the directory.
	 */
	@Override
	public String[] list(FileLikeFilenameFilter filter) throws IOException 
	{
		String [] baseNames = null;
		baseNames = localFile.list(owner);
		ArrayList<String> returnList = new ArrayList<String>();
		for (String curBase:baseNames)
		{
			if (filter == null  || filter.accept(localFile, curBase))
			{
				returnList.add(curBase);
			}
		}
		String [] returnNames = new String[returnList.size()];
		returnNames = returnList.toArray(returnNames);
		return returnNames;
	}

	@Override
	public String[] listExtendedAttributes(String[] ignoreNames) 
	{
		// Reports no extended attributes, whatever ignoreNames holds.
		return new String[0];
	}

	@Override
	public RestoreFileDescriptor getChild(String childName) throws IOException 
	{
		ClientFile childFile = localFile.getChild(owner, childName);
		return new WindowsLocalFSRestoreFileDescriptor(owner, childFile, versions);
	}

	/**
	 * Walks the path one component at a time through getChild(String), skipping component 0 of an
	 * absolute path. An absolute path with exactly one component returns this descriptor
	 * unchanged; for a relative path a/b the result is getChild("a").getChild("b").
	 */
	@Override
	public RestoreFileDescriptor getChild(FilePath childPath) throws IOException 
	{
		RestoreFileDescriptor curFile = this;
		if (! childPath.isAbsolute() || childPath.getNumComponents() != 1)
		{
			int startComponent = 0;
			if (childPath.isAbsolute())
				startComponent = 1;
			for (int curComponentNum = startComponent; curComponentNum < childPath.getNumComponents(); curComponentNum++)
			{
				curFile = curFile.getChild(childPath.getComponent(curComponentNum));
			}
		}
		return curFile;
	}

	@Override
	public long lastModified() 
	{
		return localFile.lastModified();
	}

	@Override
	public long length() 
	{
		return localFile.length();
	}

	@Override
	public long totalLength() 
	{
		return localFile.totalLength();
	}

	/**
	 * Logs and returns null on ForkNotFoundException or IOException, so callers must handle a null
	 * package.
	 */
	@Override
	public FilePackage getFilePackage(boolean createMetadata) 
	{
		try {
			return FilePackage.getFilePackage(owner, localFile.getFilePath(), localFile, createMetadata);
		} catch (ForkNotFoundException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return null;
	}

	@Override
	public boolean isMountPoint() 
	{
		return localFile.isMountPoint(owner);
	}

	@Override
	public boolean exists() 
	{
		return localFile.exists(owner);
	}

	/**
	 * Always returns an empty array; the versions passed to the constructor are not used here.
	 */
	@Override
	public VersionInfo[] getVersions() throws IOException
	{
		return new VersionInfo[0];
	}

	@Override
	public int getNumForks() 
	{
		return localFile.getNumForks();
	}

	@Override
	public String[] getForkNames() 
	{
		return localFile.getForkNames();
	}

	@Override
	public InputStream getForkInputStream(String streamName)
			throws ForkNotFoundException 
	{
		return localFile.getForkInputStream(owner, streamName);
	}

	@Override
	public OutputStream getForkOutputStream(String streamName)
			throws ForkNotFoundException 
	{
		return localFile.getForkOutputStream(owner, streamName);
	}

	/**
	 * Unlike the two-argument fork methods above, the noCache variants do not pass the owner to
	 * the file.
	 */
	@Override
	public InputStream getForkInputStream(String streamName, boolean noCache)
			throws ForkNotFoundException 
	{
		return localFile.getForkInputStream(streamName, noCache);
	}

	@Override
	public OutputStream getForkOutputStream(String streamName, boolean noCache)
			throws ForkNotFoundException 
	{
		return localFile.getForkOutputStream(streamName, noCache);
	}
	
	/**
	 * No per-descriptor helpers are needed here, so this reports success without doing anything.
	 */
	@Override
	public boolean InitUtils() throws IOException 
	{
		// Do nothing
		return true;
	}
}
