/*
 * Wraps a FileOperationQueue for syncing two roots, queuing each file or directory under a chosen
 * root with a copy, delete or conflict operation code from BackupItem.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;

public class FileSynchronizationQueue extends OperationQueueWrapperBase 
{
	public static final int kPrimaryRoot = 0;
	public static final int kSecondaryRoot = 1;
	
	public FileSynchronizationQueue(FileOperationQueue baseQueue) 
	{
		super(baseQueue);
	}
	public boolean addFileToCopy(int rootNum, ClientFile addFile) throws IOException
	{
		// The three helpers differ only in the operation code; each queues the file under its own
		// backup partial path.
		return addFile(rootNum, addFile.getBackupPartialPath(), addFile, BackupItem.kCopyOperation);
	}
	public boolean addFileToDelete(int rootNum, ClientFile addFile) throws IOException
	{
		return addFile(rootNum, addFile.getBackupPartialPath(), addFile, BackupItem.kDeleteOperation);
	}
	public boolean addConflictedFile(int rootNum, ClientFile addFile) throws IOException
	{
		return addFile(rootNum, addFile.getBackupPartialPath(), addFile, BackupItem.kConflictOperation);
	}
	public boolean addFile(int rootNum, FilePath relativePath, FileLike addFile, int operation) throws IOException
	
	{
		// Directories go to addDirectory; anything else goes to the base three-argument addFile
		// with the same root, path and operation.
		if (addFile.isDirectory())
		{
		    return addDirectory(rootNum, relativePath, operation);
		}
		else
		{
			return super.addFile(rootNum, relativePath, operation);
		}

	}
}
