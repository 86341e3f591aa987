package com.qualatia.indelible.client.databackup;

import java.io.IOException;

import org.apache.log4j.Level;

/**
 * Moves preference values between PreferencesViewIF and PreferencesModel. Nothing is saved until
 * apply commits the model.
 */
public class PreferencesController
{
    private PreferencesModel model;
    private PreferencesViewIF view;
    
    public PreferencesController (PreferencesViewIF inView)
    {
        view = inView;
    }
    
    /**
     * Connects the model to the controller
     * @param inModel
     */
    public void setModel(PreferencesModel inModel)
    {
       model = inModel;
    }
     
    /**
     * This saves the data when the user presses the apply button.
     *
     */
    public void applyButtonPressed(){
    	
        // An unusable versions-to-keep value stops here: the field is reset, nothing is committed
        // and the dialog stays open.
        try
        {
        	syncVersionsToKeepValue();
        }
        catch (NumberFormatException e)
        {
        	return;
        }
        try
        {
            model.commitProperties();
        }
        catch(IOException ex)
        {
            return;
        }
        view.dismiss();
    }
    
    /**
     *  Cancel the model's current settings and go back to last saved values
     */
    public void cancelButtonPressed(){
    	
        // Reloads the saved values. No redraw is needed since the dialog closes.
        model.initProperties();
        view.dismiss();
        
    }
    
    /**
     * Sets whether old logs should be cleaned from the log directory
     *
     */
    public void cleanOldLogsButtonPressed(){
        
        model.setCleanOldLogs(view.getCleanOldLogsButtonSelected());
        // Redrawn because the days popup's enabled state follows this setting.
        show();
    }
    
    public void createVerboseLogsButtonPressed()
    {
        model.setCreateVerboseLogFiles(view.getCreateVerboseLogsButtonSelected());
        // Redrawn because the log level popup's enabled state follows this setting.
        show();
    }
    
    /**
     * Informs the model that the data and times should be displayed in 24hr format.
     *
     */
    public void displayTimesIn24HRPressed(){
        
        model.setAMPM(false);
        
    }
    
    /**
     * Informs the model that the data and times should be displayed in AM/PM format.
     *
     */
    public void displayTimesinAMPMPressed(){
        
        model.setAMPM(true);
        
    }

    /**
     * Places the user's choice of whether old versions of data should be removed
     * into the model.
     *
     */
    public void removeOldVersionsButtonPressed(){
        
        model.setRemoveOldVersions(view.getRemoveOldVersionsButtonSelected());
        
    }
    
    /**
     * Sets how many days to keep the log files from the selected popup index.
     *
     */
    public void timeToKeepOldLogsSelected(){
        
        // Returns quietly when no model is attached yet.
        if(model == null)
            return;
        int index = view.getTimeToKeepOldLogsIndex();
        // Index to days: 0→1, 1→7, 2→14, 3→21, 4→30. Any other index leaves the value unchanged.
        switch (index)
        {
        case 0:	model.setDaysToRetainLogFiles(1);
        		break;
        case 1: model.setDaysToRetainLogFiles(7);
        		break;
        case 2:	model.setDaysToRetainLogFiles(14);
        		break;
        case 3:	model.setDaysToRetainLogFiles(21);
				break;
        case 4:	model.setDaysToRetainLogFiles(30);
				break;
        }
    }
    
    public void verboseLogLevelSelected()
    {
    	if(model == null)
            return;
    	int levelIndex = view.getVerboseLogLevelIndex();
    	// Index 0 is INFO and 1 is DEBUG. Any other index leaves the level unchanged.
    	switch (levelIndex)
    	{
    	case 0:	model.setVerboseLogLevel(Level.INFO);	
    			break;
    	case 1:	model.setVerboseLogLevel(Level.DEBUG);
    			break;
    	}
    }
    
    /**
     * Called to revert to the last saved settings.
     *
     */
    public void reset()
    {
        model.initProperties();
        show();
    }
    
    /**
     * Sets the button state to what's saved out in the model
     */
    public void show(){
        if(model.getUseAMPM() == true){
            view.setUseAMPMSelected(true);
            view.setUse24HrSelected(false);
        }
        else{
            view.setUseAMPMSelected(false);
            view.setUse24HrSelected(true);
        }
        if(model.getBrowseAsAdministrator() == true)
        	view.setBrowseAsAdministratorButtonSelected(true);
        else
    		view.setBrowseAsAdministratorButtonSelected(false);
        view.setRetainAuthorizationButtonSelected(model.getRetainAuthorization());
        
        if (model.showSuccessfulStatus() == true)
        	view.setShowSuccessfulStatusButtonSelected(true);
        else
        	view.setShowSuccessfulStatusButtonSelected(false);
        
        Level level = model.getVerboseLogLevel();
        // Only WARN, INFO and DEBUG pick an index here. Any other level leaves the popup as it was.
        switch (level.toInt())
        {
        case Level.INFO_INT:
        case Level.WARN_INT:	view.setVerboseLogLevelIndex(0); // For now, need to figure out a cleaner way of doing this
        					break;
        case Level.DEBUG_INT:	view.setVerboseLogLevelIndex(1);
        						break;
        }
        view.enableVerboseLogLevelIndex(model.createVerboseLogFiles());
        view.setCreateVerboseLogsButtonSelected(model.createVerboseLogFiles());
        if (model.getCleanOldLogs() == true){
            view.setCleanOldLogsButtonSelected(true);
            view.enableTimeToKeepOldLogsPopup(true);
        }
        else{
            view.setCleanOldLogsButtonSelected(false);
            view.enableTimeToKeepOldLogsPopup(false);
        }
        // Stored days are rounded up to the next popup entry. For example, 10 days shows as index
        // 2, and reselecting it stores 14. Values below 1 leave the popup as it was.
        int daysToRetainLogs = model.getDaysToRetainLogFiles();
        if (daysToRetainLogs == 1){
            view.setTimeToKeepOldLogsIndex(0);
        }
        if ((daysToRetainLogs > 1) && (daysToRetainLogs <= 7)){
            view.setTimeToKeepOldLogsIndex(1);
        }
        if ((daysToRetainLogs > 7) && (daysToRetainLogs <= 14)){
            view.setTimeToKeepOldLogsIndex(2);
        }
        if ((daysToRetainLogs > 14) && (daysToRetainLogs <= 21)){
            view.setTimeToKeepOldLogsIndex(3);
        }
        if (daysToRetainLogs > 21){
            view.setTimeToKeepOldLogsIndex(4);
        }
        view.setVersionsToKeepValue(model.getVersionsToKeep());
        view.setRemoveOldVersionsButtonSelected(model.getRemoveOldVersions());
        view.setEnableFullIncrementalButtonSelected(model.getEnableFullIncremental());
        view.setCheckForUpdatesButtonSelected(model.getCheckForUpdates());
        view.setWakeupTypeSelected(model.getWakeupType());
        view.setLaunchOnCompletionIndex(model.getLaunchOnCompletionType());
    }
    
    public void browseAsAdministratorButtonPressed()
    {
    	model.setBrowseAsAdministrator(view.getBrowseAsAdministratorButtonSelected());
    }
    
    public void enableFullIncrementalButtonPressed()
    {
    	// The model may refuse the change. The button is then put back to the stored value.
    	if (model.setEnableFullIncremental(view.getEnableFullIncrementalButtonSelected()) == false)
		{
			// The model refused the change, so restore the button and tell the user
			view.setEnableFullIncrementalButtonSelected(model.getEnableFullIncremental());
			view.showDisableFullIncrementalNotAllowed();
		}
    }
    
    public void showSuccessfulStatusButtonPressed()
    {
    	model.setShowSuccessfulStatus(view.getShowSuccessfulStatusButtonSelected());
    }
    
    /**
     * Throws NumberFormatException when the text is not an integer or is below 1, after resetting
     * the field to the model value. applyButtonPressed relies on this to abort.
     */
    public void syncVersionsToKeepValue()
    {
    	int fieldVal = 0;
    	try{fieldVal = Integer.parseInt(view.getVersionsToKeepStringValue());}
    	catch(NumberFormatException e){view.setVersionsToKeepValue(model.getVersionsToKeep());throw e;}
    	int modelVal = model.getVersionsToKeep();
    	if (fieldVal <= 0)
    	{
    		view.setVersionsToKeepValue(model.getVersionsToKeep());
    		throw new NumberFormatException();
    	}
    	else if(fieldVal != modelVal){
    		// The stepper's offset from the model is added to the typed value. For example, typed
    		// 8, stepper 5 and model 5 give 8, while stepper 6 gives 9. An unchanged value writes
    		// nothing.
    		int d = fieldVal + (view.getVersionsToKeepStepperValue() - modelVal);
    		view.setVersionsToKeepValue(d);
    		model.setVersionsToKeep(d); 
    	}
    	
    }
        
    public void versionsToKeepValueChanged()
    {
    	// Takes the view's numeric value without the checks made on apply.
    	model.setVersionsToKeep(view.getVersionsToKeepValue());
    }

	public void retainAuthorizationButtonPressed() {
		model.setRetainAuthorization(view.getRetainAuthorizationButtonSelected());
	}

	public void checkForUpdatesButtonPressed() {
		model.setCheckForUpdates(view.getCheckForUpdatesButtonSelected());
	}
	
	public void wakeupTypeSelected()
	{
		model.setWakeupType(view.getWakeupTypeSelected());
	}

	public void launchOnCompletionButtonPressed() {
		model.setLaunchOnCompletionType(view.getLaunchOnCompletionIndex());
	}
}
