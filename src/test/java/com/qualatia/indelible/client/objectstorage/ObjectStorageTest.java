/*
 * Tests how ObjectStorage picks a store for an ID and how rule-set storage reads a damaged object
 * file. The first test sets the static file operation queue store and expects an ID made for
 * FileOperationQueue to map to it. tearDown clears that static field so later tests start without
 * it. The second test writes an object, cuts its file to 10 bytes and expects reading it to give
 * null while the file stays on disk.
 */
package com.qualatia.indelible.client.objectstorage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectStorageTest
{
	@Rule
	public TemporaryFolder tempFolder = new TemporaryFolder();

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
		// The ID is made for the FileOperationQueue class, and the test expects that type to
		// decide the store.
		ObjectID queueID = new ObjectIDFactory(null).getNewOID(FileOperationQueue.class);
		assertSame(storage, ObjectStorage.getStorageForID(queueID));
	}

	@Test
	public void aTruncatedObjectFileReadsAsNullAndIsKept() throws Exception
	{
		Properties properties = new Properties();
		// Points rule-set storage at the temporary folder, which the TemporaryFolder rule removes
		// after the test.
		properties.setProperty("com.qualatia.indelible.client.RuleSetStorageDirName", tempFolder.getRoot().getPath());
		IndelibleRuleSetStorageImpl storage = new IndelibleRuleSetStorageImpl(new ObjectIDFactory(null), properties);
		File objectFile = new File(tempFolder.getRoot(), "truncated.obj");
		storage.serializeToFile(objectFile, new SimpleIndelibleObject());
		// Keeps only the first 10 bytes of the serialised object, so the stream ends partway
		// through it.
		Files.write(objectFile.toPath(), Arrays.copyOf(Files.readAllBytes(objectFile.toPath()), 10));
		assertNull(storage.deserializeFromFile(objectFile));
		assertTrue(objectFile.exists());
	}
}
