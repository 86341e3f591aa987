package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.PreferencesModel.EmailInfoToSend;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.MaxLogSizeToSend;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.SMSCarrier;
import com.qualatia.indelible.client.indelible3ui.PreferencesModel.SendFinishedEmailCondition;

/**
 * The view of the preferences dialog.  Popups are exchanged as indexes: time to keep old logs
 * 0 to 4 (a day, a week, 2 weeks, 3 weeks, a month), verbose log level 0 to 1 (verbose, debug),
 * wake-up type and launch on completion 0 to 2.  The email notification members are used only
 * where the vendor supports email notifications, and the send-from members only where the
 * notifications are not sent over HTTP.
 */
public interface PreferencesViewIF
{
	public void dismiss();
	public void setModel(PreferencesModel model);

	// General
	public void setUseAMPMSelected(boolean useAMPM);
	public void setUse24HrSelected(boolean use24Hr);
	public void setBrowseAsAdministratorButtonSelected(boolean browseAsAdministrator);
	public boolean getBrowseAsAdministratorButtonSelected();
	public void setRetainAuthorizationButtonSelected(boolean retainAuthorization);
	public boolean getRetainAuthorizationButtonSelected();
	public void setCheckForUpdatesButtonSelected(boolean checkForUpdates);
	public boolean getCheckForUpdatesButtonSelected();
	public int getWakeupTypeSelected();
	public void setWakeupTypeSelected(int wakeupType);

	// Backup
	public void setRemoveOldVersionsButtonSelected(boolean removeOldVersions);
	public boolean getRemoveOldVersionsButtonSelected();
	public void setVersionsToKeepValue(int versionsToKeep);
	public String getVersionsToKeepStringValue();
	public int getVersionsToKeepStepperValue();
	public int getVersionsToKeepValue();
	public boolean getEnableFullIncrementalButtonSelected();
	public void setEnableFullIncrementalButtonSelected(boolean enableFullIncremental);
	/**
	 * Pairs with PreferencesModel.setEnableFullIncremental returning false when disabling is
	 * refused.
	 */
	public void showDisableFullIncrementalNotAllowed();
	public void setOverlapScanningAndCopying(boolean overlapScanningAndCopying);
	public boolean getOverlapScanningAndCopying();

	// Logging
	public void setCreateVerboseLogsButtonSelected(boolean createVerboseLogs);
	public boolean getCreateVerboseLogsButtonSelected();
	public void setVerboseLogLevelIndex(int verboseLogLevelIndex);
	public int getVerboseLogLevelIndex();
	public void enableVerboseLogLevelIndex(boolean enable);
	public void setCleanOldLogsButtonSelected(boolean cleanOldLogs);
	public boolean getCleanOldLogsButtonSelected();
	public void enableTimeToKeepOldLogsPopup(boolean enable);
	public int getTimeToKeepOldLogsIndex();
	public void setTimeToKeepOldLogsIndex(int timeToKeepOldLogs);
	public void setCreateTextLogFiles(boolean createTextLogFiles);
	public boolean getCreateTextLogFiles();

	// Notifications
	public void setShowSuccessfulStatusButtonSelected(boolean showSuccessfulStatus);
	public boolean getShowSuccessfulStatusButtonSelected();
	public boolean getUseNotificationCenter();
	public void setUseNotificationCenter(boolean useNotificationCenter);
	public void showUseNotificationCenterButton(boolean show);
	public int getLaunchOnCompletionIndex();
	public void setLaunchOnCompletionIndex(int launchOnCompletionIndex);

	// Email notifications
	public boolean getSendEmailNotifications();
	public void setSendEmailNotifications(boolean sendEmailNotifications);
	public void enableEmailNotificationsPanel(boolean enable);
	public String getSystemID();
	public void setSystemID(String systemID);
	public void setSendFromList(String[] addresses);
	public void setSendFromIndex(int index);
	public int getSendFromIndex();
	public void setSendTo(String sendTo);
	public String getSendTo();
	public void setSendToSMS(String sendToSMS);
	public String getSendToSMS();
	public void setSMSCarrier(SMSCarrier carrier);
	public SMSCarrier getSMSCarrier();
	public void setSendEmailNotificationsWhenBackupStartSelected(boolean selected);
	public boolean getSendEmailNotificationsWhenBackupStartSelected();
	public SendFinishedEmailCondition getFinishedEmailCondition();
	public void setFinishedEmailCondition(SendFinishedEmailCondition sendFinishedEmailCondition);
	public void setInfoToSend(EmailInfoToSend info);
	public EmailInfoToSend getSelectedInfoToSend();
	public EmailInfoToSend getEmailInfoToSend();
	public void setEmailInfoToSend(EmailInfoToSend infoToSend);
	public MaxLogSizeToSend getMaxLogFileSizeToSend();
	public void setMaxLogSizeToSend(MaxLogSizeToSend maxLogSizeToSend);
	public void enableSendTestEmailButton(boolean enable);
	/**
	 * A warning over the dialog, e.g. that the address to send to is not valid
	 */
	public void showEmailWarning(String title, String message);
}
