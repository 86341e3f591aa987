/*
 * Keeps queue objects in the object storage core and gives each queue it creates an entry file in
 * a queues subdirectory. The constructor prepares that subdirectory, createQueue fixes the ID,
 * file path and owner before storing the object, and deleteObject removes the entry file after the
 * stored object.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.FileQueue;
import com.qualatia.indelible.client.operationqueue.Queue;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Stores the file queues behind file operation queues.  Each queue's entries are kept in
 * "queues/<oid>.queue" under the storage directory, beside the queue's object file.
 */
public class QueueStorageImpl extends ObjectStorageCore implements QueueStorage
{
	private static final long serialVersionUID = 1953201617478431457L;
	private static final String kQueueDirName = "queues";
	private static final String kQueueFileSuffix = ".queue";

	protected FilePath queueDirPath;

	public QueueStorageImpl(ObjectIDFactory oidFactory, Properties props) throws IOException
	{
		// The storage directory comes from the QueueStorageDir property; if it is unset, the null
		// path makes the File constructor throw NullPointerException.
		super(oidFactory, new File(props.getProperty("com.qualatia.indelible.client.QueueStorageDir")));
		queueDirPath = FilePath.getFilePath(objectStorageDir).getChild(kQueueDirName);
		File queueDir = new File(queueDirPath.toString());
		// The isDirectory test below catches both a failed mkdirs and a plain file already sitting
		// at that path.
		if (!queueDir.exists())
			queueDir.mkdirs();
		if (!queueDir.isDirectory())
			throw new IOException(queueDir.getAbsolutePath()+" is not a directory");
	}

	public Queue createQueue(boolean temporary) throws IOException
	{
		ObjectID newOID = oidFactory.getNewOID(Queue.class);
		FileQueue newQueue = new FileQueue(getFilePathForQueueID(newOID), temporary);
		setObjectID(newQueue, newOID);
		try
		{
			newQueue.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
		} catch (UserNotFoundException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Got user not found exception creating queue"), e);
			// On this path createObject is never reached, so nothing is stored for the allocated
			// ID.
			throw new IOException("Could not create queue - authenticated user not found");
		}
		createObject(newQueue);
		return newQueue;
	}

	private FilePath getFilePathForQueueID(ObjectID queueID)
	{
		return queueDirPath.getChild(queueID.toString()+kQueueFileSuffix);
	}

	public boolean deleteObject(ObjectID deleteObjID) throws RemoteException, IOException
	{
		// The entry file is removed only once the stored object is gone; the File.delete result is
		// ignored, so a missing file still gives true.
		if (!super.deleteObject(deleteObjID))
			return false;
		new File(getFilePathForQueueID(deleteObjID).toString()).delete();
		return true;
	}
}
