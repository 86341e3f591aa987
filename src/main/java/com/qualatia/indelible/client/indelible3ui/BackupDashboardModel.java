package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutorStatusMonitor;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.server.PerformanceValue;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.LogMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * The running backup as the dashboard shows it, kept from the executor's status and the progress
 * messages the executor monitor delivers.  Every kPerformanceUpdateInterval a PerformanceValue
 * of what was done in that interval goes to the performance graph model.
 *
 * The file lists hold the files the progress messages name: copied files (newest first, by
 * position from 1) and files the scan selected that are not copied yet (in queue order, by
 * position from 1).
 */
public class BackupDashboardModel extends IndelibleChangeModel implements LogMessageTarget, ExecutorStatusMonitor
{
	public static final String kValuesPropertyName = "values";
	public static final String kNumberOfValuesPropertyName = "numberOfValues";
	public static final long kPerformanceUpdateInterval = 1000;

	private BackupPerformanceGraphModel performanceGraphModel = new BackupPerformanceGraphModel();
	private int executorStatus = ExecutorControl.kNotRunning;
	private boolean operationFinished = false;
	private Date startTime, lastTime, scanStartTime, lastScanTime, copyStartTime;
	private long filesScanned, filesSelected, bytesSelected;
	private long bytesCopied, totalBytes, filesCopied, totalFiles;
	private FilePath currentFilePath;
	private long currentFileLength, currentFileBytesCopied;
	private ArrayList<ProcessedFileInfo> processedFiles = new ArrayList<ProcessedFileInfo>();
	private ArrayList<UnprocessedFileInfo> unprocessedFiles = new ArrayList<UnprocessedFileInfo>();
	private boolean listsChanged = false;

	// The interval being sampled: its start, the counts at its start and the files seen copying
	private long sampleStart;
	private long sampleBytesCopied, sampleFilesCopied, sampleFilesScanned;
	private boolean samplePaused;
	private ArrayList<FilePath> sampleFilePaths = new ArrayList<FilePath>();

	public BackupPerformanceGraphModel getPerformanceGraphModel()
	{
		return performanceGraphModel;
	}

	/**
	 * From the executor monitor, about every half second.  Leaving idle starts a new operation;
	 * while one runs, each call closes the sampling interval when it is due and tells the
	 * listeners the values changed.  The values of a finished operation stay until the next one
	 * starts.
	 */
	public void setExecutorStatus(int newExecutorStatus)
	{
		boolean fireValues;
		boolean fireLists;
		long now = System.currentTimeMillis();
		synchronized(this)
		{
			boolean wasActive = isActive(executorStatus);
			boolean active = isActive(newExecutorStatus);
			if (active && !wasActive)
				startOperation(now);
			if (wasActive || active)
			{
				if (now - sampleStart >= kPerformanceUpdateInterval || (wasActive && !active))
					closeSample(now);
				samplePaused = isPaused(newExecutorStatus);
			}
			fireValues = wasActive || active;
			executorStatus = newExecutorStatus;
			fireLists = listsChanged;
			listsChanged = false;
		}
		if (fireValues)
			firePropertyChange(kValuesPropertyName, null, Long.valueOf(now));
		if (fireLists)
			firePropertyChange(kNumberOfValuesPropertyName, null, Long.valueOf(getNumUnprocessedFiles() + getCurrentQueuePosition()));
	}

	private static boolean isActive(int status)
	{
		return status != ExecutorControl.kIdle && status != ExecutorControl.kNotRunning;
	}

	private static boolean isPaused(int status)
	{
		return status == ExecutorControl.kBackupPaused || status == ExecutorControl.kRestorePaused
				|| status == ExecutorControl.kSynchronizePaused;
	}

	private void startOperation(long now)
	{
		startTime = new Date(now);
		lastTime = startTime;
		scanStartTime = lastScanTime = null;
		copyStartTime = null;
		filesScanned = filesSelected = bytesSelected = 0;
		bytesCopied = totalBytes = filesCopied = totalFiles = 0;
		currentFilePath = null;
		currentFileLength = currentFileBytesCopied = 0;
		processedFiles.clear();
		unprocessedFiles.clear();
		listsChanged = true;
		operationFinished = false;
		sampleStart = now;
		sampleBytesCopied = sampleFilesCopied = sampleFilesScanned = 0;
		sampleFilePaths.clear();
		performanceGraphModel.clear();
	}

	private void closeSample(long now)
	{
		PerformanceValue sample = new PerformanceValue(new Date(sampleStart), new Date(now),
				Math.max(0, bytesCopied - sampleBytesCopied), Math.max(0, filesCopied - sampleFilesCopied),
				Math.max(0, filesScanned - sampleFilesScanned), samplePaused,
				sampleFilePaths.toArray(new FilePath[sampleFilePaths.size()]));
		sampleStart = now;
		sampleBytesCopied = bytesCopied;
		sampleFilesCopied = filesCopied;
		sampleFilesScanned = filesScanned;
		sampleFilePaths.clear();
		performanceGraphModel.addValue(sample);
	}

	/**
	 * A progress message of the executing operation.
	 */
	public synchronized void updateFromMessage(LogMessage logMessage)
	{
		Date now = new Date();
		// Plans can run back to back without the executor going idle between them
		if (operationFinished && (logMessage instanceof PreflightProgress || logMessage instanceof BackupFileProgress))
			startOperation(now.getTime());
		if (logMessage instanceof PreflightProgress)
		{
			PreflightProgress progressMessage = (PreflightProgress)logMessage;
			lastTime = lastScanTime = now;
			if (scanStartTime == null)
				scanStartTime = now;
			filesScanned = progressMessage.getFilesScanned();
			filesSelected = progressMessage.getFilesSelected();
			bytesSelected = progressMessage.getBytesSelected();
			FileLike scannedFile = progressMessage.getDirectoryScanning();
			if (!scannedFile.isDirectory() && filesSelected > filesCopied)
			{
				unprocessedFiles.add(new UnprocessedFileInfo(FilePath.getFilePath(scannedFile.getAbsolutePath()), filesSelected,
						Long.valueOf(scannedFile.length())));
				listsChanged = true;
			}
		}
		if (logMessage instanceof BackupFileProgress)
		{
			BackupFileProgress progressMessage = (BackupFileProgress)logMessage;
			lastTime = now;
			if (copyStartTime == null)
				copyStartTime = now;
			currentFilePath = FilePath.getFilePath(progressMessage.getFileName());
			currentFileLength = progressMessage.getLength();
			currentFileBytesCopied = progressMessage.getBytesCopied();
			bytesCopied = progressMessage.getTotalBytesCopied();
			if (progressMessage.getTotalBytes() > 0)
				totalBytes = progressMessage.getTotalBytes();
			// Only a finished file carries the file counts
			if (progressMessage.getTotalFiles() > 0)
			{
				totalFiles = progressMessage.getTotalFiles();
				filesCopied = progressMessage.getFileNumOutOfTotal();
				processedFiles.add(new ProcessedFileInfo(currentFilePath, filesCopied));
				Iterator<UnprocessedFileInfo> unprocessedIterator = unprocessedFiles.iterator();
				while (unprocessedIterator.hasNext())
				{
					if (unprocessedIterator.next().getQueueIndex() <= filesCopied)
						unprocessedIterator.remove();
				}
				listsChanged = true;
			}
			sampleFilePaths.add(currentFilePath);
		}
		// The progress messages are sampled; the completion message has the final counts
		if (logMessage instanceof BackupCompletedSuccessfullyMessage)
		{
			BackupCompletedSuccessfullyMessage completedMessage = (BackupCompletedSuccessfullyMessage)logMessage;
			setFinalCounts(completedMessage.getFilesCopied(), completedMessage.getBytesCopied(), completedMessage.getFilesSelected());
		}
		if (logMessage instanceof BackupCompletedWithErrorsMessage)
		{
			BackupCompletedWithErrorsMessage completedMessage = (BackupCompletedWithErrorsMessage)logMessage;
			setFinalCounts(completedMessage.getFilesCopied(), completedMessage.getBytesCopied(), completedMessage.getFilesSelected());
		}
		if (logMessage instanceof CompletedMessage)
		{
			// The next progress belongs to a new operation
			operationFinished = true;
			currentFilePath = null;
			currentFileLength = currentFileBytesCopied = 0;
		}
	}

	private void setFinalCounts(long finalFilesCopied, long finalBytesCopied, long finalFilesSelected)
	{
		filesCopied = finalFilesCopied;
		bytesCopied = finalBytesCopied;
		if (finalFilesSelected > 0)
			totalFiles = finalFilesSelected;
	}

	public synchronized int getExecutorStatus()
	{
		return executorStatus;
	}

	/**
	 * True while an operation runs.
	 */
	public synchronized boolean isRunning()
	{
		return isActive(executorStatus);
	}

	public synchronized boolean isCopying()
	{
		return isRunning() && currentFilePath != null;
	}

	public synchronized Date getStartTime()
	{
		return startTime;
	}

	public synchronized Date getLastTime()
	{
		return lastTime;
	}

	/**
	 * Up to now while the operation runs, up to its last progress once it is over.
	 */
	public synchronized long getElapsedTime()
	{
		if (startTime == null)
			return 0;
		if (isRunning())
			return System.currentTimeMillis() - startTime.getTime();
		return lastTime.getTime() - startTime.getTime();
	}

	/**
	 * The scan's progress is sampled, so its counts are at least those the copying reports.
	 */
	public synchronized long getFilesScanned()
	{
		return Math.max(filesScanned, getFilesSelected());
	}

	public synchronized long getFilesSelected()
	{
		return Math.max(filesSelected, totalFiles);
	}

	/**
	 * The total to copy once the scan is done, the amount selected so far before.
	 */
	public synchronized long getBytesSelected()
	{
		if (totalBytes > 0)
			return totalBytes;
		return bytesSelected;
	}

	public synchronized long getBytesCopied()
	{
		return bytesCopied;
	}

	public synchronized long getBytesRemaining()
	{
		return Math.max(0, getBytesSelected() - bytesCopied);
	}

	/**
	 * A fraction, 0 when nothing is selected.
	 */
	public synchronized double getBytesCopiedFraction()
	{
		if (getBytesSelected() <= 0)
			return 0.0;
		return (double)bytesCopied / (double)getBytesSelected();
	}

	public synchronized long getFilesCopied()
	{
		return filesCopied;
	}

	public synchronized long getFilesRemaining()
	{
		return Math.max(0, getFilesSelected() - filesCopied);
	}

	public synchronized double getFilesCopiedFraction()
	{
		if (getFilesSelected() <= 0)
			return 0.0;
		return (double)filesCopied / (double)getFilesSelected();
	}

	private static double getSecondsBetween(Date since, Date until)
	{
		if (since == null || until == null)
			return 0.0;
		return (until.getTime() - since.getTime()) / 1000.0;
	}

	/**
	 * Averages over the time since the first scan or copy progress; 0 before there is any.
	 */
	public synchronized double getAverageScanSpeed()
	{
		double seconds = getSecondsBetween(scanStartTime, lastScanTime);
		return seconds > 0.0 ? filesScanned / seconds : 0.0;
	}

	public synchronized double getAverageDataCopySpeed()
	{
		double seconds = getSecondsBetween(copyStartTime, lastTime);
		return seconds > 0.0 ? bytesCopied / seconds : 0.0;
	}

	public synchronized double getAverageFileCopySpeed()
	{
		double seconds = getSecondsBetween(copyStartTime, lastTime);
		return seconds > 0.0 ? filesCopied / seconds : 0.0;
	}

	/**
	 * The latest rates are those of the last sampling interval.
	 */
	public double getLatestScanSpeed()
	{
		PerformanceValue latest = performanceGraphModel.getLatestValue();
		return latest != null ? latest.getFilesScannedPerSecond() : 0.0;
	}

	public double getLatestDataCopySpeed()
	{
		PerformanceValue latest = performanceGraphModel.getLatestValue();
		return latest != null ? latest.getBytesCopiedPerSecond() : 0.0;
	}

	public double getLatestFileCopySpeed()
	{
		PerformanceValue latest = performanceGraphModel.getLatestValue();
		return latest != null ? latest.getFilesCopiedPerSecond() : 0.0;
	}

	/**
	 * The data remaining at the average copy speed, in milliseconds; -1 while that can't be told.
	 */
	public synchronized long getTimeRemaining()
	{
		double copySpeed = getAverageDataCopySpeed();
		if (copySpeed <= 0.0 || totalBytes <= 0)
			return -1;
		return (long)(getBytesRemaining() / copySpeed * 1000.0);
	}

	/**
	 * Null while the time remaining is unknown.
	 */
	public synchronized Date getEstimatedCompletion()
	{
		long timeRemaining = getTimeRemaining();
		if (timeRemaining < 0)
			return null;
		return new Date(System.currentTimeMillis() + timeRemaining);
	}

	public synchronized FilePath getCurrentFilePath()
	{
		return currentFilePath;
	}

	public synchronized long getCurrentFileLength()
	{
		return currentFileLength;
	}

	public synchronized long getCurrentFileBytesCopied()
	{
		return currentFileBytesCopied;
	}

	/**
	 * One more than the number of copied files listed.
	 */
	public synchronized long getCurrentQueuePosition()
	{
		return processedFiles.size() + 1;
	}

	/**
	 * Position 1 is the last file copied; null outside the list.
	 */
	public synchronized ProcessedFileInfo getProcessedFileInfo(long position)
	{
		int index = processedFiles.size() - (int)position;
		if (position < 1 || index < 0)
			return null;
		return processedFiles.get(index);
	}

	/**
	 * One more than the number of waiting files listed.
	 */
	public synchronized long getNumUnprocessedFiles()
	{
		return unprocessedFiles.size() + 1;
	}

	/**
	 * Position 1 is the next file to copy; null outside the list.
	 */
	public synchronized UnprocessedFileInfo getUnprocessedFileInfo(long position)
	{
		if (position < 1 || position > unprocessedFiles.size())
			return null;
		return unprocessedFiles.get((int)position - 1);
	}
}
