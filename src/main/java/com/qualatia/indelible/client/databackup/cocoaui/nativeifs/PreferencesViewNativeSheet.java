/*
 * Connects a preferences sheet to a PreferencesViewSheet. Native methods load, show and dismiss
 * the sheet and read or set each control. Every Java-bodied method only passes a control event on
 * to the stored view, so event handling lives in the view and this class keeps no preference state
 * of its own. The constructor needs the view ready, because it stores it and then calls init().
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.PreferencesViewSheet;

public class PreferencesViewNativeSheet  extends CocoaNativeObjectBase	
{
	/**
	 * The sole target of the forwarded events; only the constructor assigns it.
	 */
	private PreferencesViewSheet javaView;
	
	public PreferencesViewNativeSheet(PreferencesViewSheet javaView)
	{
		this.javaView = javaView;
		// Runs after the field is set, so a callback reached during native initialisation does not
		// see a null view.
		init();
	}
	public native void init();
	public native void loadNib();
	public native void showSheet(CocoaNativeObjectBase sheet);

	public native boolean getRemoveOldVersionsButtonSelected();
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}

	public void applyButtonPressed()
	{
		javaView.applyButtonPressed();
	}

	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}

	public void cleanOldLogsButtonPressed()
	{
		javaView.cleanOldLogsButtonPressed();
	}

	public void createVerboseLogsButtonPressed()
	{
		javaView.createVerboseLogsButtonPressed();
	}

	public void displayTimesIn24HRPressed()
	{
		javaView.displayTimesIn24HRPressed();
	}

	public void displayTimesinAMPMPressed()
	{
		javaView.displayTimesinAMPMPressed();
	}

	public void timeToKeepOldLogsSelected()
	{
		javaView.timeToKeepOldLogsSelected();
	}

	public void verboseLogLevelSelected()
	{
		javaView.verboseLogLevelSelected();
	}

	
	
	public void removeOldVersionsButtonPressed()
	{
		javaView.removeOldVersionsButtonPressed();
	}

	public void checkForUpdatesButtonPressed()
	{
		javaView.checkForUpdatesButtonPressed();
	}
	
	public void browseAsAdministratorButtonPressed()
	{
		javaView.browseAsAdministratorButtonPressed();
	}

	public void enableFullIncrementalButtonPressed()
	{
		javaView.enableFullIncrementalButtonPressed();
	}
	
	public void launchOnCompletionButtonPressed()
	{
		javaView.launchOnCompletionButtonPressed();
	}
	
	public void versionsToKeepStepperPressed()
	{
		javaView.versionsToKeepStepperPressed();
	}
	
	public void retainAuthorizationButtonPressed()
	{
		javaView.retainAuthorizationButtonPressed();
	}
	
	public void showSuccessfulStatusButtonPressed()
	{
		javaView.showSuccessfulStatusButtonPressed();
	}
	
	public void wakeupTypeSelected()
	{
		javaView.wakeupTypeSelected();
	}
	
	public native void setRemoveOldVersionsButtonSelected(boolean selected);
	/**
	 * The versions-to-keep count is exposed both as the text field's string and as the stepper's
	 * int. This class links neither to the other, so setting one here does nothing to the other.
	 */
	public native void setVersionsToKeepTextFieldStringValue(String value);
	public native String getVersionsToKeepTextFieldStringValue();
	public native void setVersionsToKeepStepperIntValue(int value);
	public native int getVersionsToKeepStepperValue();
	/**
	 * The AM/PM and 24-hour choices are set by two separate calls and have no getters in this
	 * class. The active time format can be learned only from which of the two press events
	 * arrived.
	 */
	public native void setUseAMPMSelected(boolean selected);
	public native void setUse24HrSelected(boolean selected);
	public native boolean getEnableFullIncrementalButtonSelected();
	public native void setEnableFullIncrementalButtonSelected(boolean selected);
	public native void dismiss();

	public native boolean getBrowseAsAdministratorButtonSelected();
	public native void setBrowseAsAdministratorButtonSelected(boolean selected);
	
	public native boolean getShowSuccessfulStatusButtonSelected();
	public native void setShowSuccessfulStatusButtonSelected(boolean selected);
	
	/**
	 * Verbose log level travels as a selection index rather than a level value, with a separate
	 * call to enable or disable its control.
	 */
	public native int getVerboseLogLevelIndex();
	public native void setVerboseLogLevelIndex(int index);
	public native void enableVerboseLogLevelIndex(boolean enable);
	public native boolean getCreateVerboseLogsButtonSelected();
	public native void setCreateVerboseLogsButtonSelected(boolean selected);
	public native boolean getCleanOldLogsButtonSelected();
	public native void setCleanOldLogsButtonSelected(boolean selected);
	/**
	 * Log retention is likewise an index, with its own enable call, enableTimeToKeepOldLogsPopup.
	 */
	public native int getTimeToKeepOldLogsIndex();
	public native void setTimeToKeepOldLogsIndex(int index);
	public native void enableTimeToKeepOldLogsPopup(boolean enable);
	
	public native boolean getRetainAuthorizationButtonSelected();
	public native void setRetainAuthorizationButtonSelected(boolean enable);
	
	public native boolean getCheckForUpdatesButtonSelected();
	public native void setCheckForUpdatesButtonSelected(boolean selected);
	
	/**
	 * Unlike the boolean get...Selected getters above, the wakeup type is an int selector.
	 */
	public native int getWakeupTypeSelected();
	public native void setWakeupTypeSelected(int which);
	
	public native int getLaunchOnCompletionIndex();
	public native void setLaunchOnCompletionIndex(int index);
}
