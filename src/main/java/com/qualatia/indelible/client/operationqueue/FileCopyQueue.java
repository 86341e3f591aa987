/*
 * Wraps a FileOperationQueue so that everything added becomes a copy operation under root 0,
 * sending directories to addDirectory and other items to addFile.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;

/**
 * Simplest possible queue - just a list of files that need to be copied.
 */
public class FileCopyQueue extends OperationQueueWrapperBase 
{

	public FileCopyQueue(FileOperationQueue baseQueue) 
	{
		super(baseQueue);
	}
 	/**
 	 * The path argument decides where the item is queued; the FileLike argument is used only to
 	 * test for a directory and for the debug log line.
 	 */
 	public synchronized boolean add(FilePath path, FileLike addFile) throws IOException
	{
		boolean returnValue;
		
		if (addFile.isDirectory())
		{
			logger.debug("Adding directory to queue " + addFile.getAbsolutePath());
		    returnValue = this.addDirectory(0, path, BackupItem.kCopyOperation);
		}
		else
		{
			logger.debug("Adding file to queue " + addFile.getAbsolutePath());
			returnValue = this.addFile(0, path, BackupItem.kCopyOperation);
		}
	    
		return returnValue;
	}
	
	/**
	 * Uses the file's own backup partial path instead of a separate path argument, and logs
	 * nothing.
	 */
	public synchronized boolean add(ClientFile newFile) throws IOException {
		boolean returnValue;
		if (newFile.isDirectory())
		{
			returnValue = this.addDirectory(0, newFile.getBackupPartialPath(), BackupItem.kCopyOperation);
		}
		else
		{
			returnValue = this.addFile(0, newFile.getBackupPartialPath(), BackupItem.kCopyOperation);
		}
		return returnValue;
	}

	public BackupItemDirectory getRoot()
	{
		return getRoot(0);
	}
}
