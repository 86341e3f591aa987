/*
 * Base for file-system scanners that count files as they traverse and, when preflight updating is
 * on, report progress to a server progress indicator. Subclasses supply the operation queue and
 * the item and byte totals passed along with each report.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.FSTraverser;
import com.qualatia.util.FileLike;

import org.apache.log4j.Logger;

public abstract class IndelibleScanner extends FSTraverser
{

	public IndelibleScanner(Logger inLogger, BackupServerProgressIndicator inProgress) {
		super(inLogger);
		progress = inProgress;
	}


	
	public abstract FileOperationQueueReader getOperationQueue();
	protected boolean scanOnly = false;
	protected BackupServerProgressIndicator progress;
	/**
	 * Increases only while updatePreflightScanning is true.
	 */
	protected long filesScanned = 0;
	protected boolean updatePreflightScanning = false;
	public void setScanOnly(boolean inScanOnly)
	{
		scanOnly = inScanOnly;
	}
	
	public void setUpdatePreflightScanning(boolean updatePreflightScanning)
	{
		this.updatePreflightScanning = updatePreflightScanning;
	}
	
	public abstract long getBytesToProcess();
	public abstract long getItemsToProcess();
	protected boolean waitForQueueReady = true;
	
	@Override
	protected  boolean shouldHandle(FileLike checkFile)
	{
		if (updatePreflightScanning)
		{
			filesScanned++;
			// Every directory reports, but regular files report only when the count is a multiple
			// of 50, for example at 50 and 100.
			if (checkFile.isDirectory() || (filesScanned % 50) == 0)	// Update less often for regular files
				progress.updatePreflightProgress(checkFile, filesScanned, getItemsToProcess(), getBytesToProcess());
		}
		
		return super.shouldHandle(checkFile);
	}

	public long getFilesScanned()
	{
		return filesScanned;
	}
	
}
