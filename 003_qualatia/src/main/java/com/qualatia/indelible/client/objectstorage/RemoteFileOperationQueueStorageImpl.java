/*
 * Exposes a local FileOperationQueueStorage to RMI callers by forwarding each call to it and
 * wrapping every LocalFileOperationQueue it returns in a RemoteFileOperationQueueImpl. Queues that
 * are created, listed, retrieved or searched all pass through that wrapper. updateQueue does the
 * reverse: it unwraps the local queue and hands it back to the same storage. Every cast assumes
 * the local storage returns LocalFileOperationQueue instances, and any other object type raises
 * ClassCastException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.LocalFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.RemoteFileOperationQueueImpl;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.ObjectID;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteFileOperationQueueStorageImpl extends UnicastRemoteObject implements
        RemoteFileOperationQueueStorage
{
    private static final long serialVersionUID = -8184112755166576361L;
    /**
     * Backing storage that receives every forwarded call; it is set once in the constructor and
     * shared by all remote callers.
     */
    private FileOperationQueueStorage localStorage;
    
    public RemoteFileOperationQueueStorageImpl(FileOperationQueueStorage localStorage) throws RemoteException
    {
        // The UnicastRemoteObject constructor exports this object, so it can receive remote calls
        // as soon as construction finishes.
        super();
        this.localStorage = localStorage;
    }


    public RemoteFileOperationQueue createPersistentQueue() throws IOException, RemoteException
    {
        return new RemoteFileOperationQueueImpl((LocalFileOperationQueue)localStorage.createPersistentQueue());
    }

    public RemoteFileOperationQueue createTemporaryQueue() throws IOException,
            RemoteException
    {
        return new RemoteFileOperationQueueImpl((LocalFileOperationQueue)localStorage.createTemporaryQueue());
    }

    public boolean deleteQueue(FileOperationQueueID deleteID) throws RemoteException,
            IOException
    {
        // Deletion goes through the generic deleteObject, so the queue ID is handled like any
        // other object ID.
        return localStorage.deleteObject(deleteID);
    }

    public long getLastChangedTime() throws RemoteException
    {
        return localStorage.getLastChangedTime();
    }

    public RemoteFileOperationQueue[] getQueues() throws RemoteException, IOException
    {
        // The returned array must itself have LocalFileOperationQueue as its runtime component
        // type, or this cast fails even if every element is a queue.
        LocalFileOperationQueue [] queues = (LocalFileOperationQueue[])(LocalFileOperationQueue[])localStorage.getObjects();
        RemoteFileOperationQueue [] returnQueues = new RemoteFileOperationQueue[queues.length];
        for (int curQueueNum = 0; curQueueNum < returnQueues.length; curQueueNum++)
            returnQueues[curQueueNum] = new RemoteFileOperationQueueImpl(queues[curQueueNum]);
        return returnQueues;
    }
    
    public RemoteFileOperationQueue[] getQueuesForCurrentUser() throws RemoteException, IOException
    {
        LocalFileOperationQueue [] queues = (LocalFileOperationQueue[])(LocalFileOperationQueue[])localStorage.getObjectsForCurrentUser();
        RemoteFileOperationQueue [] returnQueues = new RemoteFileOperationQueue[queues.length];
        for (int curQueueNum = 0; curQueueNum < returnQueues.length; curQueueNum++)
            returnQueues[curQueueNum] = new RemoteFileOperationQueueImpl(queues[curQueueNum]);
        return returnQueues;
        
    }


    public RemoteFileOperationQueue retrieveObject(ObjectID id)
            throws RemoteException, IOException
    {
        LocalFileOperationQueue localQueue = (LocalFileOperationQueue)localStorage.retrieveObject( id);
        return new RemoteFileOperationQueueImpl(localQueue);
    }
    
    public RemoteFileOperationQueue[] searchForPropertyMatches(String propertyName,
            PropertyMatcher matcher) throws RemoteException, IOException
    {
        // Here the storage returns a plain IndelibleObject array, so each element is cast on its
        // own inside the loop; an empty match set yields an empty array.
        IndelibleObject [] queues = localStorage.searchForPropertyMatches(propertyName, matcher);
        RemoteFileOperationQueue [] returnQueues = new RemoteFileOperationQueue[queues.length];
        for (int curQueueNum = 0; curQueueNum < returnQueues.length; curQueueNum++)
            returnQueues[curQueueNum] = new RemoteFileOperationQueueImpl((LocalFileOperationQueue)queues[curQueueNum]);
        return returnQueues;
    }

    public void updateQueue(RemoteFileOperationQueue queueToUpdate) throws RemoteException, IOException
    {
        // Only a RemoteFileOperationQueueImpl can be unwrapped here; the local queue held inside
        // it is what gets passed to the storage.
        localStorage.updateQueue(((RemoteFileOperationQueueImpl)queueToUpdate).getLocalQueue());
    }

}
