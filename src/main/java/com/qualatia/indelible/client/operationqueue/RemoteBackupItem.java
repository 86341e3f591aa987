/*
 * Declares the BackupItem calls another process can make on an item over RMI. Every method can
 * throw RemoteException, and the ones that may touch storage (child lookup, listing, properties)
 * also throw IOException. getChild and getParent return the remote interfaces, so a caller walks
 * the tree through further remote calls.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A BackupItem as seen from another process.
 */
public interface RemoteBackupItem extends Remote
{
	public String getAbsolutePath() throws RemoteException;
	public FilePath getBackupPartialPath() throws RemoteException;
	public RemoteBackupItem getChild(String childName) throws IOException, RemoteException;
	public FilePath getFilePath() throws RemoteException;
	public Object getIDObject() throws RemoteException;
	public String getName() throws RemoteException;
	public int getOperation() throws RemoteException;
	public RemoteBackupItemDirectory getParent() throws RemoteException;
	public int getRootNum() throws RemoteException;
	public boolean isDirectory() throws RemoteException;
	public boolean isFile() throws RemoteException;
	public boolean isMountPoint() throws RemoteException;
	public long lastModified() throws RemoteException;
	public long length() throws RemoteException;
	public String[] list() throws IOException, RemoteException;
	public void setOperation(int newOperation) throws RemoteException;
	public long totalLength() throws RemoteException;
	/**
	 * Ends processing of the item in the process that holds it.
	 */
	public void finished() throws RemoteException;
	public Serializable getProperty(String propertyName) throws IOException, RemoteException;
	public void setProperty(String propertyName, Serializable property) throws IOException, RemoteException;
	public String[] getPropertyNames() throws IOException, RemoteException;
}
