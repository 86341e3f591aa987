/*
 * Turns the stream of log messages from a backup run into display state for a status dialog.
 * updateFromMessage checks each message's type and copies the values it carries into fields:
 * paths, file counts, megabyte progress, scan counts, and the disc-burn phase and percentage. It
 * then fires one "fieldsChanged" event whose new value ORs together the k...Changed bits for what
 * moved, so a listener can re-read only the matching getters. Completed messages are queued apart
 * and drained with hasNextCompletedMessage and getNextCompletedMessage, and executor status
 * changes fire their own event. The executor control is supplied later and used to fetch the
 * running plan name remotely.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutorStatusMonitor;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.BackupFileProgress;
import com.qualatia.indelible.client.logging.BurnAbortingMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.DirectoryFileCheckedProgress;
import com.qualatia.indelible.client.logging.DiscBurnProgress;
import com.qualatia.indelible.client.logging.DiscEraseProgress;
import com.qualatia.indelible.client.logging.DiscPrepareProgress;
import com.qualatia.indelible.client.logging.DiscVerifyProgress;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.logging.PreflightProgress;
import com.qualatia.indelible.client.logging.RemoveFileMessage;
import com.qualatia.indelible.client.logging.ScanningForOldVersionProgress;
import com.qualatia.indelible.client.logging.SessionCloseProgress;
import com.qualatia.indelible.client.logging.SessionOpenProgress;
import com.qualatia.indelible.client.logging.SubprocessStartProcess;
import com.qualatia.indelible.client.logging.TrackCloseProgress;
import com.qualatia.indelible.client.logging.TrackOpenProgress;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogMessage;

import java.rmi.RemoteException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BackupStatusDisplayModel extends DataBackupChangeModel implements LogMessageTarget, ExecutorStatusMonitor
{
	/**
	 * Listeners are told of a change only when it goes through setExecutorStatus; a direct write
	 * to this public field fires nothing.
	 */
	public int executorStatus;
	String directoryName;
	String fileName;
	String removedFileName;
	String scanningDir;
	/**
	 * Size and bytes copied of the current file, in units of 1,000,000 bytes, truncated.
	 */
	int megabytesLength;
	int megabytesProgress;
	int totalNumberOfFiles;
	int curFileNum;
	/**
	 * Whole-run totals in units of 1024*1024 bytes, updated only when a message reports a positive
	 * total byte count.
	 */
	int totalMegabytes, curMegabytes;
	int fileCheckedNum;
	int totalFilesToCheck;
	/**
	 * filesSelected also holds the count of files removed while scanning for old versions.
	 */
	long filesScanned, filesSelected;
	double burnProgress;
	Long minusOneLong = new Long(-1);
	
	Thread updatePollThread;
	private ExecutorControl executorControl = null;
	/**
	 * Queue of CompletedMessage in arrival order, appended under this object's lock and drained
	 * from the head.
	 */
	Vector completedMessages;
	
	/**
	 * Bit flags ORed into the new value of the "fieldsChanged" event. Each is a distinct bit, so
	 * one event can report several: a new file in a new directory gives
	 * kDirNameChanged|kFileNameChanged = 0x0003.
	 */
	public static final int kDirNameChanged 			= 0x0001;
	public static final int kFileNameChanged 			= 0x0002;
	public static final int kFileLengthChanged 			= 0x0004;
	public static final int kFileProgressChanged 		= 0x0008;
	public static final int kNumberOfFilesChanged		= 0x0010;
	public static final int kCurrentFileNumChanged 		= 0x0020;
	public static final int kTotalLengthChanged			= 0x0040;
	public static final int kTotalProgressChanged		= 0x0080;
	public static final int kScanningDirChanged			= 0x0100;
	public static final int kFilesScannedChanged		= 0x0200;
	public static final int kFilesSelectedChanged		= 0x0400;
	public static final int kFileRemovedChanged			= 0x0800;
	public static final int kBurnProgressChanged		= 0x1000;
	public static final int kBurnStateChanged			= 0x2000;
	public static final int kFileCheckedNumChanged		= 0x4000;
	public static final int kTotalFilesToCheckChanged	= 0x8000;
	
	/**
	 * Values of burnState as returned by getBurnState; the int default of 0 means a new model
	 * starts in kPreparingState.
	 */
	public static final int kPreparingState		= 0;
	public static final int kErasingState		= 1;
	public static final int kBurningState		= 2;
	public static final int kFinishingState		= 3;
	public static final int kVerifyingState		= 4;
	public static final int kAbortingState		= 5;
	public static final int kTrackOpenState		= 6;
	public static final int kTrackCloseState		= 7;
	public static final int kSessionOpenState		= 8;
	public static final int kSessionCloseState	= 9;	
	int burnState;
	
	/**
	 * Only the class of this message is used, to detect a switch from one kind of message to
	 * another.
	 */
	LogMessage lastLogMessage = null;

	public BackupStatusDisplayModel()
	{
		completedMessages = new Vector();
	}
	
	/**
	 * Synchronized so that notify() is legal; it wakes one thread waiting on this object's
	 * monitor, if any, once a control is available.
	 */
	public synchronized void setExecutorControl(ExecutorControl newExecutorControl) 
		{ 
			executorControl = newExecutorControl; 
			notify();
		}
	
	public String getDirectoryName()
	{
		return(directoryName);
	}
	
	public double getBurnProgress()
	{
		return(burnProgress);
	}
	
	/**
	 * Takes a log message and updates the appropriate variables.
	 * @param logMessage Log message from the backup process
	 */
	public void updateFromMessage(LogMessage logMessage)
	{
		int changeFlags = 0;

		boolean stateChanged = false;
		// A message counts as a new kind when none came before or it is not an instance of the
		// previous message's class. Every BackupFileProgress field below is then flagged even if
		// unchanged, so the view repaints fully after a phase switch.
		if (lastLogMessage == null
				|| !lastLogMessage.getClass().isInstance(logMessage))
			stateChanged = true;
		lastLogMessage = logMessage;
		
		// The type checks are separate ifs, not else-ifs, so a message that is an instance of
		// several of these types updates each matching group.
		if (logMessage instanceof BackupFileProgress)
		{
			BackupFileProgress progressMessage = (BackupFileProgress)logMessage;
			

			String newDirectoryName = progressMessage.getFileName();
			String newFileName;
			// Splits at the last '/': "/a/b.txt" gives directory "/a" and file "b.txt". A
			// separator at index 0, or none at all, leaves the whole path as the file name and an
			// empty directory.
			int lastSep = newDirectoryName.lastIndexOf('/');
			if (lastSep > 0 && lastSep < newDirectoryName.length())
			{
				newFileName = newDirectoryName.substring(lastSep + 1);
				newDirectoryName = newDirectoryName.substring(0, lastSep);
			}
			else
			{
				newFileName = newDirectoryName;
				newDirectoryName = "";
			}	
			if (!newDirectoryName.equals(directoryName) || stateChanged)
			{
				directoryName = newDirectoryName;
				changeFlags |= kDirNameChanged;
			}
			if (!newFileName.equals(fileName) || stateChanged)
			{
				fileName = newFileName;
				changeFlags |= kFileNameChanged;
			}
			
			// Integer division truncates: a 2,500,000-byte file reports 2 here.
			int newMegabytesLength = (int) (progressMessage.getLength() / 1000000);
			if (newMegabytesLength != megabytesLength || stateChanged)
			{
				megabytesLength = newMegabytesLength;
				changeFlags |= kFileLengthChanged;
			}
			
			int newMegabytesProgress = (int) (progressMessage.getBytesCopied() / 1000000);
			if (newMegabytesProgress != megabytesProgress || stateChanged)
			{
				megabytesProgress = newMegabytesProgress;
				changeFlags |= kFileProgressChanged;	
			}

			// Counts are taken only when the message reports a positive total, so a zero total
			// leaves the previous counts and their flags untouched.
			if (progressMessage.getTotalFiles() > 0)
			{
				int newTotalNumberOfFiles = progressMessage.getTotalFiles();
				if (newTotalNumberOfFiles != totalNumberOfFiles || stateChanged)
				{
					totalNumberOfFiles = newTotalNumberOfFiles;
					changeFlags |= kNumberOfFilesChanged;
				}

				int newCurFileNum = progressMessage.getFileNumOutOfTotal();
				if (newCurFileNum != curFileNum || stateChanged)
				{
					curFileNum = newCurFileNum;
					changeFlags |= kCurrentFileNumChanged;
				}
			}
			
			if (progressMessage.getTotalBytes() > 0)
			{
				// Totals divide by 1024*1024, unlike the per-file values above: 3,145,728 bytes
				// gives 3.
				int newTotalMegabytes = (int) (progressMessage.getTotalBytes() / (1024L*1024));
				if (newTotalMegabytes != totalMegabytes || stateChanged)
				{
					totalMegabytes = newTotalMegabytes;
					changeFlags |= kTotalLengthChanged;
				}

				int newCurMegabytes = (int) (progressMessage.getTotalBytesCopied() / (1024L*1024));

				if (newCurMegabytes != curMegabytes || stateChanged)
				{
					curMegabytes = newCurMegabytes;
					changeFlags |= kTotalProgressChanged;
				}
			}
			// The removed-file name is cleared by file progress and scan messages and set only by
			// RemoveFileMessage.
			removedFileName = null;
		}
		if (logMessage instanceof PreflightProgress)
		{
			PreflightProgress progressMessage = (PreflightProgress)logMessage;
			scanningDir = progressMessage.getDirectoryScanningPath();
			// All three scan flags are raised on every such message, whether or not the values
			// changed.
			changeFlags |= kScanningDirChanged | kFilesScannedChanged | kFilesSelectedChanged;
			filesScanned = progressMessage.getFilesScanned();
			filesSelected = progressMessage.getFilesSelected();
			removedFileName = null;
		}
		if (logMessage instanceof DirectoryFileCheckedProgress)
		{
			DirectoryFileCheckedProgress progressMessage = (DirectoryFileCheckedProgress)logMessage;
			// Writes the same directoryName field that file progress uses, so the two kinds of
			// message overwrite each other's directory.
			directoryName = progressMessage.getDirectoryPath();
			fileCheckedNum = progressMessage.getFileNumber();
			totalFilesToCheck = progressMessage.getTotalNumberOfFiles();
			changeFlags |= kDirNameChanged | kFileCheckedNumChanged | kTotalFilesToCheckChanged;
		}
		if (logMessage instanceof ScanningForOldVersionProgress)
		{
			ScanningForOldVersionProgress progressMessage = (ScanningForOldVersionProgress)logMessage;
			scanningDir = progressMessage.getDirectoryScanningPath();
			changeFlags |= kScanningDirChanged | kFilesScannedChanged | kFilesSelectedChanged;
			filesScanned = progressMessage.getFilesScanned();
			// Files removed are stored in filesSelected, so getFilesSelected reports removals
			// during this scan.
			filesSelected = progressMessage.getFilesRemoved();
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
			// Locked on this object, matching the synchronized getNextCompletedMessage.
			synchronized(this)
			{
				completedMessages.add(logMessage);
			}
			// Signals that the queue has a new entry; the boolean old and new values carry no data
			// beyond differing.
			firePropertyChange("completedMessageReceived", true, false);
		}
		if (logMessage instanceof SubprocessStartProcess)
		{
			firePropertyChange("subprocessStart", true, false);
		}
		// Each disc phase sets burnState and raises kBurnStateChanged only on an actual switch. It
		// always replaces burnProgress with the message's percentage and raises
		// kBurnProgressChanged.
		if (logMessage instanceof DiscPrepareProgress)
		{
			if (burnState != kPreparingState)
			{
				burnState = kPreparingState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((DiscPrepareProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof DiscEraseProgress)
		{
			if (burnState != kErasingState)
			{
				burnState = kErasingState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((DiscEraseProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof DiscVerifyProgress)
		{
			if (burnState != kVerifyingState)
			{
				burnState = kVerifyingState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((DiscVerifyProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof DiscBurnProgress)
		{
			if (burnState != kBurningState)
			{
				burnState = kBurningState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((DiscBurnProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof TrackOpenProgress)
		{
			if (burnState != kTrackOpenState)
			{
				burnState = kTrackOpenState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((TrackOpenProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof TrackCloseProgress)
		{
			if (burnState != kTrackCloseState)
			{
				burnState = kTrackCloseState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((TrackCloseProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof SessionOpenProgress)
		{
			if (burnState != kSessionOpenState)
			{
				burnState = kSessionOpenState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((SessionOpenProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		if (logMessage instanceof SessionCloseProgress)
		{
			if (burnState != kSessionCloseState)
			{
				burnState = kSessionCloseState;
				changeFlags |= kBurnStateChanged;
			}
			burnProgress = ((SessionCloseProgress)logMessage).getPercentCompleted();
			changeFlags |= kBurnProgressChanged;
		}
		// Aborting changes only the state; burnProgress keeps the last phase's value.
		if (logMessage instanceof BurnAbortingMessage)
		{
			if (burnState != kAbortingState)
			{
				burnState = kAbortingState;
				changeFlags |= kBurnStateChanged;
			}
		}

		// At most one event per message, with old value 0 and the ORed flags as new value. A
		// message that set no flag, such as a completed or subprocess-start message alone, fires
		// no fieldsChanged event.
		if (changeFlags != 0)
			firePropertyChange("fieldsChanged", 
							0, 
							changeFlags);
	}
	public int getCurFileNum()
	{
		return(curFileNum);
	}

	public int getCurMegabytes()
	{
		return(curMegabytes);
	}

	public String getFileName()
	{
		return(fileName);
	}

	public int getMegabytesLength()
	{
		return(megabytesLength);
	}
	public int getMegabytesProgress()
	{
		return(megabytesProgress);
	}

	public int getTotalMegabytes()
	{
		return(totalMegabytes);
	}
	public int getTotalNumberOfFiles()
	{
		return(totalNumberOfFiles);
	}
	
	public int getFileCheckedNum()
	{
		return(fileCheckedNum);
	}
	
	public int getTotalFilesToCheck()
	{
		return(totalFilesToCheck);
	}

	public int getExecutorStatus() { return executorStatus; }
	/**
	 * Fires "executorStatus" with the old and new values, and only when the status actually
	 * differs.
	 */
	public void setExecutorStatus(int newExecutorStatus) 
	{ 
		if (newExecutorStatus != executorStatus)
		{
			int oldExecutorStatus = executorStatus;
			executorStatus = newExecutorStatus; 
			firePropertyChange("executorStatus", oldExecutorStatus, newExecutorStatus);
		}
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}
	public String getScanningDirName()
	{
		return scanningDir;
	}
	
	public long getFilesSelected()
	{
		return filesSelected;
	}
	
	public long getFilesScanned()
	{
		return(filesScanned);
	}
	
	public String getRemovedFileName()
	{
		return(removedFileName);
	}
	
	/**
	 * Callers check this before getNextCompletedMessage; Vector's own methods are synchronized.
	 */
	public boolean hasNextCompletedMessage()
	{
		if (completedMessages.size() > 0)
			return true;
		else
			return false;
	}
	/**
	 * Returns and removes the oldest queued message. On an empty queue elementAt(0) throws
	 * ArrayIndexOutOfBoundsException, so check hasNextCompletedMessage first.
	 */
	public synchronized CompletedMessage getNextCompletedMessage()
	{
		CompletedMessage returnMessage = (CompletedMessage)completedMessages.elementAt(0);
		completedMessages.remove(0);
		return returnMessage;
	}	
	
	public int getBurnState()
	{
		return(burnState);
	}	
	/**
	 * Asks the executor control over RMI; a RemoteException is logged and turned into an empty
	 * string. A control must already have been supplied through setExecutorControl.
	 */
	public String getExecutingPlanName() 
	{ 
		try
		{
			return(executorControl.getExecutingPlanName());
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught a remote exception retrieving executing plan name"), e);
		}
		return("");
	}

}
