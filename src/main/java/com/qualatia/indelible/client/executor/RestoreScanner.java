/*
 * Feeds the files chosen for a restore into a temporary file copy queue instead of walking a real
 * path. The inherited scan calls handleFile for each item, which adds the RestoreFileDescriptor's
 * backup path and local file to the queue, and the queue is then returned as the operation queue.
 * setRestoreDescription must be called before scan, since it sets the description and creates the
 * queue. A split file from a multi-volume restore is held back and queued only after the base
 * scan, tagged with its segment info. When the queue is full the scanner either waits for it to
 * drain or throws QueueFullException carrying restart info.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.MultiVolumeRestoreDescriptor;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.client.operationqueue.LocalBackupItem;
import com.qualatia.indelible.client.operationqueue.LocalFileOperationQueue;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.client.operationqueue.QueueFullException;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.indelible.server.SplitFileInfoParseHandler;
import com.qualatia.indelible.server.SplitFileInfoSerializeHandler;
import com.qualatia.util.FileLike;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.rules.NameRule;

import java.io.IOException;

import org.apache.log4j.Logger;

/* The restore scanner is different from a normal scanner
 * It doesn't actually scan a path.  Instead it adds the files that we are going to restore
 * to a local restore file list queue
 * These are then restored to the restore destination
 */

public class RestoreScanner extends IndelibleScanner
{
	/**
	 * Set by setRestoreDescription; scan refuses to run while this is null.
	 */
	RestoreDescription description = null;
	FileCopyQueue restoreItems;
	/**
	 * Split-file descriptor deferred until the base scan finishes; only one is held per scan.
	 */
	MultiVolumeRestoreDescriptor addLast = null;
	/**
	 * Count of items selected outside this scan, added to the queue's own count in
	 * getItemsToProcess.
	 */
	private long startingFilesSelected = 0L;
	/**
	 * Byte total supplied by callers through setBytesToRestore; nothing in this class computes it.
	 */
	private long bytesToRestore = 0L;
    public RestoreScanner(Logger inLogger, BackupServerProgressIndicator inProgress)
    {
        super(inLogger, inProgress);
        
    }
    
    /**
     * Each call creates a fresh, non-persistent queue. The restore source must be a
     * LocalBackupDest, or the cast in scan throws.
     */
    public void setRestoreDescription(RestoreDescription newDescription)
    {
    	this.description = newDescription;
    	try
        {
        	restoreItems = ObjectStorage.getFileOperationQueueStorage().createTemporaryFileCopyQueue();		// We do not make this restore file persistent
        	restoreItems.open();	// Open for read as well
        	FileOperationQueue baseQueue = restoreItems.getBaseQueue();
        	// Registers a String-typed "splitFileInfo" property with serialize and parse handlers
        	// on a local queue, so the setProperty call in scan has a declared property to store.
        	if (baseQueue instanceof LocalFileOperationQueue)
        	{
        		((LocalFileOperationQueue)baseQueue).getInventory().getInventory().addPropertyInfo(new PropertyInfo("splitFileInfo", String.class, SplitFileInfoSerializeHandler.class, SplitFileInfoParseHandler.class));
        	}
        }
        catch (IOException e)
        {
        	logger.error(new ErrorLogMessage("Caught exception creating temp file queue"), e);
        	// A failed queue setup is logged and escalated to InternalError.
        	throw new InternalError("Could not create temporary file copy queue");   	
        }
    }
    
    public FileCopyQueue getRestoreItems()
    {
        return restoreItems;
    }
    
    @Override
    public void scan(boolean inWaitForQueueReady,
            PauseAbort pauser) throws AbortedException, IOException
    {
    	if (description == null)
    		throw new RuntimeException("restore description not set");
    	// The description's excludes replace the current rules, then one rule is added excluding
    	// everything under the restore source's info directory at any depth; the cast throws if
    	// the source is not a LocalBackupDest.
    	setExcludeRules(description.getExcludes());
    	addExcludeRule(new NameRule(
	        		"/**/"+((LocalBackupDest)description.getRestoreSource()).getInfoDirName()+"/**", true, true));
        // Stored in the inherited field that handleFile and the split-file loop below both read.
        waitForQueueReady = inWaitForQueueReady;
        super.scan(pauser);
        // The deferred split file is offered to the queue only after all other files from the base
        // scan.
        if (addLast != null)
        {
        	MultiVolumeRestoreDescriptor last = addLast;
        	// add returns false while the queue is full; without waiting, the QueueFullException's
        	// restart info points at this split file, otherwise the loop blocks until the queue
        	// unstalls and retries.
        	while (!restoreItems.add(last.getBackupPartialPath(), last.getLocalFile()))
            {
                if (!waitForQueueReady)
                    throw new QueueFullException(new ScannerRestartInfo(last));
                restoreItems.waitForQueueUnstall(pauser);
            }
        	// The item just added is looked up by path so its segment info can be attached; the
        	// result is cast to LocalBackupItem.
        	LocalBackupItem curItem = (LocalBackupItem) restoreItems.getItemByPath(0, last.getBackupPartialPath(), false, false, false);
        	curItem.setProperty("splitFileInfo", last.getSegmentInfo());
        	// Cleared so a later scan does not queue the same split file again.
        	addLast = null;
        }
    }

    @Override
    public void preprocessDirectory(FileLike curDirectory,
            PauserControlleeIF pauser) throws AbortedException
    {
        // We don't use the directory entries during a restore since we're just recreating the files we find
    }

    @Override
    public void handleFile(FileLike curFile, PauserControlleeIF pauser)
            throws AbortedException, IOException
    {
    	RestoreFileDescriptor curFileDescriptor = (RestoreFileDescriptor)curFile;
        // In scan-only mode nothing is queued or deferred.
        if (!scanOnly)
        {
        	if (curFileDescriptor instanceof MultiVolumeRestoreDescriptor && ((MultiVolumeRestoreDescriptor)curFileDescriptor).isSplitFile())
        	{
        		// A second split file on the same volume replaces the first, which is logged and
        		// never queued.
        		if (addLast != null)
        		{
        			logger.error("Found multiple split files on a single volume.  Skipping "+addLast.getAbsolutePath());
        		}
        			
        		addLast = (MultiVolumeRestoreDescriptor) curFileDescriptor;
        	}
        	else
        	{
	        	// Same full-queue handling as for the split file, with restart info built from the
	        	// current file.
	        	while (!restoreItems.add(curFileDescriptor.getBackupPartialPath(), curFileDescriptor.getLocalFile()))
	            {
	                if (!waitForQueueReady)
	                    throw new QueueFullException(new ScannerRestartInfo(curFile));
	                restoreItems.waitForQueueUnstall(pauser);
	            }
        	}
        }
    }

    @Override
    public void postprocessDirectory(FileLike curDirectory,
            PauserControlleeIF pauser) throws AbortedException
    {
        // We don't use directory entries in a restore since we're just recreating things
    }

	@Override
	public void handleMountPoint(FileLike curFile, PauserControlleeIF pauser)
			throws AbortedException 
	{
		// We don't need to do anything here
	}

	@Override
	public FileOperationQueueReader getOperationQueue() {
		return restoreItems;
	}

	@Override
	public long getBytesToProcess() {
		// Reports 0 while the queue has no root, otherwise the externally set byte total.
		BackupItemDirectory root = restoreItems.getRoot();
		if (root == null)
			return 0L;
		return bytesToRestore;
	}

	@Override
	public long getItemsToProcess() {
		// For example, 40 items added to the queue plus 10 starting files selected gives 50.
		return restoreItems.getTotalObjectsAdded() + startingFilesSelected;
	}

	public long getBytesToRestore() {
		return bytesToRestore;
	}

	public void setBytesToRestore(long bytesToRestore) {
		this.bytesToRestore = bytesToRestore;
	}

	public long getStartingFilesSelected() {
		return startingFilesSelected;
	}

	public void setStartingFilesSelected(long itemsToRestore) {
		this.startingFilesSelected = itemsToRestore;
	}
	
	/**
	 * Lets callers overwrite the inherited filesScanned counter directly.
	 */
	public void setFilesScanned(long filesScanned)
	{
		this.filesScanned = filesScanned;
	}
}
