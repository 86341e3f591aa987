package com.qualatia.indelible.client.executor.macosx;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.executor.BackupSetFSEventListener;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.fsevents.FSEvent;

import java.util.ArrayList;

/**
 * Fast start on Mac OS X, fed by the FSEvents stream through MacOSXBackupSetFSEventListeners
 */
public class MacOSXFastStartManager extends FastStartManager
{
	public MacOSXFastStartManager() throws FeatureNotSupportedException
	{
		super();
	}

	@Override
	public BackupSetFSEventListener getListenerForBackupSet(BackupSet backupSet, FileCopyQueue fileOpQueue,
			Volume sourceVolume, FilePath sourcePath)
	{
		return new MacOSXBackupSetFSEventListener(this, backupSet, fileOpQueue, sourceVolume, sourcePath);
	}

	/**
	 * FSEvents does not say which sets lost events, so the fast start queues of every set are dropped
	 * and their next backups scan in full.
	 */
	@Override
	public synchronized void eventsDropped(FSEvent event)
	{
		ArrayList<ObjectID> setsToDisable = new ArrayList<ObjectID>(fastStartQueues.keySet());
		for (ObjectID curSetOID : setsToDisable)
			disableFastStart(curSetOID);
	}
}
