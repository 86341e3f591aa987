/*
 * Declares the remote view of one file or folder offered for restore. Every method throws
 * RemoteException, so any call can fail when the connection is lost.
 * RemoteRestoreFileDescriptorProxy wraps an instance as a local RestoreFileDescriptor.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A file or folder offered for restore, as browsed from another process.
 */
public interface RemoteRestoreFileDescriptor extends Remote
{
	public String getAbsolutePath() throws RemoteException;
	public FilePath getBackupPartialPath() throws RemoteException;
	public FileLike getChild(FilePath childPath) throws IOException, RemoteException;
	public FileLike getChild(String childName) throws IOException, RemoteException;
	/**
	 * Children come back as further remote descriptors, not FileLike objects, so the proxy has to
	 * wrap each one itself.
	 */
	public RemoteRestoreFileDescriptor[] getChildren() throws IOException, RemoteException;
	public FilePath getFilePath() throws RemoteException;
	public ClientFileMetaData getMetaData() throws IOException, RemoteException;
	public String getName() throws RemoteException;
	public boolean isDirectory() throws RemoteException;
	public boolean isFile() throws RemoteException;
	public boolean isMountPoint() throws RemoteException;
	public long lastModified() throws RemoteException;
	public long length() throws RemoteException;
	public String[] list() throws IOException, RemoteException;
	public long totalLength() throws RemoteException;
}
