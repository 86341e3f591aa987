/*
 * Drives the restore dialog. It listens to the restore model, and when a source is selected it
 * inspects that backup destination, fills the view's version list, selects the last entry and
 * shows that version's file tree. Versioned, incremental and unversioned destinations each take
 * their own path, and a versioned store holding several sources first asks the user which
 * sub-directory to use. dateSelected later reloads the tree for the entry the user picks. setModel
 * must be called first, since it registers this controller for the model's events.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IncrementalBackupInfo;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class RestoreController implements PropertyChangeListener
{
	RestoreViewIF view;
	RestoreModel model;
	/**
	 * Destination of the selected source; it is set by the sourceSelected event, and dateSelected
	 * relies on it being set first.
	 */
	LocalFSBackupDest sourceFSDest;
	/**
	 * When true, the date list is shown for versioned and incremental sources.
	 */
	boolean versionsEnabled = true;
	MessageFormat fullBackupFormatter, incrementalBackupFormatter, levelBackupFormatter;
	
	public RestoreController(RestoreViewIF inView)
	{
		view = inView;
		// Level 0 entries use the first pattern, level 1 the second, and higher levels the third;
		// each pattern receives the backup time and the level as arguments.
		fullBackupFormatter = new MessageFormat(Messages.getString("RestoreController.0")); //$NON-NLS-1$
		incrementalBackupFormatter = new MessageFormat(Messages.getString("RestoreController.1")); //$NON-NLS-1$
		levelBackupFormatter = new MessageFormat(Messages.getString("RestoreController.2")); //$NON-NLS-1$
	}
	
    public void propertyChange(PropertyChangeEvent evt)
    {
    	BackupServer server;
    	RestoreFileDescriptor root;
    	if (evt.getPropertyName().equals("sourceSelected")) //$NON-NLS-1$
    	{
    		try {
    		sourceFSDest = model.getSourceBD();
    		BackupDestOption sourceOptions = sourceFSDest.getOptions();
    		if (sourceOptions.isVersioned())
    		{
    			// A versioned destination with no versions directory at its root, or no versions
    			// in it, is treated as possibly holding several sources in sub-directories.
    			boolean compatMultipleSources = false;
    			Date [] versions = null;
    			if (sourceFSDest.getVersionsDirForDirectory(sourceFSDest.getRoot(), false) != null)
    				versions = sourceFSDest.getAvailableVersions();
    			if (versions == null || versions.length == 0)
    				compatMultipleSources = true;
    			if (sourceOptions.createNewFolders() || compatMultipleSources)
    			{
        			ClientFile [] subDirs = sourceFSDest.getRoot().listClientFiles(new FilenameFilter(){

						// Accepts only directories that hold their own .indelible-info directory,
						// excluding the root's .indelible-info and .Trashes entries.
						public boolean accept(File parent, String name) {
							File pathname = new File(parent, name);
							if (!pathname.isDirectory())
								return false;
							if (pathname.getName().equals(".indelible-info")) //$NON-NLS-1$
								return false;
							if (pathname.getName().equals(".Trashes")) //$NON-NLS-1$
								return false;
							// What we have now should be a source info directory
							File subDirInfoDir = new File(pathname, ".indelible-info"); //$NON-NLS-1$
							if (!subDirInfoDir.exists())
								return false;
							return true;
						}
        			
        			});
        			if (subDirs != null)
        			{
        				if (subDirs.length > 1)	// We have multiple stored sources - ask the user what to present
        				{
        					MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().setSubDirectories(subDirs);
        					// A dialog result of 0 means a directory was chosen; any other result
        					// clears the source selection and returns without loading versions.
        					if (MVCFactory.getMVCFactory().showRestoreSubDirSelectorDialog() == 0)
        						model.setSelectedSubDir(subDirs[MVCFactory.getMVCFactory().getRestoreSubDirSelectorModel().getSelectedDirNum()]);
        					else	// User cancelled
        					{
        						model.sourceSelected = false;
        						model.source.vdModel.setSelected((ClientFile)null);
        						return;
        					}
        				}
        				else if (subDirs.length == 1)
        				{
        					model.setSelectedSubDir(subDirs[0]);
        				}
        				// Re-fetched after the sub-directory choice so that the version lookup
        				// below reads from the chosen source.
        				sourceFSDest = model.getSourceBD();
        			}
    			}
    			// Each available version becomes a localized date-time string, and the last one is
    			// selected by default, so with three versions index 2 is loaded.
    			Date [] dates = sourceFSDest.getAvailableVersions();
    			String [] dateStrings = new String[dates.length];
    			DateFormat formatter = DateFormat.getDateTimeInstance();
    			for (int curDateNum = 0; curDateNum < dates.length; curDateNum++)
    			{
    				dateStrings[curDateNum] = formatter.format(dates[curDateNum]);
    			}
    			view.setVersions(dateStrings);
    			if (dates.length > 0)
    			{
    			    try { 
    			        // If the keys do not match, the server is null: the version is still set
    			        // on the model, but no file tree is shown.
    			        server = sourceFSDest.getBackupServer("", dates[dates.length - 1], 0, SystemInfo.getSystemInfo().getUser(), null, null, true); //$NON-NLS-1$
    			    }
    			    catch (KeysDontMatchException e)
    			    {
    			        Logger exceptionLogger = Logger.getLogger(getClass());
    			        exceptionLogger.error("Caught exception KeysDontMatchException", e); //$NON-NLS-1$
    			        server = null;
    			    }
    				model.setVersion(dates[dates.length - 1], 0);
    				view.setSelectedDate(dates.length - 1);
    				if (server != null)
    				{
    					root = server.getRoot(dates[dates.length - 1], 0);
    					view.setRestoreFileRoot(root);
    				}
    			}
    			if (versionsEnabled)
    				view.showDateInfo(true);
    		}
    		else
    		{
    			if (sourceOptions.isIncremental())
    			{
    				IncrementalBackupInfo [] info = sourceFSDest.getIncrementalInfo();
    				// A null info array is treated as empty; with no entries the version defaults
    				// to the current time at level 0, and no list entry is selected.
    				if (info == null)
    					info = new IncrementalBackupInfo[0];
    				Date lastKnownVersion;
    				if (info == null || info.length == 0)
    					lastKnownVersion = new Date();
    				else
    					lastKnownVersion = info[info.length - 1].getLastBackupTime();
        			String [] versionStrings = new String[info.length];
        			MessageFormat formatter = null;
        			// For levels [0, 1, 2] the list shows a full entry, an incremental entry and a
        			// level entry, and the last one, at level 2, is selected.
        			for (int curDateNum = 0; curDateNum < info.length; curDateNum++)
        			{
        				if (info[curDateNum].getLevel() == 0)
        					formatter = fullBackupFormatter;
        				else if (info[curDateNum].getLevel() == 1)
        					formatter = incrementalBackupFormatter;
        				else
        					formatter = levelBackupFormatter;
        				versionStrings[curDateNum] = formatter.format(new Object [] {
        					info[curDateNum].getLastBackupTime(),
        					info[curDateNum].getLevel()});
        			}
        			view.setVersions(versionStrings);
        			Date selectedVersion = lastKnownVersion;
        			int selectedLevel = info.length == 0 ? 0 : info[info.length - 1].getLevel();
				    model.setVersion(selectedVersion, selectedLevel);	// Sure hope the dates align
				    if (info.length > 0)
				        view.setSelectedDate(info.length - 1);
                    try { 
                        server = sourceFSDest.getBackupServer("", selectedVersion, selectedLevel, SystemInfo.getSystemInfo().getUser(), null, null, true); //$NON-NLS-1$
                    }
                    catch (KeysDontMatchException e)
                    {
                        Logger exceptionLogger = Logger.getLogger(getClass());
                        exceptionLogger.error("Caught exception KeysDontMatchException", e); //$NON-NLS-1$
                        server = null;
                    }
            		if (server != null)
            		{
            			root = server.getRoot(selectedVersion, selectedLevel);
            			view.setRestoreFileRoot(root);
            		}
        			if (versionsEnabled)
        				view.showDateInfo(true);
    			}
    			else	// No versioning
    			{
    			    try {
    			    	server = sourceFSDest.getBackupServer("", new Date(), 0, SystemInfo.getSystemInfo().getUser(), null, null, true); //$NON-NLS-1$
    			    }
                    catch (KeysDontMatchException e)
                    {
                        Logger exceptionLogger = Logger.getLogger(getClass());
                        exceptionLogger.error("Caught exception KeysDontMatchException", e); //$NON-NLS-1$
                        server = null;
                    }
                    // A null version with level 0 marks a destination with no versions; the date
                    // list is hidden and the root is fetched without a date.
                    model.setVersion(null, 0);	// Tell the model that we have a destination with no versions
				    view.showDateInfo(false);
    				if (server != null)
    				{
    					root = server.getRoot(null, 0);
    					view.setRestoreFileRoot(root);
    				}
    			}
    		}
    		} catch (IOException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new IOExceptionLogMessage(),
						e);
			} catch (UserNotFoundException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception UserNotFoundException", e); //$NON-NLS-1$
			}
    	}
    	checkAndEnableButtons();
    }

	/**
	 * Return code 2 marks a cancel and 1 a restore; both close the dialog.
	 */
	public void cancelButtonPressed() {
		view.setReturnCode(2);
		view.dismiss();
	}

	public void restoreButtonPressed() {
		view.setReturnCode(1);
		view.dismiss();
	}

	public void setModel(RestoreModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(this);
	}

	void checkAndEnableButtons()
	{
		// Restore is enabled only when both a source and a destination are selected.
		view.enableRestoreButton(model.isSourceSelected() && model.isDestinationSelected());
	}
	
	/**
	 * The view's index points into the same arrays that filled the list: the available versions
	 * for a versioned source at level 0, or the incremental info with its own time and level. An
	 * unversioned source leaves the date null and returns at once.
	 */
	public void dateSelected()
	{
		Date selectedDate = null;
		int dateSelected = view.getSelectedDateIndex();
		int incrementalLevel = 0;

		if (sourceFSDest.getOptions().isVersioned())
		{
			selectedDate = sourceFSDest.getAvailableVersions()[dateSelected];
			incrementalLevel = 0;
		}
		if (sourceFSDest.getOptions().isIncremental())
		{
			IncrementalBackupInfo selectedInfo = sourceFSDest.getIncrementalInfo()[dateSelected];
			selectedDate = selectedInfo.getLastBackupTime();
			incrementalLevel = selectedInfo.getLevel();
		}
		if (selectedDate == null)
			return;
		BackupServer server;
		// The model's version is updated only after the tree loads, so on any failure it keeps the
		// previous version.
		try {
			server = sourceFSDest.getBackupServer("", selectedDate, incrementalLevel, SystemInfo.getSystemInfo().getUser(), null, null, true); //$NON-NLS-1$
            RestoreFileDescriptor root = server.getRoot(selectedDate, incrementalLevel);
            view.setRestoreFileRoot(root);
			model.setVersion(selectedDate, incrementalLevel);
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(),
					e);
		} catch (UserNotFoundException e) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception UserNotFoundException", e); //$NON-NLS-1$
		} catch (KeysDontMatchException e) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception KeysDontMatchException", e); //$NON-NLS-1$
        }
	}
}
