package com.qualatia.indelible.client.objectstorage;

import static org.junit.Assert.assertSame;

import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import org.junit.After;
import org.junit.Test;

public class ObjectStorageTest
{
	@After
	public void tearDown()
	{
		ObjectStorage.fileOperationQueueStorage = null;
	}

	@Test
	public void fileOperationQueueIDGetsFileOperationQueueStorage()
	{
		RemoteFileOperationQueueStorageProxy storage = new RemoteFileOperationQueueStorageProxy(null);
		ObjectStorage.fileOperationQueueStorage = storage;
		ObjectID queueID = new ObjectIDFactory(null).getNewOID(FileOperationQueue.class);
		assertSame(storage, ObjectStorage.getStorageForID(queueID));
	}
}
