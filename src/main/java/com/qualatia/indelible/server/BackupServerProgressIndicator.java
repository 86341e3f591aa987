/*
 * Turns copy, scan, removal and disc-burning callbacks into progress messages, and sends each one
 * both to the status logger and to the control object read at construction. Running totals of
 * files and bytes are kept as the callbacks arrive, and the completion messages report them at the
 * end. Frequent callbacks are limited to one message per 250 ms. updateProgress, both removal
 * callbacks and the two scanning callbacks share one timer, so a message from any of them holds
 * back the others. File completion, directory checks and disc verify, erase and prepare each have
 * their own timer. Burn, session, track, abort and completion messages are always sent.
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

/**
 * Reports the various progress steps to the logger and the control implementation
 *
 */

public class BackupServerProgressIndicator extends FileCopyProgressIndicator implements BurnProgressIndicator, BackupServerProgressIndicatorIF
{
	protected iGeekLogger logger;
	private FileLike					progressFile;
	/**
	 * These counts come from the callbacks, not from the messages sent, so a throttled message
	 * never loses a count. totalFilesToBeBackedup holds only what the caller set.
	 */
	private int							totalFilesToBeBackedup, totalFilesBackedup, totalFilesRemoved;
	/**
	 * Reset by clearFilesOnThisVolume, while totalFilesBackedup keeps growing across volumes.
	 */
	private int							filesOnThisVolume;
	/**
	 * totalBytesCopied grows only in updateProgress; fileCopied does not add to it.
	 */
	private long						totalBytesToBeBackedup, totalBytesCopied;
	/**
	 * Each timer starts at 0, so the first call to a throttled method always sends, because the
	 * current time is far more than 250 ms past zero.
	 */
	private long						lastUpdateMessageSent = 0L;
	private long						lastFileCompletedMessageSent = 0L;
	private long						lastDirectoryFileCheckedMessageSent = 0L;
	private long						lastCDPreparingMessageSent = 0L;
	private long						lastCDErasingMessageSent = 0L;
	private long						lastCDVerifyingMessageSent = 0L;
	/**
	 * Attached to every completion message.
	 */
	private User  				 initiatingUser;
	
	protected ControlImplBase				cib;
	
	public BackupServerProgressIndicator(iGeekLogger inLogger, User initiatingUser)
	{
		logger = inLogger;
		// Read once here, so a later change to ControlImplBase.controlImpl does not reach this
		// indicator.
		cib = ControlImplBase.controlImpl;
		this.initiatingUser = initiatingUser;
	}

	/**
	 * Call this before updateProgress for each file. updateProgress names progressFile in its
	 * message, and the superclass's per-file byte counts are reset here.
	 */
	public void setProgressFile(FileLike inProgressFile)
	{
		progressFile = inProgressFile;
		setBytesToCopy(progressFile.totalLength());
		setBytesCopied(0);
	}
	
	public void setTotalFilesToBeBackedup(int inTotalFiles)
	{
		totalFilesToBeBackedup = inTotalFiles;
	}
	
	public int getTotalFilesToBeBackedUp()
	{
		return totalFilesToBeBackedup;
	}
	
	public void setTotalBytesToBeBackedup(long inTotalBytes)
	{
		totalBytesToBeBackedup = inTotalBytes;
	}
	
	public long getTotalBytesToBeBackedUp()
	{
		return totalBytesToBeBackedup;
	}
	
	@Override
	public void updateProgress(long bytesCopiedNow) {
		super.updateProgress(bytesCopiedNow);
		totalBytesCopied += bytesCopiedNow;
		long curTime = System.currentTimeMillis();
		// The test is strictly greater than 250. After a message at t, calls at t+100 and t+250
		// stay silent and a call at t+300 sends. The byte total above is added on every call,
		// whether or not a message goes out.
		if (curTime - lastUpdateMessageSent > 250L)
		{
			// The object counts are passed as 0 here; fileCopied supplies real ones in its own
			// message.
			BackupFileProgress curProgress = new BackupFileProgress(progressFile.getAbsolutePath(), getBytesToCopy(), getBytesCopied(), 0, 0, totalBytesToBeBackedup, totalBytesCopied);
			logger.status(curProgress);
			cib.logMessage(curProgress);
			lastUpdateMessageSent = curTime;
		}
	}

	/**
	 * Unlike fileRemoved, this does not add to totalFilesRemoved.
	 */
	public void oldVersionFileRemoved(FileLike fileRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250L)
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
		if (curTime - lastUpdateMessageSent > 250L)
		{
			RemoveFileMessage removeFileMessage = new RemoveFileMessage(fileRemoved.getAbsolutePath());
			logger.status(removeFileMessage);
			cib.logMessage(removeFileMessage);
			lastUpdateMessageSent = curTime;
		}
		// Counted even when the message was throttled.
		totalFilesRemoved++;
	}
	
	public void updatePreflightProgress(FileLike preflightFile, long filesScanned,
			long filesSelected, long bytesSelected)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250L)
		{
			PreflightProgress preflightProgress = new PreflightProgress(preflightFile, filesScanned, filesSelected, bytesSelected);
			logger.status(preflightProgress);
			cib.logMessage(preflightProgress);
			lastUpdateMessageSent = curTime;
		}
	}
	
	public void updateOldVersionCleanupScanningProgress(FileLike scanningDir, long filesScanned,
			long filesRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250L)
		{
			ScanningForOldVersionProgress preflightProgress = new ScanningForOldVersionProgress(scanningDir, filesScanned, filesRemoved);
			logger.status(preflightProgress);
			cib.logMessage(preflightProgress);
			lastUpdateMessageSent = curTime;
		}
	}

	/**
	 * The caller supplies the object and byte totals for the message. The file is shown as fully
	 * copied, with its length given as both sizes.
	 */
	public void fileCopied(FileLike curFile, int objectsToBackup, long bytesToBackup, long bytesBackedUp)
	{
		// Both counters always advance; only the message is throttled, and on a timer separate
		// from updateProgress.
		totalFilesBackedup++;
		filesOnThisVolume++;
		long curTime = System.currentTimeMillis();
		if (curTime - lastFileCompletedMessageSent > 250L)
		{
			BackupFileProgress backupFileProgress = new BackupFileProgress(curFile.getAbsolutePath(), curFile.length(), curFile.length(), objectsToBackup, totalFilesBackedup, bytesToBackup, bytesBackedUp);
			logger.status(backupFileProgress);
			cib.logMessage(backupFileProgress);
			lastFileCompletedMessageSent = curTime;
		}
	}
	
	@Override
	public void directoryFileChecked(FileLike directory, FileLike checkFile,
			int fileNum, int totalFilesToCheck) {
		long curTime = System.currentTimeMillis();
		if (curTime - lastDirectoryFileCheckedMessageSent > 250L)
		{
			DirectoryFileCheckedProgress directoryFileCheckedProgress = new DirectoryFileCheckedProgress(directory.getAbsolutePath(), checkFile.getName(), fileNum, totalFilesToCheck);
			logger.status(directoryFileCheckedProgress);
			cib.logMessage(directoryFileCheckedProgress);
			lastDirectoryFileCheckedMessageSent = curTime;
		}
	}

	/**
	 * Burn, session and track progress are not throttled, so every call sends a message.
	 */
	public void updateBurnProgress(float percentComplete) {
		DiscBurnProgress discBurnProgress = new DiscBurnProgress(percentComplete);
		logger.status(discBurnProgress);
		cib.logMessage(discBurnProgress);
	}

	public void updateSessionCloseProgress(float percentComplete) {
		SessionCloseProgress sessionCloseProgress = new SessionCloseProgress(percentComplete);
		logger.status(sessionCloseProgress);
		cib.logMessage(sessionCloseProgress);
	}

	public void updateSessionOpenProgress(float percentComplete) {
		SessionOpenProgress sessionOpenProgress = new SessionOpenProgress(percentComplete);
		logger.status(sessionOpenProgress);
		cib.logMessage(sessionOpenProgress);
	}

	public void updateTrackCloseProgress(float percentComplete) {
		TrackCloseProgress trackCloseProgress = new TrackCloseProgress(percentComplete);
		logger.status(trackCloseProgress);
		cib.logMessage(trackCloseProgress);
	}

	public void updateTrackOpenProgress(float percentComplete) {
		TrackOpenProgress trackOpenProgress = new TrackOpenProgress(percentComplete);
		logger.status(trackOpenProgress);
		cib.logMessage(trackOpenProgress);
	}

	/**
	 * Verify, erase and prepare each keep their own timestamp, so they never hold back one
	 * another.
	 */
	public void updateVerifyProgress(float percentComplete) {
		long curTime = System.currentTimeMillis();
		if (curTime - lastCDVerifyingMessageSent > 250L)
		{
			DiscVerifyProgress discVerifyProgress = new DiscVerifyProgress(percentComplete);
			logger.status(discVerifyProgress);
			cib.logMessage(discVerifyProgress);
			lastCDVerifyingMessageSent = curTime;
		}
	}

	public void updateErasingProgress(float percentComplete) {
		long curTime = System.currentTimeMillis();
		if (curTime - lastCDErasingMessageSent > 250L)
		{
			DiscEraseProgress discEraseProgress = new DiscEraseProgress(percentComplete);
			logger.status(discEraseProgress);
			cib.logMessage(discEraseProgress);
			lastCDErasingMessageSent = curTime;
		}
	}

	public void updatePreparingProgress(float percentComplete) {
		long curTime = System.currentTimeMillis();
		if (curTime - lastCDPreparingMessageSent > 250L)
		{
			DiscPrepareProgress discPrepareProgress = new DiscPrepareProgress(percentComplete);
			logger.status(discPrepareProgress);
			cib.logMessage(discPrepareProgress);
			lastCDPreparingMessageSent = curTime;
		}
	}

	public void burnAborting() 
	{
		BurnAbortingMessage burnAbortingMessage = new BurnAbortingMessage();
		logger.status(burnAbortingMessage);
		cib.logMessage(burnAbortingMessage);
	}

	/**
	 * Reports the totals gathered by the callbacks above, stamped with the current time and the
	 * user given at construction.
	 */
	public void backupCompletedSuccessfully(OperationSet finishedSet) {
		BackupCompletedSuccessfullyMessage finishMessage = new BackupCompletedSuccessfullyMessage(finishedSet, new Date(), totalFilesBackedup, totalBytesCopied, totalFilesToBeBackedup, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	public void backupCompletedWithErrors(OperationSet finishedSet, int numberOfErrors, String verboseLogFilePath,
			String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason) 
	{
		BackupCompletedWithErrorsMessage finishMessage = new BackupCompletedWithErrorsMessage(finishedSet, new Date(), totalFilesToBeBackedup, totalFilesBackedup, totalBytesCopied, 
				numberOfErrors, verboseLogFilePath, summaryLogFilePath, wasAborted, failed, reason, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	/**
	 * Restore messages use the same counters as backups, so they report whatever set and counted
	 * totalFilesToBeBackedup, totalFilesBackedup and totalBytesCopied.
	 */
	public void restoreCompletedSuccessfully() {
		RestoreCompletedSuccessfullyMessage finishMessage = new RestoreCompletedSuccessfullyMessage(new Date(), totalFilesToBeBackedup, totalFilesBackedup, totalBytesCopied, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	@Override
	public void restoreCompletedWithErrors(int numberOfErrors, String verboseLogFilePath,
			String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason)
	{
		RestoreCompletedWithErrorsMessage finishMessage = new RestoreCompletedWithErrorsMessage(new Date(), totalFilesToBeBackedup, totalFilesBackedup, totalBytesCopied, 
				numberOfErrors, verboseLogFilePath, summaryLogFilePath, wasAborted, failed, reason, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	public void synchronizationCompletedSuccessfully(OperationSet finishedSet) {
		SynchronizationCompletedSuccessfullyMessage finishMessage = new SynchronizationCompletedSuccessfullyMessage(finishedSet, new Date(), totalFilesToBeBackedup, totalFilesBackedup, 
				totalBytesCopied, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	/**
	 * The only value this adds over the backup error message is numberOfConflicts.
	 */
	public void synchronizationCompletedWithErrors(OperationSet finishedSet, int numberOfErrors, int numberOfConflicts, 
			String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason)
	{
		SynchronizationCompletedWithErrorsMessage finishMessage = new SynchronizationCompletedWithErrorsMessage(finishedSet, new Date(), totalFilesToBeBackedup, totalFilesBackedup, 
				totalBytesCopied, numberOfErrors, numberOfConflicts, 
				verboseLogFilePath, summaryLogFilePath, wasAborted, failed, reason, initiatingUser);
		logger.status(finishMessage);
		cib.logMessage(finishMessage);
	}

	/**
	 * Resets only the per-volume count; totalFilesBackedup and the byte totals are kept.
	 */
	public void clearFilesOnThisVolume()
	{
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
	
	/**
	 * Counts only fileRemoved calls, not oldVersionFileRemoved.
	 */
	public int getTotalFilesRemoved()
	{
		return totalFilesRemoved;
	}
}
