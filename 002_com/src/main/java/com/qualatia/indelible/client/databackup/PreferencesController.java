/*
 * Connects the preferences view to its model. Each handler copies the state of one control from
 * the view into the model's working set. show pushes every model value back into the view, apply
 * commits and closes, and cancel reloads the stored values, which drops the edits.
 */
package com.qualatia.indelible.client.databackup;

import java.io.IOException;

import org.apache.log4j.Level;

public class PreferencesController 
{
    private PreferencesModel model;
    private PreferencesViewIF view;
    public PreferencesController(PreferencesViewIF inView)
    {
    	view = inView;
    }

	public void setModel(PreferencesModel inModel)
	{
	    model = inModel;
	}
	
	public void applyButtonPressed()
	{
	    try {
			// If the commit throws, the dialog stays open with the edits.
			model.commitProperties();
		} catch (IOException e) {
			return;
		}
	    view.dismiss();
	}
	
	public void cancelButtonPressed()
	{
	    // initProperties reloads the working copy from the stored preferences, so edits made in
	    // the dialog are discarded.
	    model.initProperties();
	    view.dismiss();
	}
	public void cleanOldLogsButtonPressed()
	{
		model.setCleanOldLogs(view.getCleanOldLogsButtonSelected());
		// Refreshes the whole view so that dependent controls follow, such as the retention popup,
		// which is enabled only while cleaning is on.
		show();
	}
	public void createVerboseLogsButtonPressed()
	{
		model.setCreateVerboseLogFiles(view.getCreateVerboseLogsButtonSelected());
		// The verbose level control is enabled only while verbose logs are on, so the view is
		// refreshed after toggling.
		show();
	}
	public void displayTimesIn24HRPressed()
	{
	    model.setAMPM(false);
	}
	public void displayTimesinAMPMPressed()
	{
	    model.setAMPM(true);
	}
	public void removeOldVersionsButtonPressed()
	{
		model.setRemoveOldVersions(view.getRemoveOldVersionsButtonSelected());
	}
	/**
	 * Index to days: 0→1, 1→7, 2→14, 3→21, 4→30; any other index leaves the model unchanged.
	 */
	public void timeToKeepOldLogsSelected()
	{
		int index = view.getTimeToKeepOldLogsIndex();
		switch (index)
		{
		case 0:
			model.setDaysToRetainLogFiles(1);
			break;
		case 1:
			model.setDaysToRetainLogFiles(7);
			break;
		case 2:
			model.setDaysToRetainLogFiles(14);
			break;
		case 3:
			model.setDaysToRetainLogFiles(21);
			break;
		case 4:
			model.setDaysToRetainLogFiles(30);
			break;
		}
	}
	public void verboseLogLevelSelected()
	{
		// Index 0 stores INFO and index 1 stores DEBUG; other indexes are ignored.
		int levelIndex = view.getVerboseLogLevelIndex();
		switch (levelIndex)
		{
		case 0:
			model.setVerboseLogLevel(Level.INFO);
			break;
		case 1:
			model.setVerboseLogLevel(Level.DEBUG);
			break;
		}
	}

	/**
	 * Reloads from the stored preferences and redraws, which drops the unsaved edits.
	 */
	public void reset()
	{
		model.initProperties();
		show();
	}
	
	public void show()
	{
	    if (model.getUseAMPM() == true)
	    {
	        view.setUseAMPMSelected(true);
	        view.setUse24HrSelected(false);
	    }
	    else
	    {
	        view.setUseAMPMSelected(false);
	        view.setUse24HrSelected(true);
	    }
		if (model.getBrowseAsAdministrator() == true)
		{
			view.setBrowseAsAdministratorButtonSelected(true);
		}
		else
		{
			view.setBrowseAsAdministratorButtonSelected(false);
		}
		view.setRetainAuthorizationButtonSelected(model.getRetainAuthorization());
		if (model.showSuccessfulStatus())
			view.setShowSuccessfulStatusButtonSelected(true);
		else
			view.setShowSuccessfulStatusButtonSelected(false);
		Level level = model.getVerboseLogLevel();
		// For any level other than these, the view index is left as it was.
		switch (level.toInt())
		{
		// WARN and INFO both show as index 0, so a default WARN model shows index 0, and picking
		// index 0 again stores INFO.
		case Level.DEBUG_INT:
			view.setVerboseLogLevelIndex(1);
			break;
		case Level.WARN_INT:
		case Level.INFO_INT:
			view.setVerboseLogLevelIndex(0);
			break;
		}
		view.enableVerboseLogLevelIndex(model.createVerboseLogFiles());
		view.setCreateVerboseLogsButtonSelected(model.createVerboseLogFiles());
		if (model.getCleanOldLogs())
		{
			view.setCleanOldLogsButtonSelected(true);
			view.enableTimeToKeepOldLogsPopup(true);
		}
		else
		{
			view.setCleanOldLogsButtonSelected(false);
			view.enableTimeToKeepOldLogsPopup(false);
		}
		// Days map to the first bucket at or above them, so 10 shows index 2 (14 days) and 40
		// shows index 4; zero or negative values match no branch and leave the index as it was.
		int daysToRetainLogs = model.getDaysToRetainLogFiles();
		if (daysToRetainLogs == 1)
			view.setTimeToKeepOldLogsIndex(0);
		if (daysToRetainLogs > 1 && daysToRetainLogs <= 7)
			view.setTimeToKeepOldLogsIndex(1);
		if (daysToRetainLogs > 7 && daysToRetainLogs <= 14)
			view.setTimeToKeepOldLogsIndex(2);
		if (daysToRetainLogs > 14 && daysToRetainLogs <= 21)
			view.setTimeToKeepOldLogsIndex(3);
		if (daysToRetainLogs > 21)
			view.setTimeToKeepOldLogsIndex(4);
		view.setVersionsToKeepValue(model.getVersionsToKeep());
		view.setRemoveOldVersionsButtonSelected(model.getRemoveOldVersions());
		view.setCheckForUpdatesButtonSelected(model.getCheckForUpdates());
	}
	public void browseAsAdministratorButtonPressed() {
		model.setBrowseAsAdministrator(view.getBrowseAsAdministratorButtonSelected());
	}
	public void showSuccessfulStatusButtonPressed() 
	{
		model.setShowSuccessfulStatus(view.getShowSuccessfulStatusButtonSelected());
	}
	public void versionsToKeepValueChanged() 
	{
		model.setVersionsToKeep(view.getVersionsToKeepValue());
	}
	public void retainAuthorizationButtonPressed() 
	{
		model.setRetainAuthorization(view.getRetainAuthorizationButtonSelected());
	}
	public void checkForUpdatesButtonPressed() 
	{
		model.setCheckForUpdates(view.getCheckForUpdatesButtonSelected());
	}

}
