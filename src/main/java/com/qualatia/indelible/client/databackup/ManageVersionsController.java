/*
 * Decides whether a chosen backup destination is allowed for version management, and keeps the
 * manage-versions view in step with that choice. setModel must be called before any selection
 * event arrives, because it registers two listeners on the model. The vetoable listener runs
 * acceptDest on each proposed directory and throws a veto on rejection. The property listener then
 * applies the subfolder that acceptDest stored in selectedSubDir, updates the remove-oldest button
 * and reloads the version info. Pressing remove-oldest asks the model to queue a cleanup and then
 * closes the view.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Controller logic for managing versions in a backup destination
 *
 */
public class ManageVersionsController
{
	ManageVersionsViewIF view;
	ManageVersionsModel model;
	/**
	 * Written by acceptDest during the veto check and read later by the destination-selected
	 * listener, so the two listeners share it. Each check resets it to null.
	 */
	ClientFile selectedSubDir = null;
	/**
	 * While true, the destination-selected listener returns at once and leaves the view untouched.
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

    /**
     * Sets the model for this controller
     * @param newModel the new model
     */
    public void setModel(ManageVersionsModel newModel)
    {
        model = newModel;
        // A Volume is checked through its root directory. Any other value type, and null, leaves
        // selectedDirectory null and passes without a check.
        model.addVetoableChangeListener(ManageVersionsModel.kDestinationDirectorySelectedPropertyName, new VetoableChangeListener(){

			@Override
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException 
			{
				Object newValue = evt.getNewValue();
				ClientFile selectedDirectory = null;
			
				if (newValue instanceof Volume)
					selectedDirectory = ((Volume)newValue).getRoot();
				if (newValue instanceof ClientFile)
					selectedDirectory = (ClientFile)newValue;
				if (selectedDirectory != null)
				{
					// Throwing the veto cancels the selection change, so the destination-selected
					// listener is not reached for a rejected directory.
					if (acceptDest(selectedDirectory) == false)
						throw new PropertyVetoException(Localizable.getString("ManageVersionsController.DirectoryRejectedMsg"), evt);
				}
			}
        });
        model.addPropertyChangeListener(ManageVersionsModel.kDestinationSelectedPropertyName, new PropertyChangeListener()
        {
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if (ignoreEvents)
					return;
				LocalFSBackupDest curDest = model.getSelectedDest();
				if (curDest != null)
				{
					if (selectedSubDir != null)
						curDest.setSelectedSubDir(selectedSubDir);
					// The button is enabled only for a versioned destination. A null destination
					// disables it.
					if (curDest.getOptions().isVersioned())
						view.enableRemoveOldestButton(true);
					
				}
				else
				{
					view.enableRemoveOldestButton(false);
				}
				// The version info is reloaded on every event, including when the selection is
				// cleared.
				view.reloadVersionInfo();
			}
        });
    }
    
    public void cancelButtonPressed()
    {
        view.dismiss();
    }
    

    public void removeOldestPressed() {
    	model.runCleanup();
    	view.dismiss();
	}

    /**
     * The Cocoa-Java sheet sends its automatic clean-up choices here; as in the older controller,
     * they change nothing.
     */
    public void autoCleanSelected()
    {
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
     * Method that determines if the user should be allowed to pick this directory or not
     * @param checkFile
     * @return true if the destination is versioned and has at least two versions
     */
    public boolean acceptDest(ClientFile checkFile)
    {
    	LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(checkFile);
    	// Cleared first so that a rejected or failed check leaves no subfolder from an earlier
    	// directory for the listener to apply.
    	selectedSubDir = null;
    	try {
			checkDest.readInfo();
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
			// A destination whose info can't be read is logged and refused, with no dialog shown.
			return false;
		}
    	if (!checkDest.getOptions().isVersioned())
    	{
    		String path = checkFile.getAbsolutePath();

    		view.showDestinationNotVersionedDialog(path);
    		return false;
    	}
    	Date[] versions = checkDest.getAvailableVersions();
    	boolean compatMultipleSources = false;
    	// An empty version list at the root is taken to mean that the versions may sit in
    	// per-source subfolders, so the subfolder search below runs even when createNewFolders is
    	// off.
    	if (versions == null || versions.length == 0)
    	{
    		compatMultipleSources = true;
    	}
		
		BackupDestOption sourceOptions = checkDest.getOptions();
    	if (sourceOptions.createNewFolders() || compatMultipleSources)
		{
			// Keeps only non-hidden subdirectories that contain their own .indelible-info
			// directory. The root's own .indelible-info directory is excluded by name.
			ClientFile[] subDirs = checkDest.getRoot().listClientFiles(new FilenameFilter(){

				@Override
				public boolean accept(File parent, String name) 
				{
					File pathname = new File(parent, name);
					if (pathname.isDirectory() == false)
						return false;
					if (pathname.getName().equals(".indelible-info"))
						return false;
					
					File subDirInfoDir = new File(pathname, ".indelible-info");
					if (pathname.getName().startsWith("."))
						return false;
					if (subDirInfoDir.exists() == false)
						return false;
					return true;
				}});
			if (subDirs != null && subDirs.length > 0)
			{
				// With several candidate subfolders the user picks one, and cancelling the dialog
				// rejects the whole destination. The chosen row number indexes the same subDirs
				// array that was passed to the selector model.
				if (subDirs.length > 1)
				{
					MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().setSubDirectories(subDirs);
					if (MVCFactory.getMVCFactory().showManageVersionsSubDirSelectorDialog() == JOptionPane.OK_OPTION)  
					{
						selectedSubDir = subDirs[MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().getSelectedDirNum()];
					}
					else	// we cancelled out of the dialog, don't select this destination
						return false;
				}
				else
					selectedSubDir = subDirs[0]; // Only one to search
				checkDest.setSelectedSubDir(selectedSubDir);
			}
			// Versions are read again so that the count reflects the chosen subfolder. If no
			// subfolder matched, the destination is asked again without one being set.
			versions = checkDest.getAvailableVersions();
		}	// If we create new folders, check under all the sub folders
    	// For example, a destination holding a single version date gives length 1, so the
    	// single-version dialog is shown and the destination is refused.
    	if (versions == null || versions.length < 2)	// Need to have at least two versions for this to be meaningful
    	{
    		String path = checkFile.getAbsolutePath();

    		view.showSingleVersionDialog(path);
    		return false;
    	}
        
        return true;
    }
}
