package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.pauseabort.PauserControllerIF;
import com.qualatia.util.pauseabort.AbortedException;

import org.apache.log4j.Logger;

/**
 * Backup queue: every item goes under root 0.
 */
public class FileCopyQueue extends FileOperationQueue
{
	public FileCopyQueue(Logger inLogger)
	{
		super(1, inLogger);	// Single root for backups
	}
	
	/**
	 * Both files and directories are queued with kCopyOperation. Returns false when the queue is past
	 * its stall mark and the item was not added.
	 */
	public synchronized boolean add(String destPath, ClientFile srcFile, PauserControllerIF pauser) throws AbortedException
	{
		if (srcFile.isDirectory())
		{
			logger.debug("Adding directory to queue "+srcFile.getAbsolutePath());
			return addDirectory(0, destPath, srcFile, BackupItem.kCopyOperation, pauser);
		}
		else
		{
			logger.debug("Adding file to queue "+srcFile.getAbsolutePath());
			return addFile(0, destPath, srcFile, BackupItem.kCopyOperation, pauser);
		}
	}

	/**
	 * Same as above, but the destination is the file's own backup partial path.
	 */
	public synchronized boolean add(ClientFile newFile, PauserControllerIF pauser) throws AbortedException
	{
		if (newFile.isDirectory())
			return addDirectory(0, newFile.getBackupPartialPath().getPath(), newFile, BackupItem.kCopyOperation, pauser);
		else
			return addFile(0, newFile.getBackupPartialPath().getPath(), newFile, BackupItem.kCopyOperation, pauser);
	}

	public BackupItemDirectory getRoot()
	{
		return getRoot(0);
	}

}
