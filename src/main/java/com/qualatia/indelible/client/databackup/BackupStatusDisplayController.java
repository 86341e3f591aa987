/*
 * Keeps a backup status view in step with a status model and passes the view's stop, pause and run
 * buttons on to the executor control over RMI. setModel subscribes to the model's "fieldsChanged",
 * "executorStatus" and "subprocessStart" events and then applies the model's current executor
 * status at once. Status changes go through setExecutorStatus, which sets the view's labels,
 * buttons and progress mode for that phase. Field-change events carry a bit mask that
 * fieldsChanged_propertyChanged uses to refresh the path, file counts, per-file progress and disc
 * burning progress. setModel must run before any button handler, because every handler reads
 * model.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;

/**
 * Sits between one view and one model: the view is fixed at construction, while the model is
 * attached later through setModel.
 */
public class BackupStatusDisplayController 
{
	/**
	 * Stays null until setModel is called, so a button press before then fails when it reads the
	 * executor control.
	 */
	BackupStatusDisplayModel model;
	BackupStatusViewIF view;
	/**
	 * Holds the "directory/file" path between field-change events, so a file-name-only change can
	 * swap the file part and keep the directory already in it.
	 */
	StringBuffer dispStringBuf = new StringBuffer();
	public BackupStatusDisplayController(BackupStatusViewIF inView)
	{
		view = inView;
	}
    /**
     * Pauses the executor while the stop dialog is open, then either aborts the current plan or
     * returns the executor to the state it had before the press.
     */
    public void stopButtonPressed() {
        try {
			boolean wasPaused = false;
			// Reads the live status from the executor control rather than the model's cached copy,
			// so the paused check reflects the remote side at the moment of the press.
			int execStatus = model.getExecutorControl().getExecutorStatus(0L);
			if (execStatus == ExecutorControl.kBackupPaused || execStatus == ExecutorControl.kRestorePaused || execStatus == ExecutorControl.kSynchronizePaused)	// 3, 6, 12 = paused
				wasPaused = true;
			// Pausing only when not already paused lets the later resume step know whether this
			// method did the pausing.
			if (!wasPaused)
				model.getExecutorControl().pauseExecutor();
			if (view.shouldStopDialog() == true){
				// We need to abort the executor
				model.getExecutorControl().abortCurrentPlan();
			}
			else
				if (!wasPaused)
					model.getExecutorControl().resumeExecutor();
		} catch (RemoteException ex) {
			// A remote failure is only printed, and the view's buttons are not changed.
			ex.printStackTrace();
		}
    }
	public void pauseButtonPressed() {
        try {
			// The view switches to the run button only after the remote pause call returns, so if
			// the call fails the pause button stays.
			model.getExecutorControl().pauseExecutor();
			view.showRunButton();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
    }
    public void runButtonPressed() {
        try {
			// As with pause, the button swap happens only once the remote resume succeeds.
			model.getExecutorControl().resumeExecutor();
			view.showPauseButton();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
    }
	
	
	/**
	 * Registers three listeners on the new model, then pushes its current status so the view is
	 * correct before the first event arrives.
	 */
	public void setModel(BackupStatusDisplayModel newModel)
	{
		model = newModel;
        model.addPropertyChangeListener("fieldsChanged", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        fieldsChanged_propertyChanged(evt);
                    }
                });
        model.addPropertyChangeListener("executorStatus", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                executorStatus_propertyChanged(evt);
            }
        });
		// Each sub-process start only redraws the progress bar from values the view already holds,
		// without changing labels.
		model.addPropertyChangeListener("subprocessStart", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				view.updateProgressBar();
			}
		});

		// Without this call the view would keep its initial look until the model next fires an
		// "executorStatus" event.
		setExecutorStatus(model.getExecutorStatus()); 

	}
	
	/**
	 * Maps one executor status to a full view setup: action text, label text, indeterminate or
	 * determinate progress, which of pause and run is shown, whether buttons are enabled, and
	 * whether disc burning progress shows. A status with no case leaves the view exactly as it
	 * was.
	 */
	void setExecutorStatus(int newStatus)
	{
		switch(newStatus)
		{
		case ExecutorControl.kIdle:	// idle
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.Idle"));
			view.setIndeterminate(true);
			view.setCurFileNum(0);
			view.setTotalFiles(0);
			view.updateProgressBar();
			view.showPauseButton();
			// Buttons are disabled while idle because there is no running plan to pause or stop.
			view.enableButtons(false);
			view.showDiscBurningProgress(false);
			break;
				
		case ExecutorControl.kBackupScanning:	// scanning
		case ExecutorControl.kRestoreScanning:
		case ExecutorControl.kSynchronizeScanning:

			// In the scanning phases the current-file text and the file-progress text later carry
			// the scanned and selected counts, which match the "Scanned" and "Selected" labels set
			// here.
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setFileProgressStr("");
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.Scanning"));
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.Scanned"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.Selected"));
			view.showFileProgress(true);
			view.setIndeterminate(true);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kBackupCopying:	// backing up
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.BackingUp"));
			view.showFileProgress(false);
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.File"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			// A known total lets the bar show real progress; the "total unknown" cases below use
			// an indeterminate bar instead.
			view.setIndeterminate(false);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kBackupScanningAndCopying:	// backing up, total unknown
			view.setCurrentFileOfInfoStr("");
			view.showFileProgress(false);
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.BackingUp"));
			view.setCurrentFileOfInfoStr(Localizable.getString("BackupStatusDisplayController.TotalUnknown"));
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.File"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setIndeterminate(true);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		// While paused, only the action text and the button change, so the last file, path and
		// progress values stay visible.
		case ExecutorControl.kBackupPaused:	// paused
		case ExecutorControl.kRestorePaused:
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.Paused"));
			view.updateProgressBar();
			view.showRunButton();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kRestoreCopying:	// restoring
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.Restoring"));
			view.showFileProgress(false);
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.File"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setIndeterminate(false);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kRestoreCopyingAndScanning:	// restoring, total unknown
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.Restoring"));
			view.setCurrentFileOfInfoStr(Localizable.getString("BackupStatusDisplayController.TotalUnknown"));
			view.showFileProgress(false);
			view.setFileLabelStr("");
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setCurrentPathNameStr("");
			view.setIndeterminate(true);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kRemovingOldVersion:	// cleaning old versions
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.Scanned"));
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.CleaningOldVersion"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.OldVersionFilesRemoved"));
			view.setIndeterminate(true);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			view.setCurrentFileOfInfoStr("");
			break;
		case ExecutorControl.kSynchronizing:	// synchronizing
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.Synchronizing"));
			view.showFileProgress(false);
			view.setFileLabelStr("");
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setIndeterminate(false);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		// Buttons are disabled while an operation is starting, as in the idle and not-running
		// cases.
		case ExecutorControl.kStartingOperation:	// starting
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.startingMsg"));
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setFileProgressStr("");
			view.setFileLabelStr("");
			view.setFileProgressLabelStr("");
			view.showFileProgress(false);
			view.setIndeterminate(true);
			view.enableButtons(false);
			view.showPauseButton();
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kPreStagingDisc:	// pre-staging
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.PreStaging"));
			view.showFileProgress(false);
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.File"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setIndeterminate(false);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			view.showDiscBurningProgress(false);
			break;
		case ExecutorControl.kBurningDisc:	// creating disc
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.CreatingDisc"));
			view.showFileProgress(false);
			view.setFileLabelStr(Localizable.getString("BackupStatusDisplayController.File"));
			view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
			view.setCurrentFileOfInfoStr("");
			view.setCurrentPathNameStr("");
			view.setFileProgressStr("");
			view.setIndeterminate(false);
			view.showPauseButton();
			view.updateProgressBar();
			view.enableButtons(true);
			// This must follow enableButtons(true); in the reverse order the general enable would
			// turn the pause button back on, so a disc burn could be paused.
			view.enablePauseButton(false);
			view.showDiscBurningProgress(true);
			break;
		case ExecutorControl.kNotRunning:	// executor not running
			view.setActionStr(Localizable.getString("BackupStatusDisplayController.ExecutorNotRunning"));
			view.setIndeterminate(true);
			view.enableButtons(false);
			view.showPauseButton();
			view.showDiscBurningProgress(false);
			break;
		}
	}

    /**
     * Expects the event's new value to be a non-null Integer; any other value fails at the cast or
     * the unboxing.
     */
    public void executorStatus_propertyChanged(PropertyChangeEvent evt)
    {
        Integer newValue = (Integer) evt.getNewValue();
        int executorStatus = newValue.intValue();
		setExecutorStatus(executorStatus);
    }

    /**
     * Used as the starting progress value when a new file length is shown, so the text reads zero
     * of the file's length.
     */
    Integer ZERO = new Integer(0);
    /**
     * The three formats are built once from localized patterns and reused for each event, and
     * dispStringBuf is reused the same way.
     */
    MessageFormat mbytesProgress = new MessageFormat(Localizable.getString("BackupStatusDisplayController.MBProgressMsg"));
    MessageFormat filesProgress = new MessageFormat(Localizable.getString("BackupStatusDisplayController.FilesProgressMsg"));
    MessageFormat shortFilesProgress = new MessageFormat(Localizable.getString("BackupStatusDisplayController.ShortFilesProgress"));
    /**
     * Each flag in the mask is tested on its own in a fixed order, so one event can update several
     * parts of the view. Later steps can overwrite earlier ones: a scanning-directory or
     * removed-file path replaces a path set just before it in the same event.
     */
    public void fieldsChanged_propertyChanged(PropertyChangeEvent evt)
    {
        int fieldsChanged = ((Integer)evt.getNewValue()).intValue();
        if ((fieldsChanged & BackupStatusDisplayModel.kDirNameChanged) != 0)	// directory name changed
        {
            // Rebuilds the whole path from scratch, which sets up the buffer layout the file-name
            // step below relies on.
            dispStringBuf.setLength(0);
            dispStringBuf.append(model.getDirectoryName());
            dispStringBuf.append("/");
            dispStringBuf.append(model.getFileName());
            view.setPathname(dispStringBuf.toString());
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFileNameChanged) != 0)	// file name changed
        {
            String directoryName = model.getDirectoryName();
            // For example, with directory "/a" (length 2) and buffer "/a/x.txt", deleting from
            // index 3 leaves "/a/", and appending "y.txt" gives "/a/y.txt". If the buffer is no
            // longer than the directory name, nothing is removed and the file name is simply
            // appended.
            if (dispStringBuf.length() > directoryName.length())
            dispStringBuf.delete(directoryName.length() + 1, dispStringBuf.length()); // Remove the old file name but not the directory
            dispStringBuf.append(model.getFileName());
            view.setPathname(dispStringBuf.toString());
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFileLengthChanged) != 0)
        {
            int curFileLen = model.getMegabytesLength();
            // A length of 1 or less hides per-file progress, so only files whose length value
            // exceeds 1 show it; 2 shows the text, 1 does not.
            if (curFileLen > 1)
            {
                view.showFileProgress(true);
                view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FileProgress"));
                view.setFileProgressStr(mbytesProgress.format(
                               new Object[]{ZERO, new Integer(curFileLen)}));
            }
            else
                view.showFileProgress(false);
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFileProgressChanged) != 0)
        {
            // Uses the same length-above-1 test as the length step, so progress text is written
            // only for files whose progress is on show.
            if (model.getMegabytesLength() > 1)
            {
                view.setFileProgressStr(mbytesProgress.format(
                            new Object[]{new Long(model.getMegabytesProgress()), 
                                         new Long(model.getMegabytesLength())}));
            }
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFileCheckedNumChanged) != 0)
        {
            // Reuses the per-file progress area to show checked files against the total to check.
            view.showFileProgress(true);
            view.setFileProgressLabelStr(Localizable.getString("BackupStatusDisplayController.ScanningDirectory"));
            view.setFileProgressStr(filesProgress.format(
                      new Object[]{new Integer(model.getFileCheckedNum()),
							       new Integer(model.getTotalFilesToCheck())}	));

        }
        
        // Read once here and used by both the file-count step and the removed-file step below.
        int executorStatus = model.getExecutorStatus();
        
        if (((fieldsChanged & BackupStatusDisplayModel.kNumberOfFilesChanged) != 0) ||
            ((fieldsChanged & BackupStatusDisplayModel.kCurrentFileNumChanged) != 0))
        {
        	// File-count flags are ignored in other phases, such as scanning, where the same text
        	// area holds the scanned count instead.
        	if (executorStatus == ExecutorControl.kBackupCopying || 
        			executorStatus == ExecutorControl.kPreStagingDisc || 
        			executorStatus == ExecutorControl.kRestoreCopying || 
					executorStatus == ExecutorControl.kSynchronizing)	// Only do this if we're actually backing up
        	{
        		// Picks the message by size of the current file number: 999999 uses the full files
        		// format, while 1000000 and above use the short one.
        		if (model.getCurFileNum() < 1000000)
        			view.setCurrentFileOfInfoStr(filesProgress.format(
        				new Object[]{new Integer(model.getCurFileNum()),
        							 new Integer(model.getTotalNumberOfFiles())})); // Update the current progress
        		else
        			view.setCurrentFileOfInfoStr(shortFilesProgress.format(
        					new Object[]{new Integer(model.getCurFileNum()),
        							 new Integer(model.getTotalNumberOfFiles())})); // Update the current progress
        		// Handing the raw numbers to the view lets updateProgressBar draw a determinate
        		// bar from them.
        		view.setCurFileNum(model.getCurFileNum());
        		view.setTotalFiles(model.getTotalNumberOfFiles());
        		view.setIndeterminate(false);
        		view.updateProgressBar();
        	}
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFilesSelectedChanged) != 0)
        {
        	// Shown in the file-progress text, under the "Selected" label set for the scanning
        	// phases.
        	view.setFileProgressStr(Long.toString(model.getFilesSelected()));
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFilesScannedChanged) != 0)
        {
        	// Shown in the current-file text under the "Scanned" label; the bar goes indeterminate
        	// because no total is known while scanning.
        	view.setCurrentFileOfInfoStr(Long.toString(model.getFilesScanned()));
        	view.setIndeterminate(true);
        	view.updateProgressBar();
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kScanningDirChanged) != 0)
        {
        	view.setPathname(model.getScanningDirName());
        	view.setIndeterminate(true);
        	view.updateProgressBar();
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kFileRemovedChanged) != 0)
        {
        	String removedPath = model.getRemovedFileName();
        	// A null removed name skips the whole step, so the path and text stay as they were.
        	if (removedPath != null)
        	{
        		view.setIndeterminate(true);
        		view.setPathname(removedPath);
        		// The same removal event is worded by phase: removal of old versions while
        		// cleaning old versions, otherwise removal of a missing item.
        		if (executorStatus == ExecutorControl.kRemovingOldVersion)
        			view.setCurrentFileOfInfoStr(Localizable.getString("BackupStatusDisplayController.RemovingOldVersionFile"));
        		else
        			view.setCurrentFileOfInfoStr(Localizable.getString("BackupStatusDisplayController.RemovingMissingItem"));
        		view.updateProgressBar();
        	}

        }
        if ((fieldsChanged & BackupStatusDisplayModel.kBurnProgressChanged) != 0)
        {
        	// Only the value changes here; the burn progress area is shown or hidden by
        	// setExecutorStatus.
        	view.setDiscBurningProgress(model.getBurnProgress());
        }
        if ((fieldsChanged & BackupStatusDisplayModel.kBurnStateChanged) != 0)	// burn state changed
        {
        	// Sets the burn label and the burn bar's mode for each state. Only finishing and
        	// aborting use an indeterminate bar; a state with no case leaves both label and mode
        	// unchanged.
        	switch(model.getBurnState())
        	{
        	case BackupStatusDisplayModel.kPreparingState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.PreparingStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kErasingState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.ErasingStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kBurningState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.BurningStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kFinishingState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.FinishingBurnStatusMsg"));
        		view.setBurnProgressIndeterminate(true);
        		break;
        	case BackupStatusDisplayModel.kVerifyingState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.VerifyingBurnStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kAbortingState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.AbortingBurnStatusMsg"));
        		view.setBurnProgressIndeterminate(true);
        		break;
        	case BackupStatusDisplayModel.kTrackOpenState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.OpeningTrackStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kTrackCloseState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.ClosingTrackStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kSessionOpenState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.OpeningSessionStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	case BackupStatusDisplayModel.kSessionCloseState:
        		view.setDiscBurningProgressLabelStr(Localizable.getString("BackupStatusDisplayController.ClosingStatusMsg"));
        		view.setBurnProgressIndeterminate(false);
        		break;
        	}
        }
    }
}
