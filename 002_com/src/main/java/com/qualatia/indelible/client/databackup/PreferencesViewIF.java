/*
 * Declares the preferences dialog's view contract. A controller pushes saved settings into the
 * dialog through the set and enable methods, reads the user's choices back through the get
 * methods, and closes it with dismiss. Checkboxes are passed as booleans, popups as zero-based
 * indexes, and the versions count as an int.
 */
package com.qualatia.indelible.client.databackup;

public interface PreferencesViewIF
{
    /**
     * Index values 0 through 4 for the retention choices, in the order declared here.
     */
    static final int kRetainOneDay = 0;
    static final int kRetainOneWeek = 1;
    static final int kRetainTwoWeeks = 2;
    static final int kRetainThreeWeeks = 3;
    static final int kRetainOneMonth = 4;
    
    public void setUseAMPMSelected(boolean selected);
    
    public void setUse24HrSelected(boolean selected);
    
    public void setBrowseAsAdministratorButtonSelected(boolean selected);
    
    public void setRetainAuthorizationButtonSelected(boolean selected);
    
    public void setShowSuccessfulStatusButtonSelected(boolean selected);
    
    public void setVerboseLogLevelIndex(int index);
    
    /**
     * Only toggles whether the level popup can be used; its value is set separately through
     * setVerboseLogLevelIndex.
     */
    public void enableVerboseLogLevelIndex(boolean enabled);
    
    public void setCreateVerboseLogsButtonSelected(boolean selected);
    
    public void setCleanOldLogsButtonSelected(boolean selected);
    
    public void enableTimeToKeepOldLogsPopup(boolean enabled);
    
    public void setVersionsToKeepValue(int newValue);
    
    public void setRemoveOldVersionsButtonSelected(boolean selected);
    
    public boolean getBrowseAsAdministratorButtonSelected();

    public boolean getShowSuccessfulStatusButtonSelected();

    public int getVersionsToKeepValue();

    public boolean getRetainAuthorizationButtonSelected();

    public int getVerboseLogLevelIndex();

    public void setTimeToKeepOldLogsIndex(int timeIndex);

    public boolean getCreateVerboseLogsButtonSelected();

    public boolean getCleanOldLogsButtonSelected();

    public boolean getRemoveOldVersionsButtonSelected();

    public int getTimeToKeepOldLogsIndex();

    public void dismiss();

    public void setCheckForUpdatesButtonSelected(boolean newValue);
    
    public boolean getCheckForUpdatesButtonSelected();
}
