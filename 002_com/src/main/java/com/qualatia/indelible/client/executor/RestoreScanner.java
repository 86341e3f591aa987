/*
 * Walks the backed-up tree of one version to build the queue of files to restore.
 * setRestoreDescription must be called before scan; it fixes the description, backup server and a
 * fresh FileCopyQueue. scan roots the traversal at that version and incremental level and hides
 * the info directory. handleFile then adds each file's backup path and local target to the queue.
 * The getters report item and byte totals from the queue's root or from the local counters.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.LocalFSRestoreFileDescriptor;
import com.qualatia.indelible.server.BackupItemDirectory;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.FileCopyQueue;
import com.qualatia.indelible.server.FileOperationQueue;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.FileLike;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControllerIF;
import com.qualatia.util.exceptions.AbortedException;
import com.qualatia.util.rules.NameRule;

import java.io.IOException;

import org.apache.log4j.Logger;

public class RestoreScanner extends IndelibleScanner{
	
	RestoreDescription description = null;
	FileCopyQueue restoreItems;
	BackupServer backupServer;
	/**
	 * Scan-side totals, compared with the queue root's own totals when reporting progress.
	 */
	private long itemsToRestore = 0, bytesToRestore = 0;
	
	public RestoreScanner(Logger inLogger, BackupServerProgressIndicator inProgress) 
	{
		super(inLogger, inProgress);
	}

	public void setRestoreDescription(RestoreDescription newDescription, BackupServer newBackupServer)
	{
		// A new queue is built on each call, so earlier items are no longer reachable through
		// getRestoreItems.
		description = newDescription;
		restoreItems = new FileCopyQueue(logger);
		// The cast requires the restore source to be a LocalFSBackupDest.
		addExcludeRule(new NameRule("/**/" + ((LocalFSBackupDest)description.getRestoreSource()).getInfoDirName() + "/**", true));
		backupServer = newBackupServer;
	}
	
	public FileCopyQueue getRestoreItems()
	{
		return restoreItems;
	}
	
	@Override
	public void scan(boolean inWaitForQueueReady, PauseAbort pauser) throws AbortedException, IOException{
		if (description == null)
			throw new RuntimeException("restore description not set");
		// setExcludeRules replaces every rule, including the one added in setRestoreDescription,
		// so the info-directory rule has to be added again after it.
		setExcludeRules(description.getExcludes());
		addExcludeRule(new NameRule("/**/" + ((LocalFSBackupDest)description.getRestoreSource()).getInfoDirName() + "/**", true));
		
		FileLike rootFile = backupServer.getRoot(description.getVersion(), description.getIncrementalLevel());
		setSourceRoot(rootFile);
		this.waitForQueueReady = inWaitForQueueReady;
		super.scan(pauser);
	}
	@Override
	public void preprocessDirectory(FileLike curDirectory, PauserControllerIF pauser) throws AbortedException 
	{
	}

	@Override
	public void handleFile(FileLike curFile, PauseAbort pauser) throws AbortedException
	{
		// The traversal must yield LocalFSRestoreFileDescriptor objects from this root.
		LocalFSRestoreFileDescriptor fileDescriptor = (LocalFSRestoreFileDescriptor)curFile;
		if (!scanOnly)
		{
			// add returns false while the queue is full. Without waitForQueueReady the scan stops
			// with a QueueFullException naming this file, so it can restart there; otherwise it
			// blocks until the queue unstalls and retries.
			while (!restoreItems.add(fileDescriptor.getBackupPartialPath(), fileDescriptor.getLocalFile(), pauser))
			{
				if (!waitForQueueReady)
				    throw new QueueFullException(new ScannerRestartInfo(curFile));
				restoreItems.waitForQueueUnstall(pauser);
			}
		}
		// Counted in scan-only mode too, so the total is available even when nothing is queued.
		itemsToRestore++;
	}

	@Override
	public void handleMountPoint(FileLike mountPoint, PauserControllerIF pauser) throws AbortedException
	{
			
	}

	@Override
	public void postprocessDirectory(FileLike curDirectory, PauserControllerIF pauser) throws AbortedException 
	{
		
	}

	@Override
	public FileOperationQueue getOperationQueue() 
	{
		return restoreItems;
	}
	
	@Override
	public long getBytesToProcess()
	{
		BackupItemDirectory root = restoreItems.getRoot();
		if (root == null)
		    return 0;
		// Reports the larger of the local byte count and the root's ancestor size, and 0 before
		// anything has been queued.
		if (bytesToRestore > root.getAncestorBackupSize())
			return bytesToRestore;
		return root.getAncestorBackupSize();
	}
	
	@Override
	public long getItemsToProcess()
	{
		BackupItemDirectory root = restoreItems.getRoot();
		// With no root the local count is used; otherwise it is the larger of the two totals.
		if (root == null || itemsToRestore > root.getNumAncestorObjectsToBackup())
			return itemsToRestore;
		return root.getNumAncestorObjectsToBackup();
	}

}
