/*
 * Holds the progress state shown for a running backup and turns incoming log messages into
 * property-change events for a status view. The constructor starts a background thread that waits
 * until setExecutorControl supplies an executor. From then on the thread keeps reading the
 * executor's status into setExecutorStatus, which fires an event only when the value differs.
 * updateFromMessage sorts each message by type, updates the matching fields, and reports what
 * changed as one "fieldsChanged" event carrying a bitmask of the k...Changed flags. Completed
 * messages are queued under the instance lock and drained with hasNextCompletedMessage and
 * getNextCompletedMessage.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.LogMessage;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.client.logging.RemoveFileMessage;
import com.qualatia.indelible.client.logging.SubprocessStartProcess;
import com.qualatia.util.FileLike;

import java.rmi.RemoteException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BackupStatusDisplayModel extends DataBackupChangeModel implements Runnable, LogMessageTarget
{
	int 		executorStatus;
	String		directoryName, fileName, removedFileName, scanningDir;
	/**
	 * Measured in decimal megabytes (1,000,000 bytes), while totalMegabytes and curMegabytes use
	 * 1,048,576 bytes.
	 */
	int			megabytesLength;		// The length of the file in megabytes
	int			megabytesProgress;		// The number of megabytes of the file backed up so far
	int			totalNumberOfFiles;
	int			curFileNum;
	int			totalMegabytes;
	int			curMegabytes;
	long		filesScanned, filesSelected;
	Long									minusOneLong = new Long(-1);
	Thread																updatePollThread;
	private ExecutorControl executorControl = null;	
	Vector<CompletedMessage> completedMessages = new Vector<CompletedMessage>();
	/**
	 * Each flag is a distinct power of two, so several can be ORed into the single int sent with
	 * "fieldsChanged".
	 */
	public static final int kDirNameChanged = 1;
	public static final int kFileNameChanged = 2;
	public static final int kFileLengthChanged = 4;
	public static final int kFileProgressChanged = 8;
	public static final int kNumberOfFilesChanged = 16;
	public static final int kCurrentFileNumChanged = 32;
	public static final int kTotalLengthChanged = 64;
	public static final int kTotalProgressChanged = 128;
	public static final int kScanningDirChanged = 256;
	public static final int kFilesScannedChanged = 512;
	public static final int kFilesSelectedChanged = 1024;
	public static final int kFileRemovedChanged = 2048;
	
	public BackupStatusDisplayModel()
	{
		super();
		// The poll thread starts at once but blocks in run until an executor is set.
		updatePollThread = new Thread(this);
		updatePollThread.start();
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				if (executorControl == null)
				{
					synchronized(this)
					{
						// Checked again under the lock because setExecutorControl may have run
						// between the first check and taking the lock; without this the notify
						// could be missed and wait would block forever.
						if (executorControl == null)
							wait();				// Wait until we have an executor
					}
					continue;
				}
				try
				{
				    int status;
				    status = executorControl.getExecutorStatus();
					setExecutorStatus(status);
				} catch (RemoteException e)
				{
					// A failed remote call is recorded as status 99 rather than ending the loop.
					setExecutorStatus(99);
				}
			} catch (Exception e)
			{
				Logger exceptionLogger;

				exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Exception", e);
			}
		}
	}
	public synchronized void setExecutorControl(ExecutorControl newExecutorControl) 
	{
		executorControl = newExecutorControl;
		// Wakes the poll thread blocked in wait in run.
		notify();						// Notify the update poll thread so it knows we've got a new executor
	}
	
	public String getDirectoryName()
	{
		return directoryName;
	}
	
	public void updateFromMessage(LogMessage logMessage)
	{
		String oldDirectoryName, oldFileName;
		int newMegabytesLength, newMegabytesProgress, newTotalNumberOfFiles, newCurFileNum, newTotalMegabytes, newCurMegabytes;
		int oldMegabytesLength, oldMegabytesProgress, oldTotalNumberOfFiles, oldCurFileNum, oldTotalMegabytes, oldCurMegabytes;
		String newDirectoryName, newFileName;
		int changeFlags = 0;
		
		// The type checks are separate ifs, not else-ifs, so a message whose class matches several
		// types is handled by each matching block.
		if (logMessage instanceof BackupFileProgress)
		{			
			BackupFileProgress progressMessage = (BackupFileProgress)logMessage;
			int lastSep;
			newDirectoryName = progressMessage.getFileName();
			lastSep = newDirectoryName.lastIndexOf('/');
			// Splits at the last slash: "/home/a/b.txt" gives directory "/home/a" and file
			// "b.txt". A slash only at index 0, as in "/b.txt", or no slash gives the whole path
			// as the file name and an empty directory.
			if (lastSep > 0 && lastSep < newDirectoryName.length())
			{
				newFileName = newDirectoryName.substring(lastSep+1);
				newDirectoryName = newDirectoryName.substring(0, lastSep);
			}
			else
			{
				newFileName = newDirectoryName;
				newDirectoryName = "";
			}
			// directoryName starts null, so the first progress message always counts as a change.
			if (!newDirectoryName.equals(directoryName))
			{
				oldDirectoryName = directoryName;
				directoryName = newDirectoryName;
				changeFlags |= kDirNameChanged;
			}
			if (!newFileName.equals(fileName))
			{
				oldFileName = fileName;
				fileName = newFileName;
				changeFlags |= kFileNameChanged;
			}
			// Integer division truncates: 2,000,000 bytes gives 2 here, but the same bytes give 1
			// in the 1024*1024 totals below.
			newMegabytesLength = (int)(progressMessage.getLength() / (1000 * 1000));
			if (newMegabytesLength != megabytesLength)
			{
				oldMegabytesLength = megabytesLength;
				megabytesLength = newMegabytesLength;
				changeFlags |= kFileLengthChanged;
			}
			newMegabytesProgress = (int)(progressMessage.getBytesCopied() / (1000 * 1000));
			if (newMegabytesProgress != megabytesProgress)
			{
				oldMegabytesProgress = megabytesProgress;
				megabytesProgress = newMegabytesProgress;
				changeFlags |= kFileProgressChanged;
			}
			// Totals are updated only when the message carries a positive count, so messages
			// without totals keep the previous values.
			if (progressMessage.getTotalFiles() > 0)
			{
				newTotalNumberOfFiles = progressMessage.getTotalFiles();
				if (newTotalNumberOfFiles != totalNumberOfFiles)
				{
					oldTotalNumberOfFiles = totalNumberOfFiles;
					totalNumberOfFiles = newTotalNumberOfFiles;
					changeFlags |= kNumberOfFilesChanged;
				}
				newCurFileNum = progressMessage.getFileNumOutOfTotal();
				if (newCurFileNum != curFileNum)
				{
					oldCurFileNum = curFileNum;
					curFileNum = newCurFileNum;
					changeFlags |= kCurrentFileNumChanged;
				}
			}
			if (progressMessage.getTotalBytes() > 0)
			{
				newTotalMegabytes = (int)(progressMessage.getTotalBytes() / (1024* 1024));
				if (newTotalMegabytes != totalMegabytes)
				{
					oldTotalMegabytes = totalMegabytes;
					totalMegabytes = newTotalMegabytes;
					changeFlags |= kTotalLengthChanged;
				}
				newCurMegabytes = (int)(progressMessage.getTotalBytesCopied() / (1024* 1024));
				if (newCurMegabytes != curMegabytes)
				{
					oldCurMegabytes = curMegabytes;
					curMegabytes = newCurMegabytes;
					changeFlags |= kTotalProgressChanged;
				}
			}
			// Clears the last removal so the view stops showing it once copying or scanning
			// progress arrives.
			removedFileName = null;
		}
		if (logMessage instanceof PreflightProgress)
		{
				PreflightProgress progressMessage = (PreflightProgress)logMessage;
				FileLike curFile = progressMessage.getDirectoryScanning();
				scanningDir = curFile.getAbsolutePath();
				// These three flags are set on every preflight message, whether or not the values
				// actually changed.
				changeFlags |= kScanningDirChanged | kFilesScannedChanged | kFilesSelectedChanged;
				filesScanned = progressMessage.getFilesScanned();
				filesSelected = progressMessage.getFilesSelected();
			removedFileName = null;
		}
		if (logMessage instanceof RemoveFileMessage)
		{
			RemoveFileMessage removeMessage = (RemoveFileMessage)logMessage;
			removedFileName = removeMessage.getPathRemoved();
			changeFlags |= kFileRemovedChanged;
		}
		if (logMessage instanceof CompletedMessage)
		{
			synchronized(this)
			{
				// Queued under the same lock that getNextCompletedMessage takes.
				completedMessages.add((CompletedMessage)logMessage);
			}
			firePropertyChange("completedMessageReceived", true, false);
		}
		if (logMessage instanceof SubprocessStartProcess)
		{
			firePropertyChange("subprocessStart", true, false);
		}
		if (changeFlags != 0)
			firePropertyChange("fieldsChanged", 0, changeFlags);
	}
	
	public int getCurFileNum() {
		return curFileNum;
	}

	public int getCurMegabytes() {
		return curMegabytes;
	}

	public String getFileName() {
		return fileName;
	}

	public int getMegabytesLength() {
		return megabytesLength;
	}

	public int getMegabytesProgress() {
		return megabytesProgress;
	}

	public int getTotalMegabytes() {
		return totalMegabytes;
	}

	public int getTotalNumberOfFiles() {
		return totalNumberOfFiles;
	}
	
	public int getExecutorStatus()
	{
		return executorStatus;
	}

	/**
	 * Fires "executorStatus" only when the status differs from the stored one, so repeated polls
	 * of an unchanged status stay silent.
	 */
	public void setExecutorStatus(int newExecutorStatus)
	{
		int oldExecutorStatus;
		if (newExecutorStatus != executorStatus)
		{
			oldExecutorStatus = executorStatus;
			executorStatus = newExecutorStatus;
			firePropertyChange("executorStatus", oldExecutorStatus, newExecutorStatus);
		}
	}
	
	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}

	public String getScanningDirName() {
		return scanningDir;
	}

	public long getFilesSelected() {
		return filesSelected;
	}

	public long getFilesScanned() {
		return filesScanned;
	}

	public String getRemovedFileName()
	{
		return removedFileName;
	}

	/**
	 * Callers should check this before getNextCompletedMessage.
	 */
	public boolean hasNextCompletedMessage() 
	{

		if (completedMessages.size() > 0)
			return true;
		else
			return false;
	}

	public synchronized CompletedMessage getNextCompletedMessage()
	{
		// Takes the oldest message first; on an empty queue elementAt(0) throws
		// ArrayIndexOutOfBoundsException.
		CompletedMessage returnMessage = completedMessages.elementAt(0);
		completedMessages.remove(0);
		return returnMessage;
	}
}
