/*
 * Serves one local file operation queue over RMI. Each remote call runs the same call on the local
 * queue, and any item it returns is turned into a remote item by makeRemote, with null passed
 * through as null. getNext takes a timeout in place of a pauser, so callers in another process
 * wait by polling.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports a LocalFileOperationQueue; items are handed out as remote items.
 */
public class RemoteFileOperationQueueImpl extends UnicastRemoteObject implements RemoteFileOperationQueue
{
	private static final long serialVersionUID = 1L;
	/**
	 * Transient because only the exported stub crosses the wire; the local queue stays in this
	 * process.
	 */
	private transient LocalFileOperationQueue localQueue;
	
	public RemoteFileOperationQueueImpl(LocalFileOperationQueue localQueue) throws RemoteException
	{
		// UnicastRemoteObject's no-argument constructor exports this object on an anonymous port,
		// so it can take calls as soon as construction returns.
		super();
		this.localQueue = localQueue;
	}
	
	/**
	 * Lets code in the same process reach the local queue directly, without going through RMI.
	 */
	public LocalFileOperationQueue getLocalQueue()
	{
		return localQueue;
	}

	public void open() throws IOException, RemoteException
	{
		localQueue.open();
	}

	public boolean isOpen() throws RemoteException
	{
		return localQueue.isOpen();
	}

	public void close() throws IOException, RemoteException
	{
		localQueue.close();
	}

	public RemoteBackupItem getNext(long msToWait) throws IOException, QueueEmptyException, RemoteException
	{
		// No cast is needed because the local getNext returns a LocalBackupItem; a null result and
		// QueueEmptyException both reach the remote caller unchanged.
		return RemoteBackupItemDirectoryImpl.makeRemote(localQueue.getNext(msToWait));
	}

	public RemoteBackupItem peekForward(long howMany) throws IOException, RemoteException
	{
		// The local queue's items are cast to LocalBackupItem so makeRemote can pick a wrapper;
		// getRoot and getItemByPath use the same cast.
		return RemoteBackupItemDirectoryImpl.makeRemote((LocalBackupItem)localQueue.peekForward(howMany));
	}

	public void setFinished() throws RemoteException
	{
		localQueue.setFinished();
	}

	public boolean isFinished() throws RemoteException
	{
		return localQueue.isFinished();
	}

	public RemoteBackupItemDirectory getRoot(int rootNum) throws RemoteException
	{
		// The cast to the directory interface holds when the root is a LocalBackupItemDirectory,
		// because makeRemote then builds a RemoteBackupItemDirectoryImpl; a null root stays null.
		return (RemoteBackupItemDirectory)RemoteBackupItemDirectoryImpl.makeRemote((LocalBackupItem)localQueue.getRoot(rootNum));
	}

	public int getNumRoots() throws RemoteException
	{
		return localQueue.getNumRoots();
	}

	public int getNumQueuedObjects() throws RemoteException
	{
		return localQueue.getNumQueuedObjects();
	}

	public boolean addFile(int rootNum, FilePath relativePath, int operation) throws IOException, RemoteException
	{
		return localQueue.addFile(rootNum, relativePath, operation);
	}

	public boolean addDirectory(int rootNum, FilePath relativePath, int operation) throws IOException, RemoteException
	{
		return localQueue.addDirectory(rootNum, relativePath, operation);
	}

	public RemoteBackupItem getItemByPath(int rootNum, FilePath path, boolean createPath, boolean createDirectory,
			boolean addNewItemsToList) throws IOException, RemoteException
	{
		return RemoteBackupItemDirectoryImpl.makeRemote((LocalBackupItem)localQueue.getItemByPath(rootNum, path, createPath, createDirectory, addNewItemsToList));
	}

	public int getStallMark() throws RemoteException
	{
		return localQueue.getStallMark();
	}

	public void setStallMark(int stallMark) throws RemoteException
	{
		localQueue.setStallMark(stallMark);
	}

	public int getStartMark() throws RemoteException
	{
		return localQueue.getStartMark();
	}

	public void setStartMark(int startMark) throws RemoteException
	{
		localQueue.setStartMark(startMark);
	}

	public ObjectID getOID() throws RemoteException
	{
		return localQueue.getOID();
	}

	public User getOwner() throws RemoteException
	{
		return localQueue.getOwner();
	}

	public void setOwner(User owner) throws RemoteException
	{
		localQueue.setOwner(owner);
	}

	public long getCacheHits() throws RemoteException
	{
		return localQueue.getCacheHits();
	}

	public long getCacheMisses() throws RemoteException
	{
		return localQueue.getCacheMisses();
	}

	public long getTotalObjectsAdded() throws RemoteException
	{
		return localQueue.getTotalObjectsAdded();
	}

	public Serializable getProperty(String propertyName) throws RemoteException
	{
		// Property values cross RMI by serialization, so the caller receives a copy, and changing
		// that copy does not change the queue's property.
		return localQueue.getProperty(propertyName);
	}

	public void setProperty(String propertyName, Serializable newProperty) throws RemoteException
	{
		localQueue.setProperty(propertyName, newProperty);
	}

	public void removeProperty(String propertyName) throws RemoteException
	{
		localQueue.removeProperty(propertyName);
	}

	public String[] listPropertyNames() throws RemoteException
	{
		return localQueue.listPropertyNames();
	}
}
