/*
 * Runs a multi-screen restore sheet. It listens for property changes on a RestoreModel, pushes the
 * resulting state into a RestoreViewIF, and turns button presses into model updates or screen
 * switches. Most handlers dereference the model, so setModel must run before them. A successful
 * inventory load may first ask for a backup subdirectory, then fills in the version list and file
 * tree. restoreButtonPressed re-reads the source info, unlocks a decryption key when the source is
 * password protected, and queues the restore.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.PrivateKey;
import java.text.MessageFormat;
import java.util.Date;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

public class RestoreController {
	RestoreViewIF view;
	RestoreModel model;
	/**
	 * Set by inventoryLoaded and refreshed by selectSubDir; dateSelected reads it, so a date can
	 * only be chosen after an inventory has loaded.
	 */
	LocalFSBackupDest sourceFSDest;
	/**
	 * Whether the date selector is shown; it is cleared when the source is deselected or the model
	 * has no date strings.
	 */
	boolean versionsEnabled = true;
	MessageFormat fullBackupFormatter, incrementalBackupFormatter, levelBackupFormatter;
	
	public RestoreController(RestoreViewIF inView)
	{
		view = inView;
		fullBackupFormatter = new MessageFormat(Localizable.getString("RestoreController.0")); //$NON-NLS-1$
		incrementalBackupFormatter = new MessageFormat(Localizable.getString("RestoreController.1")); //$NON-NLS-1$
		levelBackupFormatter = new MessageFormat(Localizable.getString("RestoreController.2")); //$NON-NLS-1$
	}

	/**
	 * Selecting only shows parse progress, because the tree and dates are filled later by the
	 * "inventoryLoaded" event. Deselecting clears the tree, dates and labels so nothing from the
	 * previous source stays visible.
	 */
	private void sourceSelected(boolean selected)
	{
		if (selected)
		{
			view.showInventoryParseProgress();
		}
		else
		{
			view.setRestoreFileRoot(null);
			versionsEnabled = false;
			view.showDateInfo(versionsEnabled);
			view.setBackupTypeString(""); //$NON-NLS-1$
			view.setLastBackupDateString(""); //$NON-NLS-1$
			view.setSubDirTextStr(""); //$NON-NLS-1$
		}
		
		checkAndEnableButtons();
	}
	
	/**
	 * A versioned source with no versions directory at its root, or with an empty version list, is
	 * treated like a destination holding several sources. It therefore gets the same subdirectory
	 * chooser as one that creates new folders.
	 */
	private void inventoryLoaded()
	{
		try 
		{
			sourceFSDest = (LocalFSBackupDest) model.getSourceBD();
			BackupDestOption sourceOptions = sourceFSDest.getOptions();
			boolean compatMultipleSources = false;
			if (sourceOptions.isVersioned())
			{
				Date[] versions = null;
				if (sourceFSDest.getVersionsDirForDirectory(sourceFSDest.getRoot(), false) != null)
					versions = sourceFSDest.getAvailableVersions();
				if (versions == null || versions.length == 0)
					compatMultipleSources = true;
			}
			if (sourceOptions.createNewFolders() || compatMultipleSources)
			{
				selectSubDir();
				// If the user cancels the chooser or no subdirectory was picked, only the buttons
				// are refreshed, and the dates and tree stay empty.
				if (!model.isSourceSelected() || model.getSelectedSubDir() == null)
				{
					checkAndEnableButtons();
					return;
				}
				view.setSubDirTextStr(model.getSelectedSubDir().getName());
			}
			String[] dateStrings = model.getDateStrings();

			if (dateStrings != null)
			{
				// The first date string is shown as the last backup date, so a non-null array is
				// expected to have at least one entry.
				view.setLastBackupDateString(dateStrings[0]);
				view.setVersions(dateStrings);
				versionsEnabled = true;
			}
			else
			{
				versionsEnabled = false;
			}
			view.showDateInfo(versionsEnabled);
			// Resetting the model's version and level before reading the index makes the view's
			// selection match the model's default.
			model.resetSelectedVersionAndLevel();
			view.setSelectedDate(model.getSelectedDateIndex());
			RestoreFileDescriptor root = model.getRestoreRoot();
			view.setRestoreFileRoot(root);
			// Upper-cases the first character only: "incremental" becomes "Incremental". A
			// non-empty type string is expected.
			view.setBackupTypeString(sourceOptions.getBackupTypeString().substring(0, 1).toUpperCase() + sourceOptions.getBackupTypeString().substring(1));
		} 
		catch (IOException e) 
		{
			// The failure is only logged, and the button states are still re-evaluated below.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
		checkAndEnableButtons();
	}
	
	private void inventoryLoadFailed()
	{
		view.showInventoryLoadFailed();
	}

	protected void notFinalDisc() 
	{
		view.showNotFinalDisc();
	}

	private void selectSubDir() throws IOException 
	{
		ClientFile[] subDirs = null;
		ClientFile root = null;
		
		// Versioned-removable and incremental sources keep their data inside backup-set
		// directories, so subdirectories are looked for inside the first one that list() returns.
		if (sourceFSDest.getOptions().isVersionedRemovableDest() || sourceFSDest.getOptions().isIncremental())
		{
			String[] incrementalDirs = sourceFSDest.getRoot().list(new FilenameFilter()
			{
				public boolean accept(File parent, String name)
				{
					if (name.startsWith("full-")) //$NON-NLS-1$
						return true;
					if (name.startsWith("incremental-")) //$NON-NLS-1$
						return true;
					if (name.startsWith("level-")) //$NON-NLS-1$
						return true;
					if (name.startsWith("versioned-")) //$NON-NLS-1$
						return true;
					return false;
				}
			});
			if (incrementalDirs != null && incrementalDirs.length > 0)
			{
				root = sourceFSDest.getRoot().getChild(incrementalDirs[0]);
			}
		}
		else
		{
			root = sourceFSDest.getRoot();
		}
		// With no backup-set directory found, the subdirectory selection is left unchanged.
		if (root == null)
			return;
		
		subDirs = root.listClientFiles(new FilenameFilter()
		{
			public boolean accept(File parent, String name)
			{
				File pathname = new File(parent, name);
				if (!pathname.isDirectory())
					return false;
				if (pathname.getName().equals(".indelible-info")) //$NON-NLS-1$
					return false;

				if (pathname.getName().equals(".Trashes")) //$NON-NLS-1$
					return false;
				
				// When the source does not create new folders, a candidate counts only if it holds
				// its own .indelible-info directory.
				if (!model.getSourceBD().getOptions().createNewFolders())
				{
					File subDirInfoDir = new File(pathname, ".indelible-info"); //$NON-NLS-1$
					if (!subDirInfoDir.exists())
						return false;
				}
				
				return true;
			}
		});
		if (subDirs != null)
		{
			// With several candidates the user picks one. A nonzero dialog result means cancel:
			// the source is deselected and the backup volume selection is cleared.
			if (subDirs.length > 1)
			{
				MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().setSubDirectories(subDirs);
				if (MVCFactory.getMVCFactory().showRestoreSubDirSelectorDialog() != 0)
				{
					model.setSourceSelected(false);
					try {
						model.getSource().backupVDModel.setSelected((ClientFile)null);
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
					return;
				}
				model.setSelectedSubDir(subDirs[MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().getSelectedDirNum()]);
			}
			else if (subDirs.length == 1)
			{
				// A single candidate is taken without asking; zero candidates leave the selected
				// subdirectory as it was.
				model.setSelectedSubDir(subDirs[0]);
			}
			// Re-read so that later calls use whatever destination the model reports after the
			// subdirectory choice.
			sourceFSDest = (LocalFSBackupDest)model.getSourceBD();
		}
	}
	
	public void cancelButtonPressed()
	{
		view.setReturnCode(RestoreViewIF.kCancelled);
		view.dismiss();
	}
	
	public void restoreButtonPressed()
	{
		// The return code is set first, but any early return below leaves the sheet open.
		view.setReturnCode(RestoreViewIF.kRunRestore);
		BackupDest restoreSource = model.getSource().getBackupDestination();
		// Refreshes the options and keys before they are used below; a read failure aborts the
		// restore.
		try {
			((LocalFSBackupDest)restoreSource).readInfo();
		} catch (IOException e1) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e1); //$NON-NLS-1$
			return;
		}
		if (restoreSource.getOptions().isPasswordProtected())
		{
			// Giving the check keys to the pass-phrase model lets the entry sheet validate the
			// phrase.
			model.getSinglePassPhraseEntryModel().setCheckKeys(restoreSource.getEncryptionKeys());
			int passPhraseResult = view.showSinglePassPhraseEntrySheet(restoreSource.getEncryptionHint());
			if (passPhraseResult == SinglePassPhraseEntryViewIF.kCancelled)
			{
				return;
			}

			char[] passPhrase = model.getSinglePassPhraseEntryModel().getPassPhrase();
			PrivateKey decryptionKey;
			try
			{
				
				// The pass phrase unlocks the private decryption key. Any exception abandons the
				// restore silently and leaves the sheet open.
				PBEKeySpec keySpec = new PBEKeySpec(passPhrase);
				decryptionKey = restoreSource.getEncryptionKeys().decryptDecryptionKey(keySpec);
			}
			catch (Exception e)
			{
				// TODO - add in status and error reporting
				return;
			}
			model.setDecryptionKey(decryptionKey);
		}

		try
		{
			model.runRestore();
		}
		catch (IOException e)
		{
			// The restore was not queued, so the sheet stays open.
			return;
		}
		// Reached only after runRestore returns normally.
		view.dismiss();
	}
	
	public void setModel(RestoreModel newModel)
	{
		model = newModel;
		// Each call adds a fresh set of listeners to the given model.
		model.addPropertyChangeListener("sourceSelected", new PropertyChangeListener() { //$NON-NLS-1$

			public void propertyChange(PropertyChangeEvent evt) 
			{
				sourceSelected(((Boolean)evt.getNewValue()).booleanValue());
			}
			
		}
		);
		
		model.addPropertyChangeListener("destinationSelected", new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				checkAndEnableButtons();
			}
		});
		
		model.addPropertyChangeListener("inventoryLoaded", new PropertyChangeListener() //$NON-NLS-1$
		{
			public void propertyChange(PropertyChangeEvent evt) 
			{
				// The event carries an Integer result code. Every code other than success and
				// kNotFinalDisc is reported as a generic failure, and both failure paths reset the
				// source selection.
				int loadResult = ((Integer)evt.getNewValue()).intValue();
				if (loadResult == InventoryParseProgressModel.kInventoryLoadedSuccessfully)
				{
					inventoryLoaded();
				}
				else
				{
					if (loadResult == InventoryParseProgressModel.kNotFinalDisc)
					{
						notFinalDisc();
					}
					else
					{
						inventoryLoadFailed();
					}
					model.getSource().reset();
				}
			}
		}
		);
	}
	
	void checkAndEnableButtons()
	{
		// Restore needs both a source and a destination. Delete-files-not-in-backup is disabled
		// whenever restoring into a new folder.
		view.enableRestoreButton(model.isSourceSelected() && model.isDestinationSelected());
		view.enableSourceNextButton(model.isSourceSelected());
		view.enableFilesNextButton(true);
		view.enableDeleteFilesNotInBackupButton(!model.isCreateNewFolder());
	}

	/**
	 * The view's index selects an entry from getAvailableVersions for versioned sources or from
	 * getIncrementalInfo for incremental ones. Example: an incremental source with index 2 takes
	 * the third entry's backup time and level. If both flags are set, incremental wins because it
	 * is checked second. If neither is set, nothing changes.
	 */
	public void dateSelected()
	{
		Date selectedDate = null;
		int selectedDateIndex = view.getSelectedDateIndex();
		int incrementalLevel = 0;
		if (sourceFSDest.getOptions().isVersioned())
		{
			selectedDate = sourceFSDest.getAvailableVersions()[selectedDateIndex];
			incrementalLevel = 0;
		}
		if (sourceFSDest.getOptions().isIncremental())
		{
			IncrementalBackupInfo selectedInfo = sourceFSDest.getIncrementalInfo()[selectedDateIndex];
			selectedDate = selectedInfo.getLastBackupTime();
			incrementalLevel = selectedInfo.getLevel();
		}
		if (selectedDate == null)
			return;
		model.setSelectedDateIndex(selectedDateIndex);
		model.setSelectedLevel(incrementalLevel);
		RestoreFileDescriptor root = model.getRestoreRoot();
		view.setRestoreFileRoot(root);
	}

	/**
	 * Screens step 0 to 1 to 2 going forward, and back 2 to 1 to 0.
	 */
	public void sourceNextButtonPressed()
	{
		view.showScreen(1);
	}
	
	public void filesNextButtonPressed()
	{
		view.showScreen(2);
	}

	public void filesBackButtonPressed()
	{
		view.showScreen(0);
	}
	
	public void destinationBackButtonPressed()
	{
		view.showScreen(1);
	}

	/**
	 * Resets the model and returns to the first screen with dates hidden; without a model it does
	 * nothing.
	 */
	public void showSheet() 
	{
		if (model != null)
		{
			model.reset();
			view.showScreen(0);
			view.showDateInfo(false);
			view.setCreateNewFolderSelected(model.isCreateNewFolder());
			view.setDeleteFilesNotInBackup(model.getDeleteFilesNotInBackup());
			// The delete-during-restore control is shown only when the preference is exactly "Y";
			// a missing preference defaults to "N".
			view.showDeleteDuringRestore(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.enableDeleteDuringRestore", "N").equals("Y")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			checkAndEnableButtons();
		}
	}

	public void deleteFilesNotInBackupButtonPressed()
	{
		model.setDeleteFilesNotInBackup(view.getDeleteFilesNotInBackup());
	}

	public void createNewFolderButtonPressed()
	{
		model.setCreateNewFolder(view.getCreateNewFolderSelected());
		// Buttons are refreshed because the new-folder choice controls whether the delete-files
		// button is enabled.
		checkAndEnableButtons();
	}
}
