package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A file operation queue of the executor as seen from another process. A pauser cannot be passed
 * over, so waiting is done by polling on the caller's side (RemoteFileOperationQueueProxy).
 */
public interface RemoteFileOperationQueue extends Remote
{
	public void open() throws IOException, RemoteException;
	public boolean isOpen() throws RemoteException;
	public void close() throws IOException, RemoteException;
	/**
	 * Waits at most msToWait for an item; null if none came, QueueEmptyException once the queue
	 * is finished and drained.
	 */
	public RemoteBackupItem getNext(long msToWait) throws IOException, QueueEmptyException, RemoteException;
	public RemoteBackupItem peekForward(long howMany) throws IOException, RemoteException;
	public void setFinished() throws RemoteException;
	public boolean isFinished() throws RemoteException;
	public RemoteBackupItemDirectory getRoot(int rootNum) throws RemoteException;
	public int getNumRoots() throws RemoteException;
	public int getNumQueuedObjects() throws RemoteException;
	public boolean addFile(int rootNum, FilePath relativePath, int operation) throws IOException, RemoteException;
	public boolean addDirectory(int rootNum, FilePath relativePath, int operation) throws IOException, RemoteException;
	public RemoteBackupItem getItemByPath(int rootNum, FilePath path, boolean createPath, boolean createDirectory, boolean addNewItemsToList) throws IOException, RemoteException;
	public int getStallMark() throws RemoteException;
	public void setStallMark(int stallMark) throws RemoteException;
	public int getStartMark() throws RemoteException;
	public void setStartMark(int startMark) throws RemoteException;
	public ObjectID getOID() throws RemoteException;
	public User getOwner() throws RemoteException;
	public void setOwner(User owner) throws RemoteException;
	public long getCacheHits() throws RemoteException;
	public long getCacheMisses() throws RemoteException;
	public long getTotalObjectsAdded() throws RemoteException;
	public Serializable getProperty(String propertyName) throws RemoteException;
	public void setProperty(String propertyName, Serializable newProperty) throws RemoteException;
	public void removeProperty(String propertyName) throws RemoteException;
	public String[] listPropertyNames() throws RemoteException;
}
