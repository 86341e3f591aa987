/*
 * Drives the dialog for removing old backup versions. It checks each destination picked in the
 * selector, remembers a chosen subdirectory and turns the remove-oldest button on or off. Call
 * setModel first: it registers for "destinationSelected" and installs this object as the
 * selector's destination validator, so the selector can consult acceptDest. acceptDest reads the
 * destination's info and rejects it when the info can't be read, when it isn't versioned, or when
 * it has fewer than two versions. When several subdirectories exist, it asks the user to pick one,
 * and that pick is applied again when the model later reports the destination. removeOldestPressed
 * hands cleanup to the model and closes the view.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class ManageVersionsController implements PropertyChangeListener, ValidateDestinationIF
{
	ManageVersionsViewIF view;
	ManageVersionsModel model;
	/**
	 * Subdirectory chosen during the latest acceptDest. It is cleared at the start of every
	 * acceptDest call and stays null when no subdirectory applies.
	 */
	ClientFile selectedSubDir = null;
	/**
	 * While true, propertyChange returns at once and drops every event.
	 */
	boolean ignoreEvents = false;
	
	public boolean acceptNewBackupType(int newBackupType)
	{
		return true;
	}

	public ManageVersionsController(ManageVersionsViewIF inView)
	{
		view = inView;
	}
	
	public void setModel(ManageVersionsModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener("destinationSelected", this);
		model.selectorModel.setValidateDestination(this);
	}
	
	/**
	 * On "destinationSelected", applies the remembered subdirectory to the model's destination. A
	 * versioned destination enables remove-oldest, and a null destination disables it. Version
	 * info is reloaded in both cases.
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if (ignoreEvents)
			return;
		if (evt.getPropertyName().equals("destinationSelected"))
		{
			LocalFSBackupDest curDest = model.getSelectedDest();
			if (curDest != null)
			{
				// The subdirectory is set before reloadVersionInfo runs, so the reload sees the
				// destination narrowed to that subdirectory.
				if (selectedSubDir != null)
					curDest.setSelectedSubDir(selectedSubDir);
				if (curDest.getOptions().isVersioned())
					view.enableRemoveOldestButton(true);
			}
			else
				view.enableRemoveOldestButton(false);
			
			view.reloadVersionInfo();
		}
	}

	public void autoCleanSelected() 
	{
		
	}

	public void cancelButtonPressed() 
	{
		view.dismiss();
	}

	public void removeOldestPressed() 
	{
		model.runCleanup();
		view.dismiss();
	}

	public void removeVersionForFreeSpaceSelected() 
	{
		
	}

	public void removeVersionOlderSelected() 
	{
		
	}

	public void saveOptionsPressed() 
	{	
	}

	/**
	 * Returns false after logging an unreadable destination or after showing a dialog for an
	 * unversioned or single-version one. It returns true when the destination is acceptable, and
	 * also when the user cancels the subdirectory choice; in that case the directory selection is
	 * cleared first.
	 */
	public boolean acceptDest(ClientFile checkFile) 
	{
		LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(checkFile);
		selectedSubDir = null;
		try
		{
			checkDest.readInfo();
		} catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());	
			exceptionLogger.error(new IOExceptionLogMessage(), e);
			return false;
		}
		if (!checkDest.getOptions().isVersioned())
		{
			String path = checkFile.getAbsolutePath();
			view.showDestinationNotVersionedDialog(path);
			return false;
		}
		Date [] versions = checkDest.getAvailableVersions();
		boolean compatMultipleSources = false;
		// An empty or missing version list at the root means the subdirectories are scanned for
		// versions, even when the options don't ask for new folders.
		if (versions == null || versions.length == 0)
			// Probably a source/dest with multiple sources
			compatMultipleSources = true;
		BackupDestOption sourceOptions = checkDest.getOptions();

		if (sourceOptions.createNewFolders() || compatMultipleSources)
		{
			// Keeps only directories, other than .indelible-info itself, that hold their own
			// .indelible-info directory.
			ClientFile[] subDirs = checkDest.getRoot().listClientFiles(new FilenameFilter(){

				public boolean accept(File parent, String name) 
				{
					File pathname = new File(parent, name);
					if (!pathname.isDirectory())
						return false;
					if (pathname.getName().equals(".indelible-info"))
						return false;
					File subDirInfoDir = new File (pathname, ".indelible-info");
					if (!subDirInfoDir.exists())
						return false;
					
					return true;
				}});
			if (subDirs != null && subDirs.length > 0)
			{
				if (subDirs.length > 1)
				{			
					// See if the user wants to select a dir
					MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().setSubDirectories(subDirs);
					// A nonzero dialog result means the choice was not confirmed. The selection is
					// cleared and true is returned, so no rejection dialog appears.
					if (MVCFactory.getMVCFactory().showManageVersionsSubDirSelectorDialog() != 0)
					{
						model.selectorModel.vdModel.setSelected((ClientFile)null);
						return true;
					}
					// The index of the chosen subdirectory comes from the shared subdirectory
					// selector model that the dialog filled.
					selectedSubDir = subDirs[MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().getSelectedDirNum()];
				}
				else
					selectedSubDir = subDirs[0];
				checkDest.setSelectedSubDir(selectedSubDir);
			}
			// Versions are read again after narrowing. For example, if the root has 0 versions and
			// one subdirectory has 3, versions now has length 3 and the destination passes the
			// next check.
			versions = checkDest.getAvailableVersions();
		}
		// Fewer than two versions is rejected. A single subdirectory holding one version still
		// brings up the single-version dialog.
		if (versions == null || versions.length < 2)
		{
			String path = checkFile.getAbsolutePath();
			view.showSingleVersionDialog(path);
			return false;
		}
		return true;
	}
}
