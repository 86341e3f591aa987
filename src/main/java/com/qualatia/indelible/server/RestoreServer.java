/*
 * Local restore operations that RemoteRestoreServerImpl publishes over RMI. A preflight scan
 * returns restart information that is later passed to scanForRestoreFiles, and the object and byte
 * counts report how much the restore covers. The long-running operations accept a pause or abort
 * controller.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.util.FilePath;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.Date;

public interface RestoreServer
{
	public FileOperationQueueReader restoreFiles(RestoreDescription restoreDescription, PauserControlleeIF pauseAble)
		throws IOException, AbortedException;
		
	public void loadInventory(PauserControlleeIF pauseAble)
		throws IOException, AbortedException;
	
	public Date[] getRootDates();

	ScannerRestartInfo preflightScanForRestoreFiles(PauseAbort pauseAble) throws AbortedException, IOException;

	int getObjectsToRestore();

	long getBytesToRestore();

	/**
	 * Takes the ScannerRestartInfo returned by preflightScanForRestoreFiles, so the preflight scan
	 * has to run first.
	 */
	void scanForRestoreFiles(ScannerRestartInfo preflightScanInfo, PauseAbort pauseAble) throws AbortedException, IOException;

	RestoreFileDescriptor getRoot(Date version, int inventoryIndex);

	void close() throws IOException;

	String[] getDeletedFileNames(FilePath atPath) throws IOException;
}
