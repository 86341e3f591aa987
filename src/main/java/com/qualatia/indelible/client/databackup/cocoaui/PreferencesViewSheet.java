package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSStepper;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.PreferencesController;
import com.qualatia.indelible.client.databackup.PreferencesModel;
import com.qualatia.indelible.client.databackup.PreferencesViewIF;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;

/**
 * View half of the preferences sheet. Outlets and actions are wired from PreferencesSheet.nib, and
 * every user action is passed to the controller, which reads and writes state back through the
 * getters and setters here.
 */
public class PreferencesViewSheet implements TextEmptyFullNotificationIF, PreferencesViewIF {

    public NSWindow preferencesSheet;

    public NSButton applyButton;
    public NSButton browseAsAdministratorButton;
    public NSButton cancelButton;
    public NSButton checkForUpdatesButton;
    public NSButton cleanOldLogsButton;
    public NSButton createVerboseLogsButton;
    public NSButtonCell displayTimesIn24HrButton;
    public NSButtonCell displayTimesInAMPMButton;
    public NSButton removeOldVersionsButton;
    public NSPopUpButton timeToKeepOldLogsPopUp;
    public NSPopUpButton verboseLogLevelPopUp;
    public NSTextField versionsToKeepTextField;
    public NSStepper versionsToKeepStepper;
    public NSButton showSuccessfulStatusButton;
    public NSButton retainAuthorizationButton;
    public NSPopUpButton wakeupTypePopup;
    public NSButton enableFullIncrementalButton;
    public NSPopUpButton launchOnCompletionPopupButton;
    /**
     * Created with the object, before any nib is loaded, so the controller exists before the
     * outlets are connected.
     */
    private PreferencesController controller = new PreferencesController (this);
    private NumberEntryTextFieldDelegate versionsFieldDelegate;

    public void awakeFromNib()
    {
        // Runs after the nib has connected the outlets, so versionsToKeepTextField is non-null
        // only from here on. "VersionsToKeep" is the field name passed to fieldEmpty, fieldFull
        // and textEntered.
        versionsFieldDelegate = new NumberEntryTextFieldDelegate(versionsToKeepTextField, "VersionsToKeep", this);
    }
    
    /**
     * Shows the Preferences Sheet.
     * @param aWindow Parent Window to show the sheet off of.
     */
    public void showSheet(NSWindow aWindow)
    {
        // The nib is loaded on the first show only. Later shows reuse the same sheet, so
        // preferencesSheet acts as the "already loaded" flag.
        if (preferencesSheet == null)
        {
            this.loadNib();
        }
        // Reset before the sheet appears so it shows the model's current values, not edits left
        // over from an earlier session.
        controller.reset();
        NSApplication.sharedApplication().beginSheet(preferencesSheet, 
        					     aWindow, this, null, this);
        // Blocks here until dismiss() calls stopModal. The two lines below run only after the user
        // has applied or cancelled.
        NSApplication.sharedApplication().runModalForWindow(aWindow); // Fake a modal sheet by running modal for the parent window
        NSApplication.sharedApplication().endSheet(preferencesSheet);
        // endSheet alone leaves the window on screen; orderOut hides it.
        preferencesSheet.orderOut(this);
    }

    /**
     * Loads the Preferences Sheet from the NIB.
     */
    public void loadNib()
    {
        NSApplication.loadNibNamed("PreferencesSheet.nib", this);
    }

    /**
     * Called when the apply button is pressed.
     * @param sender Object that sent the action.
     */
    public void applyButtonPressed(Object sender)
    {
        controller.applyButtonPressed();
    }

    /**
     * Called when the cancel button is pressed.
     * @param sender object that sent the action.
     */
    public void cancelButtonPressed(Object sender)
    {
        controller.cancelButtonPressed();
    }

    /**
     * Called when the clean old logs button is pressed.
     * @param sender Object that sent the action.
     */
    public void cleanOldLogsButtonPressed(Object sender)
    {
        controller.cleanOldLogsButtonPressed();
    }

    /**
     * Called when the create verbose logs button is pressed.
     * @param sender Object that sent the action.
     */
    public void createVerboseLogsButtonPressed(Object sender)
    {
        controller.createVerboseLogsButtonPressed();
    }

    /**
     * Called when the display times in 24 hour mode button is pressed.
     * @param sender Object that sent the action.
     */
    public void displayTimesIn24HRPressed(Object sender)
    {
        controller.displayTimesIn24HRPressed();
    }

    /**
     * Called when the display times AM/PM mode button is pressed.
     * @param sender Object that sent the action.
     */
    public void displayTimesinAMPMPressed(Object sender)
    {
        controller.displayTimesinAMPMPressed();
    }

    /**
     * Called when an item is selected from the time to keep old logs popup.
     * @param sender Object that sent the action.
     */
    public void timeToKeepOldLogsSelected(Object sender)
    {
        controller.timeToKeepOldLogsSelected();
    }

    /**
     * Called when an item is selected in the verbose log level popup.
     * @param sender Object that sent the action.
     */
    public void verboseLogLevelSelected(Object sender)
    {
        controller.verboseLogLevelSelected();
    }

    /**
     * Called when the remove old versions button is pressed.
     * @param sender Object that sent the action.
     */
    public void removeOldVersionsButtonPressed(Object sender)
    {
        controller.removeOldVersionsButtonPressed();
    }

    /**
     * Called when the check for updates button is pressed.
     * @param sender Object that sent the action.
     */
    public void checkForUpdatesButtonPressed(Object sender)
    {
        controller.checkForUpdatesButtonPressed();
    }

    /**
     * Accessor to find out if the remove old versions button is selected.
     * @return true if selected, false if unselected.
     */
    public boolean getRemoveOldVersionsButtonSelected()
    {
        // Any state other than 1, including mixed, reads as unselected.
        if(this.removeOldVersionsButton.state() == 1)
            return true;
        else
            return false;
    }

    /**
     * Modifier to change the selected state of the remove old versions button.
     * @param newState new state of the button. 
     */
    public void setRemoveOldVersionsButtonSelected(boolean newState)
    {
        if (newState)
            removeOldVersionsButton.setState(1);
        else
            removeOldVersionsButton.setState(0);
    }

    /**
     * Called when one of the arrow buttons on the versions to keep stepper is pressed
     * @param sender Object that sent the action.
     */
    public void versionsToKeepStepperPressed(Object sender)
    {
        // Copy the stepper value into the text field before notifying the controller, so both show
        // the same number when the controller reads it back.
        versionsToKeepTextField.setStringValue(Integer.toString(versionsToKeepStepper.intValue()));
        controller.versionsToKeepValueChanged();
    }

    /**
     * Accessor to set the versions to keep value.  Sets both the text field and the stepper to the same value.
     * @param newValue int value to set the stepper and text field to.
     */
    public void setVersionsToKeepValue(int newValue)
    {
        // Field and stepper are always set together. Nothing is clamped here, so the caller owns
        // the range.
        versionsToKeepTextField.setStringValue(Integer.toString(newValue));
        versionsToKeepStepper.setIntValue(newValue);
    }

    /**
     * Accessor of the version to keep stepper's value.
     * @return The int value of the versions to keep stepper.
     */
    public int getVersionsToKeepValue()
    {
        // Reads the stepper, not the text field, so typed text counts only once textEntered has
        // copied it to the stepper.
        return versionsToKeepStepper.intValue();
    }

    public String getVersionsToKeepStringValue()
    {
        return versionsToKeepTextField.stringValue();
    }

    public int getVersionsToKeepStepperValue()
    {
        return versionsToKeepStepper.intValue();
    }

    /**
     * Called when the browse as administrator button is pressed.
     * @param sender Object that sent the action.
     */
    public void browseAsAdministratorButtonPressed(Object sender)
    {
        controller.browseAsAdministratorButtonPressed();
    }
    
    /**
     * Modifier to select or deselect the AM/PM button.
     * @param selected true to select, false to deselect the button.
     */
    public void setUseAMPMSelected(boolean selected)
    {
        // Only this cell changes. The 24-hour cell is set separately through setUse24HrSelected.
        if(selected)
            displayTimesInAMPMButton.setState(1);
        else
            displayTimesInAMPMButton.setState(0);
    }

    /**
     * Modifier to select or deselect the 24 Hour button.
     * @param selected true to select, false to deselect the button.
     */
    public void setUse24HrSelected(boolean selected)
    {
        if(selected)
            displayTimesIn24HrButton.setState(1);
        else
            displayTimesIn24HrButton.setState(0);
    }


    /**
     * Accessor to change the model for the Preferences Sheet.
     * @param newModel Model for the Preferences Sheet
     */
    public void setModel(PreferencesModel newModel)
    {
        controller.setModel(newModel);
    }

    /**
     * Dismisses a modal dialog.
     */
    public void dismiss()
    {
        // Ends the runModalForWindow loop in showSheet, which then closes and hides the sheet.
        NSApplication.sharedApplication().stopModal();
    }

    /**
     * Called when the enable full incremental backup button is pressed
     * @param sender Object that sent the action.
     */
    public void enableFullIncrementalButtonPressed(Object sender)
    {
        controller.enableFullIncrementalButtonPressed();
    }

    /**
     * Accessor to find out if the enable full incremental button is selected.
     * @return true if selected, false if unselected.
     */
    public boolean getEnableFullIncrementalButtonSelected()
    {
        if(this.enableFullIncrementalButton.state() == 1)
            return true;
        else
            return false;
    }

    /**
     * Modifier to change the selected state of the enable full incremental button.
     * @param newState new state of the button. 
     */
    public void setEnableFullIncrementalButtonSelected(boolean newState)
    {
        if (newState)
            enableFullIncrementalButton.setState(1);
        else
            enableFullIncrementalButton.setState(0);
    }

    /**
     * Accessor to find out if the browse as administrator button is selected.
     * @return true if selected, false if unselected.
     */
    public boolean getBrowseAsAdministratorButtonSelected()
    {
        if(this.browseAsAdministratorButton.state() == 1)
            return true;
        else
            return false;
    }

    /**
     * Modifier to change the selected state of the browse as administrator button.
     * @param newState new state of the button. 
     */
    public void setBrowseAsAdministratorButtonSelected(boolean newState)
    {
        if (newState)
            browseAsAdministratorButton.setState(1);
        else
            browseAsAdministratorButton.setState(0);
    }
    
    public void showSuccessfulStatusButtonPressed(Object sender)
    {
        controller.showSuccessfulStatusButtonPressed();
    }


    public boolean getShowSuccessfulStatusButtonSelected()
    {
        if(this.showSuccessfulStatusButton.state() == 1)
            return true;
        else
            return false;
    }

    public void setShowSuccessfulStatusButtonSelected(boolean inSelected)
    {
    	if (inSelected)
    		showSuccessfulStatusButton.setState(1);
    	else
    		showSuccessfulStatusButton.setState(0);
    }
    
    public int getVerboseLogLevelIndex()
    {
        // Returns the popup position, or -1 when no item is selected.
        return verboseLogLevelPopUp.indexOfSelectedItem();
    }
    
    public void setVerboseLogLevelIndex(int newIndex)
    {
        verboseLogLevelPopUp.selectItemAtIndex(newIndex);
    }
    
    public void enableVerboseLogLevelIndex(boolean enable)
    {
        verboseLogLevelPopUp.setEnabled(enable);
    }
    
    public boolean getCreateVerboseLogsButtonSelected()
    {
        if (createVerboseLogsButton.state() == 1)
            return true;
        else
            return false;
    }

    public void setCreateVerboseLogsButtonSelected(boolean select)
    {
        if (select)
            createVerboseLogsButton.setState(1);
        else
            createVerboseLogsButton.setState(0);
    }
    
    public boolean getCleanOldLogsButtonSelected()
    {
        if (cleanOldLogsButton.state() == 1)
            return true;
        else
            return false;
    }

    public void setCleanOldLogsButtonSelected(boolean select)
    {
        if (select)
            cleanOldLogsButton.setState(1);
        else
            cleanOldLogsButton.setState(0);
    }
    
    public int getTimeToKeepOldLogsIndex()
    {
        return timeToKeepOldLogsPopUp.indexOfSelectedItem();
    }
    
    public void setTimeToKeepOldLogsIndex(int setIndex)
    {
        timeToKeepOldLogsPopUp.selectItemAtIndex(setIndex);
    }
    
    public void enableTimeToKeepOldLogsPopup(boolean enable)
    {
        timeToKeepOldLogsPopUp.setEnabled(enable);
    }
    
    /**
     * Called when a text field is emptied.  Resets the versions to keep value to 1.
     * @param fieldName Name of the field that was emptied.
     */
    public void fieldEmpty(String fieldName) {
        // An emptied field becomes 1, the same lower bound textEntered enforces. Field and stepper
        // are both reset before the controller is told.
        this.setVersionsToKeepValue(1);
        controller.versionsToKeepValueChanged();
    }

    /**
     * Called when a text field is filled with text.  This method does nothing.
     * @param fieldName Name of the field that was filled.
     * @param fieldValue Text of the field.
     */
    public void fieldFull(String fieldName, String fieldValue) {
    }

    /**
     * Called when text entry in a field has ended.
     * @param fieldName Name of the field.
     * @param fieldValue Text that was entered.
     */
    public void textEntered(String fieldName, String fieldValue) {
        
        int intVal;
        try
        {
            intVal = Integer.parseInt(fieldValue);
        }
        catch (NumberFormatException e)
        {
            // Text that does not fit in an int is replaced by the stepper's current value.
            versionsToKeepTextField.setStringValue(Integer.toString(versionsToKeepStepper.intValue()));
            return;
        }
        // Values below 1 are raised to 1, e.g. "0" or "-3" become 1. The field text is rewritten
        // so the display matches the stepper.
        if (intVal < 1)
        {
            intVal = 1;
            versionsToKeepTextField.setStringValue("1");
        }
        // Set after clamping, so getVersionsToKeepValue returns the clamped number.
        versionsToKeepStepper.setIntValue(intVal);
        controller.versionsToKeepValueChanged();
    }

    public void retainAuthorizationButtonPressed(Object sender)
    {
        controller.retainAuthorizationButtonPressed();
    }
    
    public boolean getRetainAuthorizationButtonSelected()
    {
        if (retainAuthorizationButton.state() == 1)
            return true;
        else
            return false;
    }
    
    public void setRetainAuthorizationButtonSelected(boolean selected)
    {
        if (selected)
            retainAuthorizationButton.setState(1);
        else
            retainAuthorizationButton.setState(0);
    }
    
    public boolean getCheckForUpdatesButtonSelected()
    {
        if (checkForUpdatesButton.state() == 1)
            return true;
        else
            return false;
    }
    
    public void setCheckForUpdatesButtonSelected(boolean selected)
    {
        if (selected)
            checkForUpdatesButton.setState(1);
        else
            checkForUpdatesButton.setState(0);
    }
    
    public void wakeupTypeSelected(Object sender)
    {
        controller.wakeupTypeSelected();
    }
    
    public int getWakeupTypeSelected()
    {
        return wakeupTypePopup.indexOfSelectedItem();
    }
    
    public void setWakeupTypeSelected(int selectedType)
    {
        wakeupTypePopup.selectItemAtIndex(selectedType);
    }
    
    /**
     * Attached as a sheet to preferencesSheet, so the nib must already be loaded.
     */
    public void showDisableFullIncrementalNotAllowed()
    {
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runWarningAlertSheet(
                Messages.getString("PreferencesViewSheet.CantDisableFullIncrementalTitle"), //$NON-NLS-1$
                Messages.getString("PreferencesViewSheet.CantDisableFullIncrementalMsg"), //$NON-NLS-1$
        		Messages.getString("PreferencesViewSheet.OK"), //$NON-NLS-1$
                "", //$NON-NLS-1$
                "", //$NON-NLS-1$
                preferencesSheet);
    }

    public void launchOnCompletionButtonPressed(Object source)
    {
    	controller.launchOnCompletionButtonPressed();
    }
    
    public int getLaunchOnCompletionIndex()
    {
    	return launchOnCompletionPopupButton.indexOfSelectedItem();
    }
    
    public void setLaunchOnCompletionIndex(int index)
    {
    	launchOnCompletionPopupButton.selectItemAtIndex(index);
    }
}
