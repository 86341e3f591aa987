/*
 * Restore descriptor for a versioned backup store on Windows. It reports the given path and
 * partial path instead of the local file's. Listing and child lookup go through a
 * VersionedFileUtils that InitUtils creates only for directories, so InitUtils must run before
 * list, getChildren or getChild. Each child descriptor gets its parent's paths extended by the
 * child name and an empty versions array, and runs InitUtils itself.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.LocalFSRestoreFileDescriptor;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.VersionedFileUtils;
import com.qualatia.indelible.server.VersionedBackupRestoreSessionIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLikeFilenameFilter;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class WindowsVersionedLocalFSRestoreFileDescriptor extends
		LocalFSRestoreFileDescriptor 
{
	private static final long serialVersionUID = 6972988700846270065L;
	/**
	 * Not serialized; it stays null until InitUtils runs, including after deserialization.
	 */
	transient VersionedFileUtils versionUtil;
	FilePath path;
	FilePath partialPath;
	VersionedBackupRestoreSessionIF session;
	
	public WindowsVersionedLocalFSRestoreFileDescriptor(
			VersionedBackupRestoreSessionIF session, ClientFile localFile, FilePath path, FilePath partialPath, Date [] versions) throws IOException
	{
		// The session's trash-can owner becomes the owner for the owner-aware file calls in the
		// superclass.
		super(session.getTrashCanOwner(), localFile, versions);
		this.session = session;
		this.localFile = localFile;
		this.path = path;
		this.partialPath = partialPath;
		
	}


	@Override
	public boolean InitUtils() throws IOException 
	{
		// Impersonation starts only on remote volumes when no impersonation is already active, and
		// the finally block always reverts it. On local volumes the directory check runs as the
		// current identity.
		boolean isWinRemote = localFile.getVolume().isRemote() && ! SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser();
		boolean shouldCreateUtils = false;
		if (isWinRemote)
		{
		    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
		    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(session.getTrashCanOwner());
		    try
		    {
				shouldCreateUtils = localFile.isDirectory();
		    }
		    finally
		    {
		    	SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		    }
		}
		else
		{
			shouldCreateUtils = localFile.isDirectory();			
		}
		if (shouldCreateUtils)
			versionUtil = new VersionedFileUtils(session, localFile);
		return true;
	}

	@Override
	public String getAbsolutePath() 
	{
		return path.getPath();
	}


	@Override
	public FilePath getBackupPartialPath() 
	{
		return partialPath;
	}

	@Override
	public RestoreFileDescriptor[] getChildren() throws IOException 
	{
		if (!isDirectory())
			return null;
		String [] fileNames = versionUtil.list();
		// A child whose construction or InitUtils throws IOException is logged and skipped, so the
		// result can hold fewer entries than fileNames.
		ArrayList<WindowsVersionedLocalFSRestoreFileDescriptor> returnList = new ArrayList<WindowsVersionedLocalFSRestoreFileDescriptor>(fileNames.length);
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			ClientFile curChild = versionUtil.getChild(fileNames[curFileNum]);
			try
			{
				WindowsVersionedLocalFSRestoreFileDescriptor descripter = new WindowsVersionedLocalFSRestoreFileDescriptor(session, curChild, path.getChild(fileNames[curFileNum]), partialPath.getChild(fileNames[curFileNum]), new Date[0]);
				descripter.InitUtils();
				returnList.add(descripter);
			}
			catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new ErrorLogMessage("Caught exception IOException"), e);
			}
		}
		RestoreFileDescriptor[] returnChildren = new RestoreFileDescriptor[returnList.size()];
		returnChildren = returnList.toArray(returnChildren);
		return returnChildren;
	}


	@Override
	public String[] list(FileLikeFilenameFilter filter) throws IOException 
	{
		// Names come from the versioned store rather than the raw directory; the filter receives
		// the local file as the directory.
		String [] baseNames = versionUtil.list();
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
	public RestoreFileDescriptor getChild(String childName) throws IOException 
	{
		// Unlike getChildren, an IOException from building or initialising the child propagates to
		// the caller.
		ClientFile curChild = versionUtil.getChild(childName);
		WindowsVersionedLocalFSRestoreFileDescriptor descripter = new WindowsVersionedLocalFSRestoreFileDescriptor(session, curChild, path.getChild(childName), partialPath.getChild(childName), new Date[0]);
		descripter.InitUtils();
		return descripter;
	}

	@Override
	public VersionInfo[] getVersions() throws IOException 
	{
		return super.getVersions();
	}
}
