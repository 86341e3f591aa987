/*
 * Java side of the preferences sheet. Each control action is forwarded to PreferencesController,
 * and the getters and setters let the controller read and set the controls. The sheet also listens
 * to the versions-to-keep text field: fieldEmpty and textEntered keep that field and its stepper
 * in step with a minimum of 1, and tell the controller after each change. showSheet loads the nib,
 * resets the controller and then shows the sheet. The warning about not disabling full and
 * incremental is run as an alert on this sheet through the Cocoa factory.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.PreferencesController;
import com.qualatia.indelible.client.databackup.PreferencesModel;
import com.qualatia.indelible.client.databackup.PreferencesViewIF;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.PreferencesViewNativeSheet;

public class PreferencesViewSheet implements TextEmptyFullNotificationIF, PreferencesViewIF
{
	private PreferencesViewNativeSheet nativeView;
	private PreferencesController controller;
	
	public PreferencesViewSheet()
	{
		nativeView = new PreferencesViewNativeSheet(this);
		controller = new PreferencesController(this);
	}
	
    public void awakeFromNib()
    {
    }
	
	public void showSheet(CocoaNativeObjectBase targetWindow)
	{
		// The nib is loaded before the reset, so the controls exist when the controller pushes
		// values into them.
		loadNib();
		controller.reset();
		nativeView.showSheet(targetWindow);
	}
	
	public void loadNib()
	{
		nativeView.loadNib();
	}
	
	public void applyButtonPressed()
	{
		controller.applyButtonPressed();
	}
	
	public void cancelButtonPressed() 
	{
		controller.cancelButtonPressed();
	}
	
	
	public void cleanOldLogsButtonPressed() 
	{
		controller.cleanOldLogsButtonPressed();
	}
	
	public void createVerboseLogsButtonPressed() 
	{
		controller.createVerboseLogsButtonPressed();
	}
	
	
	public void displayTimesIn24HRPressed() 
	{
		controller.displayTimesIn24HRPressed();
	}
	
	public void displayTimesinAMPMPressed() 
	{
		controller.displayTimesinAMPMPressed();
	}
	
	
	public void timeToKeepOldLogsSelected() 
	{
		controller.timeToKeepOldLogsSelected();
	}
	
	
	public void verboseLogLevelSelected() 
	{
		controller.verboseLogLevelSelected();
	}
	
	
	public void removeOldVersionsButtonPressed() 
	{
		controller.removeOldVersionsButtonPressed();
	}
	
	public void checkForUpdatesButtonPressed() 
	{
		controller.checkForUpdatesButtonPressed();
	}
	
	public boolean getRemoveOldVersionsButtonSelected()
	{
		return nativeView.getRemoveOldVersionsButtonSelected();
	}
	
	public void setRemoveOldVersionsButtonSelected(boolean newState)
	{
		nativeView.setRemoveOldVersionsButtonSelected(newState);
	}

	/**
	 * The controller syncs first, then the text field is rewritten from the stepper, so both
	 * controls agree before the change is reported.
	 */
	public void versionsToKeepStepperPressed() 
	{
		controller.syncVersionsToKeepValue();
		nativeView.setVersionsToKeepTextFieldStringValue(Integer.toString(getVersionsToKeepValue()));
		controller.versionsToKeepValueChanged();
	}

	/**
	 * Sets both controls so the text and the stepper show the same number.
	 */
	public void setVersionsToKeepValue(int newValue)
	{
		nativeView.setVersionsToKeepTextFieldStringValue(Integer.toString(newValue));
		nativeView.setVersionsToKeepStepperIntValue(newValue);
	}
	
	public String getVersionsToKeepStringValue()
	{
		return nativeView.getVersionsToKeepTextFieldStringValue();
	}
	
	/**
	 * This and getVersionsToKeepValue both read the stepper; the stepper holds the value and the
	 * text field mirrors it.
	 */
	public int getVersionsToKeepStepperValue()
	{
		return nativeView.getVersionsToKeepStepperValue();
	}
	
	public int getVersionsToKeepValue()
	{
		return nativeView.getVersionsToKeepStepperValue();
	}
	
	
	public void browseAsAdministratorButtonPressed()
	{
		controller.browseAsAdministratorButtonPressed();
	}
	
	/**
	 * Sets the AM/PM choice; the 24-hour choice has its own setter below, and the controller calls
	 * whichever it needs.
	 */
	public void setUseAMPMSelected(boolean selected)
	{
		nativeView.setUseAMPMSelected(selected);
	}
	
	public void setUse24HrSelected(boolean selected)
	{
		nativeView.setUse24HrSelected(selected);
	}

	public void setModel(PreferencesModel newModel)
	{
		controller.setModel(newModel);
	}

	public void dismiss()
	{
		nativeView.dismiss();
	}

	public void enableFullIncrementalButtonPressed()
	{
		controller.enableFullIncrementalButtonPressed();
	}

	public boolean getEnableFullIncrementalButtonSelected()
	{
		return nativeView.getEnableFullIncrementalButtonSelected();
	}

	public void setEnableFullIncrementalButtonSelected(boolean newState)
	{
		nativeView.setEnableFullIncrementalButtonSelected(newState);
	}

	public boolean getBrowseAsAdministratorButtonSelected()
	{
		return nativeView.getBrowseAsAdministratorButtonSelected();
	}

	public void setBrowseAsAdministratorButtonSelected(boolean newState)
	{
		nativeView.setBrowseAsAdministratorButtonSelected(newState);
	}

	public void showSuccessfulStatusButtonPressed()
	{
		controller.showSuccessfulStatusButtonPressed();
	}
	
	public boolean getShowSuccessfulStatusButtonSelected()
	{
		return(nativeView.getShowSuccessfulStatusButtonSelected());
	}
	
	public void setShowSuccessfulStatusButtonSelected(boolean inSelected)
	{
		nativeView.setShowSuccessfulStatusButtonSelected(inSelected);
	}

	/**
	 * Index-based getters and setters like this one pass popup positions straight through; what
	 * each index means is up to the controller.
	 */
	public int getVerboseLogLevelIndex()
	{
		return nativeView.getVerboseLogLevelIndex();
	}

	public void setVerboseLogLevelIndex(int newIndex)
	{
		nativeView.setVerboseLogLevelIndex(newIndex);
	}

	public void enableVerboseLogLevelIndex(boolean enable)
	{
		nativeView.enableVerboseLogLevelIndex(enable);
	}

	public boolean getCreateVerboseLogsButtonSelected()
	{
		return nativeView.getCreateVerboseLogsButtonSelected();
	}

	public void setCreateVerboseLogsButtonSelected(boolean select)
	{
		nativeView.setCreateVerboseLogsButtonSelected(select);
	}

	public boolean getCleanOldLogsButtonSelected()
	{
		return nativeView.getCleanOldLogsButtonSelected();
	}

	public void setCleanOldLogsButtonSelected(boolean select)
	{
		nativeView.setCleanOldLogsButtonSelected(select);
	}

	public int getTimeToKeepOldLogsIndex()
	{
		return nativeView.getTimeToKeepOldLogsIndex();
	}

	public void setTimeToKeepOldLogsIndex(int setIndex)
	{
		nativeView.setTimeToKeepOldLogsIndex(setIndex);
	}

	public void enableTimeToKeepOldLogsPopup(boolean enable)
	{
		nativeView.enableTimeToKeepOldLogsPopup(enable);
	}

	/**
	 * The field name is not checked, so any emptied field watched by this sheet resets the
	 * versions-to-keep value to 1 in both controls.
	 */
	public void fieldEmpty(String fieldName)
	{
		setVersionsToKeepValue(1);
		controller.versionsToKeepValueChanged();
	}

	/**
	 * Nothing is needed when the field is full; textEntered handles each change.
	 */
	public void fieldFull(String fieldName, String fieldValue)
	{
		// Do nothing
	}

	public void textEntered(String fieldName, String fieldValue)
	{
		// Example: "0" parses to 0, is raised to 1, and the text is rewritten to "1" before the
		// stepper is set.
		int intVal = Integer.parseInt(fieldValue);
		if (intVal < 1)
		{
			intVal = 1;
			nativeView.setVersionsToKeepTextFieldStringValue("1");
		}
		// The stepper always gets the clamped value, so getVersionsToKeepValue never returns less
		// than 1 after a text edit.
		nativeView.setVersionsToKeepStepperIntValue(intVal);
		controller.versionsToKeepValueChanged();
		
	}

	public void retainAuthorizationButtonPressed()
	{
		controller.retainAuthorizationButtonPressed();
	}

	public boolean getRetainAuthorizationButtonSelected()
	{
		return nativeView.getRetainAuthorizationButtonSelected();
	}

	public void setRetainAuthorizationButtonSelected(boolean selected)
	{
		nativeView.setRetainAuthorizationButtonSelected(selected);
	}

	public boolean getCheckForUpdatesButtonSelected()
	{
		return nativeView.getCheckForUpdatesButtonSelected();
	}

	public void setCheckForUpdatesButtonSelected(boolean selected)
	{
		nativeView.setCheckForUpdatesButtonSelected(selected);
	}

	public void wakeupTypeSelected()
	{
		controller.wakeupTypeSelected();
	}

	public int getWakeupTypeSelected()
	{
		return nativeView.getWakeupTypeSelected();
	}

	public void setWakeupTypeSelected(int selectedType)
	{
		nativeView.setWakeupTypeSelected(selectedType);
	}

	public void showDisableFullIncrementalNotAllowed()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runWarningAlertSheet(Messages.getString("PreferencesViewSheet.CantDisableFullIncrementalTitle"), Messages.getString("PreferencesViewSheet.CantDisableFullIncrementalMsg"), Messages.getString("PreferencesViewSheet.OK"), "", "", nativeView);
	}

	public void launchOnCompletionButtonPressed()
	{
		controller.launchOnCompletionButtonPressed();
	}

	public int getLaunchOnCompletionIndex()
	{
		return nativeView.getLaunchOnCompletionIndex();
	}

	public void setLaunchOnCompletionIndex(int index)
	{
		nativeView.setLaunchOnCompletionIndex(index);
	}
}
