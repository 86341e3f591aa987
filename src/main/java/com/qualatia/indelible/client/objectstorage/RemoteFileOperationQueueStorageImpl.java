/*
 * Exposes a FileOperationQueueStorage over RMI. The constructor exports the object, and each
 * method delegates to the local storage. Each queue that comes back is wrapped in a new
 * RemoteFileOperationQueueImpl, and updateQueue unwraps one to reach its local queue. The casts
 * assume that the local storage returns LocalFileOperationQueue objects.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.LocalFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueueImpl;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.ObjectID;

import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteFileOperationQueueStorageImpl extends UnicastRemoteObject implements
		RemoteFileOperationQueueStorage {

	private static final long serialVersionUID = -8184112755166576361L;
	private FileOperationQueueStorage localStorage;
	
	public RemoteFileOperationQueueStorageImpl(
			FileOperationQueueStorage localStorage) throws RemoteException {
		// Port 0 lets the runtime pick a free port. Callers' stubs connect through the SASL client
		// factory, and the SASL server factory accepts those connections.
		super(0, new SaslClientSocketFactory(), new SaslServerSocketFactory());
		this.localStorage = localStorage;
	}

	public RemoteFileOperationQueue createPersistentQueue() throws IOException, RemoteException
	{
		// A fresh wrapper is built on each call, so callers get a new remote object every time.
		return new RemoteFileOperationQueueImpl((LocalFileOperationQueue)localStorage.createPersistentQueue());
	}

	@Override
	public RemoteFileOperationQueue createTemporaryQueue() throws IOException,
			RemoteException
	{
		return new RemoteFileOperationQueueImpl((LocalFileOperationQueue)localStorage.createTemporaryQueue());
	}

	@Override
	public boolean deleteQueue(FileOperationQueueID deleteID)
			throws RemoteException, IOException
	{
		return localStorage.deleteObject(deleteID);
	}

	@Override
	public long getLastChangedTime() throws RemoteException
	{
		return localStorage.getLastChangedTime();
	}

	@Override
	public RemoteFileOperationQueue[] getQueues() throws RemoteException,
			IOException
	{
		// The cast requires the returned array's runtime type to be LocalFileOperationQueue[] or a
		// subtype; an Object[] holding queues would throw ClassCastException. An empty array gives
		// an empty result.
		LocalFileOperationQueue[] queues = (LocalFileOperationQueue[]) localStorage.getObjects();
		RemoteFileOperationQueue[] returnQueues = new RemoteFileOperationQueue[queues.length];
		for (int curQueueNum = 0; curQueueNum < returnQueues.length; curQueueNum++)
			returnQueues[curQueueNum] = new RemoteFileOperationQueueImpl(queues[curQueueNum]);
		return returnQueues;
	}

	@Override
	public RemoteFileOperationQueue[] getQueuesForCurrentUser()
			throws RemoteException, IOException
	{
		// Same wrapping as getQueues, limited to the objects that the local storage returns for
		// the current user.
		LocalFileOperationQueue[] queues = (LocalFileOperationQueue[]) localStorage.getObjectsForCurrentUser();
		RemoteFileOperationQueue[] returnQueues = new RemoteFileOperationQueue[queues.length];
		for (int curQueueNum = 0; curQueueNum < returnQueues.length; curQueueNum++)
			returnQueues[curQueueNum] = new RemoteFileOperationQueueImpl(queues[curQueueNum]);
		return returnQueues;
	}

	@Override
	public RemoteFileOperationQueue retrieveObject(ObjectID id)
			throws RemoteException, IOException
	{
		LocalFileOperationQueue localQueue = (LocalFileOperationQueue) localStorage.retrieveObject(id);
		return new RemoteFileOperationQueueImpl(localQueue);
	}

	@Override
	public RemoteFileOperationQueue[] searchForPropertyMatches(
			String propertyName, PropertyMatcher matcher)
			throws RemoteException, IOException
	{
		// The matcher runs in the local storage; only the matching queues are wrapped.
		LocalFileOperationQueue[] queues = (LocalFileOperationQueue[]) localStorage.searchForPropertyMatches(propertyName, matcher);
		RemoteFileOperationQueue[] returnQueues = new RemoteFileOperationQueue[queues.length];
		for (int curQueueNum = 0; curQueueNum < returnQueues.length; curQueueNum++)
			returnQueues[curQueueNum] = new RemoteFileOperationQueueImpl(queues[curQueueNum]);
		return returnQueues;
	}

	@Override
	public void updateQueue(RemoteFileOperationQueue queueToUpdate)
			throws RemoteException, IOException
	{
		// Works only for a RemoteFileOperationQueueImpl instance; any other implementation of the
		// interface throws ClassCastException.
		localStorage.updateQueue(((RemoteFileOperationQueueImpl)queueToUpdate).getLocalQueue());
	}

	
}
