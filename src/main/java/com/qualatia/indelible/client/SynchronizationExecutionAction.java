/*
 * Synchronizes two local backup destinations using a producer and a consumer. execute mounts and
 * pins both volumes, then runs a SynchronizationScanner that fills a FileSynchronizationQueue.
 * run, on a second thread, takes each queued item and either copies it to the other side, disposes
 * of it as missing, or skips it as a conflict. The two threads share the queue, the pauser and the
 * error and conflict counters; a consumer failure aborts the pauser, and execute checks the pauser
 * after joining the thread. If the queue fills during the first scan, a scan-only pass finishes
 * the counting, and a resumed pass adds the remaining items once the consumer is draining the
 * queue.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.executor.ExecutorStatus;
import com.qualatia.indelible.client.executor.SynchronizationScanner;
import com.qualatia.indelible.client.executor.SynchronizationScannerRestartInfo;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.indelible.client.objectstorage.IndelibleObjectHandle;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue;
import com.qualatia.indelible.client.operationqueue.QueueFullException;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.rules.NameRule;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Only the set handle is non-transient, so a serialized action carries the set's OID; every other
 * field is per-run state written by execute or run.
 */
public class SynchronizationExecutionAction extends ExecutionAction implements Runnable
{
    static final long serialVersionUID = 893705787510062068L;
	/**
	 * Holds only the set's OID; getSynchronizationSet resolves the object through this handle on
	 * every call, including each of the many calls in execute.
	 */
	IndelibleObjectHandle setToSynchronizeHandle;
	
    /**
     * True from the start of scanning until the totals are known, which is just before the
     * consumer thread starts.
     */
    transient boolean scanning;
    transient int objectsToSynchronize;
    transient long bytesSynchronized;
    transient long bytesToSynchronize;
    /**
     * Written by the consumer thread and read in execute's finally block after the thread has been
     * joined, which makes the consumer's updates visible; a conflict increments both counters.
     */
    transient int numErrors = 0;
    transient int numConflicts = 0;
    /**
     * Filled by the scanner and drained by run; execute sets it to null in its finally block once
     * the consumer has stopped.
     */
    transient FileSynchronizationQueue items;
    
    private transient BackupServerProgressIndicator progress;
    private transient User trashCanOwner;
    /**
     * Set only when the missing-item action is move-to-trash; a null trash path means that volume
     * returned no trash directory for the initiating user.
     */
    private transient ClientFile primaryTrashDir, secondaryTrashDir;
    private transient FilePath primaryTrashPath, secondaryTrashPath;
    /**
     * Roots against which a missing item's relative path is computed before it is placed under the
     * trash folder.
     */
    private transient FilePath primaryRootPath, secondaryRootPath;

    public void setSynchronizationSet(SynchronizationSet newSyncSet)
    {
        // Keeps only the OID, not a reference to the set object itself.
        setToSynchronizeHandle = new IndelibleObjectHandle(newSyncSet.getOID());
    }
    
    public SynchronizationSet getSynchronizationSet()
    {
        // Returns null when no set was assigned, or when fetching through the handle throws
        // RemoteException or IOException, after printing the stack trace.
        if (setToSynchronizeHandle == null)
            return null;
        try
        {
            return (SynchronizationSet)setToSynchronizeHandle.getObject();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns true only when scanning, processing and saving the last sync time all finish without
     * an exception or abort. Per-item errors and conflicts leave the result true but switch the
     * final report to the with-errors form.
     */
    public boolean execute(Logger regLogger, ExecutionEngine inEngine, User executionInitiatorUser,
            ExecutionEnginePauseAbort inPauser) throws AbortedException
    {
        iGeekLogger inLogger = (iGeekLogger)regLogger;
        logger = inLogger;
        pauser = inPauser;
        trashCanOwner = executionInitiatorUser;
        boolean retVal = false;
        boolean wasAborted = false;
        boolean failed = false;
        OperationFailureReason reason = null;
        Volume primaryVolume = null, secondaryVolume = null;
        Thread listProcessorThread = null;
        try
		{
        	// Counters are reset here so that no counts from an earlier call on this object carry
        	// over into this run's report.
        	progress = new BackupServerProgressIndicator(logger, executionInitiatorUser);
        	objectsToSynchronize = 0;
        	bytesSynchronized = 0;
        	bytesToSynchronize = 0;
        	numErrors = 0;
        	numConflicts = 0;
        	LocalFSBackupDest primary = getSynchronizationSet().getPrimary();
        	LocalFSBackupDest secondary = getSynchronizationSet().getSecondary();
        	primaryRootPath = FilePath.getFilePath((File) primary.getRoot());
        	secondaryRootPath = FilePath.getFilePath((File) secondary.getRoot());
        	
        	VolumeManager curVolumeManager = SystemInfo.getSystemInfo().getVolumeManager();
        	primaryVolume = primary.getRoot().getVolume();
        	int mountStatus = curVolumeManager.mountVolume(primaryVolume, 10 * 1000, false);
        	if (mountStatus != 0)	// 0 means the volume mounted
        	{
        		logger.fatal(new FatalLogMessage(Localizable.getString("BackupExecutionAction.couldNotMountSourceError"), new Serializable[]{primaryVolume, primary}));
        		primaryVolume = null;	// Never held, so the finally block must not release it
        		return false;
        	}
        	// Pins the volume for the whole run; the finally block calls allowDismount on every
        	// volume variable that is still non-null.
        	primaryVolume.inhibitDismount();
        	
        	secondaryVolume = secondary.getRoot().getVolume();
        	mountStatus = curVolumeManager.mountVolume(secondaryVolume, 10*1000, false);
        	// If the secondary fails to mount, the primary is already pinned and is released by
        	// the finally block; the run is reported as having errors.
        	if (mountStatus != 0)
        	{
        		logger.fatal(new FatalLogMessage(Localizable.getString("BackupExecutionAction.couldNotMountSourceError"), new Serializable[]{secondaryVolume, secondary}));
        		secondaryVolume = null;
        		return false;
        	}
        	secondaryVolume.inhibitDismount();
        	
        	// The action comes from the primary's options and governs both sides, both here and in
        	// disposeOfMissingItem.
        	if (getSynchronizationSet().getPrimary().getOptions().getMissingItemAction() == BackupDestOption.kMoveMissingItemsToTrash)	// move missing items to the trash
        	{
        		// Each side gets a fresh folder, named "Missing Items" plus the current date and
        		// time to the second, inside that volume's trash directory.
        		MessageFormat trashNameFormatter = new MessageFormat("Missing Items {0, date,d MMM yyyy HH:mm:ss}");

        		ClientFile primaryTrashDirRoot = primary.getRoot().getVolume().getTrashDirectory(trashCanOwner);
        		if (primaryTrashDirRoot != null)
        		{
        			primaryTrashDir = primaryTrashDirRoot.getChild(trashNameFormatter.format(new Object[]{new Date()}));
        			primaryTrashPath = FilePath.getFilePath((File) primaryTrashDir);
        		}
        		else
        		{
        			primaryTrashDir = null;
        			primaryTrashPath = null;
        		}
        		ClientFile secondaryTrashDirRoot = secondary.getRoot().getVolume().getTrashDirectory(trashCanOwner);
        		if (secondaryTrashDirRoot != null)
        		{
        			// Each format call takes its own new Date, so the two folder names differ if a
        			// second boundary passes between them.
        			secondaryTrashDir = secondaryTrashDirRoot.getChild(trashNameFormatter.format(new Object[]{new Date()}));
        			secondaryTrashPath = FilePath.getFilePath((File) secondaryTrashDir);
        		}
        		else
        		{
        			secondaryTrashDir = null;
        			secondaryTrashPath = null;
        		}
        	}
        	
            logger.warn(getSynchronizationSet().getLongDescription());
        	logger.warn(new WarnLogMessage(Localizable.getString("SynchronizationExecutionAction.syncStartingMsg"), new Serializable[]{getSynchronizationSet().getPrimary().getRoot(), getSynchronizationSet().getSecondary().getRoot()}));
        	logger.warn(new WarnLogMessage(Localizable.getString("SynchronizationExecutionAction.lastSyncedMsg"), new Serializable[]{getSynchronizationSet().getLastSyncTime()}));
			SynchronizationScanner scanner = new SynchronizationScanner(getSynchronizationSet().getPrimary().getRoot(), 
					getSynchronizationSet().getSecondary().getRoot(), getSynchronizationSet().getLastSyncTime(), getSynchronizationSet().getOptions(),
					inLogger, progress);
			listProcessorThread = new Thread(this);
        	engine = inEngine;
            scanner.setExcludeRules(getSynchronizationSet().getExcludeRules());
            // The info directories of both destinations, at any depth, and .DS_Store files are
            // added as exclude rules on top of the set's own rules.
            scanner.addExcludeRule(new NameRule("/**/"+getSynchronizationSet().getPrimary().getInfoDirName()+"/**", true, true));
            scanner.addExcludeRule(new NameRule("/**/"+getSynchronizationSet().getSecondary().getInfoDirName()+"/**", true, true));
            scanner.addExcludeRule(new NameRule(".DS_Store", true, false));
            
            // An abort requested during setup ends the run before any scanning takes place.
            pauser.checkPauseAndAbort();
            scanning = true;
            engine.setStatus(ExecutorStatus.kSynchronizeScanning);	// scanning
			items = scanner.getSynchronizationQueue();
            // Preflight updating stays on for the first pass and the scan-only pass, and is turned
            // off for the resumed pass.
            scanner.setUpdatePreflightScanning(true);
            SynchronizationScannerRestartInfo restartInfo = null;
            boolean doSecondPass = false;
            try
            {
            	// The consumer is not running yet, so this pass can fill the queue; when it does,
            	// the QueueFullException carries the point where the scan stopped.
            	scanner.scan(false, pauser);
            }
            catch (QueueFullException e)
            {
            	// The work queue filled up so we did a partial pass.  Remember the restart point and finish the scan
            	// in scan-only mode, then go back and process the remaining items later
            	restartInfo = (SynchronizationScannerRestartInfo) e.getPathQueueFullAt();
            	try {
					// The scan-only pass gets a clone, which leaves the original restart point
					// untouched for the resumed pass below.
					scanner.setStartPoint((SynchronizationScannerRestartInfo) restartInfo.clone());
				} catch (CloneNotSupportedException e2) {
					throw new InternalError("Clone not supported by RestartInfo");
				}
            	doSecondPass = true;
            	scanner.setScanOnly(true);
            	// Walks the rest of the tree without queueing, so the item and byte totals cover
            	// everything before processing starts.
            	scanner.scan(true, pauser);
            }
            objectsToSynchronize = (int) scanner.getItemsToProcess();
            bytesToSynchronize = scanner.getBytesToProcess();
            
            progress.setTotalBytesToBeBackedup(bytesToSynchronize);
            progress.setTotalFilesToBeBackedup(objectsToSynchronize);
        	scanning = false;
            bytesSynchronized = 0;
			engine.setStatus(ExecutorStatus.kSynchronizing);	// processing
			// The consumer starts only now: it drains what the first pass queued while the resumed
			// pass adds the items that did not fit.
			listProcessorThread.start();
            if (doSecondPass)
            {
            	// We need to re-scan, picking up items that we were previously prevented from adding
            	scanner.setUpdatePreflightScanning(false);
            	scanner.setScanOnly(false);
            	scanner.setStartPoint(restartInfo);
            	scanner.scan(true, pauser);
            }
            // Marks the queue finished once every pass has added its items; the consumer's loop
            // ends when getNext returns null.
            items.setFinished();

            // When the queue has a primary root, the file total is replaced with the operation
            // queue's count of objects actually added.
            BackupItemDirectory primaryRoot = items.getRoot(0); // Make sure the operation queue is done
            if (primaryRoot != null)
            {
                objectsToSynchronize = (int)scanner.getOperationQueue().getTotalObjectsAdded();
                bytesToSynchronize = scanner.getBytesToProcess();
                progress.setTotalFilesToBeBackedup(objectsToSynchronize);
            }
            try {
				// Counters are read only after the consumer has stopped; an interrupt just ends
				// the wait early.
				listProcessorThread.join();
			} catch (InterruptedException e) {
			}
            // A consumer that failed has aborted the pauser: that ends the run here, as a failure.
            pauser.checkPauseAndAbort();
            
            // Saved only after a run with no exception or abort; the next run passes this time to
            // its scanner.
            getSynchronizationSet().setLastSyncTime(new Date());
            getSynchronizationSet().writeInfo();
        	logger.warn(new WarnLogMessage(Localizable.getString("SynchronizationExecutionAction.syncFinishedMsg"), new Serializable[]{getSynchronizationSet().getPrimary().getRoot(), getSynchronizationSet().getSecondary().getRoot()}));
			retVal = true;
		} catch (IOException e) {
	    	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.0"), e);
	    	retVal = false;
		} catch (AbortedException e) {
			// Every abort counts as failed, and the pauser's reason is forwarded to the final
			// report.
			if (pauser.getAbortType() == 1)	// user abort
				wasAborted = true;
			failed = true;
			reason = pauser.getAbortReason();
			retVal = false;
		}
		catch (KeysDontMatchException e) 
		{
			logger.error(new ErrorLogMessage("Encryption keys are corrupted"));
			retVal = false;
			failed = true;
		}
		finally
		{
			// A scan that failed while the consumer runs: let it finish before the queue is
			// released and the volumes may be dismounted.
			if (listProcessorThread != null && listProcessorThread.isAlive())
			{
				// Reached when scanning threw after the consumer started; finishing the queue
				// first lets the consumer leave its loop so the join can return.
				items.setFinished();
				try {
					listProcessorThread.join();
				} catch (InterruptedException e) {
				}
			}
            items = null;
        	if (primaryVolume != null)
        	{
	        	try {
					primaryVolume.allowDismount();
				} catch (IOException e) {
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception IOException", e);
				}
        	}
        	if (secondaryVolume != null)
        	{
	        	try {
					secondaryVolume.allowDismount();
				} catch (IOException e) {
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception IOException", e);
				}
        	}
			// Success is reported only when execute completed and the consumer logged no errors or
			// conflicts; a mount failure also reaches this point and is reported with errors.
			if (retVal && numErrors == 0 && numConflicts == 0)
				progress.synchronizationCompletedSuccessfully(getSynchronizationSet());
			else
				progress.synchronizationCompletedWithErrors(getSynchronizationSet(), numErrors, numConflicts, inEngine.getVerboseLogFilePath(), inEngine.getSummaryLogFilePath(), wasAborted, failed, reason);
		}
        return retVal;
	}
	
	/**
	 * Consumer loop, run on the thread started by execute. Each item names a root and a relative
	 * path, and the other root is the target.
	 */
	public void run()
	{
		try {
			LocalFSBackupDest primary = getSynchronizationSet().getPrimary();
			ClientFile primaryRoot = primary.getRoot();
			LocalFSBackupDest secondary = getSynchronizationSet().getSecondary();
			ClientFile secondaryRoot = secondary.getRoot();
			BackupItem curItem;
			
    		FileCopy copier = SystemInfo.getSystemInfo().getFileCopy();
			long lastMessageSentTime = 0;
			// An AbortedException raised here or during a copy ends the loop and is handled by the
			// catch below.
			while ((curItem = items.getNext(pauser)) != null)
			{
				ClientFile fromFile;
				ClientFile toFile;
				try {
					// An item from the primary root is copied from primary to secondary; any other
					// root number is copied from secondary to primary. For deletes, fromFile is
					// the copy on the item's own root.
					if (curItem.getRootNum() == FileSynchronizationQueue.kPrimaryRoot)
					{
						fromFile = primaryRoot.getChild(curItem.getFilePath());
						toFile = secondaryRoot.getChild(curItem.getFilePath());
					}
					else
					{
						fromFile = secondaryRoot.getChild(curItem.getFilePath());
						toFile = primaryRoot.getChild(curItem.getFilePath());
					}
				} catch (IOException e) {
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.1"), e);
					// A path that cannot be resolved counts as one error, and the loop moves on to
					// the next item.
					numErrors ++;
					continue;
				}
				try
				{
    				progress.setProgressFile(fromFile);

					switch(curItem.getOperation())
					{
					case BackupItem.kCopyOperation:	// copy the item to its peer
		    			if (fromFile.isFile())
		    			{
		    				progress.setProgressFile(fromFile);
		    				logger.info(new InfoLogMessage(Localizable.getString("SynchronizationExecutionAction.copyingMsg"), new Serializable[]{fromFile, toFile}));
							copier.copyFile(fromFile, false, toFile, false, true, pauser, progress); 
		    				// Bytes are counted only after a file copy finishes; directories add
		    				// nothing to the total.
		    				bytesSynchronized += fromFile.length();
		    			}
		    			else
		    			{
		    				if (!toFile.exists())
		    				{
		    					logger.info(new InfoLogMessage(Localizable.getString("SynchronizationExecutionAction.creatingDirMsg"), new Serializable[]{toFile}));
		    					// A missing directory is created and given the source's metadata;
		    					// a directory that already exists is left unchanged.
		    					toFile.mkdir();
		    					ClientFileMetaData md = fromFile.getMetaData();
		    					toFile.setMetaData(md);
		    					md = toFile.getMetaData();
		    					// This should always be different unless we happen to sync twice in the same time fragment
		    					// However, we must have a different time than the start of backup so that we don't get a conflict
		    					toFile.setLastModified(System.currentTimeMillis());
		    				}
		    					

		    			}
		    			try {
		    				// Both ends get an odd backup time. A failure on either aborts the
		    				// whole run with kFailed, not just this item, and a later pauser
		    				// check, such as the one in execute after the join, picks that up.
		    				updateBackupTime(fromFile);
		    			} catch (IOException e1) {
		    				// Without a backup time on the file we can't go on, so quit
		    				logger.error(new ErrorLogMessage("Could not set backup time on file {0} - aborting synchronization", new Serializable[]{fromFile}));
			        		pauser.abort(kFailed);
		    			}
	    				try {
	    					updateBackupTime(toFile);
	    				} catch (IOException e1) {
	    					logger.error(new ErrorLogMessage("Could not set backup time on file {0} - aborting synchronization", new Serializable[]{toFile}));
			        		pauser.abort(kFailed);
	    				}
		        		
								
			        	// Reported for files and directories alike, against the totals computed by
			        	// the scan.
			        	progress.fileCopied(fromFile, objectsToSynchronize, bytesToSynchronize, bytesSynchronized);
			        	break;
			        	
					case BackupItem.kDeleteOperation:	// the item is missing on its peer
						// fromFile is the copy that still exists; the boolean tells
						// disposeOfMissingItem which root and trash folder it belongs to.
						disposeOfMissingItem(fromFile, curItem.getRootNum() == FileSynchronizationQueue.kPrimaryRoot, pauser);
						break;
						
					case BackupItem.kConflictOperation:	// conflicted item, skipped
						logger.warn(new WarnLogMessage(Localizable.getString("SynchronizationExecutionAction.skippingConflictedMsg"), new Serializable[]{fromFile}));
						// A conflict also counts as an error, so any conflict makes the run report
						// with errors.
						numConflicts++;
						numErrors++;
						break;
					}
        		}
				catch (IOException e)
				{
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.4", new Serializable[]{fromFile, toFile}), e);
					// Any IOException while handling an item, including the lack of a trash
					// directory, is counted, and the loop continues with the next item.
					numErrors ++;
		    	}
				// Reached for copied, disposed, conflicted and failed items alike.
				curItem.finished();
            }
		}
		catch (AbortedException e)
		{
    		// This thread was just trying to do some background work... we'll know about this from another thread
    		logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.5"));
		}
		catch (Exception e)
		{
    		// Any other exception, or an Error below, stops the consumer and aborts the pauser
    		// with kFailed. execute's pauser check after the join then throws, and the run is
    		// reported as failed.
    		logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.6"), e);
    		pauser.abort(kFailed);
		}
		catch (Error e)
		{
			logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.7"), e);
    		pauser.abort(kFailed);
			
		}
    }
    
    public void onSuccess(Logger logger)
    {
        
    }

	/**
	 * Marks the file as synchronized: its backup time is made an odd number of seconds and written
	 * back with its metadata. An IOException from either step reaches the caller.
	 */
	void updateBackupTime(ClientFile updateFile) throws IOException
	{
		// The backup time is truncated to whole seconds and then made odd. For example,
		// 1,000,000,500 ms becomes 1,000,000 s, then 1,000,001 s, and is stored as 1,000,001,000
		// ms. An odd second count is kept as it is, and a missing time becomes 1 s.
		ClientFileMetaData updateMD = updateFile.getMetaData();
		long updateTime;
		Date backupTime = updateMD.getBackupTime();
		if (backupTime != null)
		{
			updateTime = backupTime.getTime()/1000;
		}
		else
			updateTime = 0;


		// Make the update time odd
		if ( (updateTime & 0x1L) == 0)
			updateTime ++;
		updateMD.setBackupTime(new Date(updateTime * 1000));
		updateFile.setMetaData(updateMD);
	}
    public void onError(Logger logger)
    {
        
    }

    public boolean logToOwnFile()
    {
        return true;
    }

    /**
     * Applies the primary's missing-item action to a file or directory whose peer is gone; an
     * action value matching none of the three cases does nothing.
     */
    protected void disposeOfMissingItem(ClientFile deleteFile, boolean primaryFile, PauserControlleeIF pauser) throws IOException, AbortedException
    {
    	switch (getSynchronizationSet().getPrimary().getOptions().getMissingItemAction())
    	{
    	case BackupDestOption.kLeaveMissingItems:	// leave the item behind
            logger.info(new InfoLogMessage(Localizable.getString("SynchronizationExecutionAction.leavingFileMsg"), new Serializable[]{deleteFile}));
        	break;
    	case BackupDestOption.kDeleteMissingItems:	// delete the item
            logger.info(new InfoLogMessage(Localizable.getString("SynchronizationExecutionAction.deletingFileMsg"), new Serializable[]{deleteFile}));
	    	deleteFileOrDirectory(deleteFile, pauser);
        	progress.fileRemoved(deleteFile);
    		break;
    	case BackupDestOption.kMoveMissingItemsToTrash:	// move the item to the trash
    		FilePath rootPath, trashPath;
    		if (primaryFile)
    		{
    			rootPath = primaryRootPath;
        		trashPath = primaryTrashPath;
    		}
    		else
    		{
    			rootPath = secondaryRootPath;
        		trashPath = secondaryTrashPath;
    		}
        	FilePath deleteFilePath = FilePath.getFilePath((File) deleteFile);
    		// For example, with root /Vol/A, file /Vol/A/docs/x.txt and trash folder T, relPath is
    		// docs/x.txt and the item is moved to T/docs/x.txt.
    		FilePath relPath = deleteFilePath.getPathRelativeTo(rootPath);
    		// A null trash path throws before the move is tried, so run counts the item as an
    		// error instead of deleting it.
    		if (trashPath == null)
    			throw new IOException("No trash directory available for " + deleteFile);
    		FilePath destinationPath = trashPath.getChild(relPath);
    		File destinationDir = new File(destinationPath.getParent().getPath());
    		try {
				// Creates the dated trash folder and any missing parent directories the first time
				// they are needed.
				destinationDir.mkdirs();
				ClientFile destinationDirCF = SystemInfo.getSystemInfo().getClientFileForPath(destinationDir.getAbsolutePath());
				ClientFile destinationFile = destinationDirCF.getChild(destinationPath.getName());
				logger.info(new InfoLogMessage(Localizable.getString("SynchronizationExecutionAction.movingToTrashMsg"), new Serializable[]{deleteFile}));
				deleteFile.renameTo(destinationFile);
				ClientFileMetaData md = destinationFile.getMetaData();
				// Ownership passes to the user who started the run, the same user whose trash
				// directory was chosen.
				md.setOwner(trashCanOwner);
				destinationFile.setMetaData(md);
			} catch (IOException e)		// We weren't able to move the file, just delete it
			{
				// If the move fails, the item is deleted instead.
				logger.error(new ErrorLogMessage("Caught I/OException moving {0} to trash dir {1} - deleting file", new Serializable[]{deleteFile, destinationPath}), e);
		    	deleteFileOrDirectory(deleteFile, pauser);
			}
        	// Removal is reported whether the item was moved to the trash or deleted.
        	progress.fileRemoved(deleteFile);
    		break;
    	}
    }

    protected void deleteFileOrDirectory(ClientFile deleteFile, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        // Directories go through recursive deletion; a file is deleted only if it still exists, so
        // a file that is already gone is skipped.
        if (deleteFile.isDirectory())
            deleteDirectory(deleteFile, pauser);
        else
        {
            if (deleteFile.exists())
            {
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17", new Serializable[]{deleteFile.getAbsolutePath()}));
				deleteFile.delete();
            }
        }
    }
    
    public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException, AbortedException
    {
	    	// We need to delete all files in a directory before we delete
	    	// the directory itself.  We check for a pause/abort on each
	    	// delete.
	
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.18", new Serializable[]{directoryToDelete.getAbsolutePath()}));
			// If this first delete succeeds, no listing or recursion happens.
			if (directoryToDelete.delete())
			    return;
		    pauser.checkPauseAndAbort();
			// A null listing skips straight to the final delete.
			String [] filesToDelete = directoryToDelete.list();
	    	if (filesToDelete != null)
	    	{
	    		for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
	    		{
	    			pauser.checkPauseAndAbort();
	    			ClientFile curFileToDelete = directoryToDelete.getChild(filesToDelete[curFileNum]);
			    	if (curFileToDelete.isDirectory())
			    		deleteDirectory(curFileToDelete, pauser);
			    	else
			    	{
			    		// Only files are reported to progress as removed; subdirectories are not.
			    		progress.fileRemoved(curFileToDelete);
			    		logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.19", new Serializable[]{curFileToDelete.getAbsolutePath()}));
			    		curFileToDelete.delete();
			    	}
	    		}
	    	}
	    	// The directory itself is deleted last, after its entries have been removed.
	    	directoryToDelete.delete();
    }
}
