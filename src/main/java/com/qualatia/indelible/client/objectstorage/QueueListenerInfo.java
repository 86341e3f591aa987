package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.executor.BackupSetFSEventListener;
import com.qualatia.indelible.oid.FileOperationQueueID;

/**
 * The fast start queue of one backup source and the file system event listener that fills it
 */
public class QueueListenerInfo
{
	private FileOperationQueueID queueID;
	private BackupSetFSEventListener listener;

	public QueueListenerInfo(FileOperationQueueID inQueueID, BackupSetFSEventListener inListener)
	{
		queueID = inQueueID;
		listener = inListener;
	}

	public FileOperationQueueID getQueueID()
	{
		return queueID;
	}

	public void setQueueID(FileOperationQueueID newQueueID)
	{
		queueID = newQueueID;
	}

	public BackupSetFSEventListener getListener()
	{
		return listener;
	}
}
