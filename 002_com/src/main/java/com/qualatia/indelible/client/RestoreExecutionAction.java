/*
 * Restores a backup from a local filesystem source into a destination folder, using two threads
 * that share this object's transient fields. execute gets a backup server, takes the FileCopyQueue
 * that the server's scan fills, and starts a worker thread (run, then processQueue) that drains
 * the queue while the calling thread finishes the scan. execute then joins the worker, closes the
 * server and reports success or errors through the progress indicator. processQueue keeps a stack
 * of open directories and applies each directory's metadata only when it is left. doFileCopy
 * copies single files, decompressing those whose names end in the compressed extension.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ScannerRestartInfo;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.FatalLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.NullPointerLogMessage;
import com.qualatia.indelible.server.BackupItem;
import com.qualatia.indelible.server.BackupItemDirectory;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.FileCopyQueue;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.indelible.server.RestoreProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RestoreExecutionAction extends ExecutionAction implements Serializable, Runnable
{
    /**
     * Set through setRestoreDescription before execute is called. It is the only non-transient
     * field, so per-run state is not serialized with it.
     */
    RestoreDescription description;
    /**
     * Counters shared with the worker thread: processQueue and doFileCopy advance the restored
     * counts, and execute reads them when the restore ends.
     */
    transient int objectsToBackup, objectsBackedUp;
    transient long bytesToBackup, bytesBackedUp;
    /**
     * Raised by both threads. Any value above zero makes execute report errors and return false.
     */
    transient int numberOfErrors;
    /**
     * Set only when the abort reason is 1 or a KeysDontMatchException is caught. Aborts with
     * reason 2, which run and processQueue use after failures, leave it false.
     */
    transient boolean wasAborted = false;
    transient BackupServer backupServer = null;
    transient FileCopyQueue items = null;
    transient Thread restoreThread;
    transient RestoreProgressIndicator progress;
    transient VolumeManager volumeManager;

    public void setRestoreDescription(RestoreDescription newDescription)
    {
        this.description = newDescription;
    }

    /**
     * Returns true only when the restore was not aborted and no errors were counted. The restore
     * source must be a LocalFSBackupDest, because it is cast to one here and in processQueue.
     */
    public boolean execute(Logger regLogger, ExecutionEngine inEngine, User executionInitiatorUser, PauseAbort inPauser)
    throws AbortedException
    {
        // Read here and used later by processQueue on the worker thread.
        volumeManager = SystemInfo.getSystemInfo().getVolumeManager();
        IndelibleLogger inLogger = (IndelibleLogger)regLogger;
        engine = inEngine;
        wasAborted = false;
        try
        {
            pauser = inPauser;
            this.logger = inLogger;
            progress = new RestoreProgressIndicator(logger);
            backupServer = description.getRestoreSource().getBackupServer(null, description.getVersion(), description.getIncrementalLevel(), executionInitiatorUser, logger, progress, true);
            engine.setStatus(7);
            // The server fills this queue while it scans, and the worker thread consumes it.
            items = backupServer.restoreFiles(description, pauser);
            items.setStallMark(10000);
            items.setStartMark(1000);
            // The thread is created now but started only after the preflight totals are set, so
            // its first progress reports have totals to work from.
            restoreThread = new Thread(this);
            objectsBackedUp = 0;
            bytesBackedUp = 0;
            numberOfErrors = 0;
            logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.0", new Object[]{((LocalFSBackupDest)description.getRestoreSource()).getRoot(), description.getRestoreDestination()}));
            // The preflight scan supplies the totals used for progress. A non-null result is the
            // point from which the full scan continues below.
            ScannerRestartInfo startPath = backupServer.preflightScanForRestoreFiles(pauser);
            objectsToBackup = backupServer.getObjectsToRestore();
            bytesToBackup = backupServer.getBytesToRestore();
            progress.setTotalFiles(objectsToBackup);
            progress.setTotalBytes(bytesToBackup);
            restoreThread.start();
            if (startPath != null)
                backupServer.scanForRestoreFiles(startPath, pauser);
            // Marks that no more items will be added, so the worker's getNext loop can end once
            // the queue is empty.
            items.setFinished();
            // Recompute the totals from the queue's root directory
            BackupItemDirectory root = items.getRoot();
            engine.setStatus(5);
            // Replaces the preflight totals with counts from the finished scan. The worker reads
            // these fields, so its later progress reports use the new values.
            objectsToBackup = root.getNumAncestorObjectsToBackup();
            bytesToBackup = root.getAncestorSize();
            try
            {
                restoreThread.join();
            }
            catch (InterruptedException interruptedexception)
            {
            }
        }
        catch (IOException e)
        {
            logger.error(new ErrorLogMessage("IOException in restore execution"), e);               
            numberOfErrors++;
            // The worker may still be waiting on the queue after a scan failure. Finishing the
            // queue lets its loop end before it is joined.
            if (restoreThread != null && restoreThread.isAlive())
            {
                items.setFinished();
                try
                {
                    restoreThread.join();
                }
                catch (InterruptedException interruptedexception)
                {
                }
            }
        }
        catch (AbortedException e)
        {
            // Only abort reason 1 is reported as an abort; other reasons end the run without
            // setting wasAborted.
            if (pauser.getAbortReason() == 1)
                wasAborted = true;
        }
        catch (KeysDontMatchException e) {
            // Logged to the class logger rather than the restore logger, and treated as an abort.
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception KeysDontMatchException",e);
            wasAborted = true;
        }
        finally
        {
            // Runs on every path. A failure to close is logged but not counted in numberOfErrors.
            // A worker still running after an abort is waited for: it uses the server and the queue.
            if (restoreThread != null && restoreThread.isAlive())
            {
                try
                {
                    restoreThread.join();
                }
                catch (InterruptedException interruptedexception)
                {
                }
            }
            try {
                if (backupServer != null)
                    backupServer.close();
            } catch (IOException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception IOException",e);
                
            }
            // Per-run references are dropped so that the next execute call starts from fresh
            // state.
            backupServer = null;
            pauser = null;
            items = null;
            restoreThread = null;
        }

        if (wasAborted || numberOfErrors > 0)
        {
            // Both the error count and the restored-object count go to the progress indicator,
            // along with the engine's log file paths.
            progress.restoreCompletedWithErrors(numberOfErrors, objectsBackedUp, inEngine.getVerboseLogFilePath(), inEngine.getSummaryLogFilePath(), wasAborted);
            progress = null;
            return false;
        }
        progress.restoreCompletedSuccessfully(objectsBackedUp);
        progress = null;
        return true;
    }

    public void onSuccess(Logger logger) {
    }

    public void onError(Logger logger) {
    }

    /**
     * Worker thread body. Any Exception counts an error and aborts the shared pauser with reason
     * 2. A java.lang.Error is logged and also aborts with reason 2, but it is not counted.
     */
    public void run() 
    {
        try
        {
            engine.setStatus(5);
            processQueue(items);
        }
        catch (AbortedException e)
        {
            if (pauser.getAbortReason() == 1)
            {
                wasAborted = true;
            }
        }
        catch (Exception e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.2"), e);
            numberOfErrors++;
            pauser.abort(2);
        }
        catch (java.lang.Error e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.3"), e);
            pauser.abort(2);
        }
    }

    /**
     * Takes items in queue order, with directories arriving before their contents. Each directory
     * is pushed on a stack and popped once an item arrives whose path does not start with its
     * path; its metadata is then set on the restored copy. For example, the order a, a/b, a/b/f, c
     * pops a/b and then a when c arrives. Every item is handed back through finishedWithItem.
     */
    public void processQueue(FileCopyQueue queueToProcess) throws AbortedException
    {
        FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
        LocalFSBackupDest src = (LocalFSBackupDest) description.getRestoreSource();
        ClientFile srcRoot = src.getRoot();
        ClientFile destRoot = description.getRestoreDestination();
        StringBuffer baseSrcPathBuffer = new StringBuffer();
        baseSrcPathBuffer.append(srcRoot.getAbsolutePath());
        baseSrcPathBuffer.append("/");
        String baseSrcPath = baseSrcPathBuffer.toString();
        String compressedSuffix = src.getCompressedFileExtension();
        Vector<BackupItemDirectory> directoryStack = new Vector<BackupItemDirectory>();


        try
        {
            // The returned volume is not kept. A failure here counts an error, aborts with reason
            // 2 and returns without draining the queue.
            volumeManager.getVolumeForPath(srcRoot.getAbsolutePath());
        } catch (IOException e1)
        {
            e1.printStackTrace();
            numberOfErrors++;
            pauser.abort(2);
            return;
        }
        BackupItem processingDirItem = null;
        long lastMessageSentTime = 0;
        BackupItem curItem;
        while ((curItem = queueToProcess.getNext(pauser)) != null)
        {
            // Throws AbortedException out to run when the restore is aborted, which leaves the
            // remaining stack unprocessed.
            pauser.checkPauseAndAbort();
            String partialPath = curItem.getPathName();
            try
            {
                if (curItem instanceof BackupItemDirectory)
                {
                    objectsBackedUp++;
                    logger.debug("Got directory from queue - curItem = " + curItem.getPathName());
                    // The destination directory is created only if it does not already exist.
                    // Progress is reported only for newly created directories that have a source.
                    ClientFile createDir = (ClientFile) destRoot.getChild(curItem.getPathName());
                    if (!createDir.exists())
                    {
                        ClientFile srcDir = curItem.getSource();
                        if (!createDir.mkdir())
                            throw new IOException("Could not create directory "+createDir.getAbsolutePath());
                     
                        
                        if (srcDir != null)
                        {
                            progress.fileCopied(srcDir, objectsToBackup,
                                    objectsBackedUp, bytesToBackup,
                                    bytesBackedUp);
                        }
                    }

                    BackupItemDirectory inProcessDirItem = null;
                    if (directoryStack.size() > 0)
                    {
                        inProcessDirItem = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                        try
                        {
                            // Pops every open directory that does not contain the current item,
                            // from the innermost outward.
                            while (directoryStack.size() != 0
                                    && !curItem.getPathName().startsWith(inProcessDirItem.getPathName()))
                            {
                                logger.debug("Popping stack - curItem = " + curItem.getPathName() + " inProcessDirItem = " + inProcessDirItem.getPathName());
                                // Complete directory
                                ClientFile processingSourceDir = inProcessDirItem.getSource();
                                ClientFile processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getPathName());
                                if (processingSourceDir != null)
                                {
                                    processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getPathName());
                                    ClientFileMetaData md = processingSourceDir.getMetaData();
                                    // Metadata is applied only after the directory's contents have
                                    // been restored.
                                    processingDestDir.setMetaData(md);
                                    logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.5", new Object[]{processingSourceDir, processingDestDir}));
                                }
                                directoryStack.remove(directoryStack.size()-1);
                                // Releases the directory item back to the queue once it is
                                // complete.
                                queueToProcess.finishedWithItem(inProcessDirItem);
                                if (directoryStack.size() > 0)
                                {
                                    inProcessDirItem = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                                }
                                else
                                	inProcessDirItem = null;
                            }
                        }
                        catch (IOException ex)
                        {
                            // After a metadata failure, the remaining non-ancestor directories are
                            // released without getting their metadata.
                            logger.error(new IOExceptionLogMessage(), ex);
                            numberOfErrors++;
                            // Release the directories remaining on the stack
                            while (directoryStack.size() != 0 && !curItem.getPathName().startsWith(inProcessDirItem.getPathName()))
                            {
                                BackupItemDirectory finishedDirectory = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                                queueToProcess.finishedWithItem(finishedDirectory);
                                directoryStack.remove(directoryStack.size()-1);
                                if (directoryStack.size() > 0)
                                    inProcessDirItem = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                            }
                        }
                        catch (NullPointerException ex)
                        {
                            logger.error(new NullPointerLogMessage(), ex);
                            numberOfErrors++;
                            // Release the directories remaining on the stack
                            while (directoryStack.size() != 0 && !curItem.getPathName().startsWith(inProcessDirItem.getPathName()))
                            {
                                BackupItemDirectory finishedDirectory = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                                queueToProcess.finishedWithItem(finishedDirectory);
                                directoryStack.remove(directoryStack.size()-1);
                            }
                        }
                    }

                    // The current directory becomes the innermost open directory.
                    directoryStack.add((BackupItemDirectory) curItem);
                }
                else
                {
                	doFileCopy(queueToProcess, curItem, fileCopier, src,
							destRoot, compressedSuffix, partialPath);
                }
            } catch (IOException ex) {
                // A failure on one item is counted and logged, and the loop goes on with the next
                // item.
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.8", new Object []{curItem.getPathName()}), ex);
                numberOfErrors++;
            }
        }

        BackupItemDirectory inProcessDirItem = null;
        // Closes the directories still open when the queue ends. The outer loop restarts the inner
        // one after a failure, so one failing directory does not stop metadata being applied to
        // the directories still on the stack.
        while (directoryStack.size() != 0)
        {
        try
        {
            while (directoryStack.size() != 0)
            {
                inProcessDirItem = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                ClientFile processingSourceDir = inProcessDirItem.getSource();
                ClientFile processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getPathName());
                if (processingSourceDir != null)
                {
                    processingDestDir = (ClientFile) destRoot.getChild(inProcessDirItem.getPathName());
                    ClientFileMetaData md = processingSourceDir.getMetaData();
                    processingDestDir.setMetaData(md);
                    logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.5", new Object[]{processingSourceDir, processingDestDir}));
                }
                directoryStack.remove(directoryStack.size()-1);
                queueToProcess.finishedWithItem(inProcessDirItem);
                if (directoryStack.size() > 0)
                {
                    inProcessDirItem = (BackupItemDirectory) directoryStack.get(directoryStack.size()-1);
                }
                else
                	inProcessDirItem = null;
            }
        }
        catch (IOException ex)
        {
            numberOfErrors++;
            // Reuses a message key from BackupExecutionAction's message set.
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.14", new Object []{inProcessDirItem.getName()}), ex);
            // The failing directory is removed and released so that the outer loop can go on with
            // the rest.
            directoryStack.remove(directoryStack.size()-1);
            queueToProcess.finishedWithItem(inProcessDirItem);
        }
        	
        }
    }

	/**
	 * Restores one file. Decompression is used only when the source options say the backup is
	 * compressed and the stored name ends in compressedSuffix. The suffix is then stripped from
	 * the destination name, so with a suffix of .gz, docs/a.txt.gz is restored as docs/a.txt. A
	 * name without the suffix is copied as is.
	 */
	protected void doFileCopy(FileCopyQueue queueToProcess, BackupItem curItem,
			FileCopy fileCopier, LocalFSBackupDest src, ClientFile destRoot,
			String compressedSuffix, String partialPath) throws IOException,
			AbortedException {
		ClientFile destination;

		ClientFile source = curItem.getSource();
		boolean decompress = src.getOptions().isCompressed();
		if (decompress)
		{
			if (partialPath.endsWith(compressedSuffix))
			{
				partialPath = partialPath.substring(0, partialPath.length()
				        - compressedSuffix.length());
			}
			else
				decompress = false;
		}
		destination = (ClientFile) destRoot.getChild(partialPath);
		progress.setProgressFile(source);
		objectsBackedUp++;
		// Bytes are counted from the stored source length before the copy runs, which is the
		// compressed size when decompressing.
		bytesBackedUp += source.length();
		fileCopier.copyFile(source, decompress, destination, false, true, pauser,
				progress);
		progress.fileCopied(source, objectsToBackup, objectsBackedUp,
				bytesToBackup, bytesBackedUp);
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "RestoreExecutionAction.7", new Object[]{source, destination}));
		// Releases the item only after a successful copy. If copyFile throws, this line is not
		// reached.
		queueToProcess.finishedWithItem(curItem);
	}

	public boolean logToOwnFile()
    {
        return true;
    }
}
