/*
 * Synchronization form of the operation queue, with a primary and a secondary tree chosen by root
 * number. Each helper queues a file under its backup partial path with a copy, delete or conflict
 * operation. The addFile override sends directories to addDirectory, so all three helpers accept
 * directories.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.pauseabort.PauserControllerIF;
import com.qualatia.util.pauseabort.AbortedException;

import org.apache.log4j.Logger;

public class FileSynchronizationQueue extends FileOperationQueue
{

	public static final int kPrimaryRoot = 0;
	public static final int kSecondaryRoot = 1;
	
	public FileSynchronizationQueue(Logger inLogger)
	{
		super(2, inLogger);	// Primary and secondary roots
	}

	public boolean addFileToCopy(int rootNum,
			ClientFile addFile, PauserControllerIF pauser) throws AbortedException 
	{
		return addFile(rootNum, addFile.getBackupPartialPath().getPath(), addFile, BackupItem.kCopyOperation, pauser);
	}
	
	public boolean addFileToDelete(int rootNum, ClientFile addFile, PauserControllerIF pauser) throws AbortedException
	{
		return addFile(rootNum, addFile.getBackupPartialPath().getPath(), addFile, BackupItem.kDeleteOperation, pauser);
	}
	
	public boolean addConflictedFile(int rootNum, ClientFile addFile, PauserControllerIF pauser) throws AbortedException
	{
		return addFile(rootNum, addFile.getBackupPartialPath().getPath(), addFile, BackupItem.kConflictOperation, pauser);
	}
	
	/**
	 * Because this overrides the base method, every addFile call on this queue, including those
	 * from the helpers above, routes directories here.
	 */
	public boolean addFile(int rootNum, String destPath, ClientFile addFile, int operation, PauserControllerIF pauser) throws AbortedException
	{
		if (addFile.isDirectory())
			return addDirectory(rootNum, destPath, addFile, operation, pauser);
		else
			return super.addFile(rootNum, destPath, addFile, operation, pauser);
	}
}
