/*
 * Turns MiniStatusDisplayModel changes into view calls, and the display's buttons into
 * ExecutorControl calls. setModel subscribes to four model properties: display mode, initializing
 * message, executor status and the fieldsChanged bit set. It then pushes the current values once
 * so the view starts in step. A status change rebuilds the running display's labels and buttons,
 * while each progress update touches only the fields whose bits are set, some depending on the
 * current status. Remote failures of button actions are logged and leave the view unchanged.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Shows the executor's state in the mini status display, and passes its Run, Pause, Stop and
 * Suspend buttons to the executor.
 */
public class MiniStatusDisplayController
{
	private MiniStatusDisplayViewIF view;
	private MiniStatusDisplayModel model;
	private Logger logger = Logger.getLogger(getClass());

	public MiniStatusDisplayController(MiniStatusDisplayViewIF view)
	{
		this.view = view;
	}

	public void setModel(MiniStatusDisplayModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(MiniStatusDisplayModel.kDisplayModePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setDisplayMode(model.getDisplayMode());
			}
		});
		model.addPropertyChangeListener(MiniStatusDisplayModel.kInitializingMessagePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setInitializingMessage(model.getInitializingMessage());
			}
		});
		model.addPropertyChangeListener(MiniStatusDisplayModel.kExecutorStatusPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The new value is the boxed status; the model fires this only when the status
				// actually changes.
				setExecutorStatus(((Integer)evt.getNewValue()).intValue());
			}
		});
		model.addPropertyChangeListener(MiniStatusDisplayModel.kFieldsChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The model always fires this with 0 as the old value and a non-zero new value, so
				// the new value holds exactly the bits of one progress message.
				fieldsChanged(((Integer)evt.getNewValue()).intValue());
			}
		});
		view.setBackupProgressLabelText(__("Progress:"));
		view.setScanningAndBackingUp(false);
		view.setInitializingMessage(model.getInitializingMessage());
		// The status is applied before the display mode, so the running display's labels are
		// already set when that mode is shown.
		setExecutorStatus(model.getExecutorStatus());
		view.setDisplayMode(model.getDisplayMode());
	}

	/**
	 * Sets the running display's texts and buttons for the executor's status.
	 */
	void setExecutorStatus(int newStatus)
	{
		// The model refreshes the plan name in the same setExecutorStatus call that fires this
		// event, before firing, so the name matches the new status.
		view.setExecutingSetName(model.getExecutingPlanName());
		switch(newStatus)
		{
		case ExecutorControl.kIdle:
			view.idleScrollTo(__("Idle"));
			view.showPauseButton();
			view.enableButtons(false);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kBackupScanning:
		case ExecutorControl.kRestoreScanning:
		case ExecutorControl.kSynchronizeScanning:
			showAction(__("Scanning:"), __("Scanned:"), true);
			view.setActionProgressLabel1(__("Selected:"));
			view.showFileProgress1(true);
			break;
		case ExecutorControl.kBackupCopying:
			showAction(__("Backing up:"), __("File:"), false);
			break;
		case ExecutorControl.kBackupScanningAndCopying:
			// While scanning and copying run together the total is unknown, so the bar stays
			// indeterminate and the count text says so.
			showAction(__("Backing up:"), __("File:"), true);
			view.setCurrentFileOfInfo1(__("Total unknown"));
			break;
		case ExecutorControl.kBackupPaused:
		case ExecutorControl.kRestorePaused:
		case ExecutorControl.kSynchronizePaused:
			// Labels and counts of the interrupted state stay visible
			view.setActionString1(__("Paused"));
			// Run replaces Pause only in the paused states; every other state leaves Pause
			// showing.
			view.showRunButton();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kRestoreCopying:
			showAction(__("Restoring:"), __("File:"), false);
			break;
		case ExecutorControl.kRestoreCopyingAndScanning:
			showAction(__("Restoring:"), __("File:"), true);
			view.setCurrentFileOfInfo1(__("Total unknown"));
			break;
		case ExecutorControl.kRemovingOldVersion:
			// These labels pair with the kScanChanged branch, where during removal the model's
			// filesSelected holds the number of files removed.
			showAction(__("Cleaning old versions:"), __("Scanned:"), true);
			view.setActionProgressLabel1(__("Removed:"));
			break;
		case ExecutorControl.kSynchronizing:
			showAction(__("Synchronizing:"), __("File:"), false);
			break;
		case ExecutorControl.kStartingOperation:
			// showAction enables the buttons and the next line disables them again, so nothing can
			// be pressed until a later status arrives.
			showAction(__("Starting"), "", true);
			view.enableButtons(false);
			break;
		case ExecutorControl.kPreStagingDisc:
			showAction(__("Pre-staging:"), __("File:"), false);
			break;
		case ExecutorControl.kBurningDisc:
			showAction(__("Creating disc:"), __("File:"), false);
			// Pausing is not possible while the disc is written
			view.enablePauseButton(false);
			// showAction has just hidden the burn progress, so it must be shown again after that
			// call.
			view.showDiscBurningProgress(true);
			break;
		case ExecutorControl.kNotRunning:
			// As for idle, the buttons go off and Pause is restored; the model switches the
			// display to its initializing mode for this status.
			view.enableButtons(false);
			view.showPauseButton();
			view.showDiscBurningProgress(false);
			break;
		}
	}

	private void showAction(String actionString, String actionLabel, boolean indeterminate)
	{
		view.setActionString1(actionString);
		view.setPathname1("");
		view.setActionLabel1(actionLabel);
		view.setCurrentFileOfInfo1("");
		view.showFileProgress1(false);
		view.setFileProgress1("");
		view.setIndeterminate(indeterminate);
		view.showPauseButton();
		view.enableButtons(true);
		view.showDiscBurningProgress(false);
	}

	/**
	 * The event value is a bit set of the MiniStatusDisplayModel.k...Changed flags.
	 */
	void fieldsChanged(int fieldsChanged)
	{
		// Read once, so the count and removal branches below both use the status the model holds
		// now.
		int executorStatus = model.getExecutorStatus();
		if ((fieldsChanged & MiniStatusDisplayModel.kPathChanged) != 0)
			view.setPathname1(model.getPathname());
		if ((fieldsChanged & MiniStatusDisplayModel.kFileProgressChanged) != 0)
		{
			// Files of a megabyte or less get no progress of their own
			if (model.getFileLength() > 1000000)
			{
				view.setActionProgressLabel1(__("Progress:"));
				view.setFileProgress1(MessageFormat.format(__("{0} of {1}"), MVCFactory.getDisplayBytes(model.getFileBytesCopied()),
						MVCFactory.getDisplayBytes(model.getFileLength())));
				view.showFileProgress1(true);
			}
			else
			{
				view.showFileProgress1(false);
			}
		}
		if ((fieldsChanged & MiniStatusDisplayModel.kFileCountChanged) != 0)
		{
			// Counts are shown only in these four copy-like states; in scanning or removal states
			// this field holds other text and keeps it.
			if (executorStatus == ExecutorControl.kBackupCopying || executorStatus == ExecutorControl.kPreStagingDisc
					|| executorStatus == ExecutorControl.kRestoreCopying || executorStatus == ExecutorControl.kSynchronizing)
			{
				view.setCurrentFileOfInfo1(MessageFormat.format(__("{0} of {1} files"), Integer.valueOf(model.getCurFileNum()), Integer.valueOf(model.getTotalNumberOfFiles())));
				view.setCurFileNum1(model.getCurFileNum());
				view.setTotalFiles1(model.getTotalNumberOfFiles());
				// The bar is sized by total files and filled to the current file number, e.g. file
				// 30 of 120 fills a quarter; updateProgressBar is called after both are set.
				view.setMiniProgressBarMaxValue(model.getTotalNumberOfFiles());
				view.setMiniProgressbarValue(model.getCurFileNum());
				view.setIndeterminate(false);
				view.updateProgressBar();
			}
		}
		if ((fieldsChanged & MiniStatusDisplayModel.kFileCheckedChanged) != 0)
		{
			view.setActionProgressLabel1(__("Checking:"));
			view.setFileProgress1(MessageFormat.format(__("{0} of {1} files"), Integer.valueOf(model.getFileCheckedNum()), Integer.valueOf(model.getTotalFilesToCheck())));
			view.showFileProgress1(true);
		}
		if ((fieldsChanged & MiniStatusDisplayModel.kScanChanged) != 0)
		{
			view.setCurrentFileOfInfo1(Long.toString(model.getFilesScanned()));
			view.setFileProgress1(Long.toString(model.getFilesSelected()));
			view.setIndeterminate(true);
		}
		// Skipped while the name is null; the model clears it on each copy or scan progress
		// message.
		if ((fieldsChanged & MiniStatusDisplayModel.kFileRemovedChanged) != 0 && model.getRemovedFileName() != null)
		{
			view.setPathname1(model.getRemovedFileName());
			if (executorStatus == ExecutorControl.kRemovingOldVersion)
				view.setCurrentFileOfInfo1(__("Removing old version"));
			else
				view.setCurrentFileOfInfo1(__("Removing missing item"));
			view.setIndeterminate(true);
		}
		if ((fieldsChanged & MiniStatusDisplayModel.kBurnProgressChanged) != 0)
			view.setDiscBurningProgress(model.getBurnProgress());
		if ((fieldsChanged & MiniStatusDisplayModel.kBurnStateChanged) != 0)
		{
			// Any value outside these five cases leaves the label unchanged.
			switch(model.getBurnState())
			{
			case MiniStatusDisplayModel.kPreparingState:
				view.setDiscBurningProgressLabelStr(__("Preparing"));
				break;
			case MiniStatusDisplayModel.kErasingState:
				view.setDiscBurningProgressLabelStr(__("Erasing"));
				break;
			case MiniStatusDisplayModel.kBurningState:
				view.setDiscBurningProgressLabelStr(__("Burning"));
				break;
			case MiniStatusDisplayModel.kVerifyingState:
				view.setDiscBurningProgressLabelStr(__("Verifying"));
				break;
			case MiniStatusDisplayModel.kAbortingState:
				view.setDiscBurningProgressLabelStr(__("Aborting"));
				break;
			}
			// Aborting carries no percentage, so the bar is indeterminate only then and
			// determinate in every other state.
			view.setBurnProgressIndeterminate(model.getBurnState() == MiniStatusDisplayModel.kAbortingState);
		}
	}

	public void runButtonPressed()
	{
		try
		{
			model.getExecutorControl().resumeExecutor();
			// Pause is shown only once the executor has accepted the resume; on a remote failure
			// the Run button stays.
			view.showPauseButton();
		} catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void pauseButtonPressed()
	{
		try
		{
			model.getExecutorControl().pauseExecutor();
			// Run is shown only once the executor has accepted the pause.
			view.showRunButton();
		} catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * The executor is paused while the user decides, and resumed only if this method paused it.
	 */
	public void stopButtonPressed()
	{
		try
		{
			ExecutorControl executorControl = model.getExecutorControl();
			int status = executorControl.getExecutorStatus(0L);
			// Only the three paused states count. If the executor was already paused, choosing
			// Continue leaves it paused.
			boolean wasPaused = status == ExecutorControl.kBackupPaused || status == ExecutorControl.kRestorePaused
					|| status == ExecutorControl.kSynchronizePaused;
			if (!wasPaused)
				executorControl.pauseExecutor();
			MVCFactory.DialogReturn answer = MVCFactory.getMVCFactory().runWarningAlertSheet(__("Stop?"),
					__("Do you really want to stop the operation that is running?"), __("Stop"), __("Continue"), null);
			// The default answer aborts the plan. Any other answer resumes the executor, but only
			// if this method was the one that paused it.
			if (answer == MVCFactory.DialogReturn.kDefault)
				executorControl.abortCurrentPlan();
			else if (!wasPaused)
				executorControl.resumeExecutor();
		} catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * Ends the running operation at once, without asking; it runs again at its next start.
	 */
	public void suspendButtonPressed()
	{
		try
		{
			// The same abort call as a confirmed Stop, but with no pause and no dialog.
			model.getExecutorControl().abortCurrentPlan();
		} catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
