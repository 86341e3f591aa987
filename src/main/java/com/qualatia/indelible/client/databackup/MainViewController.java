/*
 * Drives the main data-backup window by sitting between a MainViewModel and a MainViewIF. It turns
 * button and menu actions into model calls and keeps the view's set list, selection and button
 * states in step with property-change events from the model and from the shared backup status
 * display model. setView must come before setModel, because setModel already calls
 * loadOperationSetList, which uses the view without a null check. Start, schedule and save all
 * pass the same gates in order: the destination-emptiness check, an optional save with a
 * passphrase check, then volume mounting or preflight. Completion reports and update notices wait
 * until any open modal dialog has closed.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.logging.ErrorLogMessage;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Vector;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

public class MainViewController implements PropertyChangeListener
{
	/**
	 * Set only by setModel; most handlers assume it is already set, and only checkAndEnableButtons
	 * checks it for null.
	 */
	MainViewModel model;
	/**
	 * Set only by setView; its dialog methods block for an answer and return codes that the
	 * handlers below branch on.
	 */
	MainViewIF view;
	Logger logger;
	
	/**
	 * Created in show, so updateMenuItemSelected relies on show having run first.
	 */
	private DataBackupUpdateManager updateManager;
	/**
	 * Becomes true only when show starts the automatic launch check, and is handed on to the
	 * view's update dialog.
	 */
	private boolean showingAutoUpgrade = false;

	public MainViewController()
	{
		logger = Logger.getLogger(getClass());
	}
	
	public void show()
	{
		logger.debug("Loading operation sets in MainView show");
		loadOperationSetList();
		logger.debug("Operation sets loaded");
		
		// With no quick backup sets nothing is selected here, since loadOperationSetList has
		// already started a new set in that case.
		if (model.getNumberOfQuickBackupSets() != 0)
			model.setOperationSet(0);
		
		String checkForUpdatesValue = 
			IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch");
		// The preference is missing only on the first launch, so the user is asked once and the
		// answer is saved as "Y" or "N".
		if (checkForUpdatesValue == null)	// Nothing set - prompt
		{
			if (view.showShouldCheckForUpdatesDialog())
			{
				checkForUpdatesValue = "Y";
			}
			else
			{
				checkForUpdatesValue = "N";
			}
			IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", 
					checkForUpdatesValue);
			// Temporarily become system admin to store the preferences
			UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
			
			try 
			{
				// A failed store is only logged; the question is then asked again on the next
				// launch because nothing was written.
				IndelibleClientPreferences.storeProperties();
			} catch (IOException e) 
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
			}
			// Reached whether or not the store threw IOException, since that exception is caught
			// above.
			UISecurityManager.getSecurityManager().endTemporaryRun();
		}
		
		updateManager = new DataBackupUpdateManager();
		updateManager.addPropertyChangeListener(new PropertyChangeListener()
				{

					// This one-shot listener detaches on the first event of any name, but shows
					// the dialog only for updateAvailable.
					public void propertyChange(PropertyChangeEvent evt) {
						if (evt.getPropertyName().equals("updateAvailable"))
						{
							showUpgradeAvailableDialog(showingAutoUpgrade);
						}
						// We only need to know about this once
						updateManager.removePropertyChangeListener(this);
					}
			
				}
				);
		// Defaults to "Y" if the key is absent, so the launch check runs unless the user said no.
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "Y").equals("Y"))
		{
			showingAutoUpgrade = true;
			// The result arrives later through the listener above, not as a return value.
			updateManager.checkForUpdateInBackground();
		}
		
	}
	
	/**
	 * The parameter shadows the field of the same name, so each deferred retry carries the flag it
	 * was first called with.
	 */
	private void showUpgradeAvailableDialog(final boolean showingAutoUpgrade) 
	{
		// While a modal dialog is open, the same call is queued to run again once it closes; the
		// two branches differ only in the flag they pass on.
		if (MVCFactory.getMVCFactory().isRunningModalDialog())
		{
			// We can't show a dialog now, defer until the user is done with their current dialog
			if (showingAutoUpgrade)
			{
				MVCFactory.getMVCFactory().runAfterModalFinished(new DeferredEventProcessor(null)
				{

					@Override
					public void fireDeferredEvent() 
					{
						showUpgradeAvailableDialog(true);
					}

					@Override
					public void notifyFiringThread() 
					{						
					}

					@Override
					public void fireEvent(EventObject eventToFire) 
					{
					}

					@Override
					public void fireVetoableEvent(EventObject eventToFire) throws PropertyVetoException 
					{
					}
					
				});
			}
			else
			{
				MVCFactory.getMVCFactory().runAfterModalFinished(new DeferredEventProcessor(null)
				{

					@Override
					public void fireDeferredEvent() 
					{
						showUpgradeAvailableDialog(false);
					}

					@Override
					public void notifyFiringThread() 
					{						
					}

					@Override
					public void fireEvent(EventObject eventToFire) 
					{
					}

					@Override
					public void fireVetoableEvent(EventObject eventToFire) throws PropertyVetoException 
					{
					}
					
				});
			}
		}
		else
		{
			// No modal dialog is open, so the view shows the notice right away.
			view.showUpgradeAvailableDialog(showingAutoUpgrade);
		}
	}

	/**
	 * Pushes the set names and their scheduled flags to the view, then either starts a new set
	 * when there are no quick backup sets and none is being created, or reselects the model's
	 * current set in the list.
	 */
	void loadOperationSetList()
	{
		String [] setNames = model.getOperationSetNames();
		boolean[] scheduled = model.getScheduledOperationSets();
		view.setOperationSetNames(setNames, scheduled);
		
		if (model.getNumberOfQuickBackupSets() == 0 && !model.isCreating())
		{
			model.makeNewSet();
		}
		else
		{
			view.setBackupListItemSelected(model.getSelectedSetNum());
		}
	}
	
	/**
	 * Gate order: the emptiness check, then a save if the set is being edited, then a confirmation
	 * if this set is running or queued, or a queueing prompt if some other job is running, then
	 * mounting, then execution; any exception is logged and the start is dropped.
	 */
	public void goButtonPressed()
	{
		try
		{
			if (!warnForNonEmptyDestination())
				return;
			if (model.isEditing())
			{
				int shouldSaveSet;
				// Password-protected destinations are saved without asking, so the passphrase
				// check in saveSet always runs before the set starts.
				if (model.getOperationSetModel().getDestinationModel().isPasswordProtected())
				{
					shouldSaveSet = MainViewIF.kSaveSet;
				}
				else
				{
					shouldSaveSet = view.shouldSaveBeforeRunning();
					if (shouldSaveSet == MainViewIF.kAbort)	// Cancel
						return;
				}
				if (shouldSaveSet == MainViewIF.kSaveSet)	// Save
				{
					if (!saveSet(true, false))
						return;
				}
			}
			// The running-or-queued case replaces the queueing prompt; only one of the two
			// confirmations is ever shown.
			if (model.isCurrentSetRunningOrQueued())
			{
				if (!view.showCurrentSetRunningOrQueued())
					return;
			}
			else
			{
				if (model.jobExecuting())
				{
					if (!view.shouldQueueJob())
						return;
				}
			}
			// Volumes are mounted before the set is executed. Any exception here ends the action
			// and is only logged.
			mountAllVolumesRequired();
			model.createAndExecuteBackupSet();
		}
		catch (Exception ex)
		{
			logger.error("Caught exception starting backup", ex);
		}
	}

	/**
	 * Each source item is reduced to a volume: a Volume is used as is, a ClientFile gives its own
	 * volume, and any other item is skipped. The destination volume is mounted too, but only for a
	 * local filesystem destination.
	 */
	void mountAllVolumesRequired()
	{
		VolumeManager volumeManager = SystemInfo.getSystemInfo().getVolumeManager();
		
		for (int curSrcNum = 0; curSrcNum < model.getOperationSetModel().getBackupSetSourceModel().getNumberOfItems(); curSrcNum++)
		{
			Object curSrcObj = model.getOperationSetModel().getBackupSetSourceModel().getItemAt(curSrcNum);
			Volume checkVolume;
			if (curSrcObj instanceof Volume)
				checkVolume = (Volume)curSrcObj;
			else
				if (curSrcObj instanceof ClientFile)
					checkVolume = ((ClientFile)curSrcObj).getVolume();
				else
					continue;
			// Two sources on the same volume cause two mount calls for it.
			volumeManager.mountVolume(checkVolume, 10000, true);
		}
		BackupDest curDest = model.getOperationSetModel().getBackupDestination();
		if (curDest instanceof LocalFSBackupDest)
		{
			volumeManager.mountVolume(((LocalFSBackupDest)curDest).getRoot().getVolume(), 10000, true);
		}
	}
	
	/**
	 * Walks the same source items as mountAllVolumesRequired but only asks whether each volume can
	 * be mounted. It returns a Vector, never null and possibly empty, of volumes whose check gave
	 * a nonzero result. Duplicates are not removed, so two failing sources on one volume add that
	 * volume twice.
	 */
	Vector preflightSelectedVolumes()
	{
		Vector notMountable = new Vector();
		
		for (int curSrcNum = 0; curSrcNum < model.getOperationSetModel().getBackupSetSourceModel().getNumberOfItems(); curSrcNum++)
		{
			Object curSrcObj = model.getOperationSetModel().getBackupSetSourceModel().getItemAt(curSrcNum);
			Volume checkVolume;
			if (curSrcObj instanceof Volume)
				checkVolume = (Volume)curSrcObj;
			else
				if (curSrcObj instanceof ClientFile)
					checkVolume = ((ClientFile)curSrcObj).getVolume();
				else
					continue;
			logger.debug("Checking " + checkVolume.getVolumeName() + " for mountability");
			if (SystemInfo.getSystemInfo().getVolumeManager().ensureMountablity(checkVolume) != 0)
			{
				logger.debug(checkVolume.getVolumeName() + " not mountable");
				notMountable.add(checkVolume);
			}
			logger.debug("Finished checking " + checkVolume.getVolumeName());
		}
		logger.debug("Finished preflighting sources");
		BackupDest curDest = model.getOperationSetModel().getBackupDestination();
		// Only a local filesystem destination has a volume to check; other destination types are
		// not preflighted.
		if (curDest instanceof LocalFSBackupDest)
		{
			logger.debug("Checking " + ((LocalFSBackupDest)curDest).getRoot().getVolume().getVolumeName() + " for mountability");
			if (SystemInfo.getSystemInfo().getVolumeManager().ensureMountablity(((LocalFSBackupDest)curDest).getRoot().getVolume()) != 0)
			{
				logger.debug(((LocalFSBackupDest)curDest).getRoot().getVolume().getVolumeName() + " not mountable");
				notMountable.add(((LocalFSBackupDest)curDest).getRoot().getVolume());
			}
		}
		logger.debug("Finished preflighting");
		return notMountable;
	}
	
	/**
	 * Same gates as goButtonPressed, but volumes are only preflighted and the user may continue
	 * past unmountable ones; an edited set is saved without asking before the schedule dialog
	 * opens.
	 */
	public void scheduleButtonPressed()
	{
		logger.debug("Checking for non-empty destination");
		if (!warnForNonEmptyDestination())
		{
			logger.debug("Got back false from warnForNonEmptyDestination (user cancelled)");
			return;
		}
		logger.debug("Preflighting volumes");
		Vector notMountable = preflightSelectedVolumes();
		if (notMountable != null && notMountable.size() != 0)
		{
			logger.debug("Volumes not mountable - show dialog");
			if (!view.showNotMountableDialog(notMountable))
			{
				logger.debug("Cancelled - volumes not mountable");
				return;
			}
		}

		if (model.isEditing())
		{
			if (!saveSet(true, false))
				return;
		}
		logger.debug("Showing schedule dialog");		
		try {
			boolean wasScheduled;
			// Returns whether the set is already scheduled, which lets the dialog offer a delete
			// choice.
			wasScheduled = model.prepareToSchedule();
			int scheduleAction = MVCFactory.getMVCFactory().showMainScheduleDialog(wasScheduled);
			// Result 0 creates the plan and confirms it, 2 removes the schedule, and any other
			// value leaves things as they are.
			switch (scheduleAction)
			{
			case 0:	// OK
				logger.debug("Back from schedule dialog");
				this.model.createAndSchedulePlan();
				view.showBackupScheduledDialog();
				break;
			case 2:	// Delete
				model.unschedule();
				break;
			default:
				break;
			}
		} catch (RemoteException e) 
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) 
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}

	}
	
	/**
	 * Recomputes every button, menu item and checkbox from the model's current state. It is called
	 * after nearly every event, so it must stay idempotent and free of prompts.
	 */
	void checkAndEnableButtons()
	{
		if (view != null)
		{
			if (model != null)
			{
				view.enableScheduleButton((model.isCurrentSetSchedulable()));
				view.enableStartNowButton((model.isCurrentSetRunnable()));
				view.enableSaveSetButton((model.isEditing() && model.isCurrentSetSavable()));
				view.enableSaveAsMenuItem((model.isEditing() && model.isCurrentSetSavable()));
				view.enableDuplicateSetButton((!model.isEditing() || model.isCurrentSetSavable()));
				view.enableDeleteSetButton(model.isCurrentSetDeletable());
				view.enableRenameSetButton(model.isCurrentSetRenameable());
				view.enableNewSetButton(true);
				// Forcing a new baseline is offered only for the versioned removable backup type;
				// otherwise the control is disabled and its checked state is left alone.
				if (model.getOperationSetModel().getBackupType() == BackupDestOption.kVersionedRemovableDest)
				{
					view.enableForceNewBaseLine(true);
					view.setForceNewBaseLineSelected(model.isForceNewBaseLine());
				}
				else
				{
					view.enableForceNewBaseLine(false);
				}
				view.setIgnoreFastStartInfoSelected(model.isIgnoreFastStartInfo());
				String executingPlanName = MVCFactory.getMVCFactory().getBackupStatusDisplayModel().getExecutingPlanName();
				// An empty name means nothing is executing; the executing-set display is not
				// hidden here but in executorStatusChanged when the executor goes idle.
				if (!executingPlanName.equals(""))
				{
					view.showExecutingSetDisplay(true);
					view.setExecutingSetName(executingPlanName);
					int setNum = getSetNumForName(executingPlanName);
					// The jump button is enabled only when the executing set is in the list and is
					// not already the selected one; for example, name found at index 2 while set 0
					// is selected gives enabled.
					view.enableShowExecutingSetButton(setNum >= 0 && setNum != model.getSelectedSetNum());
				}
			}
		}
	}

	/**
	 * Linear search over the model's set names, returning -1 when there is no match; with
	 * duplicate names the last matching index wins.
	 */
	private int getSetNumForName(String executingPlanName) 
	{
		String [] setNames = model.getOperationSetNames();
		int setNum = -1;
		for (int curSetNameNum = 0; curSetNameNum < setNames.length; curSetNameNum++)
		{
			if (setNames[curSetNameNum].equals(executingPlanName))
				setNum = curSetNameNum;
		}
		return setNum;
	}
	
	public void sourcePanel_actionPerformed(ActionEvent e)
	{
		model.setSourceSelected(true);
		checkAndEnableButtons();
	}
	
	public void backupSetsListItemSelected()
	{
		// Clicking the set that is already selected does nothing.
		int selectedSetNum = view.getBackupSetSelectedIndex();
		if (selectedSetNum == model.getSelectedSetNum())
			return;
		// If the user cancels, or the save fails, the list selection is put back on the model's
		// current set.
		if (!canSwitchSets())
		{
			view.setBackupListItemSelected(model.getSelectedSetNum());
			return;
		}
		// A negative index means nothing is selected in the list, and it is ignored.
		if (selectedSetNum >= 0)
			model.setOperationSet(selectedSetNum);
	}
	
	/**
	 * Receives events from both the model and the backup status display model. Only volumeAdded
	 * returns early without refreshing the buttons; every other event ends in
	 * checkAndEnableButtons.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("volumeAdded"))
		{
			newVolumeAppeared();
			return;
		}
		else if (evt.getPropertyName().equals("executorStatus"))
		{
			executorStatusChanged();
		}
		else if (evt.getPropertyName().equals("completedMessageReceived"))
		{
			backupCompleted();
		}
		if (evt.getPropertyName().equals("operationSetSet"))
		{
			operationSetChanged();
			
		}
		if (evt.getPropertyName().equals("operationSetsChanged"))
		{
			loadOperationSetList();
		}
		checkAndEnableButtons();
	}
	
	private void operationSetChanged() 
	{
		int selectedSetNum = model.getSelectedSetNum();
		view.setBackupListItemSelected(selectedSetNum);
		// A set that is being created opens with the backup options panel showing.
		if (model.isCreating())
			showBackupOptions(true);
	}

	/**
	 * Deferred so that a completion report never opens on top of another modal dialog.
	 */
	private void backupCompleted() 
	{
		MVCFactory.getMVCFactory().runAfterModalFinished(new DeferredEventProcessor(null)
		{

			@Override
			public void fireDeferredEvent() 
			{
				showBackupCompleteDialog();
			}

			@Override
			public void notifyFiringThread() 
			{
				
			}

			@Override
			public void fireEvent(EventObject eventToFire) 
			{
			}

			@Override
			public void fireVetoableEvent(EventObject eventToFire) throws PropertyVetoException 
			{
			}
			
		});
	}

	private void showBackupCompleteDialog()
	{
		// Success dialogs for backup and restore are skipped when the preference does not end in
		// "Y"; error dialogs and synchronization success dialogs are always shown.
		boolean showSuccessMessage = IndelibleClientPreferences.getProperties().
			getProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "Y").endsWith("Y");
		// Drains every queued completion message, so several finished jobs produce several dialogs
		// in one pass.
		while(MVCFactory.getMVCFactory().getBackupStatusDisplayModel().hasNextCompletedMessage())
		{
			CompletedMessage curCompletedMessage = 
				MVCFactory.getMVCFactory().
					getBackupStatusDisplayModel().getNextCompletedMessage();
			if (curCompletedMessage instanceof BackupCompletedSuccessfullyMessage && showSuccessMessage)
			{
				view.showBackupCompletedSuccessfullyDialog((BackupCompletedSuccessfullyMessage)curCompletedMessage);
			}
			if (curCompletedMessage instanceof BackupCompletedWithErrorsMessage)
			{
				view.showBackupCompletedWithErrorsDialog((BackupCompletedWithErrorsMessage)curCompletedMessage);
			}
			if (curCompletedMessage instanceof RestoreCompletedSuccessfullyMessage && showSuccessMessage)
			{
				view.showRestoreCompletedSuccessfullyDialog((RestoreCompletedSuccessfullyMessage)curCompletedMessage);
			}
			if (curCompletedMessage instanceof RestoreCompletedWithErrorsMessage)
			{
				view.showRestoreCompletedWithErrorsDialog((RestoreCompletedWithErrorsMessage)curCompletedMessage);
			}
			if (curCompletedMessage instanceof SynchronizationCompletedSuccessfullyMessage)
			{
				view.showSynchronizationCompletedSuccessfullyDialog((SynchronizationCompletedSuccessfullyMessage)curCompletedMessage);
			}
			if (curCompletedMessage instanceof SynchronizationCompletedWithErrorsMessage)
			{
				view.showSynchronizationCompletedWithErrorsDialog((SynchronizationCompletedWithErrorsMessage)curCompletedMessage);
			}
		}

	}

	private void executorStatusChanged() 
	{
		BackupStatusDisplayModel backupStatusDisplayModel = MVCFactory.getMVCFactory().getBackupStatusDisplayModel();
		int curStatus = backupStatusDisplayModel.getExecutorStatus();
		
		switch (curStatus)
		{
		// Idle hides both the status window and the executing-set display; any status other than
		// idle or not running shows the status window.
		case ExecutorControl.kIdle:	// Executor ready
			view.showStatusWindow(false);
			view.showExecutingSetDisplay(false);
			break;
		case ExecutorControl.kNotRunning:	// Executor went away
			view.showConnectionLostWithExecutorDialog();
			// The process ends once the view's connection-lost dialog call has returned.
			System.exit(0);
		default:
			view.showStatusWindow(true);
			checkAndEnableButtons();
			break;
		}
	}

	private void newVolumeAppeared() 
	{
		// Prompts only when the window is visible and no default destination exists yet, and then
		// offers the largest external volume.
		if (!view.isVisible())
			return;	// If we're not on the screen, don't bother prompting
		if (OperationSetManager.getOperationSetManager().getDefaultDestination() == null)
		{
			Volume largestExternal = SystemInfo.getSystemInfo().getVolumeManager().getLargestExternal();
			if (largestExternal != null)
			{
				int retVal = view.showDefaultSelectedDialog(largestExternal);
				// 0 makes that volume's root the default destination and 2 opens the destination
				// selector; any other answer does nothing.
				if (retVal == 0)	// Yes
				{
					BackupDest defaultDest = LocalFSBackupDest.getLocalFSBackupDest(largestExternal.getRoot());
					try 
					{
						OperationSetManager.getOperationSetManager().setDefaultDestination(defaultDest);
					} catch (IOException e) 
					{
						Logger exceptionLogger = Logger.getLogger(getClass());
						exceptionLogger.error(new IOExceptionLogMessage(), e);
						view.showDestinationSetFailedDialog();
					}
				}
				else if (retVal == 2)
				{
					view.showDefaultDestinationSelectorSheet();
				}
			}
		}
	}
	public void restoreMenuItemSelected()
	{
		MVCFactory.getMVCFactory().showRestoreDialog();
	}
	
	public void setDefaultDestinationMenuItemSelected()
	{
		// A negative result from the selector sheet counts as a failure; otherwise set 0 is
		// selected again.
		if (view.showDefaultDestinationSelectorSheet() < 0)
		{
			view.showDestinationSetFailedDialog();
		}
		else
		{
			model.setOperationSet(0);
		}
	}
	
	public void manageBackupSetsMenuItemSelected()
	{
		MVCFactory.getMVCFactory().showManageBackupSetsDialog();
	}
	
	public void manageVersionsMenuItemSelected()
	{
		MVCFactory.getMVCFactory().showManageVersionsDialog();
	}
	
	public void scheduleViewMenuItemSelected()
	{
		MVCFactory.getMVCFactory().showScheduleListWindow(true);
	}
	
	public void showBackupOptionsButton_actionPerformed()
	{
		if (view.isBackupOptionsButtonSelected())
			showBackupOptions(true);
		else
			showBackupOptions(false);
	}

	/**
	 * Registers this controller for all model events and adds named listeners that refresh the
	 * buttons, and for set-list changes also reload the list. It then syncs the view once and
	 * subscribes to the backup status display model for executor and completion events.
	 */
	public void setModel(MainViewModel model)
	{
		this.model = model;
		model.addPropertyChangeListener(this);
		model.addPropertyChangeListener("runnable", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				checkAndEnableButtons();
			}
		});
		model.addPropertyChangeListener("savable", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				checkAndEnableButtons();
			}
		});
		model.addPropertyChangeListener("schedulable", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				checkAndEnableButtons();
			}
		});
		model.addPropertyChangeListener("editing", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				checkAndEnableButtons();
			}
		});
		model.addPropertyChangeListener("operationSetSet", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				checkAndEnableButtons();
				loadOperationSetList();
			}
		});
		model.addPropertyChangeListener("mainViewModelChanged", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				checkAndEnableButtons();
			}
		});
		model.addPropertyChangeListener("operationSetsChanged", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) 
			{
				checkAndEnableButtons();
				loadOperationSetList();
			}
		});
		
		checkAndEnableButtons();
		loadOperationSetList();
		// This subscription is what brings executorStatus and completedMessageReceived events into
		// propertyChange.
		MVCFactory.getMVCFactory().getBackupStatusDisplayModel().addPropertyChangeListener(this);
	}

	public void setView(MainViewIF newView)
	{
		this.view = newView;
	}

	/**
	 * @return true if it's ok to proceed,  false if not
	 */
	boolean warnForNonEmptyDestination()
	{
		// Returns true without asking whenever the chosen options cannot disturb existing
		// contents: the destination is not a local filesystem, new folders are created, missing
		// items are left in place, the backup is incremental, or a versioned or synchronizing
		// destination already holds backup info.
		BackupDest localDest = model.getOperationSetModel().getBackupDestination();
		if (!(localDest instanceof LocalFSBackupDest))
			return(true);
		LocalFSBackupDest backupDest = (LocalFSBackupDest)localDest;
		BackupDestOption options = backupDest.getOptions();
		if (options.createNewFolders()){
			return true;
		}
		if (options.getMissingItemAction() == BackupDestOption.kLeaveMissingItems)
			return true;	// This has no effect on the destination
		if(options.isVersioned() || options.isIncremental() || options.isSynchronize())
		{
			if (options.isIncremental())
				return(true);
			if (backupDest.hasInfo()){
				return true;
			}
		}
		ClientFile destination;
		// A chosen folder takes priority; otherwise the root of the chosen volume is checked.
		if (model.getOperationSetModel().getSelectedDestinationDirectory() != null)
			destination = model.getOperationSetModel().getSelectedDestinationDirectory();
		else
			destination = model.getOperationSetModel().getSelectedDestinationVolume().getRoot();
		boolean okReturn = true;
		// A missing path, a path that does not exist or a path that is not a directory always
		// returns false after the matching dialog.
		if (destination == null || !destination.exists() || !destination.isDirectory())
		{
			okReturn = false;
			if (destination != null)
			{
				if (!destination.exists())
				{
					view.showDestinationDoesntExistDialog(destination.getAbsolutePath());
				}
				else if (!destination.isDirectory())
				{
					view.showDestinationNotDirectoryDialog(destination.getAbsolutePath());
				}
			}
			else
			{
				view.showDestinationDoesntExistDialog(Localizable.getString("MainViewController.folderNameNotKnown"));
			}
		}
		else
		{
			// Hidden files are ignored, so a folder holding only hidden files counts as empty and
			// needs no prompt; for example, one visible file in a synchronize destination with no
			// backup info brings up the not-empty dialog.
			String [] children = destination.list(new IgnoreHiddenFiles());
			if(children != null && children.length > 0)
			{
				okReturn = view.showDestinationNotEmptyDialog();
			}
		}
		return okReturn;
	}
	
	/**
	 * This method checks for the correct encryption key for password protected destinations and sets the correct key
	 */
	boolean checkForPassword()
	{
		// Returns true for destinations that are not local filesystems or not password protected,
		// and false on a read failure, a check failure or a wrong passphrase.
		BackupDest localDest = model.getOperationSetModel().getBackupDestination();
		if (!(localDest instanceof LocalFSBackupDest))
			return(true);
		LocalFSBackupDest backupDest = (LocalFSBackupDest)localDest;
		BackupDestOption options = backupDest.getOptions();
		if (options.isPasswordProtected())
		{
			// Get the information fresh from the device
			LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(backupDest.getRoot());
			try {
				// Reads the destination's info afresh, so the check uses the keys stored on the
				// device rather than those cached in the set.
				checkDest.readInfo();
			} catch (IOException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
				return false;
			} 
			if (checkDest.getOptions().isPasswordProtected())
			{
				EncryptionKeys checkKeys = checkDest.getEncryptionKeys();
				// If the device holds no keys, nothing is checked and true is returned without
				// adopting any keys.
				if (checkKeys != null)
				{
					// The passphrase comes from the entry model that the passphrase sheet fills
					// in.
					PBEKeySpec passPhraseSpec = new PBEKeySpec(model.getPassPhraseEntryModel().getPassPhrase());
					try {
						if (!checkKeys.checkPassPhrase(passPhraseSpec))
						{
							view.showPasswordDoesntMatchOld();
							return false;
						}
					} catch (Exception e) {
						Logger exceptionLogger = Logger.getLogger(getClass());
						exceptionLogger.error("Caught exception checking keys", e);
						return false;
					}
					// Only after a match are the device's keys adopted by the set's own
					// destination.
					backupDest.setEncryptionKeys(checkKeys);
				}	
			}
		}
		return true;
	}

	/**
	 * Keeps the panel, the toggle button and its label in step; the label key is chosen by the
	 * show flag.
	 */
	public void showBackupOptions(boolean show)
	{
		view.showBackupOptions(show);
		view.setBackupOptionButtonSelected(show);
		if (show)
		{
			view.setBackupOptionsLabelText(Localizable.getString("MainViewController.13"));
		}
		else
		{
			view.setBackupOptionsLabelText(Localizable.getString("MainViewController.14"));
		}
	}
	
	public void logFileViewMenuItemSelected()
	{
		logger.debug("logFileViewMenuItemSelected called");
		MVCFactory.getMVCFactory().showLogFileSelectorDialog();
	}
	
	public boolean acceptNewBackupType(int newBackupType)
	{
		// Accepts every backup type, whatever the argument.
		return(true);
	}
	
	public void saveSetPressed()
	{
		// Saves in place, as a user request.
		saveSet(true, false);
	}
	
	public void saveAsMenuItemSelected()
	{
		// Saves a new copy, which always asks for a name.
		saveSet(true, true);
	}
	
	/**
	 * Order: the emptiness check, a passphrase prompt and check when a protected destination has
	 * no keys yet, a name prompt for new sets or copies, then the model save. Any failure or
	 * cancel returns false.
	 */
	private boolean saveSet(boolean isUserRequested, boolean saveNewCopy)
	{
		if (!warnForNonEmptyDestination())
		{
			return(false);
		}
		
		OperationSet saveSet = model.getSelectedSet();
		if (saveSet instanceof BackupSet)
		{
			// Only the first destination of a backup set is checked for password protection.
			BackupDest backupDest = ((BackupSet)saveSet).getBackupDestinations()[0];
			if(backupDest.getOptions().isPasswordProtected() && backupDest.getEncryptionKeys() == null)
			{
				// Get the password from the user
				int passPhraseResult = view.showPassPhraseEntrySheet();
				if (passPhraseResult == PassPhraseEntryViewIF.kCancelled)	// Cancel
					return false;
				// We have a password
				if (!checkForPassword())
				{
					// New password doesn't match old password
					return false;
				}
			}
		}
		
		if (model.isCreating() || saveNewCopy)
		{
			// Ask the user for a name if this is a new set
			String name = null;
			// A copy offers the current set's name, while a new set offers its short description.
			if (saveNewCopy)
			{
				name = model.getOperationSetModel().getOperationSet().getName();
			}
			else
			{
				name = saveSet.getShortDescription();
			}
			name = view.getBackupSetName(name, isUserRequested);
			// A null name means the user cancelled.
			if (name == null)
				return(false);
			
			saveSet.setName(name);
			
		}
		
		try 
		{
			// Remote and I/O failures are printed, not shown, and make the save report false.
			model.saveSet(saveNewCopy);
		} catch (RemoteException e) 
		{
			e.printStackTrace();
			return(false);
		} catch (IOException e) 
		{
			e.printStackTrace();
			return(false);
		}
		return(true);	
	}

	public void deleteSetPressed()
	{
		// The set is deleted only after the user confirms with the set's name shown.
		if (view.showCheckDeleteSetDialog(model.getSelectedSet().getName()))
			model.deleteSelectedSet();
	}
	
	public void updateMenuItemSelected()
	{
		// The view gets the manager so its checking dialog can follow the background check started
		// on the next line.
		view.setUpdateManager(updateManager);
		updateManager.checkForUpdateInBackground();
		int updateStatus = view.showCheckingUpgradeAvailable();
		// Any dismiss code other than these two shows nothing more.
		if (updateStatus == CheckingForUpgradeAvailabilityViewIF.kNormalDismiss)
			view.showUpgradeAvailableDialog(false);
		if (updateStatus == CheckingForUpgradeAvailabilityViewIF.kNoUpdateDismiss)
			view.showNoUpgradeAvailableDialog();
	}
	
	public void preferencesMenuItemSelected()
	{
		MVCFactory.getMVCFactory().showPreferencesDialog();
	}
	
	/**
	 * Uses the same save-or-cancel gate as switching sets, then offers a "copy of" name built from
	 * the current set's name.
	 */
	public void duplicateSetPressed()
	{
		if (!canSwitchSets())
			return;
		
		MessageFormat nameFormatter = new MessageFormat(Localizable.getString("MainViewController.CopyOfFormatStr"));
		try 
		{
			String name = view.getBackupSetName(nameFormatter.format(new Object[]{model.getSelectedSet().getName()}), true);
			if (name == null)
				return;
			model.duplicateSet(name);
			// The duplicate is selected as the last quick backup set.
			model.setOperationSet(model.getNumberOfQuickBackupSets() - 1);
		} catch (RemoteException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void renameSetPressed()
	{
		// The rename model is seeded with the current name; the dialog edits it, and the result is
		// read back only on kRename.
		model.getRenameSetModel().setName(model.getSelectedSet().getName());
		if (view.showRenameSetDialog() == RenameSetViewIF.kRename)	// OK
		{
			String newName = model.getRenameSetModel().getName();
			try {
				model.renameSet(newName);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void newSetPressed()
	{
		boolean canSwitch = canSwitchSets();
		if (!canSwitch)
			return;
		model.makeNewSet();
	}
	
	/**
	 * Asks only when the set is being edited. kSave allows the switch only if the save succeeds,
	 * kCancel refuses it, and any other answer allows it without saving.
	 */
	private boolean canSwitchSets()
	{
		boolean canSwitch = true;
		if (model.isEditing())
		{
			switch(view.showShouldSaveDialog(model.isCurrentSetSavable()))
			{
			case MainViewIF.kSave: // Yes
				if(!saveSet(true, false))
					canSwitch = false;
				break;
			case MainViewIF.kCancel: // Cancel
				canSwitch = false;
				break;
			default:
				break;
			}
		}
		return(canSwitch);
	}
	
	public void showExecutingSetPressed()
	{
		String executingPlanName = MVCFactory.getMVCFactory().getBackupStatusDisplayModel().getExecutingPlanName();
		// Does nothing when the executing set is not in the list.
		if (getSetNumForName(executingPlanName) < 0)
			return;
		boolean canSwitch = canSwitchSets();
		if (!canSwitch)
			return;
		// The index is looked up again after any save in canSwitchSets, so it matches the list as
		// it stands at that point.
		int switchToNum = getSetNumForName(executingPlanName);
		model.setOperationSet(switchToNum);
	}

	public void forceNewBaseLinePressed()
	{
		// Copies the checkbox state straight to the model.
		model.setForceNewBaseLine(view.getForceNewBaseLineSelected());
	}
	
	public void ignoreFastStartInfoPressed()
	{
		// Copies the checkbox state straight to the model.
		model.setIgnoreFastStartInfo(view.getIgnoreFastStartInfoSelected());
	}
	
	public void addPredefinedSetPressed()
	{
		if (view.showAddPredefinedSetsDialog())
		{
			// The added set is selected as the last quick backup set.
			model.setOperationSet(model.getNumberOfQuickBackupSets() - 1);
		}
	}
}
