/*
 * Turns backup, restore, synchronization and disc-burning progress callbacks into status messages,
 * and sends each one both to the logger and to the ControlImplBase captured at construction.
 * File-copy events update running totals that are later packed into the completion messages, so
 * one instance is expected to span a whole operation. High-rate events are throttled to at most
 * one message per 250 ms using three separate timestamps, while burn, session, track, verify,
 * erase, prepare, abort and completion messages go out on every call. setProgressFile must be
 * called for each file before updateProgress reports bytes for it.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ControlImplBase;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.logging.BurnAbortingMessage;
import com.qualatia.indelible.client.logging.DirectoryFileCheckedProgress;
import com.qualatia.indelible.client.logging.DiscBurnProgress;
import com.qualatia.indelible.client.logging.DiscEraseProgress;
import com.qualatia.indelible.client.logging.DiscPrepareProgress;
import com.qualatia.indelible.client.logging.DiscVerifyProgress;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.client.logging.RemoveFileMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.ScanningForOldVersionProgress;
import com.qualatia.indelible.client.logging.SessionCloseProgress;
import com.qualatia.indelible.client.logging.SessionOpenProgress;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.TrackCloseProgress;
import com.qualatia.indelible.client.logging.TrackOpenProgress;
import com.qualatia.util.FileCopyProgressIndicator;
import com.qualatia.util.FileLike;
import com.qualatia.util.User;
import com.qualatia.util.discburning.BurnProgressIndicator;
import com.qualatia.util.logging.iGeekLogger;

import java.util.Date;

public class BackupServerProgressIndicator extends FileCopyProgressIndicator implements
		BurnProgressIndicator
{
	/**
	 * Receives every message through status(), alongside cib.
	 */
	protected iGeekLogger logger;
	private FileLike progressFile;
	/**
	 * Set by the caller and only echoed into the finish messages; nothing in this class counts it
	 * down.
	 */
	private int totalFilesToBeBackedup;
	/**
	 * Incremented once per fileCopied call and never reset, so it covers the whole life of the
	 * instance.
	 */
	private int totalFilesBackedup;
	/**
	 * Counted on every fileRemoved call, even when its message is throttled away;
	 * oldVersionFileRemoved does not add to it.
	 */
	private int totalFilesRemoved;
	/**
	 * Counts like totalFilesBackedup, but clearFilesOnThisVolume sets it back to zero.
	 */
	private int filesOnThisVolume;
	private long totalBytesToBeBackedup;
	/**
	 * Sum of every bytesCopiedNow passed to updateProgress across all files; setProgressFile
	 * resets only the per-file counters in the superclass, not this one.
	 */
	private long totalBytesCopied;
	/**
	 * Throttle clock shared by byte progress, removals, preflight and old-version scanning, so a
	 * message from any one of these holds back the others for 250 ms. Starting at 0 lets the first
	 * such call through.
	 */
	private long lastUpdateMessageSent = 0;
	/**
	 * Has its own clock, so completed-file messages are throttled independently of the shared one.
	 */
	private long lastFileCompletedMessageSent = 0;
	/**
	 * Has its own clock, so directory-check messages are throttled independently of the others.
	 */
	private long lastDirectoryFileCheckedMessageSent = 0;
	private User initiatingUser;
	protected ControlImplBase cib;

	public BackupServerProgressIndicator(iGeekLogger inLogger, User initiatingUser)
	{
		logger = inLogger;
		// Captures whatever the static controlImpl holds at construction time; a later change to
		// that static is not seen by this instance.
		cib = ControlImplBase.controlImpl;
		this.initiatingUser = initiatingUser;
	}
	
	public void setProgressFile(FileLike inProgressFile)
	{
		progressFile = inProgressFile;
		// Resets the superclass per-file byte counters for the new file: a file with totalLength
		// 4096 starts at 0 of 4096.
		setBytesToCopy(progressFile.totalLength());
		setBytesCopied(0);
	}

	public void setTotalFilesToBeBackedup(int inTotalFiles)
	{
		totalFilesToBeBackedup = inTotalFiles;
	}

	public void setTotalBytesToBeBackedup(long inTotalBytes)
	{
		totalBytesToBeBackedup = inTotalBytes;
	}

	@Override
	public void updateProgress(long bytesCopiedNow)
	{
		super.updateProgress(bytesCopiedNow);
		// bytesCopiedNow is treated as an increment, so calls with 100 and then 200 raise
		// totalBytesCopied by 300. The total is updated even when the message below is skipped.
		totalBytesCopied += bytesCopiedNow;

		long curTime = System.currentTimeMillis();
    	// With the last message sent at 1000 ms, a call at 1200 ms is skipped because 200 is not
    	// over 250, and a call at 1251 ms is sent.
    	if (curTime - lastUpdateMessageSent > 250)
    	{
    		// The object counts are passed as 0 here. progressFile must already be set, or
    		// building the message throws a NullPointerException.
    		BackupFileProgress curProgress = new BackupFileProgress(progressFile.getAbsolutePath(), getBytesToCopy(), getBytesCopied(), 0, 0, totalBytesToBeBackedup, totalBytesCopied);
    		logger.status(curProgress);
    		cib.logMessage(curProgress);
    		lastUpdateMessageSent = curTime;
    	}
	}

	public void oldVersionFileRemoved(FileLike fileRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			RemoveFileMessage removeFileMessage = new RemoveFileMessage(fileRemoved.getAbsolutePath());
			logger.status(removeFileMessage);
			cib.logMessage(removeFileMessage);
			lastUpdateMessageSent = curTime;
		}
	}
	
	public void fileRemoved(FileLike fileRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			RemoveFileMessage removeFileMessage = new RemoveFileMessage(fileRemoved.getAbsolutePath());
			logger.status(removeFileMessage);
			cib.logMessage(removeFileMessage);
			lastUpdateMessageSent = curTime;
		}
		// Counted outside the throttle, so the total stays exact whether or not a message was
		// sent.
		totalFilesRemoved++;
	}
	
	public void updatePreflightProgress(FileLike preflightFile, long filesScanned, long filesSelected,
			long bytesSelected)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			PreflightProgress preflightProgress = new PreflightProgress(preflightFile, 
					filesScanned, filesSelected, bytesSelected);
			logger.status(preflightProgress);
			cib.logMessage(preflightProgress);
			lastUpdateMessageSent = curTime;
		}
		
	}
	
	public void updateOldVersionCleanupScanningProgress(FileLike scanningDir, long filesScanned, long filesRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			ScanningForOldVersionProgress preflightProgress = new ScanningForOldVersionProgress(scanningDir, 
					filesScanned, filesRemoved);
			logger.status(preflightProgress);
			cib.logMessage(preflightProgress);
			lastUpdateMessageSent = curTime;
		}
		
	}

	public void fileCopied(FileLike curFile, int objectsToBackup, long bytesToBackup,
			long bytesBackedUp)
	{
		// Both counters rise before the throttle check, so files whose message is skipped are
		// still counted.
		totalFilesBackedup++;
		filesOnThisVolume++;
		long curTime = System.currentTimeMillis();
    	if (curTime - lastFileCompletedMessageSent > 250)
		{
    		// The file's length is given as both its size and its bytes copied, because the file
    		// is finished. The overall byte figures come from the caller's arguments, not from
    		// totalBytesCopied.
    		BackupFileProgress backupFileProgress = new BackupFileProgress(curFile.getAbsolutePath(), curFile.length(), curFile.length(), objectsToBackup, totalFilesBackedup, bytesToBackup, bytesBackedUp);

    		logger.status(backupFileProgress);
    		cib.logMessage(backupFileProgress);
    		lastFileCompletedMessageSent = curTime;
		}
	}

	@Override
	public void directoryFileChecked(FileLike directory, FileLike checkFile, int fileNum,
			int totalFilesToCheck)
	{
		long curTime = System.currentTimeMillis();
    	if (curTime - lastDirectoryFileCheckedMessageSent > 250)
		{
    		DirectoryFileCheckedProgress directoryFileCheckedProgress = new DirectoryFileCheckedProgress(directory.getAbsolutePath(), 
    																									 checkFile.getName(), 
    																									 fileNum, 
    																									 totalFilesToCheck);
    		logger.status(directoryFileCheckedProgress);
    		cib.logMessage(directoryFileCheckedProgress);
    		lastDirectoryFileCheckedMessageSent = curTime;
		}
	}

	/**
	 * Not throttled: each call produces one message.
	 */
	public void updateBurnProgress(float percentComplete)
	{
		DiscBurnProgress discBurnProgress = new DiscBurnProgress(percentComplete);
		logger.status(discBurnProgress);
		cib.logMessage(discBurnProgress);
	}

	public void updateSessionCloseProgress(float percentComplete)
	{
		SessionCloseProgress sessionCloseProgress = new SessionCloseProgress(percentComplete);
		logger.status(sessionCloseProgress);
		cib.logMessage(sessionCloseProgress);
	}

	public void updateSessionOpenProgress(float percentComplete)
	{
		SessionOpenProgress sessionOpenProgress = new SessionOpenProgress(percentComplete);
		logger.status(sessionOpenProgress);
		cib.logMessage(sessionOpenProgress);
	}

	public void updateTrackCloseProgress(float percentComplete)
	{
		TrackCloseProgress trackCloseProgress = new TrackCloseProgress(percentComplete);
		logger.status(trackCloseProgress);
		cib.logMessage(trackCloseProgress);
	}

	public void updateTrackOpenProgress(float percentComplete)
	{
		TrackOpenProgress trackOpenProgress = new TrackOpenProgress(percentComplete);
		logger.status(trackOpenProgress);
		cib.logMessage(trackOpenProgress);
	}

	public void updateVerifyProgress(float percentComplete)
	{
		DiscVerifyProgress discVerifyProgress = new DiscVerifyProgress(percentComplete);
		logger.status(discVerifyProgress);
		cib.logMessage(discVerifyProgress);
	}

	public void updateErasingProgress(float percentComplete)
	{
		DiscEraseProgress discEraseProgress = new DiscEraseProgress(percentComplete);
		logger.status(discEraseProgress);
		cib.logMessage(discEraseProgress);
	}

	public void updatePreparingProgress(float percentComplete)
	{
		DiscPrepareProgress discPrepareProgress = new DiscPrepareProgress(percentComplete);
		logger.status(discPrepareProgress);
		cib.logMessage(discPrepareProgress);
	}

	public void burnAborting()
	{
		BurnAbortingMessage burnAbortingMessage = new BurnAbortingMessage();
		logger.status(burnAbortingMessage);
		cib.logMessage(burnAbortingMessage);
	}

	public void backupCompletedSuccessfully(OperationSet finishedSet)
	{
		// The counters go in as files backed up, bytes copied, then files to back up, an order
		// that differs from the other finish messages, which put files to back up first.
		BackupCompletedSuccessfullyMessage finishMessage = new BackupCompletedSuccessfullyMessage(finishedSet, new Date(), totalFilesBackedup, 
				totalBytesCopied, totalFilesToBeBackedup, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}
	
	public void backupCompletedWithErrors(OperationSet finishedSet, int numberOfErrors, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason)
	{
		BackupCompletedWithErrorsMessage finishMessage = new BackupCompletedWithErrorsMessage(finishedSet, new Date(), totalFilesToBeBackedup, totalFilesBackedup,
				totalBytesCopied, numberOfErrors, verboseLogFilePath, summaryLogFilePath, wasAborted, failed, reason, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage); 
	}

	public void restoreCompletedSuccessfully()
	{
		// Restore reuses the backup counters, so totalFilesToBeBackedup and totalFilesBackedup
		// carry the restore figures here.
		RestoreCompletedSuccessfullyMessage finishMessage = new RestoreCompletedSuccessfullyMessage(new Date(), totalFilesToBeBackedup, 
				totalFilesBackedup, totalBytesCopied, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}
	
	public void restoreCompletedWithErrors(int numberOfErrors, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason)
	{
		RestoreCompletedWithErrorsMessage finishMessage = new RestoreCompletedWithErrorsMessage(new Date(), totalFilesToBeBackedup, totalFilesBackedup,
				totalBytesCopied, numberOfErrors, verboseLogFilePath, summaryLogFilePath, wasAborted, failed, reason, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage); 
	}

	public void synchronizationCompletedSuccessfully(OperationSet finishedSet)
	{
		SynchronizationCompletedSuccessfullyMessage finishMessage = new SynchronizationCompletedSuccessfullyMessage(finishedSet, new Date(), totalFilesToBeBackedup, totalFilesBackedup, 
				totalBytesCopied, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	public void synchronizationCompletedWithErrors(OperationSet finishedSet, int numberOfErrors, int numberOfConflicts,
													String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason) 
	{
		SynchronizationCompletedWithErrorsMessage finishMessage = new SynchronizationCompletedWithErrorsMessage(finishedSet, new Date(), totalFilesToBeBackedup, totalFilesBackedup,
				totalBytesCopied, numberOfErrors, numberOfConflicts, verboseLogFilePath, summaryLogFilePath, wasAborted, failed, reason, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage); 
	}

	public void clearFilesOnThisVolume()
	{
		// This is the only counter that is ever reset; the totals keep growing.
		filesOnThisVolume = 0;
	}

	public int getFilesOnThisVolume()
	{
		return filesOnThisVolume;
	}

	public int getTotalFilesBackedUp()
	{
		return totalFilesBackedup;
	}

	public int getTotalFilesRemoved()
	{
		return totalFilesRemoved;
	}

}
