/*
 * Contract for the preferences dialog's widgets. set...Selected/Value/Index methods push values
 * into the controls, get... methods read the user's current choices back, and the enable...
 * methods grey controls in or out. setModel hands the view its PreferencesModel.
 * showDisableFullIncrementalNotAllowed is a separate notice for when turning full incremental off
 * is refused.
 */
package com.qualatia.indelible.client.databackup;

public interface PreferencesViewIF {
    /**
     * Five consecutive index values, 0 to 4, named for retention periods from one day up to one
     * month.
     */
    static final int kRetainOneDay = 0;
    static final int kRetainOneWeek = 1;
    static final int kRetainTwoWeeks = 2;
    static final int kRetainThreeWeeks = 3;
    static final int kRetainOneMonth = 4;
    
    public void dismiss();
    public void setUseAMPMSelected(boolean useAMPM);
    public void setUse24HrSelected(boolean use24Hr);

	public void setBrowseAsAdministratorButtonSelected(boolean browseAsAdministrator);

	public void setRetainAuthorizationButtonSelected(boolean retainAuthorization);
    public void setShowSuccessfulStatusButtonSelected(boolean showSuccessfulStatus);
    public void setVerboseLogLevelIndex(int verboseLogLevelIndex);
    public void enableVerboseLogLevelIndex(boolean enable);
    public void setCreateVerboseLogsButtonSelected(boolean createVerboseLogs);
    public void setModel(PreferencesModel model);
    public void setCleanOldLogsButtonSelected(boolean cleanOldLogs);
    public void enableTimeToKeepOldLogsPopup(boolean enable);
    public void setVersionsToKeepValue(int versionsToKeep);
    public void setRemoveOldVersionsButtonSelected(boolean removeOldVersions);
    
    public boolean getBrowseAsAdministratorButtonSelected();
    public boolean getShowSuccessfulStatusButtonSelected();
    /**
     * Versions to keep can be read three ways: as raw field text, as the stepper's value, and as
     * an int.
     */
    public String getVersionsToKeepStringValue();
    public int getVersionsToKeepStepperValue();
    public int getVersionsToKeepValue();
    public boolean getRemoveOldVersionsButtonSelected();
    public boolean getCreateVerboseLogsButtonSelected();
    public boolean getRetainAuthorizationButtonSelected();
    public int getVerboseLogLevelIndex();
    public boolean getCleanOldLogsButtonSelected();
    public int getTimeToKeepOldLogsIndex();
    public void setTimeToKeepOldLogsIndex(int timeToKeepOldLogs);
    public void setCheckForUpdatesButtonSelected(boolean checkForUpdates);
    public boolean getCheckForUpdatesButtonSelected();
    public int getWakeupTypeSelected();
    public void setWakeupTypeSelected(int wakeupType);

	/**
	 * Pairs with showDisableFullIncrementalNotAllowed below, which reports a refused change to
	 * this setting.
	 */
	public boolean getEnableFullIncrementalButtonSelected();
	public void setEnableFullIncrementalButtonSelected(boolean enableFullIncremental);
	public void showDisableFullIncrementalNotAllowed();
	
	public int getLaunchOnCompletionIndex();
	public void setLaunchOnCompletionIndex(int launchOnCompletionIndex);
}
