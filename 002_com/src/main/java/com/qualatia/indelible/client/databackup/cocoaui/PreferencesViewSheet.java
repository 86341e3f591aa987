/*
 * Runs a preferences sheet that sends every user action to a PreferencesController, which reads
 * and writes control state back through the getters and setters here. Outlets are public fields
 * that the nib fills in. awakeFromNib then wraps the versions text field in a
 * NumberEntryTextFieldDelegate, which reports back through fieldEmpty, fieldFull and textEntered.
 * showSheet loads the nib on first use, resets the controller and blocks in a modal loop until
 * dismiss stops it; it then ends the sheet and hides it. The versions count lives in both a text
 * field and a stepper, and the stepper is the value read back.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSStepper;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.PreferencesController;
import com.qualatia.indelible.client.databackup.PreferencesModel;
import com.qualatia.indelible.client.databackup.PreferencesViewIF;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;

public class PreferencesViewSheet implements TextEmptyFullNotificationIF, PreferencesViewIF
{
	public NSWindow preferencesSheet;
	public NSButton applyButton, cancelButton, cleanOldLogsButton, createVerboseLogsButton, 
				removeOldVersionsButton, browseAsAdministratorButton, showSuccessfulStatusButton,
				retainAuthorizationButton, checkForUpdatesButton;
	public NSButtonCell displayTimesIn24HrButton, displayTimesInAMPMButton;
	public  NSPopUpButton verboseLogLevelPopUp, timeToKeepOldLogsPopUp;
	public NSTextField versionsToKeepTextField;
	public NSStepper versionsToKeepStepper;

	/**
	 * Built with this view when the object is constructed, before the nib has connected any
	 * outlet, so every control field is still null at that point.
	 */
	private PreferencesController controller = new PreferencesController(this);
	
	/**
	 * Holds the delegate made in awakeFromNib so that a reference to it lasts as long as this
	 * sheet.
	 */
	private NumberEntryTextFieldDelegate versionsFieldDelegate;

	public PreferencesViewSheet()
	{
		super();

	}
	/**
	 * Cocoa calls this after loading the nib connects the outlets, so versionsToKeepTextField is
	 * set by now. The name passed in comes back as fieldName, but the callbacks below ignore it
	 * and always act on the versions field.
	 */
	public void awakeFromNib()
	{
		versionsFieldDelegate = new NumberEntryTextFieldDelegate(versionsToKeepTextField, "VersionsToKeep", this);
	}

	public void showSheet(NSWindow targetWindow)
	{
		// The nib is loaded only while the sheet outlet is still null, so later calls reuse the
		// same window.
		if (preferencesSheet == null)
			loadNib();
		controller.reset();
		// This object is the modal delegate, and the selector is null, so no end callback is
		// invoked when the sheet closes.
		NSApplication.sharedApplication().beginSheet(preferencesSheet, targetWindow, this, null, this);
		// Blocks here until dismiss calls stopModal; only then does the code go on to end and hide
		// the sheet.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);

		// endSheet closes the sheet session and orderOut takes the window off screen; both are
		// needed before the next showSheet can begin a new sheet.
		NSApplication.sharedApplication().endSheet(preferencesSheet);
		preferencesSheet.orderOut(this);
	}

	public void loadNib()
	{
	    NSApplication.loadNibNamed("PreferencesSheet.nib", this);
	}


	public void applyButtonPressed(Object sender)
	{
		controller.applyButtonPressed();
	}
	
	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}

	
	public void cleanOldLogsButtonPressed(Object sender)
	{
		controller.cleanOldLogsButtonPressed();
	}

	
	public void createVerboseLogsButtonPressed(Object sender)
	{
		controller.createVerboseLogsButtonPressed();
	}

	
	public void displayTimesIn24HRPressed(Object sender)
	{
		controller.displayTimesIn24HRPressed();
	}

	
	public void displayTimesinAMPMPressed(Object sender)
	{
		controller.displayTimesinAMPMPressed();
	}

	public void timeToKeepOldLogsSelected(Object sender)
	{
		controller.timeToKeepOldLogsSelected();
	}

	
	public void verboseLogLevelSelected(Object sender)
	{
		controller.verboseLogLevelSelected();
	}

	public void removeOldVersionsButtonPressed(Object sender)
	{
		controller.removeOldVersionsButtonPressed();
	}
	
	public void checkForUpdatesButtonPressed(Object sender)
	{
		controller.checkForUpdatesButtonPressed();
	}
	
	/**
	 * These checkbox getters return true only for OnState, so an off or mixed state both read as
	 * false.
	 */
	public boolean getRemoveOldVersionsButtonSelected()
	{
		if (removeOldVersionsButton.state() == NSCell.OnState)
			return true;
		return false;
	}
	public void setRemoveOldVersionsButtonSelected(boolean newState)
	{
		if (newState == true)
			removeOldVersionsButton.setState(NSCell.OnState);
		else
			removeOldVersionsButton.setState(NSCell.OffState);
	}
	
	/**
	 * Copies the stepper value into the text field so the two controls agree, then tells the
	 * controller, which can read it back through getVersionsToKeepValue.
	 */
	public void versionsToKeepStepperPressed(Object sender)
	{
		versionsToKeepTextField.setStringValue(Integer.toString(versionsToKeepStepper.intValue()));
		controller.versionsToKeepValueChanged();
	}
	
	/**
	 * Sets both controls together so the text and the stepper never show different counts.
	 */
	public void setVersionsToKeepValue(int newValue)
	{
		versionsToKeepTextField.setStringValue(Integer.toString(newValue));
		versionsToKeepStepper.setIntValue(newValue);
	}
	
	/**
	 * Reads the stepper, not the text, so typing that has not yet gone through textEntered is not
	 * seen.
	 */
	public int getVersionsToKeepValue()
	{
		return versionsToKeepStepper.intValue();
	}
	
	public void browseAsAdministratorButtonPressed(Object sender)
	{
		controller.browseAsAdministratorButtonPressed();
	}
	
	public void setUseAMPMSelected(boolean selected)
	{
		if (selected)
			displayTimesInAMPMButton.setState(NSCell.OnState);
		else
			displayTimesInAMPMButton.setState(NSCell.OffState);
	}

	public void setUse24HrSelected(boolean selected)
	{
		if (selected)
			displayTimesIn24HrButton.setState(NSCell.OnState);
		else
			displayTimesIn24HrButton.setState(NSCell.OffState);
	}

	public void setModel(PreferencesModel newModel)
	{
		controller.setModel(newModel);
	}

	/**
	 * Ends the runModalForWindow loop that showSheet is blocked in, which then ends and hides the
	 * sheet.
	 */
	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}
	public boolean getBrowseAsAdministratorButtonSelected()
	{
		if (browseAsAdministratorButton.state() == NSCell.OnState)
			return true;
		return false;
	}
	public void setBrowseAsAdministratorButtonSelected(boolean newState)
	{
		if (newState == true)
			browseAsAdministratorButton.setState(NSCell.OnState);
		else
			browseAsAdministratorButton.setState(NSCell.OffState);
	}
	public void showSuccessfulStatusButtonPressed(Object sender)
	{
		controller.showSuccessfulStatusButtonPressed();
	}
	
	public boolean getShowSuccessfulStatusButtonSelected()
	{
		if (showSuccessfulStatusButton.state() == NSCell.OnState)
			return true;
		return false;
	}
	
	public void setShowSuccessfulStatusButtonSelected(boolean inSelected)
	{
		if (inSelected)
			showSuccessfulStatusButton.setState(NSCell.OnState);
		else
			showSuccessfulStatusButton.setState(NSCell.OffState);
	}
	
	/**
	 * NSPopUpButton gives -1 here when no item is selected.
	 */
	public int getVerboseLogLevelIndex()
	{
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
		if (createVerboseLogsButton.state() == NSCell.OnState)
			return true;
		return false;
	}

	public void setCreateVerboseLogsButtonSelected(boolean select)
	{
		if (select)
			createVerboseLogsButton.setState(NSCell.OnState);
		else
			createVerboseLogsButton.setState(NSCell.OffState);
	}

	public boolean getCleanOldLogsButtonSelected()
	{
		if (cleanOldLogsButton.state() == NSCell.OnState)
			return true;
		return false;
	}

	public void setCleanOldLogsButtonSelected(boolean select)
	{
		if (select)
			cleanOldLogsButton.setState(NSCell.OnState);
		else
			cleanOldLogsButton.setState(NSCell.OffState);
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
	 * An emptied versions field is reset to 1 in both controls, and the controller is told of the
	 * change.
	 */
	public void fieldEmpty(String fieldName)
	{
		setVersionsToKeepValue(1);

		controller.versionsToKeepValueChanged();
	}
	/**
	 * A full-field notice needs no action for this field.
	 */
	public void fieldFull(String fieldName, String fieldValue)
	{
	}
	/**
	 * Parses the typed text and copies it to the stepper. For example, "12" sets the stepper to
	 * 12, while "0" or "-3" become 1. Text that fails to parse, such as "abc", puts back the
	 * stepper's value and returns without telling the controller.
	 */
	public void textEntered(String fieldName, String fieldValue)
	{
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
		// Counts below 1 are raised to 1, and the text is rewritten so the field matches the
		// stepper.
		if (intVal < 1)
		{
			intVal = 1;
			versionsToKeepTextField.setStringValue("1");
		}
		versionsToKeepStepper.setIntValue(intVal);
		controller.versionsToKeepValueChanged();
	}
	public void retainAuthorizationButtonPressed(Object sender)
	{
		controller.retainAuthorizationButtonPressed();
		
	}
	
	public boolean getRetainAuthorizationButtonSelected()
	{
		if (retainAuthorizationButton.state() == NSCell.OnState)
			return true;
		return false;
	}
	
	public void setRetainAuthorizationButtonSelected(boolean selected)
	{
		if (selected)
			retainAuthorizationButton.setState(NSCell.OnState);
		else
			retainAuthorizationButton.setState(NSCell.OffState);
	}
	
	public boolean getCheckForUpdatesButtonSelected()
	{
		if (checkForUpdatesButton.state() == NSCell.OnState)
			return true;
		return false;
	}
	public void setCheckForUpdatesButtonSelected(boolean selected)
	{
		if (selected)
			checkForUpdatesButton.setState(NSCell.OnState);
		else
			checkForUpdatesButton.setState(NSCell.OffState);
	}
}
