/*
 * Declares the queue storage operations a client calls through Java RMI, so each method declares
 * RemoteException and each returned queue is a RemoteFileOperationQueue.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueue;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.ObjectID;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The executor's FileOperationQueueStorage as seen by a client process
 */
public interface RemoteFileOperationQueueStorage extends Remote
{
	public RemoteFileOperationQueue createPersistentQueue() throws IOException, RemoteException;
	public RemoteFileOperationQueue createTemporaryQueue() throws IOException, RemoteException;
	public boolean deleteQueue(FileOperationQueueID deleteID) throws RemoteException, IOException;
	public long getLastChangedTime() throws RemoteException;
	public RemoteFileOperationQueue[] getQueues() throws RemoteException, IOException;
	public RemoteFileOperationQueue[] getQueuesForCurrentUser() throws RemoteException, IOException;
	/**
	 * Looks up by the general ObjectID, where deleteQueue takes a FileOperationQueueID.
	 */
	public RemoteFileOperationQueue retrieveObject(ObjectID id) throws RemoteException, IOException;
	/**
	 * As an argument of a remote call, the PropertyMatcher must be Serializable or itself a Remote
	 * object for RMI to pass it.
	 */
	public RemoteFileOperationQueue[] searchForPropertyMatches(String propertyName, PropertyMatcher matcher) throws RemoteException, IOException;
	public void updateQueue(RemoteFileOperationQueue queueToUpdate) throws RemoteException, IOException;
}
