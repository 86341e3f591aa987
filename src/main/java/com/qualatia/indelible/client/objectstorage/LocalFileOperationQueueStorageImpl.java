/*
 * Builds file operation queues by pairing a new inventory from the inventory storage with a new
 * queue from the queue storage, and records the result in this object storage. createQueue does
 * the work and is shared by the persistent and temporary factory methods. The copy and
 * synchronization variants wrap its result. Deleting a queue unregisters it here first and then
 * deletes its inventory and queue from their own storages. Updating unwraps a wrapper to store the
 * queue underneath.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.LocalFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.OperationQueueWrapperBase;
import com.qualatia.indelible.client.operationqueue.Queue;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class LocalFileOperationQueueStorageImpl extends ObjectStorageCore
implements FileOperationQueueStorage 
{
	private static final long serialVersionUID = -2266494759913890335L;
	/**
	 * Supplies the inventory half of each created queue and is asked to delete it when the queue
	 * is deleted.
	 */
	private InventoryStorageImpl inventoryStorage;
	/**
	 * Supplies the queue half of each created queue and is asked to delete it when the queue is
	 * deleted.
	 */
	private QueueStorageImpl queueStorage;

	public LocalFileOperationQueueStorageImpl(ObjectIDFactory oidFactory, 
			MonitoredProperties properties, InventoryStorageImpl inventoryStorage, QueueStorageImpl queueStorage) throws IOException 
	{
		// The storage directory is taken from the FileOperationQueueStorageDir property.
		super(oidFactory,new File(properties.getProperty("com.qualatia.indelible.client.FileOperationQueueStorageDir")));
		logger= Logger.getLogger(getClass());
		this.inventoryStorage = inventoryStorage;
		this.queueStorage = queueStorage;
	}


	public FileCopyQueue createPersistentFileCopyQueue() throws IOException
	{
		return new FileCopyQueue(createPersistentQueue());
	}

	public FileSynchronizationQueue createPersistentFileSynchronizationQueue() throws IOException
	{
		return new FileSynchronizationQueue(createPersistentQueue());
	}

	public FileOperationQueue createPersistentQueue() throws IOException
	{
		try
		{
			// false selects a persistent queue; a CorruptedFileException is logged and turned into
			// a plain IOException.
			return createQueue(false);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Could not create new inventory file - already corrupted");
		}
	}
	
	public FileCopyQueue createTemporaryFileCopyQueue() throws IOException
	{
		return new FileCopyQueue(createTemporaryQueue());
	}

	public FileSynchronizationQueue createTemporaryFileSynchronizationQueue() throws IOException
	{
		return new FileSynchronizationQueue(createTemporaryQueue());
	}

	public FileOperationQueue createTemporaryQueue() throws IOException
	{
		try
		{
			// true selects a temporary queue, with the same CorruptedFileException handling as the
			// persistent path.
			return createQueue(true);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Could not create new inventory file - already corrupted");
		}
	}

	public FileOperationQueue createQueue(boolean temporary) throws IOException, CorruptedFileException
	{
		FileOperationQueueID newID = (FileOperationQueueID) getNewOID(FileOperationQueue.class);
		// The temporary flag is passed through unchanged, so the inventory and the queue are both
		// persistent or both temporary, matching the call.
		Inventory inventory = inventoryStorage.createInventory(temporary, null);
		Queue queue = queueStorage.createQueue(temporary);
		LocalFileOperationQueue returnQueue = new LocalFileOperationQueue(newID, inventory, queue);
		try
		{
			// The owner is the user that SystemInfo reports as SASL-authenticated. If that user
			// cannot be found, the queue is never registered, because createObject below is not
			// reached.
			returnQueue.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
		}
		catch (UserNotFoundException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Got user not found exception creating queue"), e);
			throw new IOException("Could not create queue - authenticated user not found");
		}
		// Registration happens only after the owner is set, so the record is stored with its owner
		// in place.
		super.createObject(returnQueue);
		return returnQueue;
	}

	/**
	 * Deletes the object with the given ID.
	 * @param deleteID
	 * @return boolean - true if the delete succeeded, false if it did not
	 * @throws RemoteException
	 * @throws IOException
	 */
	public synchronized boolean deleteObject(ObjectID deleteID) throws RemoteException, IOException 
	{
		// The queue is fetched before unregistering because its queue and inventory IDs are needed
		// afterwards. The cast assumes the stored object is a LocalFileOperationQueue.
		LocalFileOperationQueue deleteQueue = (LocalFileOperationQueue)retrieveObject(deleteID);
		// If the core delete reports false, the method returns at once and the inventory and queue
		// storages are not touched.
		if (!super.deleteObject(deleteID))	// First un-register it in the object storage
			return false;
		queueStorage.deleteObject(deleteQueue.getQueueID());	// Now get rid of the actual objects for the inventory and the queue
		inventoryStorage.deleteObject(deleteQueue.getInventoryID());
		return true;
	}

	public boolean deleteQueue(FileOperationQueueID deleteID) throws RemoteException,
			IOException
	{
		// Goes through the synchronized deleteObject, so queue deletes are serialized with direct
		// object deletes on this instance.
		return (deleteObject(deleteID));
	}

	public void updateQueue(FileOperationQueue queueToUpdate) throws IOException
	{
		// Only wrappers are unwrapped and stored, using their base queue, which is cast to
		// LocalFileOperationQueue. Any other FileOperationQueue passed in is ignored without an
		// error.
		if (queueToUpdate instanceof OperationQueueWrapperBase)
		{
			updateObject((LocalFileOperationQueue)((OperationQueueWrapperBase)queueToUpdate).getBaseQueue());
		}
	}
}
