/*
 * Adapts a local ClientFile to the RestoreFileDescriptor interface by forwarding name, path,
 * metadata, type, size and timestamp queries directly to the wrapped file. Child lookups wrap each
 * child in a new descriptor of the same class, so a local tree can be walked entirely through the
 * interface, and getLocalFile still exposes the underlying file.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;

import java.io.IOException;

public class LocalFSRestoreFileDescriptor implements RestoreFileDescriptor
{
    ClientFile  localFile;
    
    public LocalFSRestoreFileDescriptor(ClientFile localFile)
    {
        this.localFile = localFile;
    }
    
    public String getName()
    {
        return localFile.getName();
    }

    public String getAbsolutePath()
    {
        return localFile.getAbsolutePath();
    }

    public String getBackupPartialPath()
    {
        return localFile.getBackupPartialPath();
    }

    public ClientFileMetaData getMetaData() throws IOException
    {
        return localFile.getMetaData();
    }

    public boolean isDirectory()
    {
        return localFile.isDirectory();
    }

    public boolean isFile()
    {
        return localFile.isFile();
    }
    
    /**
     * Returns null rather than an empty array for anything that is not a directory; for a
     * directory with two entries, list yields two names and each is resolved through getChild and
     * wrapped, giving a two-element array in list order.
     */
    public RestoreFileDescriptor[] getChildren() throws IOException
    {
        if (!isDirectory())
            return null;
        String [] fileNames = localFile.list();
        RestoreFileDescriptor returnChildren[] = new RestoreFileDescriptor[fileNames.length];
        for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
        {
            // The cast throws ClassCastException if getChild hands back a FileLike that is not a
            // ClientFile.
            returnChildren[curFileNum] = new LocalFSRestoreFileDescriptor((ClientFile) localFile.getChild(fileNames[curFileNum]));
        }
        return returnChildren;
    }

    public String[] list()
    {
        return localFile.list();
    }

    public FileLike getChild(String childName) throws IOException
    {
        return new LocalFSRestoreFileDescriptor((ClientFile) localFile.getChild(childName));
    }

    public long lastModified()
    {
        return localFile.lastModified();
    }

    public long length()
    {
        return localFile.length();
    }

    public long totalLength()
    {
        return localFile.totalLength();
    }

	public ClientFile getLocalFile()
	{
		return localFile;
	}

	/**
	 * Always false, so local files are never reported as mount points.
	 */
	public boolean isMountPoint() {
		return false;
	}
}
