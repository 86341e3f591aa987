/*
 * Declares storage for file operation queues. There are three queue kinds (plain, file copy, file
 * synchronization), and each kind has a temporary and a persistent factory. It also declares
 * deletion by queue ID and saving an updated queue; only deleteQueue declares RemoteException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue;
import com.qualatia.indelible.oid.FileOperationQueueID;

import java.io.IOException;
import java.rmi.RemoteException;

public interface FileOperationQueueStorage extends ObjectStorageIF
{
	/**
	 * The six create methods differ only in queue kind and in whether the queue is temporary or
	 * persistent.
	 */
	public abstract FileOperationQueue createTemporaryQueue() throws IOException;

	public abstract FileOperationQueue createPersistentQueue() throws IOException;

	public abstract FileCopyQueue createPersistentFileCopyQueue() throws IOException;

	public abstract FileCopyQueue createTemporaryFileCopyQueue() throws IOException;

	public abstract FileSynchronizationQueue createPersistentFileSynchronizationQueue()
			throws IOException;

	public abstract FileSynchronizationQueue createTemporaryFileSynchronizationQueue()
			throws IOException;

	/**
	 * The boolean result reports the outcome of the deletion.
	 */
	public abstract boolean deleteQueue(FileOperationQueueID queueID)
			throws RemoteException, IOException;

	public abstract void updateQueue(FileOperationQueue newQueue) throws IOException;
}
