/*
 * Synchronizes two local backup destination roots in both directions. The execute method mounts
 * both volumes and keeps them from being dismounted, and it can also lay out time-named trash
 * folders. It then runs a scanner that fills a queue which this object's run method drains on a
 * second thread. If the queue fills, the scanner counts the rest in a scan-only pass, the consumer
 * starts, and the remainder is rescanned from the same restart point. The consumer copies,
 * disposes of or skips each item, sharing counters and the pauser with execute, which checks the
 * pauser after joining and then releases the volumes and reports the outcome.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.QueueFullException;
import com.qualatia.indelible.client.executor.SynchronizationScanner;
import com.qualatia.indelible.client.executor.SynchronizationScannerRestartInfo;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.FatalLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.indelible.server.BackupItem;
import com.qualatia.indelible.server.BackupItemDirectory;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.FileSynchronizationQueue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControlleeIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.AbortedException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.rules.NameRule;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class SynchronizationExecutionAction extends ExecutionAction implements Runnable
{
    static final long serialVersionUID = 893705787510062068L;
	/**
	 * The only non-transient state, so it is the part kept when this action is serialized; every
	 * transient field below is reset or recomputed by execute on each run.
	 */
	SynchronizationSet setToSynchronize;
	transient boolean scanning;
	/**
	 * Written by both threads: execute sets the totals, the consumer thread advances the
	 * synchronized counts and passes both to the progress indicator.
	 */
	transient int objectsSynchronized, objectsToSynchronize;
	transient long bytesSynchronized, bytesToSynchronize;
	/**
	 * Incremented only by the consumer thread and read by execute's finally block after the join,
	 * to choose between the success and error reports.
	 */
	transient int numErrors = 0, numConflicts = 0;
	/**
	 * Shared queue: the scanner fills it in execute, run drains it, and the finally block drops it
	 * once the consumer has stopped.
	 */
	transient FileSynchronizationQueue items;
	private transient BackupServerProgressIndicator progress;
	/**
	 * The user who started the run; it picks each volume's trash directory and becomes the owner
	 * of items moved there.
	 */
	private transient User trashCanOwner;
	/**
	 * Stay null when a volume has no trash directory; a move to trash on that side then fails with
	 * an IOException.
	 */
	private transient ClientFile primaryTrashDir, secondaryTrashDir;
	private transient FilePath primaryTrashPath, secondaryTrashPath;
	/**
	 * Roots that items are made relative to when their path is rebuilt inside a trash folder.
	 */
	private transient FilePath primaryRootPath, secondaryRootPath;
	
	public void setSynchronizationSet(SynchronizationSet newSyncSet)
	{
	    setToSynchronize = newSyncSet;
	}
	
	public SynchronizationSet getSynchronizationSet()
	{
	    return setToSynchronize;
	}
    @Override
    public boolean execute(Logger regLogger, ExecutionEngine inEngine, User executionInitiatorUser, PauseAbort inPauser) throws AbortedException
    {
        // The logger passed in must be an IndelibleLogger, or this cast throws ClassCastException.
        IndelibleLogger inLogger = (IndelibleLogger)regLogger;
		Volume primaryVolume = null, secondaryVolume = null;
		boolean retVal = false;
		boolean wasAborted = false;
		Thread listProcessorThread = null;
		logger = inLogger;
		pauser = inPauser;
		trashCanOwner = executionInitiatorUser;
		try {

	        progress =  new BackupServerProgressIndicator(logger);

		    // Counters are reset because the same action object can be executed again.
		    objectsSynchronized = 0;
			objectsToSynchronize = 0;
			bytesSynchronized = 0;
			bytesToSynchronize = 0;
			numErrors = 0; 
			numConflicts = 0;
			LocalFSBackupDest primary = setToSynchronize.getPrimary();
			LocalFSBackupDest secondary = setToSynchronize.getSecondary();
			primaryRootPath = FilePath.getFilePath((File) primary.getRoot());
			secondaryRootPath = FilePath.getFilePath((File) secondary.getRoot());
			VolumeManager curVolumeManager = SystemInfo.getSystemInfo().getVolumeManager();
			primaryVolume = primary.getRoot().getVolume();
			int mountStatus = curVolumeManager.mountVolume(primaryVolume, 10000, false);
			// A nonzero status means the mount failed; the run ends with false and the error
			// report from the finally block.
			if (mountStatus != 0)
			{
				logger.fatal(new FatalLogMessage(Messages.getString("BackupExecutionAction.couldNotMountSourceError"), new Object [] {primaryVolume, primary}));
				primaryVolume = null;	// Never held, so the finally block must not release it
				return false;
			}
			// Pairs with allowDismount in the finally block, which releases only volumes whose
			// variable is still non-null.
			primaryVolume.inhibitDismount();
			
			secondaryVolume = secondary.getRoot().getVolume();
			mountStatus = curVolumeManager.mountVolume(secondaryVolume, 10000, false);
			if (mountStatus != 0)
			{
				logger.fatal(new FatalLogMessage(Messages.getString("BackupExecutionAction.couldNotMountSourceError"), new Object [] {secondaryVolume, secondary}));
				// Only the secondary is dropped here; the primary was already pinned, so the
				// finally block still releases it.
				secondaryVolume = null;
				return false;
			}
			secondaryVolume.inhibitDismount();
			
			// Trash folders are laid out only for missing-item action 1024, the value for which
			// disposeOfMissingItem moves items to trash; the folder itself is created later by
			// mkdirs when the first item is moved.
			if (setToSynchronize.getPrimary().getOptions().getMissingItemAction() == 1024)
			{
				MessageFormat trashNameFormatter = new MessageFormat("Missing Items {0, date,d MMM yyyy HH:mm:ss}");
				ClientFile primaryTrashDirRoot = primary.getRoot().getVolume().getTrashDirectory(trashCanOwner);
				if (primaryTrashDirRoot != null)
				{
					primaryTrashDir = (ClientFile) primaryTrashDirRoot.getChild(trashNameFormatter.format(new Object[] {new Date()}));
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
					// The name is formatted again with a fresh Date, so if the clock crosses a
					// second boundary the two volumes get trash folders with different names.
					secondaryTrashDir = (ClientFile) secondaryTrashDirRoot.getChild(trashNameFormatter.format(new Object[] {new Date()}));
					secondaryTrashPath = FilePath.getFilePath((File) secondaryTrashDir);
				}
				else
				{
					secondaryTrashDir = null;
					secondaryTrashPath = null;
				}
			}

			logger.warn(setToSynchronize.getLongDescription());
			logger.warn(new WarnLogMessage(Messages.getString("SynchronizationExecutionAction.syncStartingMsg"), new Object[] {setToSynchronize.getPrimary().getRoot(), setToSynchronize.getSecondary().getRoot()}));
			logger.warn(new WarnLogMessage(Messages.getString("SynchronizationExecutionAction.lastSyncedMsg"), new Object[] {setToSynchronize.getLastSyncTime()}));

            SynchronizationScanner scanner = new SynchronizationScanner(setToSynchronize.getPrimary().getRoot(), setToSynchronize.getSecondary().getRoot(), setToSynchronize.getLastSyncTime(), setToSynchronize.getOptions(), inLogger, progress);

			// Created now but started only after the totals are known, so the consumer's progress
			// reports see complete totals.
			listProcessorThread = new Thread(this);
			engine = inEngine;

			scanner.setExcludeRules(setToSynchronize.getExcludeRules());
			scanner.addExcludeRule(new NameRule("/**/"+setToSynchronize.getPrimary().getInfoDirName()+"/**",true));	// Make sure we don't backup the info directory
			scanner.addExcludeRule(new NameRule("/**/"+setToSynchronize.getSecondary().getInfoDirName()+"/**",true));
			scanner.addExcludeRule(new NameRule(".DS_Store", true));	// Try to keep as many of these files out as possible

			pauser.checkPauseAndAbort();
			scanning = true;
			engine.setStatus(10);
			// The queue is taken from the scanner before scanning so that the scanner and the
			// consumer thread share the same object.
			items = scanner.getSynchronizationQueue();

			scanner.setUpdatePreflightScanning(true);
			SynchronizationScannerRestartInfo restartInfo = null;
			boolean doSecondPass = false;
			try
			{
				scanner.scan(false, pauser);
			} catch (QueueFullException e)
			{
				// The first pass stopped where the queue filled; that restart point drives both
				// the count-only pass and the later real rescan.
				restartInfo = (SynchronizationScannerRestartInfo) e.getPathQueueFullAt();
				try {
					// A clone goes to the count-only pass so that the original restart point stays
					// intact for the real rescan below.
					scanner.setStartPoint((SynchronizationScannerRestartInfo) restartInfo.clone());
				} catch (CloneNotSupportedException e1) {
					throw new InternalError("Clone not supported by RestartInfo");
				}
				doSecondPass = true;
				// With scan-only set, the rest of the tree is walked just to add its items and
				// bytes to the totals.
				scanner.setScanOnly(true);
				scanner.scan(true, pauser);

			}
			// The item count is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
			objectsToSynchronize = (int) scanner.getItemsToProcess();
			bytesToSynchronize = scanner.getBytesToProcess();
			progress.setTotalBytes(bytesToSynchronize);
			progress.setTotalFiles(objectsToSynchronize);
			scanning = false;
			objectsSynchronized = 0;
			bytesSynchronized  = 0;
			scanning = false;
			engine.setStatus(11);
			// By now the queue holds everything from the first pass, so the consumer can begin at
			// once.
			listProcessorThread.start();
			if (doSecondPass)
			{
				// The real second pass turns off preflight and scan-only, restarts from the saved
				// point and enqueues the remaining items while the consumer drains.
				scanner.setUpdatePreflightScanning(false);
				scanner.setScanOnly(false);
				scanner.setStartPoint(restartInfo);
				scanner.scan(true, pauser);
			}

			// Marks that no more items will come, which lets the consumer's getNext loop end so
			// that the join below can return.
			items.setFinished();

			// Once scanning is done, the totals are refined from the root-0 directory's own
			// counts, if that root exists.
			BackupItemDirectory primaryRoot = items.getRoot(0);
			if (primaryRoot != null)
			{
				objectsToSynchronize = primaryRoot.getNumAncestorObjectsToBackup();
				bytesToSynchronize = primaryRoot.getAncestorBackupSize();
			}
			try
			{
				// An interrupt during the join is ignored; the run continues to the abort check.
				listProcessorThread.join();
			} catch (InterruptedException e)
			{
			}
			// A consumer that failed has aborted the pauser: that ends the run here, as a failure.
			pauser.checkPauseAndAbort();
			// The sync time is recorded even when the consumer logged errors or conflicts; only an
			// abort or exception skips it.
			setToSynchronize.setLastSyncTime(new Date());
			setToSynchronize.writeInfo();
			logger.warn(new WarnLogMessage(Messages.getString("SynchronizationExecutionAction.syncFinishedMsg"), new Object[] {setToSynchronize.getPrimary().getRoot(), setToSynchronize.getSecondary().getRoot()}));
			retVal = true;
		} catch (IOException e) {

			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.0" ), e);
			retVal = false;
		} catch (AbortedException e) {
			// Only abort reason 1 is reported as an abort; other reasons, such as 2 set by a
			// failing consumer, end with retVal false and wasAborted false.
			if (pauser.getAbortReason() == 1)
				wasAborted = true;
		} catch (KeysDontMatchException e)
		{
			logger.error(new ErrorLogMessage("Encryption keys are corrupted"));
			retVal = false;
			wasAborted = true;
		} finally {
			// On an exception path the consumer may still be running; finishing the queue and
			// joining ensures it has stopped before the queue is dropped.
			if (listProcessorThread != null && listProcessorThread.isAlive())
			{
				items.setFinished();
				try
				{
					listProcessorThread.join();
				} catch (InterruptedException e)
				{
				}
			}
			items = null;	// Release the queue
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
			// Conflicts are also counted as errors by run, so any conflict forces the error
			// report.
			if (retVal == true && numErrors == 0 && numConflicts == 0)
				progress.synchronizationCompletedSuccessfully(setToSynchronize, objectsSynchronized);
			else
				progress.synchronizationCompletedWithErrors(setToSynchronize, numErrors, numConflicts, objectsSynchronized, inEngine.getVerboseLogFilePath(), inEngine.getSummaryLogFilePath(), wasAborted);

		}
		return retVal;
    }
    
    /**
     * Consumer thread body: drains the queue until getNext returns null, and turns unexpected
     * failures into a pauser abort so that execute fails after its join.
     */
    public void run()
    {
    	try
        {
			LocalFSBackupDest primary = setToSynchronize.getPrimary();
			ClientFile primaryRoot = primary.getRoot();
			LocalFSBackupDest secondary = setToSynchronize.getSecondary();
			ClientFile secondaryRoot = secondary.getRoot();
	    	FileCopy copier = SystemInfo.getSystemInfo().getFileCopy();
			long lastMessageSentTime = 0;
			BackupItem curItem;
			while ((curItem = items.getNext(pauser)) != null)
			{
				ClientFile fromFile;
				ClientFile toFile;
				try {
					// Root 0 means the item was found under the primary, so it flows primary to
					// secondary; any other root number reverses the direction.
					if (curItem.getRootNum() == 0)
					{
						fromFile = (ClientFile) primaryRoot.getChild(curItem.getPathName());
						toFile = (ClientFile) secondaryRoot.getChild(curItem.getPathName());
					}
					else
					{
						fromFile = (ClientFile) secondaryRoot.getChild(curItem.getPathName());
						toFile = (ClientFile) primaryRoot.getChild(curItem.getPathName());
					}
				} catch (IOException e)
				{
					// A failed path lookup counts as one error and the loop moves on to the next
					// item.
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.1"), e);
					numErrors++;
					continue;
				}
				try
				{
					progress.setProgressFile(fromFile);
					progress.setCurFileNum(objectsSynchronized);
					switch(curItem.getOperation())
					{
					// Operation 1 copies: files go through FileCopy and add the source length to
					// the byte count, while directories are only created if missing, taking the
					// source metadata and the current time as their modification time.
					case 1:
						if (fromFile.isFile())
						{
							progress.setProgressFile(fromFile);
							logger.info(new InfoLogMessage(Messages.getString("SynchronizationExecutionAction.copyingMsg"), new Object [] {fromFile, toFile}));
							copier.copyFile(fromFile, false, toFile, false, true, pauser, progress);
							bytesSynchronized += fromFile.length();
						}
						else
						{
							if (!toFile.exists())
							{
								logger.info(new InfoLogMessage(Messages.getString("SynchronizationExecutionAction.creatingDirMsg"), new Object [] {toFile}));
								toFile.mkdir();
								ClientFileMetaData md = fromFile.getMetaData();
								toFile.setMetaData(md);
								md = toFile.getMetaData();
								toFile.setLastModified(System.currentTimeMillis());
							}
						}
						// Both sides get their backup time stamped; a failure aborts the whole run
						// with reason 2, which execute sees at its post-join check.
						try
						{
							updateBackupTime(fromFile);
						} catch (IOException e) {
							logger.error(new ErrorLogMessage("Could not set backup time on file {0} - aborting synchronization", new Object[]{fromFile}));
							pauser.abort(2);
						}
						try
						{
							updateBackupTime(toFile);
						} catch (IOException e) {
							logger.error(new ErrorLogMessage("Could not set backup time on file {0} - aborting synchronization", new Object[]{toFile}));
							pauser.abort(2);
						}
						
						// Reports with the count from before this item, then advances it.
						progress.fileCopied(fromFile, objectsToSynchronize, objectsSynchronized, bytesToSynchronize, bytesSynchronized);
						objectsSynchronized++;
						break;

					case 2:
						// The item is disposed of on its own side, and the flag tells
						// disposeOfMissingItem which root and trash folder apply.
						disposeOfMissingItem(fromFile, curItem.getRootNum() == 0, pauser);
						objectsSynchronized++;
						break;

					case 3:
						// A conflicted item is neither copied nor added to objectsSynchronized,
						// and it counts as both a conflict and an error.
						logger.warn(new WarnLogMessage(Messages.getString("SynchronizationExecutionAction.skippingConflictedMsg"), new Object [] {fromFile}));
						numConflicts++;
						numErrors++;
						break;
					}
				} catch (IOException e) {
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.4", new Object[]{fromFile, toFile}), e);
					numErrors++;
				}
				// Reached after an IOException too, so the queue is told the item is done whether
				// it succeeded or failed.
				items.finishedWithItem(curItem);
			}
        } catch (AbortedException e)
        {
        	// An abort seen here has already been recorded in the pauser, so it is only logged.
        	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.5"));
        }
        catch (Exception e)
        {
        	logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.6"), e);
        	// Any other exception, or an Error below, aborts the pauser so that execute stops with
        	// a failure instead of recording a finished sync.
        	pauser.abort(2);
        }
        catch (Error e)
        {
        	logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationExecutionAction.7"), e);
        	pauser.abort(2);
        }
    }
    
    public void onSuccess(Logger logger) {
    }

	/**
	 * Rounds the stored backup time down to whole seconds and forces it odd: 1000.4 s becomes
	 * 1001, 1001.7 s stays 1001, and a missing time becomes 1. The metadata must be
	 * MacOSXFileMetaData or the cast throws.
	 */
	void updateBackupTime(ClientFile updateFile) throws IOException
	{
		MacOSXFileMetaData updateMD = (MacOSXFileMetaData)updateFile.getMetaData();
		Date backupTime = updateMD.getBackupTime();
		long updateTime;
		if (backupTime != null)
			updateTime = backupTime.getTime() / 1000;
		else
			updateTime = 0;
		if ((updateTime & 1) == 0)  // Make the backup time an odd number of seconds
			updateTime = updateTime + 1;
		updateMD.setBackupTime(new Date(updateTime * 1000));
		updateFile.setMetaData(updateMD);

	}
    
    
    public void onError(Logger logger) {
    }

    @Override
    public boolean logToOwnFile() {
        return true;
    }

    /**
     * The action comes from the primary's options for items on either side; 256 only logs, 512
     * deletes and 1024 moves to trash, while any other value does nothing.
     */
    protected void disposeOfMissingItem(ClientFile deleteFile, boolean primaryFile, PauserControlleeIF pauser) throws IOException, AbortedException
	{	
		switch (setToSynchronize.getPrimary().getOptions().getMissingItemAction())
		{
		case 256:
			logger.info(new InfoLogMessage(Messages.getString("SynchronizationExecutionAction.leavingFileMsg"), new Object [] {deleteFile}));
			break;
		case 512:
			logger.info(new InfoLogMessage(Messages.getString("SynchronizationExecutionAction.deletingFileMsg"), new Object [] {deleteFile}));
			deleteFileOrDirectory(deleteFile, pauser);
			progress.fileRemoved(deleteFile);
			break;
		case 1024:
		{
			FilePath rootPath;
			FilePath trashPath;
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
			// Example: with root /A and item /A/x/y.txt the relative path is x/y.txt, so the item
			// goes to trash/x/y.txt and mkdirs creates trash/x.
			FilePath relPath = deleteFilePath.getPathRelativeTo(rootPath);
			if (trashPath == null)
				throw new IOException("No trash directory available for " + deleteFile);
			FilePath destinationPath = trashPath.getChild(relPath);
			java.io.File destinationDir = new java.io.File(destinationPath.getParent().getPath());
			try {
				destinationDir.mkdirs();
				ClientFile destinationDirCF = SystemInfo.getSystemInfo().getClientFileForPath(destinationDir.getAbsolutePath());
				ClientFile destinationFile = (ClientFile) destinationDirCF.getChild(destinationPath.getName());
				logger.info(new InfoLogMessage(Messages.getString("SynchronizationExecutionAction.movingToTrashMsg"), new Object [] {deleteFile}));
				deleteFile.renameTo(destinationFile);
				ClientFileMetaData md = destinationFile.getMetaData();
				md.setOwner(trashCanOwner);
				destinationFile.setMetaData(md);
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught I/OException moving {0} to trash dir {1} - deleting file", new Object[] {deleteFile, destinationPath}), e);
				deleteFileOrDirectory(deleteFile, pauser);
			} catch (UserNotFoundException e) {
				logger.error(new ErrorLogMessage("Caught UserNotFoundException moving {0} to trash dir {1} user = {2} - deleting file", new Object[]{deleteFile, destinationPath, trashCanOwner}), e);
				deleteFileOrDirectory(deleteFile, pauser);
			}
			progress.fileRemoved(deleteFile);
			break;
		}
		}

	}
	
	/**
	 * A plain file is deleted only if it still exists, so a file already gone is skipped without
	 * an error.
	 */
	protected void deleteFileOrDirectory(ClientFile deleteFile, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (deleteFile.isDirectory())
		{
			deleteDirectory(deleteFile, pauser);
		}
		else
		{
			if (deleteFile.exists())
			{
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17", new Object[]{deleteFile.getAbsolutePath()}));
				deleteFile.delete();
			}
		}
	}
	
	/**
	 * Tries a direct delete first, which works for an empty directory; otherwise it deletes the
	 * children depth-first, checking for pause or abort before each one, and then deletes the
	 * directory itself.
	 */
	public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.18", new Object[]{directoryToDelete.getAbsolutePath()})); 
		if (directoryToDelete.delete() == true)
			return;

		pauser.checkPauseAndAbort();
		
		String [] filesToDelete = directoryToDelete.list();
		// A null listing skips the loop and leaves only the final delete attempt.
		if (filesToDelete != null)
		{
			for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				ClientFile curFileToDelete = (ClientFile) directoryToDelete.getChild(filesToDelete[curFileNum]);
				if (curFileToDelete.isDirectory())
				{
					deleteDirectory(curFileToDelete, pauser);
				}
				else
				{
					// Only plain files inside the tree are reported to progress as removed;
					// subdirectories are not.
					progress.fileRemoved(curFileToDelete);
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.19", new Object[]{curFileToDelete.getAbsolutePath()}));
					curFileToDelete.delete();
				}
			}
		}
		directoryToDelete.delete();
	}

}
