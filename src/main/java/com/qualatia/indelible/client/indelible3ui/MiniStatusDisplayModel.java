/*
 * Holds the executor's status and the latest progress values, and turns them into property-change
 * events. setExecutorStatus maps each status to one of three display modes and refreshes the
 * executing plan name. updateFromMessage copies the fields each message carries and fires one
 * combined event. Completed messages are queued under the model's lock and drained in arrival
 * order through hasNextCompletedMessage and getNextCompletedMessage after each
 * completedMessageReceived event.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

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
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.LogMessage;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * State of the executor for the mini status display in the top bar.  The executor monitor
 * delivers the executor's status and its progress messages; the model keeps the latest values and
 * reports them with one "fieldsChanged" event, whose new value is a bit set of the k...Changed
 * flags.  Until the executor is connected the display shows the initializing message.
 */
public class MiniStatusDisplayModel extends IndelibleChangeModel implements LogMessageTarget, ExecutorStatusMonitor
{
	/**
	 * kInitializing covers both the time before the executor connects and the time after its
	 * connection is lost.
	 */
	public enum MiniStatusDisplayMode
	{
		kInitializing,
		kIdle,
		kOperationInProgress
	}

	public static final String kDisplayModePropertyName = "displayMode";
	public static final String kInitializingMessagePropertyName = "initializingMessage";
	public static final String kExecutorStatusPropertyName = "executorStatus";
	public static final String kFieldsChangedPropertyName = "fieldsChanged";
	/**
	 * Fired from false to true for each queued completed message, so the old and new values always
	 * differ.
	 */
	public static final String kCompletedMessageReceivedPropertyName = "completedMessageReceived";

	/**
	 * One message can set several flags, e.g. a BackupFileProgress with a positive total gives
	 * 0x0001 | 0x0002 | 0x0004 = 0x0007.
	 */
	public static final int kPathChanged			= 0x0001;
	public static final int kFileProgressChanged	= 0x0002;
	public static final int kFileCountChanged		= 0x0004;
	public static final int kScanChanged			= 0x0008;
	public static final int kFileRemovedChanged		= 0x0010;
	public static final int kBurnProgressChanged	= 0x0020;
	public static final int kBurnStateChanged		= 0x0040;
	public static final int kFileCheckedChanged		= 0x0080;

	/**
	 * kAbortingState is set only by a BurnAbortingMessage; the other four are set by
	 * setBurnProgress together with their percentage.
	 */
	public static final int kPreparingState		= 0;
	public static final int kErasingState		= 1;
	public static final int kBurningState		= 2;
	public static final int kVerifyingState		= 4;
	public static final int kAbortingState		= 5;

	private ExecutorControl executorControl;
	private MiniStatusDisplayMode displayMode = MiniStatusDisplayMode.kInitializing;
	private String initializingMessage;
	/**
	 * Starts as kNotRunning, which maps to kInitializing, the same as displayMode's starting
	 * value.
	 */
	private int executorStatus = ExecutorControl.kNotRunning;
	/**
	 * Kept non-null: it is empty when idle or not running and when the name cannot be fetched.
	 */
	private String executingPlanName = "";
	private String pathname = "";
	private long fileLength, fileBytesCopied;
	private int totalNumberOfFiles, curFileNum;
	private long filesScanned, filesSelected;
	private int fileCheckedNum, totalFilesToCheck;
	private String removedFileName;
	private int burnState = kPreparingState;
	private double burnProgress;
	/**
	 * Accessed only inside synchronized blocks or methods on this model.
	 */
	private ArrayList<CompletedMessage> completedMessages = new ArrayList<CompletedMessage>();

	public MiniStatusDisplayModel()
	{
		initializingMessage = __("Connecting to Executor...");
	}

	public void setExecutorControl(ExecutorControl executorControl)
	{
		this.executorControl = executorControl;
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}

	public MiniStatusDisplayMode getDisplayMode()
	{
		return displayMode;
	}

	public String getInitializingMessage()
	{
		return initializingMessage;
	}

	/**
	 * Shown while the display is in kInitializing mode.
	 */
	public void setInitializingMessage(String newMessage)
	{
		String oldMessage = initializingMessage;
		initializingMessage = newMessage;
		firePropertyChange(kInitializingMessagePropertyName, oldMessage, newMessage);
	}

	public int getExecutorStatus()
	{
		return executorStatus;
	}

	/**
	 * From the executor monitor.  kIdle shows the idle display, kNotRunning (the connection is
	 * lost) the initializing display, any other status the running one.
	 */
	public void setExecutorStatus(int newExecutorStatus)
	{
		// The status event fires only on a real change, but the display mode is recomputed on
		// every call.
		if (newExecutorStatus != executorStatus)
		{
			int oldExecutorStatus = executorStatus;
			executorStatus = newExecutorStatus;
			// Fetched before the event is fired, so listeners reading getExecutingPlanName see the
			// new plan's name.
			if (newExecutorStatus != ExecutorControl.kIdle && newExecutorStatus != ExecutorControl.kNotRunning)
				executingPlanName = fetchExecutingPlanName();
			else
				executingPlanName = "";
			firePropertyChange(kExecutorStatusPropertyName, oldExecutorStatus, newExecutorStatus);
		}
		MiniStatusDisplayMode newMode;
		if (newExecutorStatus == ExecutorControl.kIdle)
			newMode = MiniStatusDisplayMode.kIdle;
		else if (newExecutorStatus == ExecutorControl.kNotRunning)
			newMode = MiniStatusDisplayMode.kInitializing;
		else
			newMode = MiniStatusDisplayMode.kOperationInProgress;
		// For example, kBackupCopying followed by kBackupPaused changes the status, but both map
		// to kOperationInProgress, so no mode event fires.
		if (newMode != displayMode)
		{
			MiniStatusDisplayMode oldMode = displayMode;
			displayMode = newMode;
			// The message is set before the mode event, so the initializing view already reads
			// "Lost connection" when shown. The first connection keeps the constructor's message
			// because the mode starts in kInitializing.
			if (newMode == MiniStatusDisplayMode.kInitializing)
				setInitializingMessage(__("Lost connection to Executor"));
			firePropertyChange(kDisplayModePropertyName, oldMode, newMode);
		}
	}

	private String fetchExecutingPlanName()
	{
		// Without an executor control the name is empty; a null name or a remote failure, which is
		// logged, also gives an empty name.
		if (executorControl == null)
			return "";
		try
		{
			String planName = executorControl.getExecutingPlanName();
			if (planName != null)
				return planName;
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught a remote exception retrieving executing plan name"), e);
		}
		return "";
	}

	public String getExecutingPlanName()
	{
		return executingPlanName;
	}

	/**
	 * Takes a progress message of the executing plan and updates the values it carries.
	 */
	public void updateFromMessage(LogMessage logMessage)
	{
		// The type checks are separate ifs, not else-ifs, so a message of several of these types
		// contributes the flags of every matching branch.
		int changeFlags = 0;
		if (logMessage instanceof BackupFileProgress)
		{
			BackupFileProgress progressMessage = (BackupFileProgress)logMessage;
			pathname = progressMessage.getFileName();
			fileLength = progressMessage.getLength();
			fileBytesCopied = progressMessage.getBytesCopied();
			changeFlags |= kPathChanged | kFileProgressChanged;
			// Counts come only with a positive total; a message with 0 keeps the previous counts.
			if (progressMessage.getTotalFiles() > 0)
			{
				totalNumberOfFiles = progressMessage.getTotalFiles();
				curFileNum = progressMessage.getFileNumOutOfTotal();
				changeFlags |= kFileCountChanged;
			}
			// A copy or scan message clears the removed name, so the controller stops showing
			// removal text until a RemoveFileMessage sets a new one.
			removedFileName = null;
		}
		if (logMessage instanceof PreflightProgress)
		{
			PreflightProgress progressMessage = (PreflightProgress)logMessage;
			pathname = progressMessage.getDirectoryScanningPath();
			filesScanned = progressMessage.getFilesScanned();
			filesSelected = progressMessage.getFilesSelected();
			changeFlags |= kPathChanged | kScanChanged;
			removedFileName = null;
		}
		if (logMessage instanceof ScanningForOldVersionProgress)
		{
			ScanningForOldVersionProgress progressMessage = (ScanningForOldVersionProgress)logMessage;
			pathname = progressMessage.getDirectoryScanningPath();
			filesScanned = progressMessage.getFilesScanned();
			// In this phase filesSelected holds the number of files removed
			filesSelected = progressMessage.getFilesRemoved();
			changeFlags |= kPathChanged | kScanChanged;
			removedFileName = null;
		}
		if (logMessage instanceof DirectoryFileCheckedProgress)
		{
			DirectoryFileCheckedProgress progressMessage = (DirectoryFileCheckedProgress)logMessage;
			pathname = progressMessage.getDirectoryPath();
			fileCheckedNum = progressMessage.getFileNumber();
			totalFilesToCheck = progressMessage.getTotalNumberOfFiles();
			changeFlags |= kPathChanged | kFileCheckedChanged;
		}
		if (logMessage instanceof RemoveFileMessage)
		{
			removedFileName = ((RemoveFileMessage)logMessage).getPathRemoved();
			changeFlags |= kFileRemovedChanged;
		}
		if (logMessage instanceof DiscPrepareProgress)
			changeFlags |= setBurnProgress(kPreparingState, ((DiscPrepareProgress)logMessage).getPercentCompleted());
		if (logMessage instanceof DiscEraseProgress)
			changeFlags |= setBurnProgress(kErasingState, ((DiscEraseProgress)logMessage).getPercentCompleted());
		if (logMessage instanceof DiscBurnProgress)
			changeFlags |= setBurnProgress(kBurningState, ((DiscBurnProgress)logMessage).getPercentCompleted());
		if (logMessage instanceof DiscVerifyProgress)
			changeFlags |= setBurnProgress(kVerifyingState, ((DiscVerifyProgress)logMessage).getPercentCompleted());
		// Sets the state flag only once; repeated aborting messages add nothing and leave
		// burnProgress as it was.
		if (logMessage instanceof BurnAbortingMessage && burnState != kAbortingState)
		{
			burnState = kAbortingState;
			changeFlags |= kBurnStateChanged;
		}
		if (logMessage instanceof CompletedMessage)
		{
			synchronized(this)
			{
				// Only the add holds the lock; the event below is fired after the lock is
				// released.
				completedMessages.add((CompletedMessage)logMessage);
			}
			firePropertyChange(kCompletedMessageReceivedPropertyName, false, true);
		}
		// Messages that set no flag, such as a completed message alone, produce no fieldsChanged
		// event.
		if (changeFlags != 0)
			firePropertyChange(kFieldsChangedPropertyName, Integer.valueOf(0), Integer.valueOf(changeFlags));
	}

	/**
	 * Records the burn phase and percentage and returns the change flags for the caller to
	 * combine.
	 */
	private int setBurnProgress(int newBurnState, double percentCompleted)
	{
		int changeFlags = kBurnProgressChanged;
		if (burnState != newBurnState)
		{
			burnState = newBurnState;
			changeFlags |= kBurnStateChanged;
		}
		burnProgress = percentCompleted;
		return changeFlags;
	}

	public String getPathname()
	{
		return pathname;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	public long getFileBytesCopied()
	{
		return fileBytesCopied;
	}

	public int getTotalNumberOfFiles()
	{
		return totalNumberOfFiles;
	}

	public int getCurFileNum()
	{
		return curFileNum;
	}

	public long getFilesScanned()
	{
		return filesScanned;
	}

	public long getFilesSelected()
	{
		return filesSelected;
	}

	public int getFileCheckedNum()
	{
		return fileCheckedNum;
	}

	public int getTotalFilesToCheck()
	{
		return totalFilesToCheck;
	}

	public String getRemovedFileName()
	{
		return removedFileName;
	}

	public int getBurnState()
	{
		return burnState;
	}

	public double getBurnProgress()
	{
		return burnProgress;
	}

	public synchronized boolean hasNextCompletedMessage()
	{
		return completedMessages.size() > 0;
	}

	/**
	 * Completed messages in arrival order.  Call hasNextCompletedMessage first.
	 */
	public synchronized CompletedMessage getNextCompletedMessage()
	{
		// ArrayList.remove(0) throws IndexOutOfBoundsException on an empty queue.
		return completedMessages.remove(0);
	}
}
