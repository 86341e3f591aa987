/*
 * Connects a MainViewModel to a MainViewIF and turns the main window's buttons and menu items into
 * model calls. Before a set is run, saved or scheduled, it checks that the destination may be
 * written to and asks for a pass phrase when a protected destination has no keys loaded.
 * Property-change events from the model and from the backup status display model come back through
 * propertyChange, which updates the view, shows completion dialogs and refreshes button states.
 * setModel and setView must both be called before show or any handler, because almost every method
 * uses both fields without a null check.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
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
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.rules.Rule;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.Vector;

import javax.crypto.spec.PBEKeySpec;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class MainViewController implements PropertyChangeListener, ValidateDestinationIF
{
	/**
	 * Set by setModel, which also registers this controller as a listener on it.
	 */
	MainViewModel model;
	MainViewIF view;
	Logger logger;
	boolean showingCustom;
	/**
	 * Set only while propertyChange drains the completed-message queue, so a second
	 * completedMessageReceived event that arrives during that loop does not start a second drain.
	 */
	boolean showingFinishedMessage = false;
	int customSetNum;
	/**
	 * Created in show; updateMenuItemSelected uses it, so show must run first or that handler
	 * fails on null.
	 */
	private DataBackupUpdateManager updateManager;
	/**
	 * Becomes true only when show starts the launch-time update check, and is passed to
	 * showUpgradeAvailableDialog by the listener added in show.
	 */
	private boolean showingAutoUpgrade = false;
	public MainViewController()
	{
		logger = Logger.getLogger(getClass());
	}
	
	/**
	 * Show the window
	 */
	public void show()
	{
	    // The list must be loaded before set 0 is selected, because the operationSetSet event that
	    // the selection fires makes the view select that index in the list.
	    logger.debug("Loading operation sets in MainView show");
		loadOperationSetList();
	    logger.debug("Operation sets loaded");
	    model.setOperationSet(0);
		String checkForUpdatesValue = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch");
		// A null value means the preference has never been stored, so the user is asked whether to
		// check at launch.
		if (checkForUpdatesValue == null)
			view.showShouldCheckForUpdatesDialog();
		updateManager = new DataBackupUpdateManager();
		updateManager.addPropertyChangeListener(new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("updateAvailable"))
					view.showUpgradeAvailableDialog(showingAutoUpgrade);
				// The listener removes itself after its first event, whatever that event's name,
				// so it can show at most one dialog.
				updateManager.removePropertyChangeListener(this);
			}});
		// An absent preference reads as "Y", so the check runs unless the value is stored as
		// something other than "Y".
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "Y").equals("Y"))	// Note this defaults ON!!!
		{
			showingAutoUpgrade = true;
			updateManager.checkForUpdateInBackground();
		}
	}
	
	/**
	 * Load the operation set list
	 */
	void loadOperationSetList()
	{
		String [] setNames = model.getOperationSetNames();
		view.setDestinationNames(setNames);
	}

	/**
	 * The go button was pressed
	 */
	public void goButton_actionPerformed()
	{
		// Order matters: confirm the destination, unlock its keys, optionally save the set, mount
		// volumes, then run. Any exception is only logged, and the backup is not started.
		try
		{
			// A false result means the user refused the non-empty destination, or the destination
			// is missing or not a folder.
			if (!warnForNonEmptyDestination())
				return;
			// Don't let people backup when they don't have a password
			if (model.getDestModel().getBackupDestination().getOptions().isPasswordProtected() && model.getDestModel().getBackupDestination().getEncryptionKeys() == null)
			{
				// The sheet stores the phrase in the model's pass-phrase entry model, where
				// checkForPassword reads it.
				int passPhraseResult = view.showPassPhraseEntrySheet();
				if (passPhraseResult == JOptionPane.CANCEL_OPTION)
				{
					return;
				}
				if (!checkForPassword())
				{
					return;
				}	
			}
			// A null name from the naming dialog only cancels the save. The backup still goes
			// ahead with the current, unsaved set.
			if (model.isCurrentSetSavable())
			{
				OperationSet saveSet = model.prepareToSaveCustomSet();
				String name = view.getBackupSetName(saveSet.getShortDescription(), false);
				if (name != null)
				{
					model.saveCustomSet(name);
				}
				else
				{
					model.cancelSaveCustomSet();
				}
			}
			mountAllVolumesRequired();
			model.createAndExecuteBackupSet();
		} catch (Exception e)
		{
			logger.error("Caught exception starting backup", e);
		}
	}

	/**
	 * Mounts the volume of every Volume or ClientFile source, skipping any other item type, and
	 * then mounts the destination root's volume. A volume shared by several sources is passed to
	 * mountVolume once for each of them.
	 */
	void mountAllVolumesRequired()
	{
		model.getSelectedSet();
		VolumeManager volumeManager = SystemInfo.getSystemInfo().getVolumeManager();
		for (int curSrcNum = 0; curSrcNum < model.getSourceModel().getNumberOfItems(); curSrcNum++)
		{
			Object curSrcObj = model.getSourceModel().getItemAt(curSrcNum);
			Volume checkVolume = null;
			if (curSrcObj instanceof Volume)
				checkVolume = (Volume)curSrcObj;
			else if (curSrcObj instanceof ClientFile)
			{
				ClientFile srcClientFile = (ClientFile)curSrcObj;
				checkVolume = srcClientFile.getVolume();

			}
			else
				continue;
			volumeManager.mountVolume(checkVolume, 10000, true);

		}
		LocalFSBackupDest curDest = model.getDestModel().getBackupDestination();
		volumeManager.mountVolume(curDest.getRoot().getVolume(), 10000, true);
	}
	
	/**
	 * Collects each source volume, and then the destination volume, for which ensureMountablity
	 * returns a non-zero value. The result is never null, and a volume may appear more than once
	 * when several sources sit on it.
	 */
	Vector preflightSelectedVolumes()
	{
		model.getSelectedSet();
		Vector notMountable = new Vector();
		for (int curSrcNum = 0; curSrcNum < model.getSourceModel().getNumberOfItems(); curSrcNum++)
		{
			Object curSrcObj = model.getSourceModel().getItemAt(curSrcNum);

			
			Volume checkVolume = null;
			if (curSrcObj instanceof Volume)
				checkVolume = (Volume)curSrcObj;
			else if (curSrcObj instanceof ClientFile)
			{
				ClientFile srcClientFile = (ClientFile)curSrcObj;
				checkVolume = srcClientFile.getVolume();

			}
			else
				continue;
			logger.debug("Checking "+checkVolume.getVolumeName()+" for mountability");
			if (SystemInfo.getSystemInfo().getVolumeManager().ensureMountablity(checkVolume) != 0)
			{
				logger.debug(checkVolume.getVolumeName()+" not mountable");
				notMountable.add(checkVolume);
			}
			logger.debug("Finished checking "+checkVolume.getVolumeName());
		}
		logger.debug("Finished preflighting sources");
		LocalFSBackupDest curDest = model.getDestModel().getBackupDestination();
		logger.debug("Checking "+curDest.getRoot().getVolume().getVolumeName()+" for mountability");
		if (SystemInfo.getSystemInfo().getVolumeManager().ensureMountablity(curDest.getRoot().getVolume()) != 0)
		{
			logger.debug(curDest.getRoot().getVolume().getVolumeName()+" not mountable");
			notMountable.add(curDest.getRoot().getVolume());
		}
		logger.debug("Finished preflighting");
		
		return notMountable;
	}
	/**
	 * Schedule operation was pressed - schedule it
	 */
	public void scheduleButton_actionPerformed()
	{
		logger.debug("Checking for non-empty destination");
		if (!warnForNonEmptyDestination())
		{
			logger.debug("Got back false from warnForNonEmptyDestination (user cancelled)");
			return;
		}
		// A set counts as unsaved here when getSelectedSet returns null, which differs from the
		// isCurrentSetSavable test that goButton_actionPerformed uses.
		boolean saveSet = false;
		logger.debug("Do we need to save?");
		if (model.getSelectedSet() == null)
		{
			logger.debug("We need to save");
			saveSet = true;
		}
		
		logger.debug("Preflighting volumes");
		// Scheduling checks that volumes can be mounted instead of mounting them, because the run
		// happens later.
		Vector notMountable = preflightSelectedVolumes();
		if (notMountable != null && notMountable.size() != 0)
		{
			logger.debug("Volumes not mountable - show dialog");
			// A false answer means the user chose not to continue with volumes that cannot be
			// mounted.
			if (!view.showNotMountableDialog(notMountable))
			{
				logger.debug("Cancelled - volumes not mountable");
				return;
			}
		}
		logger.debug("Showing schedule dialog");
		if (MVCFactory.getMVCFactory().showMainScheduleDialog() == true)
		{
			logger.debug("Back from schedule dialog");
			
			// Don't let people backup when they don't have a password
			if (model.getDestModel().getBackupDestination().getOptions().isPasswordProtected() && model.getDestModel().getBackupDestination().getEncryptionKeys() == null)
			{
				// The pass phrase is asked for after the schedule dialog has been accepted, so
				// cancelling it here leaves no plan created.
				int passPhraseResult = view.showPassPhraseEntrySheet();
				if (passPhraseResult == JOptionPane.CANCEL_OPTION)
				{
					return;
				}
				if (!checkForPassword())
				{
					return;
				}	
			}
			
			if (saveSet)
			{
				OperationSet saveOperationSet = model.prepareToSaveCustomSet();
				String name = view.getBackupSetName(saveOperationSet.getShortDescription(), false);
				if (name != null)
				{
					model.saveCustomSet(name);
				}
				else
				{
					model.cancelSaveCustomSet();
				}				
			}
			// The plan is built from whichever set is current, whether or not the user named it in
			// the step before.
			model.createAndSchedulePlan();
			
			view.showBackupScheduledDialog();
		}

	}

	void checkAndEnableButtons()
	{
		// setModel calls this method, and the view may not be set yet at that point.
		if (view != null && model != null)
		{
			// Keeps the minus button disabled while no rule is selected, so
			// ignoreMinusButton_actionPerformed only receives an index of zero or more.
			view.enableIgnoreMinusButton(view.getSelectedIgnoreRuleIndex() >= 0);
			view.enableScheduleButton(model.isDestSelected() && model.isSourceSelected());
			view.enableStartNowButton(model.isDestSelected() && model.isSourceSelected());
			view.enableSaveSetButton(model.isCurrentSetSavable());
			view.enableDeleteSetButton(model.isCurrentSetDeletable());
		}
	}
	/**
	 * Called when the source panel fires an action - marks the source as selected
	 */
	public void sourcePanel_actionPerformed(ActionEvent e)
	{
		model.setSourceSelected(true);
		checkAndEnableButtons();
	}

	/**
	 * The user selected a new backup set
	 *
	 */
	public void backupSetsList_actionPerformed()
	{
		int selectedSetNum = view.getBackupSetSelectedIndex();
		
		// The view is not updated here. The model's operationSetSet event brings the new selection
		// back through propertyChange.
		model.setOperationSet(selectedSetNum);
	}
	
	/**
	 * Called on any property change on the main model or the backup status display model
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		evt.getPropertyName();
		// The default-destination offer is made only while the window is visible and no default
		// destination exists. It proposes the largest external volume that the volume manager
		// reports.
		if (evt.getPropertyName().equals("volumeAdded"))
		{
			if (!view.isVisible())
				return;
			if (OperationSetManager.getOperationSetManager().getDefaultDestination() == null)
			{
				// No default local destination set - offer to set the local default dest
				Volume largestExternal = SystemInfo.getSystemInfo().getVolumeManager().getLargestExternal();
				if (largestExternal != null)
				{
					int retVal = view.showDefaultSelectedDialog(largestExternal);
					// OK makes that volume's root the default destination and CANCEL opens the
					// destination selector. Any other answer leaves everything unchanged.
					if (retVal == JOptionPane.OK_OPTION)
					{
						BackupDest defaultDest = LocalFSBackupDest.getLocalFSBackupDest(largestExternal.getRoot());
						try
						{
							OperationSetManager.getOperationSetManager().setDefaultDestination(defaultDest);
						}
						catch (IOException ioe)
						{
							Logger exceptionLogger = Logger.getLogger(getClass());
							exceptionLogger.error(new IOExceptionLogMessage(), ioe);
							view.showDestinationSetFailedDialog();
						}
						
					}
					else if (retVal == JOptionPane.CANCEL_OPTION)
					{
						view.showDefaultDestinationSelectorSheet();
					}
				}
			}
		}
		if (evt.getPropertyName().equals("executorStatus"))
		{
			int curStatus = MVCFactory.getMVCFactory().getBackupStatusDisplayModel().getExecutorStatus();
			// Status 0 hides the status window and 99 ends the process after the lost-connection
			// dialog. Every other value shows the window.
			switch (curStatus)
			{
			case 0:
				view.showStatusWindow(false);
				break;
			case 99:
				view.showConnectionLostWithExecutorDialog();
				System.exit(0);
				
			default:
				view.showStatusWindow(true);
				break;
			}
		}
		if (evt.getPropertyName().equals("completedMessageReceived") && !showingFinishedMessage)
		{
			showingFinishedMessage = true;
			// endsWith accepts any value that ends in "Y", and a missing preference defaults to
			// "Y".
			boolean showSuccessMessage = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "Y").endsWith("Y");
			while (MVCFactory.getMVCFactory().getBackupStatusDisplayModel().hasNextCompletedMessage())
			{
				CompletedMessage curCompletedMessage = MVCFactory.getMVCFactory().getBackupStatusDisplayModel().getNextCompletedMessage();
				// Successful backups and restores are shown only when that preference is on.
				// Successful synchronizations and every completion with errors are always shown.
				if (curCompletedMessage instanceof BackupCompletedSuccessfullyMessage && showSuccessMessage)
					view.showBackupCompletedSuccessfullyDialog((BackupCompletedSuccessfullyMessage)curCompletedMessage);
				if (curCompletedMessage instanceof BackupCompletedWithErrorsMessage)
					view.showBackupCompletedWithErrorsDialog((BackupCompletedWithErrorsMessage)curCompletedMessage);
				if (curCompletedMessage instanceof RestoreCompletedSuccessfullyMessage && showSuccessMessage)
					view.showRestoreCompletedSuccessfullyDialog((RestoreCompletedSuccessfullyMessage)curCompletedMessage);
				if (curCompletedMessage instanceof RestoreCompletedWithErrorsMessage)
					view.showRestoreCompletedWithErrorsDialog((RestoreCompletedWithErrorsMessage)curCompletedMessage);
				if (curCompletedMessage instanceof SynchronizationCompletedSuccessfullyMessage)
					view.showSynchronizationCompletedSuccessfullyDialog((SynchronizationCompletedSuccessfullyMessage)curCompletedMessage);
				if (curCompletedMessage instanceof SynchronizationCompletedWithErrorsMessage)
					view.showSynchronizationCompletedWithErrorsDialog((SynchronizationCompletedWithErrorsMessage)curCompletedMessage);
				
			}
			showingFinishedMessage = false;
		}

		if (evt.getPropertyName().equals("ruleAdded")
				|| evt.getPropertyName().equals("ruleRemoved"))
		{
			view.refreshRulesDisplay();
		}
		if (evt.getPropertyName().equals("operationSetSet"))
		{
			int selectedSetNum = model.getSelectedSetNum();
			view.setBackupListItemSelected(selectedSetNum);
			view.setLongDescriptionString(model.getLongDescriptionForIndex(selectedSetNum));
			if (model.isCustomSelected())
				showBackupOptions(true);
		}
		if (evt.getPropertyName().equals("operationSetsChanged"))
		{
			loadOperationSetList();
		}
		// Every event, handled here or not, ends with a refresh of the button states.
		checkAndEnableButtons();
	}

	/**
	 * The restore menu item was selected
	 *
	 */
	public void restoreMenuItemSelected()
	{
		int returnCode = MVCFactory.getMVCFactory().showRestoreDialog();
		
		// Any result other than CANCEL_OPTION runs the restore.
		if (returnCode != JOptionPane.CANCEL_OPTION)
		{
			// See if the source needs a pass phrase
			BackupDest restoreSource = MVCFactory.getMVCFactory().getRestoreModel().getSource().getBackupDestination();
			// Reads the info stored on the restore source, so that the protection flag and keys
			// checked below come from it. The source must be a LocalFSBackupDest, or the cast
			// throws ClassCastException.
			try {
				((LocalFSBackupDest)restoreSource).readInfo();
			} catch (IOException e1) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e1);
				return;
			}
			if (restoreSource.getOptions().isPasswordProtected())
			{
				// Gives the entry sheet the source's keys so it can check the phrase the user
				// types against them.
				model.getSinglePassPhraseEntryModel().setCheckKeys(restoreSource.getEncryptionKeys());
				int passPhraseResult = view.showSinglePassPhraseEntrySheet();
				if (passPhraseResult == JOptionPane.CANCEL_OPTION)
				{
					return;
				}
				char [] passPhrase = model.getSinglePassPhraseEntryModel().getPassPhrase();
				PrivateKey decryptionKey;
				try {
					// The private key is decrypted with the entered pass phrase and handed to the
					// restore model before runRestore, which needs it to read protected data.
					PBEKeySpec keySpec = new PBEKeySpec(passPhrase);
					decryptionKey = restoreSource.getEncryptionKeys().decryptDecryptionKey(keySpec);
				} catch (Exception e) {
					// The pass phrase was checked against the keys by the entry sheet, so this shouldn't happen
					return;
				}
				MVCFactory.getMVCFactory().getRestoreModel().setDecryptionKey(decryptionKey);
			}
			try {
				// An IOException from the restore is only logged, and the user sees no dialog from
				// here.
				MVCFactory.getMVCFactory().getRestoreModel().runRestore();
			} catch (IOException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
			}
		}
	}

	public void setDefaultDestinationMenuItemSelected()
	{
		int dialogRval = view.showDefaultDestinationSelectorSheet();
		// A negative result shows the failure dialog. Otherwise set 0 is selected again, which
		// fires operationSetSet and refreshes the view.
		if (dialogRval < 0)
			view.showDestinationSetFailedDialog();
		else
			model.setOperationSet(0);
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
		// Makes the options panel follow the current state of the toggle button.
		if (view.isBackupOptionsButtonSelected())
			showBackupOptions(true);
		else
			showBackupOptions(false);
	}

	public void ignorePlusButton_actionPerformed()
	{
		int dialogRval = view.showRuleBuilderSheet();
		// Every result except 1 leads to reading the rule, and a null rule adds nothing.
		if (dialogRval != 1)
		{
			Rule addRule = model.getRuleBuilderModel().getRule();
			if (addRule != null)
			{
				model.addIgnoreRule(addRule);
			}
		}
	}

	public void ignoreMinusButton_actionPerformed()
	{
		int removeIndex = view.getSelectedIgnoreRuleIndex();
		model.removeRule(removeIndex);
	}

	public void setModel(MainViewModel model)
	{
		this.model = model;
		model.addPropertyChangeListener(this);
		checkAndEnableButtons();
		// This controller also listens to the status display model, which is the source of the
		// executorStatus and completedMessageReceived events.
		MVCFactory.getMVCFactory().getBackupStatusDisplayModel().addPropertyChangeListener(this);
	}

	public void setView(MainViewIF newView)
	{
		this.view = newView;
	}

	/**
	 * Returns true at once when options.createNewFolders() is true, when the missing-item action
	 * is 256, or when the backup is incremental. Versioned and synchronize destinations also pass
	 * when they already hold an info file. Otherwise the chosen folder is used: the selected
	 * directory, or else the selected volume's root. A folder that contains any file not filtered
	 * by IgnoreHiddenFiles shows the not-empty dialog and returns the user's answer. For example,
	 * a versioned destination with no info file and one visible file asks the user.
	 */
	boolean warnForNonEmptyDestination()
	{
		LocalFSBackupDest backupDest = model.destModel.getBackupDestination();
		BackupDestOption options = backupDest.getOptions();
		
		if (options.createNewFolders() != true)
		{
			// Check if the destination folder is empty
			if (options.getMissingItemAction() == 256)
				return true;
			if (options.isVersioned() || options.isIncremental() || options.isSynchronize())
			{
				if (options.isIncremental())
					return true;	// We don't worry about any sort of versioning - just add the data
				if (backupDest.hasInfo())
					return true;	// We have an info file, that's good
			}
			ClientFile destination;
			if (model.getDestModel().getVDModel().getSelectedDirectory() != null)
				destination = (ClientFile)model.getDestModel().getVDModel().getSelectedDirectory();
			else
				destination = model.getDestModel().getVDModel().getSelectedVolume().getRoot();
			boolean okReturn = true;
			if (destination != null && destination.exists() && destination.isDirectory())
			{
				String [] children = destination.list(new IgnoreHiddenFiles());
				if (children.length > 0)
				{
					okReturn = view.showDestinationNotEmptyDialog();
				}
			}
			else
			{
				// A missing path, or a path that is not a directory, shows its own dialog and
				// always returns false.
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
					view.showDestinationDoesntExistDialog(Messages.getString("MainViewController.folderNameNotKnown")); //$NON-NLS-1$
			}
			return okReturn;
		}
		return true;
	}

	/**
	 * Returns true without checking anything when the destination is not password protected, or
	 * when the info on its disk is not protected yet, as for a new destination.
	 */
	boolean checkForPassword()
	{
		LocalFSBackupDest backupDest = model.destModel.getBackupDestination();
		BackupDestOption options = backupDest.getOptions();
		if (options.isPasswordProtected())
		{
			// Read the info file already on the destination
			LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(backupDest.getRoot());
			EncryptionKeys checkKeys = null;
			try
			{
				checkDest.readInfo();
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception IOException", e);
				return false;
			}
			if (checkDest.getOptions().isPasswordProtected())
			{
				// Got keys
				checkKeys = checkDest.getEncryptionKeys();
				PBEKeySpec passPhraseSpec = new PBEKeySpec(model.passPhraseEntryModel.getPassPhrase());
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
				//	Might as well set the keys on the destination we're about to save
				backupDest.setEncryptionKeys(checkKeys);
				return true;
			}
		}
		return true;
	}

	public void showBackupOptions(boolean show)
	{
		// Keeps the options panel, its toggle button and the label text in step.
		view.showBackupOptions(show);
		view.setBackupOptionButtonSelected(show);
		if (show)
			view.setBackupOptionsLabelText(Messages.getString("MainViewController.13")); //$NON-NLS-1$
		else
			view.setBackupOptionsLabelText(Messages.getString("MainViewController.14")); //$NON-NLS-1$
	}

	public void logFileViewMenuItemSelected()
	{
		logger.error("logFileViewMenuItemSelected called");
		MVCFactory.getMVCFactory().showLogFileSelectorDialog();
	}

	/**
	 * Returns 1 when the src path starts with the destination path, 2 when the destination path
	 * starts with the src path, and 0 when neither does or the two are on different volumes. Equal
	 * paths give 1, because the first test matches. For example, a src of /data/docs and a
	 * destination of /data on the same volume gives 1.
	 */
	int checkForContainment(ClientFile src, ClientFile destination)
     {
          if (src.getVolume().equals(destination.getVolume())) // If they're not on the same Volume, they can't contain the other
          {
               // Check for containment
               FilePath srcPath = FilePath.getFilePath((File)src);
               FilePath destPath = FilePath.getFilePath((File)destination);

               if (srcPath.startsWith(destPath))
                    return 1;
               if (destPath.startsWith(srcPath))
                    return 2;
          }
          return 0;
     }

	/**
	 * Applies only when the destination's backup type is 64. Given a file, it returns true only
	 * when that file is the root of the boot volume, so a folder inside the boot volume passes.
	 * Given null, it checks every Volume source and the selected destination volume, but not
	 * ClientFile sources.
	 */
	boolean checkForBootVolumeInSynchronize(ClientFile checkFile)
	{
		if (model.getDestModel().getBackupType() != 64)
			return false;
		if (checkFile != null)
		{
			Volume checkVolume = checkFile.getVolume();
			if (checkVolume != null && checkVolume.isBootVolume())
			{
				if (checkFile.getAbsolutePath().equals(checkVolume.getRoot().getAbsolutePath()))
					return true;								
			}
		}
		else
		{
			for (int curSourceItemNum = 0; curSourceItemNum < model.getSourceModel().getNumberOfItems(); curSourceItemNum++)
			{
				Object curSourceItem = model.getSourceModel().getItemAt(curSourceItemNum);
				if (curSourceItem instanceof Volume)
				{
					if (((Volume)curSourceItem).isBootVolume())
						return true;
				}
			}
			Volume destVolume = model.getDestModel().getVDModel().getSelectedVolume();
			if (destVolume != null && destVolume.isBootVolume())
				return true;
		}
		return false;
		
	}
	boolean acceptSrc(ClientFile srcRoot)
	{
		// The boot-volume test runs first, then the single-file test, then the containment test
		// against the destination. With no destination selected, the source is accepted.
		if (checkForBootVolumeInSynchronize(srcRoot))
		{
			view.showBootVolumeCantSynchronize();
			return false;
		}
		// Under backup type 8 only directories are accepted as sources, the same rule
		// acceptNewBackupType applies.
		if (!srcRoot.isDirectory() && model.getDestModel().getBackupType() == 8)
		{
			view.showSingleFilesNotAllowedForVersionedDialog();
			return false;
		}
		ClientFile destRoot;
		destRoot = (ClientFile)model.getDestModel().getVDModel().getSelectedDirectory();
		if (destRoot == null)
		{
			Volume destVolume = model.getDestModel().getVDModel().getSelectedVolume();
			if (destVolume != null)
				destRoot = destVolume.getRoot();
			else
				return true;
		}
		int checkResult = checkForContainment(srcRoot, destRoot); 
		if (checkResult == 1) 
		{
			// The containing path comes second when the source sits inside the destination. The
			// two paths swap places below, for the opposite case.
			view.showContainmentDialog("source", srcRoot.getAbsolutePath(), destRoot.getAbsolutePath());
		     return false;
		}
		if (checkResult == 2)
		{
		     view.showContainmentDialog("source", destRoot.getAbsolutePath(), srcRoot.getAbsolutePath());
		     return false;
		}
		return true;
	}

	public boolean acceptDest(ClientFile destRoot)
	{
		// Volume sources are compared by their root, and items of any other type are skipped.
		Object sources[] = model.getSourceModel().getVolumesAndDirectories();
		for (int curSrcNum = 0; curSrcNum < sources.length; curSrcNum++)
		{
			Object curSource = sources[curSrcNum];
			
			ClientFile srcRoot = null;
			if (curSource instanceof Volume)
				srcRoot = ((Volume)curSource).getRoot();
			if (curSource instanceof ClientFile)
				srcRoot = (ClientFile)curSource;
			if (srcRoot != null)
			{
				// The destination is passed first, so 1 here means the destination lies inside a
				// source.
				int checkResult = checkForContainment(destRoot, srcRoot); 
				if (checkResult == 1) 
				{
					view.showContainmentDialog(Messages.getString("MainViewController.DestinationContainedStr"), destRoot.getAbsolutePath(), srcRoot.getAbsolutePath());
				     return false;
				}
				if (checkResult == 2)
				{
				     view.showContainmentDialog(Messages.getString("MainViewController.SourceContainedStr"), srcRoot.getAbsolutePath(), destRoot.getAbsolutePath());
				     return false;
				}
			}
		}
		// The boot-volume test runs only after every source has passed the containment test.
		if (checkForBootVolumeInSynchronize(destRoot))
		{
			view.showBootVolumeCantSynchronize();
			return false;
		}
		return true;
	}

	public boolean acceptNewBackupType(int newBackupType)
    {
		
		if (newBackupType == 8)
		{
			// Volume items are not checked. Only a ClientFile that is not a directory blocks the
			// change to type 8.
			Object srcs[] = model.getSourceModel().getVolumesAndDirectories();
			for (int curSourceNum = 0; curSourceNum < srcs.length; curSourceNum++)
			{
				if (srcs[curSourceNum] instanceof ClientFile)
				{
					ClientFile curSourceFile = (ClientFile)srcs[curSourceNum];
					if (!curSourceFile.isDirectory())
					{
						view.showSingleFilesNotAllowedForVersionedDialog();
						return false;
					}
				}
			}
		}
		return true;
    }

	public void saveSetPressed()
	{
		// Uses the same destination and pass-phrase checks as goButton_actionPerformed, but the
		// naming dialog gets true instead of false.
		if (!warnForNonEmptyDestination())
			return;
		// Don't let people backup when they don't have a password
		if (model.getDestModel().getBackupDestination().getOptions().isPasswordProtected() && model.getDestModel().getBackupDestination().getEncryptionKeys() == null)
		{
			int passPhraseResult = view.showPassPhraseEntrySheet();
			if (passPhraseResult == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
			if (!checkForPassword())
			{
				return;
			}	
		}
		OperationSet saveSet = model.prepareToSaveCustomSet();
		
		String name = view.getBackupSetName(saveSet.getShortDescription(), true);
		if (name != null)
		{
			model.saveCustomSet(name);
		}
		else
		{
			// A null name, meaning the naming dialog gave no name, undoes the preparation made by
			// prepareToSaveCustomSet.
			model.cancelSaveCustomSet();
		}

	}

	public void deleteSetPressed()
	{
		// The delete button is enabled only when isCurrentSetDeletable is true, as set in
		// checkAndEnableButtons.
		if (view.showCheckDeleteSetDialog(model.getSelectedSet().getName()) == true)
		{
			model.deleteSelectedSet();
		}
	}
	
	public void ignoreRuleSelected()
	{
		checkAndEnableButtons();
	}

	public void updateMenuItemSelected() 
	{
		view.setUpdateManager(updateManager);
		// If the one-shot listener added in show has not yet received an event, it is still
		// attached and also receives the events of this check.
		updateManager.checkForUpdateInBackground();
		// A result of 0 shows the upgrade dialog with false and 2 shows the no-upgrade dialog. Any
		// other value shows nothing more.
		int updateStatus = view.showCheckingUpgradeAvailable();
		if (updateStatus == 0)
				view.showUpgradeAvailableDialog(false);
		if (updateStatus == 2)
			view.showNoUpgradeAvailableDialog();
	}

	public void preferencesMenuItemSelected()
	{
		MVCFactory.getMVCFactory().showPreferencesDialog();
	}
}
