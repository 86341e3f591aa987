package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Moves preference values between PreferencesViewIF and PreferencesModel.  Nothing is saved until
 * Apply commits the model.
 */
public class PreferencesController
{
	private PreferencesModel model;
	private PreferencesViewIF view;
	Logger logger = Logger.getLogger(PreferencesController.class);

	public PreferencesController(PreferencesViewIF inView)
	{
		view = inView;
	}

	public void setModel(PreferencesModel inModel)
	{
		model = inModel;
	}

	/**
	 * Saves the settings and closes the dialog.  A number of versions to keep below 1, or email
	 * notifications without a valid address to send them to, is refused: nothing is saved and the
	 * dialog stays open.
	 */
	public void applyButtonPressed()
	{
		int versionsToKeep = view.getVersionsToKeepValue();
		if (versionsToKeep <= 0)
		{
			view.setVersionsToKeepValue(model.getVersionsToKeep());
			return;
		}
		model.setVersionsToKeep(versionsToKeep);
		if (VendorProperties.eMailNotificationsSupported() && model.getSendEmailNotifications() && !checkSendToAddress())
			return;
		try
		{
			model.commitProperties();
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return;
		}
		view.dismiss();
	}

	/**
	 * Cancel the model's current settings and go back to the last saved values
	 */
	public void cancelButtonPressed()
	{
		model.initProperties();
		view.dismiss();
	}

	/**
	 * Reverts to the last saved settings
	 */
	public void reset()
	{
		model.initProperties();
		show();
	}

	/**
	 * Sets the controls to what's in the model
	 */
	public void show()
	{
		view.setUseAMPMSelected(model.getUseAMPM());
		view.setUse24HrSelected(!model.getUseAMPM());
		view.setBrowseAsAdministratorButtonSelected(model.getBrowseAsAdministrator());
		view.setRetainAuthorizationButtonSelected(model.getRetainAuthorization());
		view.setCheckForUpdatesButtonSelected(model.getCheckForUpdates());
		view.setWakeupTypeSelected(model.getWakeupType());

		view.setRemoveOldVersionsButtonSelected(model.getRemoveOldVersions());
		view.setVersionsToKeepValue(model.getVersionsToKeep());
		view.setEnableFullIncrementalButtonSelected(model.getEnableFullIncremental());
		view.setOverlapScanningAndCopying(model.getOverlapScanningAndCopying());

		view.setCreateVerboseLogsButtonSelected(model.createVerboseLogFiles());
		view.enableVerboseLogLevelIndex(model.createVerboseLogFiles());
		if (model.getVerboseLogLevel().toInt() == Level.DEBUG_INT)
			view.setVerboseLogLevelIndex(1);
		else
			view.setVerboseLogLevelIndex(0);
		view.setCleanOldLogsButtonSelected(model.getCleanOldLogs());
		view.enableTimeToKeepOldLogsPopup(model.getCleanOldLogs());
		// Stored days are rounded up to the next popup entry, e.g. 10 days shows as 2 weeks
		int daysToRetainLogs = model.getDaysToRetainLogFiles();
		if (daysToRetainLogs <= 1)
			view.setTimeToKeepOldLogsIndex(0);
		else if (daysToRetainLogs <= 7)
			view.setTimeToKeepOldLogsIndex(1);
		else if (daysToRetainLogs <= 14)
			view.setTimeToKeepOldLogsIndex(2);
		else if (daysToRetainLogs <= 21)
			view.setTimeToKeepOldLogsIndex(3);
		else
			view.setTimeToKeepOldLogsIndex(4);
		view.setCreateTextLogFiles(model.getCreateTextLogFiles());

		view.setShowSuccessfulStatusButtonSelected(model.showSuccessfulStatus());
		// Notification Center is the Mac's
		view.showUseNotificationCenterButton(SystemInfo.getSystemInfo().getOSType() == OSType.kMacOSX);
		view.setUseNotificationCenter(model.getUseNotificationCenter());
		view.setLaunchOnCompletionIndex(model.getLaunchOnCompletionType());

		if (VendorProperties.eMailNotificationsSupported())
		{
			view.setSendEmailNotifications(model.getSendEmailNotifications());
			view.setSystemID(model.getSystemID());
			if (!VendorProperties.sendEmailNotificationsViaHTTP())
			{
				view.setSendFromList(model.getSendFromAddresses());
				view.setSendFromIndex(model.getSendFromIndex());
			}
			view.setSendTo(model.getSendTo());
			view.setSendToSMS(model.getSendToSMS());
			view.setSMSCarrier(model.getSMSCarrier());
			view.setSendEmailNotificationsWhenBackupStartSelected(model.getSendEmailWhenBackupStarts());
			view.setFinishedEmailCondition(model.getSendFinishedEmailCondition());
			view.setEmailInfoToSend(model.getEmailInfoToSend());
			view.setMaxLogSizeToSend(model.getMaxLogSizeToSend());
			view.enableEmailNotificationsPanel(model.getSendEmailNotifications());
			view.enableSendTestEmailButton(model.getSendEmailNotifications() && PreferencesModel.isValidEmailAddress(model.getSendTo()));
		}
	}

	/**
	 * Refuses, with the program's message, an empty or malformed address to send the
	 * notifications to.
	 */
	boolean checkSendToAddress()
	{
		if (PreferencesModel.isValidEmailAddress(model.getSendTo()))
			return true;
		String message;
		if (model.getSendTo().trim().length() == 0)
			message = __("Please enter the email address the notifications are sent to.");
		else
			message = MessageFormat.format(__("\"{0}\" is not a valid email address.  Please enter an address such as name@example.com."), model.getSendTo());
		view.showEmailWarning(__("Invalid email address"), message);
		return false;
	}

	// General

	public void displayTimesIn24HRPressed()
	{
		model.setAMPM(false);
	}

	public void displayTimesinAMPMPressed()
	{
		model.setAMPM(true);
	}

	public void browseAsAdministratorButtonPressed()
	{
		model.setBrowseAsAdministrator(view.getBrowseAsAdministratorButtonSelected());
	}

	public void retainAuthorizationButtonPressed()
	{
		model.setRetainAuthorization(view.getRetainAuthorizationButtonSelected());
	}

	public void checkForUpdatesButtonPressed()
	{
		model.setCheckForUpdates(view.getCheckForUpdatesButtonSelected());
	}

	public void wakeupTypeSelected()
	{
		model.setWakeupType(view.getWakeupTypeSelected());
	}

	// Backup

	public void removeOldVersionsButtonPressed()
	{
		model.setRemoveOldVersions(view.getRemoveOldVersionsButtonSelected());
	}

	/**
	 * A number below 1 stays out of the model, so that Apply, refusing it, shows the number kept.
	 */
	public void versionsToKeepValueChanged()
	{
		if (view.getVersionsToKeepValue() > 0)
			model.setVersionsToKeep(view.getVersionsToKeepValue());
	}

	/**
	 * The model may refuse to turn it off; the button is then put back and the user told.
	 */
	public void enableFullIncrementalButtonPressed()
	{
		if (!model.setEnableFullIncremental(view.getEnableFullIncrementalButtonSelected()))
		{
			view.setEnableFullIncrementalButtonSelected(model.getEnableFullIncremental());
			view.showDisableFullIncrementalNotAllowed();
		}
	}

	public void overlapScanningAndCopyingPressed()
	{
		model.setOverlapScanningAndCopying(view.getOverlapScanningAndCopying());
	}

	// Logging

	public void createVerboseLogsButtonPressed()
	{
		model.setCreateVerboseLogFiles(view.getCreateVerboseLogsButtonSelected());
		view.enableVerboseLogLevelIndex(model.createVerboseLogFiles());
	}

	/**
	 * Index 0 is verbose (INFO), 1 is DEBUG
	 */
	public void verboseLogLevelSelected()
	{
		switch (view.getVerboseLogLevelIndex())
		{
		case 0:	model.setVerboseLogLevel(Level.INFO);
				break;
		case 1:	model.setVerboseLogLevel(Level.DEBUG);
				break;
		}
	}

	public void cleanOldLogsButtonPressed()
	{
		model.setCleanOldLogs(view.getCleanOldLogsButtonSelected());
		view.enableTimeToKeepOldLogsPopup(model.getCleanOldLogs());
	}

	/**
	 * Index to days: 0 a day, 1 a week, 2 two weeks, 3 three weeks, 4 a month (30 days)
	 */
	public void timeToKeepOldLogsSelected()
	{
		int [] days = {1, 7, 14, 21, 30};
		int index = view.getTimeToKeepOldLogsIndex();
		if (index >= 0 && index < days.length)
			model.setDaysToRetainLogFiles(days[index]);
	}

	public void createTextLogFilesSelected()
	{
		model.setCreateTextLogFiles(view.getCreateTextLogFiles());
	}

	// Notifications

	public void showSuccessfulStatusButtonPressed()
	{
		model.setShowSuccessfulStatus(view.getShowSuccessfulStatusButtonSelected());
	}

	public void useNotificationCenterButtonSelected()
	{
		model.setUseNotificationCenter(view.getUseNotificationCenter());
	}

	public void launchOnCompletionTypeSelected()
	{
		model.setLaunchOnCompletionType(view.getLaunchOnCompletionIndex());
	}

	// Email notifications

	public void sendEmailNotificationsButtonSelected()
	{
		model.setSendEmailNotifications(view.getSendEmailNotifications());
		view.enableEmailNotificationsPanel(model.getSendEmailNotifications());
		view.enableSendTestEmailButton(model.getSendEmailNotifications() && PreferencesModel.isValidEmailAddress(model.getSendTo()));
	}

	public void systemIDModified()
	{
		model.setSystemID(view.getSystemID());
	}

	public void sendFromComboBoxSelected()
	{
		model.setSendFromIndex(view.getSendFromIndex());
	}

	public void sendToTextModified()
	{
		model.setSendTo(view.getSendTo());
		view.enableSendTestEmailButton(model.getSendEmailNotifications() && PreferencesModel.isValidEmailAddress(model.getSendTo()));
	}

	public void sendToSMSModified()
	{
		model.setSendToSMS(view.getSendToSMS());
	}

	public void smsCarrierSelected()
	{
		model.setSMSCarrier(view.getSMSCarrier());
	}

	public void sendEMailNotificationsWhenBackupStartSelected()
	{
		model.setSendEmailWhenBackupStarts(view.getSendEmailNotificationsWhenBackupStartSelected());
	}

	public void backupFinishedNotificationSelected()
	{
		model.setSendFinishedEmailCondition(view.getFinishedEmailCondition());
	}

	public void infoToSendSelected()
	{
		model.setEmailInfoToSend(view.getEmailInfoToSend());
	}

	public void maxToSendSelected()
	{
		model.setMaxLogSizeToSend(view.getMaxLogFileSizeToSend());
	}

	/**
	 * The address is checked first.  A test can only go out from a mail account, and the user is
	 * told when there is none to send from.
	 */
	public void sendTestEmailButtonSelected()
	{
		if (!checkSendToAddress())
			return;
		if (model.getSendFromAddresses().length == 0)
			view.showEmailWarning(__("Test email not sent"), MessageFormat.format(__("There is no mail account to send the test to {0} from."), model.getSendTo()));
	}
}
