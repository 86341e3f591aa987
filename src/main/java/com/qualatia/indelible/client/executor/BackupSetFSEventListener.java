package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;
import com.qualatia.util.fsevents.FSEvent;
import com.qualatia.util.fsevents.FSEventListener;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Base of the platform listeners that turn file system events under one source of a backup set into
 * entries of the set's fast start queue.
 */
public abstract class BackupSetFSEventListener implements FSEventListener
{
	protected Logger logger;
	protected FastStartManager fsm;
	protected BackupSet backupSet;
	protected FileCopyQueue fileOpQueue;
	protected Volume monitorVolume;
	protected FilePath backupSrcPath;		// The source path, relative to the volume root
	protected FilePath previousPath;
	protected int previousEventType;

	public BackupSetFSEventListener(FastStartManager inFsm, BackupSet inBackupSet, FileCopyQueue inFileOpQueue, Volume inMonitorVolume, FilePath inBackupSrcPath)
	{
		logger = Logger.getLogger(getClass());
		fsm = inFsm;
		backupSet = inBackupSet;
		fileOpQueue = inFileOpQueue;
		monitorVolume = inMonitorVolume;
		backupSrcPath = inBackupSrcPath;
	}

	/**
	 * Adds a changed file or directory to the fast start queue
	 */
	protected synchronized void queueFile(FilePath changedPath, ClientFile changedFile)
	{
		try
		{
			fileOpQueue.add(changedFile);
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Could not queue {0} for fast start", changedPath.toString()), e);
		}
	}

	/**
	 * Events were lost, so the queue no longer holds every change: the manager drops the queues for the event's volume and path
	 */
	protected void eventsDropped(FSEvent event)
	{
		fsm.eventsDropped(event);
	}

	public synchronized FileCopyQueue getFileOpQueue()
	{
		return fileOpQueue;
	}

	public synchronized void setFileOpQueue(FileCopyQueue newFileOpQueue)
	{
		fileOpQueue = newFileOpQueue;
	}
}
