/*
 * Forwards each RestoreFileDescriptor call to the one RemoteRestoreFileDescriptor held in
 * remoteDescriptor. Methods that declare IOException let a RemoteException, which is an
 * IOException, reach the caller. The others catch it, log it through logRemoteException and return
 * a default value. getChildren wraps each child it gets back in a new proxy, so a folder tree is
 * walked one remote call per level.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Client-side RestoreFileDescriptor over a RemoteRestoreFileDescriptor, so restore browsers can
 * walk a destination served by the executor. Calls that cannot throw IOException log a lost
 * connection and answer null, false or 0.
 */
public class RemoteRestoreFileDescriptorProxy implements RestoreFileDescriptor
{
	private static final long serialVersionUID = 1L;
	private RemoteRestoreFileDescriptor remoteDescriptor;
	
	public RemoteRestoreFileDescriptorProxy(RemoteRestoreFileDescriptor remoteDescriptor)
	{
		this.remoteDescriptor = remoteDescriptor;
	}

	public ClientFileMetaData getMetaData() throws IOException
	{
		return remoteDescriptor.getMetaData();
	}

	public RestoreFileDescriptor[] getChildren() throws IOException
	{
		// A null child array from the remote side is passed on as null, not turned into an empty
		// array.
		RemoteRestoreFileDescriptor [] remoteChildren = remoteDescriptor.getChildren();
		if (remoteChildren == null)
			return null;
		RestoreFileDescriptor [] returnChildren = new RestoreFileDescriptor[remoteChildren.length];
		// Making a proxy only stores the reference, so this loop makes no remote calls of its own.
		for (int curChildNum = 0; curChildNum < remoteChildren.length; curChildNum++)
			returnChildren[curChildNum] = new RemoteRestoreFileDescriptorProxy(remoteChildren[curChildNum]);
		return returnChildren;
	}

	/**
	 * A lost connection gives null here, which the caller cannot tell apart from a null that the
	 * remote side really returned.
	 */
	public FilePath getBackupPartialPath()
	{
		try
		{
			return remoteDescriptor.getBackupPartialPath();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	/**
	 * The stored file is on the executor's side and cannot be reached from here.
	 */
	public FileLike getLocalFile()
	{
		return null;
	}

	public String getName()
	{
		try
		{
			return remoteDescriptor.getName();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public String getAbsolutePath()
	{
		try
		{
			return remoteDescriptor.getAbsolutePath();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public FilePath getFilePath()
	{
		try
		{
			return remoteDescriptor.getFilePath();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return null;
		}
	}

	public FileLike getChild(String childName) throws IOException
	{
		return remoteDescriptor.getChild(childName);
	}

	public FileLike getChild(FilePath childPath) throws IOException
	{
		return remoteDescriptor.getChild(childPath);
	}

	/**
	 * On a failed call this answers false, and so does isFile, so a lost connection makes the
	 * entry look like neither a file nor a directory.
	 */
	public boolean isDirectory()
	{
		try
		{
			return remoteDescriptor.isDirectory();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return false;
		}
	}

	public boolean isFile()
	{
		try
		{
			return remoteDescriptor.isFile();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return false;
		}
	}

	public boolean isMountPoint()
	{
		try
		{
			return remoteDescriptor.isMountPoint();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return false;
		}
	}

	/**
	 * A lost connection gives 0 here, the same as an empty file. totalLength and lastModified use
	 * 0 in the same way.
	 */
	public long length()
	{
		try
		{
			return remoteDescriptor.length();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public long totalLength()
	{
		try
		{
			return remoteDescriptor.totalLength();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	public long lastModified()
	{
		try
		{
			return remoteDescriptor.lastModified();
		} catch (RemoteException e)
		{
			logRemoteException(e);
			return 0;
		}
	}

	/**
	 * As with getChildren, getMetaData and getChild, a RemoteException is not caught here and
	 * reaches the caller as an IOException.
	 */
	public String[] list() throws IOException
	{
		return remoteDescriptor.list();
	}
	
	/**
	 * The message is the same for every method that catches a RemoteException, so only the logged
	 * stack trace shows which call failed.
	 */
	private void logRemoteException(RemoteException e)
	{
		Logger.getLogger(getClass()).error(new ErrorLogMessage("Lost connection to the restore server"), e);
	}
}
