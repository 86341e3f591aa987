/*
 * Base for file-system traversals that fill a file operation queue. Subclasses supply the queue
 * and the item and byte totals. When preflight updates are on, shouldHandle counts each entry it
 * checks and reports progress at each directory, then leaves the decision to the superclass.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.FileOperationQueue;
import com.qualatia.util.FSTraverser;
import com.qualatia.util.FileLike;

import org.apache.log4j.Logger;

public abstract class IndelibleScanner extends FSTraverser 
{
	
	public IndelibleScanner(Logger inLogger, BackupServerProgressIndicator inProgress) 
	{
		super(inLogger);
		progress = inProgress;
	}

	public abstract FileOperationQueue getOperationQueue();
	
	protected boolean scanOnly = false;
	protected BackupServerProgressIndicator progress;
    protected long filesScanned = 0;
    protected boolean updatePreflightScanning = false;
    
    /**
     * Sets whether the scanner only scans.
     */
    public void setScanOnly(boolean inScanOnly)
    {
    	this.scanOnly = inScanOnly;
    }
    
    /**
     * If true, we update progress of preflight scanning as directories are visited
     */
    public void setUpdatePreflightScanning(boolean updatePreflightScanning)
    {
        this.updatePreflightScanning = updatePreflightScanning;
    }
    
    /**
     * Return the number of bytes to process
     */
    public abstract long getBytesToProcess();
    /**
     * Return the number of items to process
     */
    public abstract long getItemsToProcess();
    
	protected boolean waitForQueueReady = true;
    
    protected boolean shouldHandle(FileLike checkFile)
    {
    	if (updatePreflightScanning)
    	{
    		// Counts every checked entry, including ones the superclass then declines, so the
    		// count can exceed the handled files.
    		filesScanned++;
    		if (checkFile.isDirectory())
    			progress.updatePreflightProgress(checkFile, filesScanned, getItemsToProcess(), getBytesToProcess());
    	}
    	return super.shouldHandle(checkFile);
    }
    
    public long getFilesScanned()
    {
        return filesScanned;
    }

}
