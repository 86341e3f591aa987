/*
 * Turns backup, restore and synchronization progress callbacks into status messages for an
 * IndelibleLogger. Byte updates, removals and preflight scans share one timestamp and send at most
 * one message per 250 ms. File-completion reports use a second timestamp. Completion messages are
 * always sent. The totals set before a run, plus the bytes summed by updateProgress, feed the
 * final messages, and clearTotals resets them between runs.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.client.logging.RemoveFileMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.util.FileCopyProgressIndicator;
import com.qualatia.util.FileLike;

import java.util.Date;

public class BackupServerProgressIndicator extends FileCopyProgressIndicator
{
	protected IndelibleLogger logger;

	/**
	 * updateProgress reads this file's path, so setProgressFile must run before the first
	 * updateProgress.
	 */
	FileLike progressFile;
	int totalFiles;
	int curFileNum;
	long totalBytes;
	/**
	 * Sum of every bytesCopiedNow passed to updateProgress since clearTotals, across all files;
	 * the completion messages report it.
	 */
	long totalBytesCopied;
	
	/**
	 * Starting at 0 lets the first throttled call send at once, because currentTimeMillis is far
	 * above 250.
	 */
	long lastUpdateMessageSent = 0;
	/**
	 * Kept apart from lastUpdateMessageSent so byte updates and per-file completion reports do not
	 * suppress each other.
	 */
	long lastFileCompletedMessageSent = 0;
	
	public BackupServerProgressIndicator(IndelibleLogger inLogger)
	{
		super();
		logger = inLogger;
	}
	
	/**
	 * Also resets both throttles, so the next message sends at once; curFileNum and progressFile
	 * keep their values.
	 */
	public void clearTotals()
	{
		totalFiles = 0;
		totalBytes = 0;
		totalBytesCopied = 0;
		lastUpdateMessageSent = 0;
		lastFileCompletedMessageSent = 0;
	}
	/**
	 * Restarts the inherited per-file counters: bytes to copy become the file's totalLength and
	 * bytes copied become 0.
	 */
	public void setProgressFile(FileLike inProgressFile)
	{
		progressFile = inProgressFile;
		setBytesToCopy(progressFile.totalLength());
		setBytesCopied(0);
	}
	
	public void setCurFileNum(int inCurFileNum)
	{
		curFileNum = inCurFileNum;
	}
	
	public void setTotalFiles(int inTotalFiles)
	{
		totalFiles = inTotalFiles;
	}
	
	public void setTotalBytes(long inTotalBytes)
	{
		totalBytes = inTotalBytes;
	}

	public void updateProgress(long bytesCopiedNow)
	{
		super.updateProgress(bytesCopiedNow);
		
		// Added on every call, even calls that send no message, so the final total counts all
		// bytes.
		totalBytesCopied +=bytesCopiedNow;
		long curTime = System.currentTimeMillis();
		// With the last message at 1000 ms, a call at 1200 is skipped because 200 is not over 250,
		// and a call at 1251 sends. The object counts go out as 0 here.
		if (curTime - lastUpdateMessageSent > 250)
		{
			logger.status(new BackupFileProgress(progressFile.getAbsolutePath(), 
					getBytesToCopy(),
					getBytesCopied(),
					0,
					0,
					totalBytes,
					totalBytesCopied));
			lastUpdateMessageSent = curTime;
		}
	}

	/**
	 * Uses the same timestamp as updateProgress and preflight, so a removal within 250 ms of any
	 * such message is not reported.
	 */
	public void oldVersionFileRemoved(FileLike fileRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			logger.status(new RemoveFileMessage(fileRemoved.getAbsolutePath()));
			lastUpdateMessageSent = curTime;
		}
		
	}
	
	public void fileRemoved(FileLike fileRemoved)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			logger.status(new RemoveFileMessage(fileRemoved.getAbsolutePath()));
			lastUpdateMessageSent = curTime;
		}
	}

	@Override
	public void updatePreflightProgress(FileLike preflightFile,
			long filesScanned, long filesSelected, long bytesSelected) 
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastUpdateMessageSent > 250)
		{
			logger.status(new PreflightProgress(preflightFile, filesScanned, filesSelected, bytesSelected));
			lastUpdateMessageSent = curTime;
		}
	}

	/**
	 * Reports the finished file's length as both its size and its bytes copied, with the run
	 * counts the caller passes in.
	 */
	public void fileCopied(FileLike curFile, int objectsToBackup, int objectsBackedUp, long bytesToBackup, long bytesBackedUp)
	{
		long curTime = System.currentTimeMillis();
		if (curTime - lastFileCompletedMessageSent > 250)
		{
			logger.status(new BackupFileProgress(curFile.getAbsolutePath(), 
					curFile.length(),
					curFile.length(),
					objectsToBackup,
					objectsBackedUp,					
					bytesToBackup,
					bytesBackedUp));
			lastFileCompletedMessageSent = curTime;
		}
	}

	/**
	 * Completion messages skip the throttle and carry the current time plus totalBytesCopied and
	 * totalFiles from this object.
	 */
	@Override
	public void backupCompletedSuccessfully(OperationSet finishedSet, long filesCopied) {
		
		BackupCompletedSuccessfullyMessage finishMessage = new BackupCompletedSuccessfullyMessage(finishedSet,
				new Date(), filesCopied, totalBytesCopied, totalFiles); 
		logger.status(finishMessage);
		
	}

	@Override
	public void backupCompletedWithErrors(OperationSet finishedSet, long filesCopied,
			int numberOfErrors, String verboseLogFilePath,
			String summaryLogFilePath, boolean wasAborted) {
		BackupCompletedWithErrorsMessage finishMessage = new BackupCompletedWithErrorsMessage(finishedSet,
				new Date(), totalFiles, filesCopied, totalBytesCopied, numberOfErrors, verboseLogFilePath, summaryLogFilePath, wasAborted);
		logger.status(finishMessage);
		
	}

	@Override
	public void restoreCompletedSuccessfully(long filesCopied) 
	{
		RestoreCompletedSuccessfullyMessage finishMessage = new RestoreCompletedSuccessfullyMessage(new Date(), totalFiles, filesCopied, totalBytesCopied);
		logger.status(finishMessage);
	}

	@Override
	public void restoreCompletedWithErrors(int numberOfErrors,
			long filesCopied, String verboseLogFilePath,
			String summaryLogFilePath, boolean wasAborted)
	{
		RestoreCompletedWithErrorsMessage finishMessage = new RestoreCompletedWithErrorsMessage(new Date(), totalFiles, filesCopied, totalBytesCopied, numberOfErrors, verboseLogFilePath, summaryLogFilePath, wasAborted);
		logger.status(finishMessage);
		
	}

	@Override
	public void synchronizationCompletedSuccessfully(OperationSet finishedSet, long filesCopied) 
	{
		SynchronizationCompletedSuccessfullyMessage finishMessage = new SynchronizationCompletedSuccessfullyMessage(finishedSet, new Date(), totalFiles, filesCopied, totalBytesCopied);
		logger.status(finishMessage);
	}

	@Override
	public void synchronizationCompletedWithErrors(OperationSet finishedSet,
			int numberOfErrors, int numberOfConflicts, long filesCopied,
			String verboseLogFilePath, String summaryLogFilePath,
			boolean wasAborted) 
	{
		SynchronizationCompletedWithErrorsMessage finishMessage = new SynchronizationCompletedWithErrorsMessage(finishedSet, 
																															new Date(), 
																															totalFiles, 
																															filesCopied, totalBytesCopied,
																															numberOfErrors, 
																															numberOfConflicts, 
																															verboseLogFilePath, 
																															summaryLogFilePath, 
																															wasAborted);
		logger.status(finishMessage);
	}
}
