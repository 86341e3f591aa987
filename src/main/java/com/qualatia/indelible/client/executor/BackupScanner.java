/*
 * Walks a backup source and queues into a temporary file copy queue every item the backup session
 * reports as needing backup. It also counts the items and bytes for progress reporting. setSource
 * must run before scanning, because it creates and opens the queue, and setBackupSession must run
 * before handleFile consults the session. When the queue is full, the scanner either waits for it
 * to drain or throws QueueFullException with restart info. setStartPoint then resumes from that
 * item. For directories, handleFile also adds children found on disk into the item tree being
 * walked.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.client.operationqueue.QueueFullException;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSession;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class BackupScanner extends IndelibleScanner
{
	/**
	 * source and backupSession are used only after the setters above assign them.
	 */
	private BackupSrc source;
	private BackupSession backupSession;
	private FileCopyQueue backupItems;
	/**
	 * Counted even in scan-only mode, so the totals are available without anything being queued.
	 */
	private long itemsToBackup = 0, bytesToBackup = 0;
	/**
	 * Set only by the three-argument setSource; when non-null, item paths are resolved relative to
	 * it.
	 */
	private FilePath pathToRoot;
	public BackupScanner(iGeekLogger inLogger, BackupServerProgressIndicator inProgress)
	{
		super(inLogger, inProgress);
	}
	
	public FileCopyQueue getBackupItems()
	{
		return backupItems;
	}
	
	@Override
	public void scan(boolean inWaitForQueueReady, PauseAbort pauser)
			throws AbortedException, IOException 
	{
		// waitForQueueReady is inherited and decides whether a full queue blocks or throws
		// QueueFullException.
		waitForQueueReady = inWaitForQueueReady;
		super.scan(pauser);
	}

	public void setSource(BackupSrc newSource)
	{
		source = newSource;
		// Each setSource overload calls super.setSourceRoot directly because this class's
		// setSourceRoot always throws. Each call also replaces backupItems with a newly created,
		// opened queue. An IOException there is rethrown as InternalError.
		super.setSourceRoot(source.getBackupSrcRoot());
		try {
			backupItems = ObjectStorage.getFileOperationQueueStorage().createTemporaryFileCopyQueue();
			backupItems.open();
        } catch (IOException e) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception creating temp file queue"), e);
            throw new InternalError("Could not create temporary file copy queue");
        }
	}
	
	public void setSource(BackupSrc newSource, FileLike overrideSourceRoot)
	{
		// A null overrideSourceRoot falls back to the source's own root, exactly like the
		// one-argument form.
		source = newSource;
		if (overrideSourceRoot != null)
			super.setSourceRoot(overrideSourceRoot);
		else
			super.setSourceRoot(source.getBackupSrcRoot());
        try {
			backupItems = ObjectStorage.getFileOperationQueueStorage().createTemporaryFileCopyQueue();
			backupItems.open();
        } catch (IOException e) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception creating temp file queue"), e);
            throw new InternalError("Could not create temporary file copy queue");
        }
	}
	
	public void setSource(BackupSrc newSource, FileLike overrideSourceRoot, FilePath pathToRoot)
	{
		source = newSource;
		if (overrideSourceRoot != null)
			super.setSourceRoot(overrideSourceRoot);
		else
			super.setSourceRoot(source.getBackupSrcRoot());
        try {
			backupItems = ObjectStorage.getFileOperationQueueStorage().createTemporaryFileCopyQueue();
			backupItems.open();
        } catch (IOException e) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception creating temp file queue"), e);
            throw new InternalError("Could not create temporary file copy queue");
        }
        this.pathToRoot = pathToRoot;
	}
	
	@Override
	public void setSourceRoot(ClientFile newSourceRoot)
	{
		throw new IllegalArgumentException("Need to set a backup source using setSource instead");
	}

	public void setBackupSession(BackupSession inBackupServer) throws IOException
	{
		backupSession = inBackupServer;
	}
	
	@Override
	public void preprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) 
	{
	}

	@Override
	public void handleFile(FileLike curFileLike, PauserControlleeIF pauser) throws AbortedException, 
			IOException, QueueFullException 
	{
		ClientFile curFile;
		if (curFileLike instanceof ClientFile)
			curFile = (ClientFile)curFileLike;
		else
		{
			// curFileLike is not a real file, so look up the matching ClientFile
			try
            {
				// A path that no longer exists is skipped silently. With pathToRoot set, the path
				// is resolved as its child, and the resulting ClientFile gets pathToRoot as its
				// base.
				if (pathToRoot == null)
					curFile = SystemInfo.getSystemInfo().getClientFileForPath(curFileLike.getFilePath());
				else
				{
					curFile = SystemInfo.getSystemInfo().getClientFileForPath(pathToRoot.getChild(curFileLike.getFilePath()));
					curFile.setBase(pathToRoot);
				}
            } catch (FileNotFoundException e)
            {
	            return;
            }
			// An item whose file-versus-directory type differs from the tree's record is logged
			// and skipped.
			if (curFile.isDirectory() != curFileLike.isDirectory())
			{
				logger.warn(new WarnLogMessage("{0} changed from directory to file or vice versa during backup - skipping", new Serializable[]{curFile.getAbsolutePath()}));
				return;
			}
		}
		
		if (backupSession.backupRequired(curFile))
		{
			if (!scanOnly)
			{
				// The add is retried until it succeeds. Without waiting, QueueFullException
				// carries the current item so the scan can restart there. Otherwise it blocks
				// until the queue unstalls, with the pauser able to abort.
				while (!backupItems.add(curFile))
				{
					if (!waitForQueueReady)
						throw new QueueFullException(new ScannerRestartInfo(curFileLike));
					backupItems.waitForQueueUnstall(pauser);
				}
			}
			itemsToBackup ++;
			// Directories count toward items but not bytes.
			if (!curFile.isDirectory())
				bytesToBackup += curFile.length();
			// Mount points are not expanded here, so their contents are not walked through this
			// path.
			if (curFile.isDirectory() && ! curFile.isMountPoint())
			{
				String [] children = curFile.list();
				if (children != null)
				{
					for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
					{
						String curChildName = children[curChildNum];
						// Only names missing from the tree are added. The cast requires
						// curFileLike to be a BackupItemDirectory whenever such a name exists. A
						// directory rejected by shouldHandleDirectory falls through to the
						// shouldHandle check and may be added as a plain child.
						if (curFileLike.getChild(curChildName) == null)
						{
							ClientFile childFile = curFile.getChild(curChildName);
							if (childFile.exists())
							{
								if (childFile.isDirectory() && shouldHandleDirectory(childFile))
									((BackupItemDirectory)curFileLike).createChildDirectory(curChildName, BackupItem.kCopyOperation);
								else
								{
									if (shouldHandle(childFile))
										((BackupItemDirectory)curFileLike).createChild(curChildName, BackupItem.kCopyOperation);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void postprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) throws AbortedException 
	{
	}

	@Override
	public void handleMountPoint(FileLike curMountPoint, PauserControlleeIF pauser) throws AbortedException, 
			IOException 
	{
		// The mount point itself is queued with the same full-queue handling as handleFile; the
		// cast requires it to be a ClientFile.
		while (!scanOnly && !backupItems.add((ClientFile)curMountPoint))
		{
			if (!waitForQueueReady)
				throw new QueueFullException(new ScannerRestartInfo(curMountPoint));
			backupItems.waitForQueueUnstall(pauser);
		}
	}

	@Override
	public long getBytesToProcess()
	{
		// Reports 0 until the queue has a root, even if bytes were already counted.
		BackupItemDirectory root = backupItems.getRoot();
		if (root == null)
			return 0;
		else
			return bytesToBackup;
	}

	@Override
	public long getItemsToProcess()
	{
		// Returns the larger of the scanner's count and the queue's count. For example, 40 counted
		// and 35 queued gives 40.
		if (itemsToBackup > backupItems.getTotalObjectsAdded())
			return itemsToBackup;
		return backupItems.getTotalObjectsAdded();
	}
	
	public FileOperationQueueReader getOperationQueue()
	{
		return backupItems;
	}

	public void setStartPoint(ScannerRestartInfo inRestartInfo)
	{
		// The item count restarts from what the queue already holds. For example, with 35 queued
		// the count becomes 35 and grows from there, so queued items are not counted twice.
		itemsToBackup = backupItems.getTotalObjectsAdded();
		super.setStartPoint(inRestartInfo);
	}
}
