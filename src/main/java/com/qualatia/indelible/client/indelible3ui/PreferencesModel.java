package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds an editable copy of the client preferences.  Setters change only this copy; nothing
 * reaches the shared preferences, their file and the executor until commitProperties runs.
 * Yes/no settings are stored as "Y" or "N", the email choices by their enum names.
 */
public class PreferencesModel extends IndelibleChangeModel
{
	/**
	 * What a notification email holds; the index is the place in the view's popup
	 */
	public enum EmailInfoToSend
	{
		kSummaryOnly,
		kAlertsOnly,
		kAlertsAndNotifications,
		kVerbose,
		kDebug;

		public int getIndex()
		{
			return ordinal();
		}

		/**
		 * No selection (-1) or an index past the last gives kSummaryOnly
		 */
		public static EmailInfoToSend fromIndex(int index)
		{
			if (index < 0 || index >= values().length)
				return kSummaryOnly;
			return values()[index];
		}
	}

	public enum MaxLogSizeToSend
	{
		k1KB,
		k10KB,
		k100KB,
		k1MB,
		k10MB,
		kUnlimited
	}

	/**
	 * The carriers whose email gateways deliver the SMS notifications
	 */
	public enum SMSCarrier
	{
		ATT,
		Sprint,
		TMobile,
		Verizon
	}

	public enum SendFinishedEmailCondition
	{
		kFailuresOnly,
		kErrorsOrFailures,
		kAlways
	}

	public static final String kOverlapScanningAndCopyingPropertyName = "com.qualatia.indelible.client.OverlapScanningAndCopying";
	public static final String kCreateTextLogFilesPropertyName = "com.qualatia.indelible.client.CreateTextLogFiles";
	public static final String kUseNotificationCenterPropertyName = "com.qualatia.indelible.client.UseNotificationCenter";
	public static final String kSendEmailNotificationsPropertyName = "com.qualatia.indelible.client.SendEmailNotifications";
	public static final String kSystemIDPropertyName = "com.qualatia.indelible.client.SystemID";
	public static final String kSendFromIndexPropertyName = "com.qualatia.indelible.client.SendEmailFromIndex";
	public static final String kSendToPropertyName = "com.qualatia.indelible.client.SendEmailTo";
	public static final String kSendToSMSPropertyName = "com.qualatia.indelible.client.SendSMSTo";
	public static final String kSMSCarrierPropertyName = "com.qualatia.indelible.client.SMSCarrier";
	public static final String kSendEmailWhenBackupStartsPropertyName = "com.qualatia.indelible.client.SendEmailWhenBackupStarts";
	public static final String kSendFinishedEmailConditionPropertyName = "com.qualatia.indelible.client.SendFinishedEmailCondition";
	public static final String kEmailInfoToSendPropertyName = "com.qualatia.indelible.client.EmailInfoToSend";
	public static final String kMaxLogSizeToSendPropertyName = "com.qualatia.indelible.client.MaxLogSizeToSend";

	/**
	 * One "@" between a local part and a domain with a dot, no spaces: name@example.com
	 */
	private static final Pattern kEmailAddressPattern = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

	private Properties workingSet = new Properties();
	private ExecutorControl executorControl;

	public PreferencesModel()
	{
	}

	/**
	 * Must run before the getters are used; until then the working copy is empty and the getters
	 * give their defaults.
	 */
	public void initProperties()
	{
		MonitoredProperties masterProperties = IndelibleClientPreferences.getProperties();
		workingSet = (Properties)masterProperties.clone();
	}

	/**
	 * Copies the working copy into the shared preferences, writes their file and tells the
	 * executor to read it again.  An IOException from the store skips the reload.
	 */
	public void commitProperties() throws IOException
	{
		MonitoredProperties masterProperties = IndelibleClientPreferences.getProperties();
		masterProperties.putAll(workingSet);
		IndelibleClientPreferences.storeProperties();
		executorControl.reloadPreferences();
	}

	public void setExecutorControl(ExecutorControl newExecutorControl)
	{
		executorControl = newExecutorControl;
	}

	private boolean getYesNo(String propertyName, String defaultValue)
	{
		return workingSet.getProperty(propertyName, defaultValue).equals("Y");
	}

	private void setYesNo(String propertyName, boolean yes)
	{
		workingSet.setProperty(propertyName, yes ? "Y" : "N");
	}

	/**
	 * An unparsable value falls back to 14 and rewrites the working copy with "14", so the next
	 * commit stores the repaired value.
	 */
	public int getVersionsToKeep()
	{
		String versionsToKeepStr = workingSet.getProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName, "14");
		int versionsToKeep;
		try
		{
			versionsToKeep = Integer.parseInt(versionsToKeepStr);
		}
		catch (NumberFormatException e)
		{
			versionsToKeep = 14;
			workingSet.setProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName, "14");
		}
		return versionsToKeep;
	}

	public void setVersionsToKeep(int versionsToKeep)
	{
		workingSet.setProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName, Integer.toString(versionsToKeep));
	}

	public boolean getUseAMPM()
	{
		return getYesNo(IndelibleClientPreferences.kUseAMPMPropertyName, "N");
	}

	public void setAMPM(boolean useAMPM)
	{
		setYesNo(IndelibleClientPreferences.kUseAMPMPropertyName, useAMPM);
	}

	public boolean getBrowseAsAdministrator()
	{
		return getYesNo(IndelibleClientPreferences.kBrowseAsAdministratorPropertyName, "N");
	}

	public void setBrowseAsAdministrator(boolean browseAsAdministrator)
	{
		setYesNo(IndelibleClientPreferences.kBrowseAsAdministratorPropertyName, browseAsAdministrator);
	}

	public boolean showSuccessfulStatus()
	{
		return getYesNo(IndelibleClientPreferences.kShowSuccessfulStatusPropertyName, "Y");
	}

	public void setShowSuccessfulStatus(boolean show)
	{
		setYesNo(IndelibleClientPreferences.kShowSuccessfulStatusPropertyName, show);
	}

	public boolean createVerboseLogFiles()
	{
		return getYesNo(IndelibleClientPreferences.kCreateVerboseLogFilesPropertyName, "N");
	}

	public void setCreateVerboseLogFiles(boolean create)
	{
		setYesNo(IndelibleClientPreferences.kCreateVerboseLogFilesPropertyName, create);
	}

	/**
	 * A missing or unknown level name reads as INFO, as the logging set-up reads it
	 */
	public Level getVerboseLogLevel()
	{
		return Level.toLevel(workingSet.getProperty(IndelibleClientPreferences.kVerboseLogFileLevelPropertyName, "INFO"), Level.INFO);
	}

	public void setVerboseLogLevel(Level newLevel)
	{
		workingSet.setProperty(IndelibleClientPreferences.kVerboseLogFileLevelPropertyName, newLevel.toString());
	}

	public boolean getCleanOldLogs()
	{
		return getYesNo(IndelibleClientPreferences.kPurgeLogFilesAutomaticallyPropertyName, "Y");
	}

	public void setCleanOldLogs(boolean clean)
	{
		setYesNo(IndelibleClientPreferences.kPurgeLogFilesAutomaticallyPropertyName, clean);
	}

	/**
	 * The same repair as getVersionsToKeep: a non-numeric value becomes 14 and is written back.
	 */
	public int getDaysToRetainLogFiles()
	{
		String daysString = workingSet.getProperty(IndelibleClientPreferences.kDaysToRetainLogFilesPropertyName, "14");
		int returnDays;
		try
		{
			returnDays = Integer.parseInt(daysString);
		}
		catch (NumberFormatException e)
		{
			workingSet.setProperty(IndelibleClientPreferences.kDaysToRetainLogFilesPropertyName, "14");
			returnDays = 14;
		}
		return returnDays;
	}

	public void setDaysToRetainLogFiles(int newDays)
	{
		workingSet.setProperty(IndelibleClientPreferences.kDaysToRetainLogFilesPropertyName, Integer.toString(newDays));
	}

	public boolean getCreateTextLogFiles()
	{
		return getYesNo(kCreateTextLogFilesPropertyName, "N");
	}

	public void setCreateTextLogFiles(boolean create)
	{
		setYesNo(kCreateTextLogFilesPropertyName, create);
	}

	public boolean getRemoveOldVersions()
	{
		return getYesNo(IndelibleClientPreferences.kRemoveOldVersionsAutomaticallyPropertyName, "N");
	}

	public void setRemoveOldVersions(boolean remove)
	{
		setYesNo(IndelibleClientPreferences.kRemoveOldVersionsAutomaticallyPropertyName, remove);
	}

	public boolean getRetainAuthorization()
	{
		return getYesNo(IndelibleClientPreferences.kRetainAuthorizationPropertyName, "Y");
	}

	public void setRetainAuthorization(boolean retain)
	{
		setYesNo(IndelibleClientPreferences.kRetainAuthorizationPropertyName, retain);
	}

	public boolean getCheckForUpdates()
	{
		return getYesNo(IndelibleClientPreferences.kCheckForUpdatesAtLaunchName, "Y");
	}

	public void setCheckForUpdates(boolean check)
	{
		setYesNo(IndelibleClientPreferences.kCheckForUpdatesAtLaunchName, check);
	}

	public boolean getOverlapScanningAndCopying()
	{
		return getYesNo(kOverlapScanningAndCopyingPropertyName, "N");
	}

	public void setOverlapScanningAndCopying(boolean overlap)
	{
		setYesNo(kOverlapScanningAndCopyingPropertyName, overlap);
	}

	public boolean getUseNotificationCenter()
	{
		return getYesNo(kUseNotificationCenterPropertyName, "N");
	}

	public void setUseNotificationCenter(boolean use)
	{
		setYesNo(kUseNotificationCenterPropertyName, use);
	}

	/**
	 * 0 never, 1 from sleep, 2 from power off and sleep
	 */
	public void setWakeupType(int wakeupType)
	{
		if (wakeupType >= 0 && wakeupType <= 2)
			workingSet.setProperty(IndelibleClientPreferences.kWakeFromPowerLevelPropertyName, Integer.toString(wakeupType));
		else
			throw new IllegalArgumentException("Wakeup type must be 0-2");
	}

	public int getWakeupType()
	{
		return Integer.parseInt(workingSet.getProperty(IndelibleClientPreferences.kWakeFromPowerLevelPropertyName, "2"));
	}

	/**
	 * Only backup sets are checked, and only their first destination.  Incremental CD/DVD
	 * destinations do not count.  Storage errors are logged and treated as "not in use".
	 */
	private boolean fullIncrementalSetsInUse()
	{
		try
		{
			IndelibleObject[] operationSets = ObjectStorage.getOperationSetStorage().getObjects();
			for (int curOperationSetNum = 0; curOperationSetNum < operationSets.length; curOperationSetNum++)
			{
				OperationSet curOperationSet = (OperationSet)operationSets[curOperationSetNum];
				if (curOperationSet instanceof BackupSet)
				{
					BackupSet curBackupSet = (BackupSet)curOperationSet;
					if (curBackupSet.getBackupDestinations()[0].getOptions().isIncremental() &&
							!(curBackupSet.getBackupDestinations()[0] instanceof LocalCDDVDBackupDest))
						return true;
				}
			}
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return false;
	}

	/**
	 * Returns false when the request is refused: turning Full/Incremental off while a backup set
	 * still uses an incremental destination.  The working copy is then unchanged.
	 */
	public boolean setEnableFullIncremental(boolean enableFullIncremental)
	{
		if (!enableFullIncremental && fullIncrementalSetsInUse())
			return false;
		setYesNo(IndelibleClientPreferences.kEnableFullIncrementalPropertyName, enableFullIncremental);
		return true;
	}

	public boolean getEnableFullIncremental()
	{
		return getYesNo(IndelibleClientPreferences.kEnableFullIncrementalPropertyName, "N");
	}

	/**
	 * 0 never, 1 when backups fail, 2 always
	 */
	public int getLaunchOnCompletionType()
	{
		return Integer.parseInt(workingSet.getProperty(IndelibleClientPreferences.kLaunchGUIOnCompletion, "1"));
	}

	public void setLaunchOnCompletionType(int launchOnCompletionType)
	{
		if (launchOnCompletionType >= 0 && launchOnCompletionType <= 2)
			workingSet.setProperty(IndelibleClientPreferences.kLaunchGUIOnCompletion, Integer.toString(launchOnCompletionType));
		else
			throw new IllegalArgumentException("Launch on completion type must be 0-2");
	}

	// Email notifications

	public boolean getSendEmailNotifications()
	{
		return getYesNo(kSendEmailNotificationsPropertyName, "N");
	}

	public void setSendEmailNotifications(boolean send)
	{
		setYesNo(kSendEmailNotificationsPropertyName, send);
	}

	public String getSystemID()
	{
		return workingSet.getProperty(kSystemIDPropertyName, "");
	}

	public void setSystemID(String systemID)
	{
		workingSet.setProperty(kSystemIDPropertyName, systemID);
	}

	public int getSendFromIndex()
	{
		try
		{
			return Integer.parseInt(workingSet.getProperty(kSendFromIndexPropertyName, "0"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setSendFromIndex(int index)
	{
		workingSet.setProperty(kSendFromIndexPropertyName, Integer.toString(index));
	}

	public String getSendTo()
	{
		return workingSet.getProperty(kSendToPropertyName, "");
	}

	public void setSendTo(String sendTo)
	{
		workingSet.setProperty(kSendToPropertyName, sendTo);
	}

	public String getSendToSMS()
	{
		return workingSet.getProperty(kSendToSMSPropertyName, "");
	}

	public void setSendToSMS(String sendToSMS)
	{
		workingSet.setProperty(kSendToSMSPropertyName, sendToSMS);
	}

	/**
	 * The stored enum name; an unknown name gives the first constant
	 */
	private <T extends Enum<T>> T getEnum(String propertyName, Class<T> enumClass, T defaultValue)
	{
		try
		{
			return Enum.valueOf(enumClass, workingSet.getProperty(propertyName, defaultValue.name()));
		}
		catch (IllegalArgumentException e)
		{
			return enumClass.getEnumConstants()[0];
		}
	}

	public SMSCarrier getSMSCarrier()
	{
		return getEnum(kSMSCarrierPropertyName, SMSCarrier.class, SMSCarrier.ATT);
	}

	public void setSMSCarrier(SMSCarrier carrier)
	{
		workingSet.setProperty(kSMSCarrierPropertyName, carrier.name());
	}

	public boolean getSendEmailWhenBackupStarts()
	{
		return getYesNo(kSendEmailWhenBackupStartsPropertyName, "N");
	}

	public void setSendEmailWhenBackupStarts(boolean send)
	{
		setYesNo(kSendEmailWhenBackupStartsPropertyName, send);
	}

	public SendFinishedEmailCondition getSendFinishedEmailCondition()
	{
		return getEnum(kSendFinishedEmailConditionPropertyName, SendFinishedEmailCondition.class, SendFinishedEmailCondition.kAlways);
	}

	public void setSendFinishedEmailCondition(SendFinishedEmailCondition condition)
	{
		workingSet.setProperty(kSendFinishedEmailConditionPropertyName, condition.name());
	}

	public EmailInfoToSend getEmailInfoToSend()
	{
		return getEnum(kEmailInfoToSendPropertyName, EmailInfoToSend.class, EmailInfoToSend.kSummaryOnly);
	}

	public void setEmailInfoToSend(EmailInfoToSend infoToSend)
	{
		workingSet.setProperty(kEmailInfoToSendPropertyName, infoToSend.name());
	}

	public MaxLogSizeToSend getMaxLogSizeToSend()
	{
		return getEnum(kMaxLogSizeToSendPropertyName, MaxLogSizeToSend.class, MaxLogSizeToSend.k1KB);
	}

	public void setMaxLogSizeToSend(MaxLogSizeToSend maxLogSize)
	{
		workingSet.setProperty(kMaxLogSizeToSendPropertyName, maxLogSize.name());
	}

	/**
	 * The mail accounts the notifications can be sent from.  The platforms keep no mail account
	 * (SMTPMailAccount holds none), so the list is empty.
	 */
	public String[] getSendFromAddresses()
	{
		return new String[0];
	}

	/**
	 * False for an empty address or one not of the form name@example.com
	 */
	public static boolean isValidEmailAddress(String address)
	{
		return address != null && kEmailAddressPattern.matcher(address.trim()).matches();
	}
}
