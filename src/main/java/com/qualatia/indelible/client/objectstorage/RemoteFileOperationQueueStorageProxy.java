/*
 * Gives client code a FileOperationQueueStorage view of a remote queue storage. Each call is
 * forwarded to the RemoteFileOperationQueueStorage passed to the constructor, and every remote
 * queue that comes back is wrapped in a RemoteFileOperationQueueProxy, so callers handle ordinary
 * FileOperationQueue objects. The typed create methods call createPersistentQueue or
 * createTemporaryQueue and wrap the result in a FileCopyQueue or FileSynchronizationQueue. Changes
 * go back only through updateQueue, which unwraps a proxy to reach its remote queue; updateObject
 * refuses the call.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue;
import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueueProxy;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.ObjectID;

import java.io.IOException;
import java.rmi.RemoteException;

public class RemoteFileOperationQueueStorageProxy implements FileOperationQueueStorage
{
    /**
     * Remote endpoint for every forwarded call; remote failures reach callers as RemoteException,
     * which is a subclass of IOException.
     */
    private RemoteFileOperationQueueStorage remoteStorage;

    public RemoteFileOperationQueueStorageProxy(RemoteFileOperationQueueStorage remoteStorage)
    {
        this.remoteStorage = remoteStorage;
    }

    public FileOperationQueue createPersistentQueue() throws IOException
    {
        return new RemoteFileOperationQueueProxy(remoteStorage.createPersistentQueue());
    }

    public FileOperationQueue createTemporaryQueue() throws IOException
    {
        return new RemoteFileOperationQueueProxy(remoteStorage.createTemporaryQueue());
    }

    public boolean deleteQueue(FileOperationQueueID deleteID) throws RemoteException, IOException
    {
        return remoteStorage.deleteQueue(deleteID);
    }

    @Override
    public boolean deleteObject(ObjectID deleteID) throws RemoteException, IOException
    {
        // Callers must pass a FileOperationQueueID; any other ObjectID subtype fails the cast
        // before the remote call is made.
        return deleteQueue((FileOperationQueueID)deleteID);
    }

    public long getLastChangedTime() throws RemoteException
    {
        return remoteStorage.getLastChangedTime();
    }

    @Override
    public IndelibleObject[] getObjects() throws RemoteException, IOException
    {
        RemoteFileOperationQueue [] remoteQueues = remoteStorage.getQueues();
        // The array is created with the proxy type and returned as IndelibleObject[] through array
        // covariance, so storing a different IndelibleObject into it later would raise
        // ArrayStoreException.
        RemoteFileOperationQueueProxy [] returnObjects = new RemoteFileOperationQueueProxy[remoteQueues.length];
        for (int curQueueNum = 0; curQueueNum < returnObjects.length; curQueueNum++)
            returnObjects[curQueueNum] = new RemoteFileOperationQueueProxy(remoteQueues[curQueueNum]);
        return returnObjects;
    }

    @Override
    public IndelibleObject[] getObjectsForCurrentUser() throws RemoteException, IOException
    {
        RemoteFileOperationQueue [] remoteQueues = remoteStorage.getQueuesForCurrentUser();
        RemoteFileOperationQueueProxy [] returnObjects = new RemoteFileOperationQueueProxy[remoteQueues.length];
        for (int curQueueNum = 0; curQueueNum < returnObjects.length; curQueueNum++)
            returnObjects[curQueueNum] = new RemoteFileOperationQueueProxy(remoteQueues[curQueueNum]);
        return returnObjects;
    }

    @Override
    public IndelibleObject retrieveObject(ObjectID id) throws RemoteException, IOException
    {
        RemoteFileOperationQueue remoteQueue = remoteStorage.retrieveObject(id);
        return new RemoteFileOperationQueueProxy(remoteQueue);
    }

    @Override
    public void updateObject(IndelibleObject newInfo) throws RemoteException, IOException
    {
        // Updates must go through updateQueue, which can map a queue proxy back to its remote
        // queue; this generic entry point always throws.
        throw new UnsupportedOperationException("Use updateQueue instead");
    }

    @Override
    public FileCopyQueue createPersistentFileCopyQueue() throws IOException
    {
        // The persistent queue is created remotely first; the FileCopyQueue wrapper around its
        // proxy is built locally here.
        return new FileCopyQueue(createPersistentQueue());
    }

    @Override
    public FileSynchronizationQueue createPersistentFileSynchronizationQueue() throws IOException
    {
        return new FileSynchronizationQueue(createPersistentQueue());
    }

    @Override
    public FileCopyQueue createTemporaryFileCopyQueue() throws IOException
    {
        return new FileCopyQueue(createTemporaryQueue());
    }

    @Override
    public FileSynchronizationQueue createTemporaryFileSynchronizationQueue() throws IOException
    {
        return new FileSynchronizationQueue(createTemporaryQueue());
    }

    @Override
    public IndelibleObject[] searchForPropertyMatches(String propertyName, PropertyMatcher matcher)
            throws RemoteException, IOException
    {
        // The property name and matcher travel as RMI arguments, so the matcher must be
        // serializable or itself remote for the call to succeed.
        RemoteFileOperationQueue [] remoteQueues = remoteStorage.searchForPropertyMatches(propertyName, matcher);
        RemoteFileOperationQueueProxy [] returnObjects = new RemoteFileOperationQueueProxy[remoteQueues.length];
        for (int curQueueNum = 0; curQueueNum < returnObjects.length; curQueueNum++)
            returnObjects[curQueueNum] = new RemoteFileOperationQueueProxy(remoteQueues[curQueueNum]);
        return returnObjects;
    }

    @Override
    public void updateQueue(FileOperationQueue queueToUpdate) throws IOException
    {
        // Any queue that is not a RemoteFileOperationQueueProxy, such as a local queue
        // implementation, throws ClassCastException here.
        RemoteFileOperationQueueProxy remoteQueueProxy = (RemoteFileOperationQueueProxy)queueToUpdate;
		RemoteFileOperationQueue remoteQueue = remoteQueueProxy.getQueue();
		remoteStorage.updateQueue(remoteQueue);
    }
    
}
