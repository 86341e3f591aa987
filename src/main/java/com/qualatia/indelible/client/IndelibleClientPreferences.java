/*
 * Keeps the client's settings in two static MonitoredProperties tables: a global table built over
 * a table of computed defaults, and a per-user table with no defaults. initProperties must run
 * before anything else. It fills the defaults from SystemInfo directories, loads the global file
 * if one exists, adds logging levels, loads the user file, writes the global table back, and then
 * adds logger-factory entries in memory only. Until then, getProperties and getUserPreferences
 * throw InternalError. The store methods write the tables out, and reloadProperties replaces their
 * contents from disk.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class IndelibleClientPreferences {
	/**
	 * Subdirectory name used under both the global and the user preferences directory, so both
	 * files share the same relative layout and file name.
	 */
	public static final String kPreferencesDirName = VendorProperties.getPropertyDirName(); //$NON-NLS-1$
	public static final String kPropertiesFileName = "indelible.client.properties";	// File name for the properties files //$NON-NLS-1$
	public static final String kRecycleLogFilesPropertyName = "com.qualatia.indelible.client.recycleLogFiles"; //$NON-NLS-1$
	public static final String kLogDirName = VendorProperties.getString("com.qualatia.indelible.logDirName"); //$NON-NLS-1$
	
	/**
	 * Global table; null until initProperties assigns it, which is what the guard in getProperties
	 * checks.
	 */
	static MonitoredProperties			clientProperties;
	/**
	 * Per-user table; null until initProperties runs, and created without a defaults table.
	 */
	static MonitoredProperties			userPreferences;
	/**
	 * Cached Class object, so a repeated initProperties call does the reflective lookup only once.
	 */
	static Class iGeekLoggerFactoryClass;
	public static final String kRegistryPortPropertyName = "com.qualatia.indelible.client.RegistryPort";
	public static final String kLogFileDirectoryPropertyName = "com.qualatia.indelible.client.LogFileDirectory";
	public static final String kRuleSetStorageDirPropertyName = "com.qualatia.indelible.client.RuleSetStorageDirName";
	public static final String kPasswordDirectoryPropertyName = "com.qualatia.indelible.client.PasswordDirectory";
	public static final String kIncrementalBackupInfoStorageDirPropertyName = "com.qualatia.indelible.client.IncrementalBackupInfoStorageDirName";
	public static final String kExecutionPlanStorageDirPropertyName = "com.qualatia.indelible.client.ExecutionPlanStorageDirName";
	public static final String kExecutionPlanStatusStorageDirPropertyName = "com.qualatia.indelible.client.ExecutionPlanStatusStorageDirName";
	public static final String kUseAMPMPropertyName = "com.qualatia.indelible.client.useAMPM";
	public static final String kOperationSetStorageDirPropertyName = "com.qualatia.indelible.client.OperationSetStorageDirName";
	public static final String kPreferencesDirPropertyName = "com.qualatia.indelible.preferencesDir";
	public static final String kBrowseAsAdministratorPropertyName = "com.qualatia.indelible.BrowseAsAdministrator";
	public static final String kRemoveOldVersionsAutomaticallyPropertyName = "com.qualatia.indelible.RemoveOldVersions";
	public static final String kVersionsToKeepPropertyName = "com.qualatia.indelible.client.versionsToKeep";
	public static final String kShowSuccessfulStatusPropertyName = "com.qualatia.indelible.client.ShowSuccessfulStatus";
	public static final String kCreateVerboseLogFilesPropertyName = "com.qualatia.indelible.client.createVerboseLogFiles";
	public static final String kVerboseLogFileLevelPropertyName = "com.qualatia.indelible.client.VerboseLogFileLevel";
	public static final String kPurgeLogFilesAutomaticallyPropertyName = "com.qualatia.indelible.client.PurgeLogFilesAutomatically";
	public static final String kDaysToRetainLogFilesPropertyName = "com.qualatia.indelible.client.DaysToRetainLogFiles";
	public static final String kRetainAuthorizationPropertyName = "com.qualatia.indelible.client.RetainAuthorization";
	public static final String kCheckForUpdatesAtLaunchName = "com.qualatia.indelible.client.CheckForUpdatesAtLaunch";
	public static final String kMediaSetStorageDirPropertyName = "com.qualatia.indelible.client.MediaSetStorageDirName";
	public static final String kSetDefaultDestinationPropertyName = "com.qualatia.indelible.client.SetDefaultDestination";
	public static final String kWakeFromPowerLevelPropertyName = "com.qualatia.indelible.client.WakeFromPowerLevel";
	public static final String kSecondsToWakeBeforeBackupPropertyName = "com.qualatia.indelible.clients.secondsToWakeBeforeBackup";
	public static final String kCDDVDPrestagingDirPropertyName = "com.qualatia.indelible.client.CDDVDPrestagingDir";
	public static final String kPrestagingSpaceReserve = "com.qualatia.indelible.client.PrestagingSpaceReserver";
	public static final String kQueueStorageDirPropertyName = "com.qualatia.indelible.client.QueueStorageDir";
	public static final String kInventoryStorageDirPropertyName = "com.qualatia.indelible.client.InventoryStorageDir";
	public static final String kFileOperationQueueStorageDirName = "com.qualatia.indelible.client.FileOperationQueueStorageDir";
	public static final String kMaxSessionSizePropertyName = "com.qualatia.indelible.client.MaxSessionSize";
	public static final String kEnableFullIncrementalPropertyName = "com.qualatia.indelible.client.EnableFullIncremental";
	public static final String kMaxEntriesForFastStartPropertyName = "com.qualatia.indelible.client.MaxEntriesForFastStart";
	public static final String kGUIAppPathPropertyName = "com.qualatia.indelible.client.guiAppPath";
	public static final String kMaxFastStartGenerationsPropertyName = "com.qualatia.indelible.client.MaxFastStartGenerations";
	public static final String kDoTestBurns = "com.qualatia.indelible.client.doTestBurns";
	public static final String kAlwaysPrestage = "com.qualatia.indelible.client.alwaysPrestage";
	public static final String kLaunchGUIOnCompletion = "com.qualatia.indelible.launchGUIOnCompletion";
	public static final String kEnableDeleteDuringRestore = "com.qualatia.indelible.enableDeleteDuringRestore";
	public static final String kDebugCDVDCommandsToFile = "com.qualatia.indelible.client.debugCDDVDCommandsToFile";
	public static final String kUseFastStartPropertyName = "com.qualatia.indelible.client.useFastStart";
	public static final String kUserPrefsQuickBackupSetsPropertyName = "com.qualatia.indelible.client.quickBackupSets";
	
	
	/*
	 * Sets up the defaults and loads the global and user properties from disk
	 */
	
	public static void initProperties(CheckCorrectDispatchThread dispatcher) throws IOException
	{
		// The same path expression appears in storeProperties and reloadProperties; all three must
		// agree or the file read here will not be the one written there.
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), kPreferencesDirName);
		Properties defaultProperties = new Properties();
		defaultProperties.setProperty(IndelibleClientPreferences.kPreferencesDirPropertyName, preferencesDir.getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kOperationSetStorageDirPropertyName, new File(preferencesDir, "operationSets").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kExecutionPlanStorageDirPropertyName, new File(preferencesDir, "executionPlans").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kExecutionPlanStatusStorageDirPropertyName, new File(preferencesDir, "executionPlanStatus").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kMediaSetStorageDirPropertyName, new File(preferencesDir, "mediaSets").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kRuleSetStorageDirPropertyName, new File(preferencesDir, "ruleSets").getAbsolutePath());
		// Unlike the other storage locations, incremental backup info goes straight into the
		// preferences directory, not a subdirectory of it.
		defaultProperties.setProperty(IndelibleClientPreferences.kIncrementalBackupInfoStorageDirPropertyName, preferencesDir.getAbsolutePath());
		// Password files default to a folder under the system temporary directory, not the
		// preferences directory.
		defaultProperties.setProperty(IndelibleClientPreferences.kPasswordDirectoryPropertyName, new File(SystemInfo.getSystemInfo().getTemporaryDirectory(), "executorPasswords").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kLogFileDirectoryPropertyName, new File(SystemInfo.getSystemInfo().getLogDirectory(), IndelibleClientPreferences.kLogDirName).getAbsolutePath());
		// All defaults are strings that callers must parse; the flags shown use "Y"/"N", while
		// kLaunchGUIOnCompletion uses "1".
		defaultProperties.setProperty(IndelibleClientPreferences.kRegistryPortPropertyName, "2002");
		defaultProperties.setProperty(IndelibleClientPreferences.kUseAMPMPropertyName, "Y");
		defaultProperties.setProperty(IndelibleClientPreferences.kRecycleLogFilesPropertyName, "14");
		defaultProperties.setProperty(IndelibleClientPreferences.kBrowseAsAdministratorPropertyName, "N");
		defaultProperties.setProperty(IndelibleClientPreferences.kRemoveOldVersionsAutomaticallyPropertyName, "Y");
		defaultProperties.setProperty(IndelibleClientPreferences.kVersionsToKeepPropertyName, "14");
		defaultProperties.setProperty(IndelibleClientPreferences.kShowSuccessfulStatusPropertyName, "Y");
		defaultProperties.setProperty(IndelibleClientPreferences.kCreateVerboseLogFilesPropertyName, "N");
		defaultProperties.setProperty(IndelibleClientPreferences.kVerboseLogFileLevelPropertyName, "INFO");
		defaultProperties.setProperty(IndelibleClientPreferences.kRetainAuthorizationPropertyName, "Y");
		defaultProperties.setProperty(IndelibleClientPreferences.kWakeFromPowerLevelPropertyName, "2");
		defaultProperties.setProperty(IndelibleClientPreferences.kSecondsToWakeBeforeBackupPropertyName, "300");	// 5 Minutes
		// Prestaging and queue data default to the cache directory, while inventories and
		// file-operation queues stay under the preferences directory.
		File cachesDir = new File(SystemInfo.getSystemInfo().getCacheDirectory(), "com.qualatia.indelible");
		defaultProperties.setProperty(IndelibleClientPreferences.kCDDVDPrestagingDirPropertyName, new File(cachesDir, "prestaging").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kPrestagingSpaceReserve, "1000000000");	// 1 Gig
		defaultProperties.setProperty(IndelibleClientPreferences.kQueueStorageDirPropertyName, new File(cachesDir, "queues").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kInventoryStorageDirPropertyName, new File(preferencesDir, "inventories").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kFileOperationQueueStorageDirName, new File(preferencesDir, "fileOperationQueues").getAbsolutePath());
		defaultProperties.setProperty(IndelibleClientPreferences.kEnableFullIncrementalPropertyName, "N");
		defaultProperties.setProperty(IndelibleClientPreferences.kMaxEntriesForFastStartPropertyName, "100000");
		defaultProperties.setProperty(IndelibleClientPreferences.kMaxFastStartGenerationsPropertyName, "10");
		defaultProperties.setProperty(IndelibleClientPreferences.kAlwaysPrestage, "Y");
		defaultProperties.setProperty(IndelibleClientPreferences.kLaunchGUIOnCompletion, "1");
		// The table is built on the defaults before loading, so values read from the file override
		// individual defaults and anything absent from the file keeps its computed value.
		clientProperties = new MonitoredProperties(defaultProperties, dispatcher);
		File propertiesFile = new File(preferencesDir, kPropertiesFileName);
		// On first run there is no file, so the table holds only defaults, and storeProperties
		// below creates the file.
		if (propertiesFile.exists())
		{
			FileInputStream propertiesInputStream = new FileInputStream(propertiesFile);
			try
			{
				// If load throws, the finally block still closes the stream, but the IOException
				// leaves this method with clientProperties assigned and userPreferences still
				// null.
				clientProperties.load(propertiesInputStream);
			}
			finally
			{
				propertiesInputStream.close();
			}
		}
		// These run after the load, so a level saved in the file wins; setIfNotSet only fills keys
		// that are still missing.
		setIfNotSet("log4j.rootLogger", "ERROR"); //$NON-NLS-1$ //$NON-NLS-2$
		setIfNotSet("log4j.rootCategory", "ERROR"); //$NON-NLS-1$ //$NON-NLS-2$
		setIfNotSet("log4j.logger.com.qualatia.indelible", "ERROR"); //$NON-NLS-1$ //$NON-NLS-2$
		setIfNotSet("log4j.logger.executionEngine", "ERROR"); //$NON-NLS-1$//$NON-NLS-2$
		setIfNotSet("log4j.category.garnono.sasl", "ERROR"); //$NON-NLS-1$//$NON-NLS-2$
		// Passing null gives the user table no fallback values; a missing key reads as absent
		// rather than as a global default.
		userPreferences = new MonitoredProperties(null, dispatcher);
		File userPreferencesDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), kPreferencesDirName);
		File userPreferencesFile = new File(userPreferencesDir, kPropertiesFileName);
		// With no user file, the table stays empty, and storeUserPreferences will then skip
		// writing.
		if (userPreferencesFile.exists())
		{
			FileInputStream propertiesInputStream = new FileInputStream(userPreferencesFile);
			try
			{
				userPreferences.load(propertiesInputStream);
			}
			finally
			{
				propertiesInputStream.close();
			}
		}
		// The global file is written here, before the two entries below are added, so this write
		// does not contain them; a later storeProperties call will.
		storeProperties();	// Write the properties out
		// classForName turns a missing class into NoClassDefFoundError, which aborts
		// initialisation after the file has already been written.
		if (iGeekLoggerFactoryClass == null)
			iGeekLoggerFactoryClass = classForName("com.qualatia.util.logging.iGeekLoggerFactory");
		clientProperties.put("log4j.loggerFactory", iGeekLoggerFactoryClass.getName());
		clientProperties.put("log4j.logger.executionEngine.ExecutionPlan", "ERROR");
	}
	
	/**
	 * Overwrites the global file with the whole global table; clientProperties must already be set
	 * by initProperties.
	 */
	public static void storeProperties() throws IOException
	{
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), kPreferencesDirName);
		// mkdirs creates any missing parents and its result is ignored; if creation fails, the
		// FileOutputStream below throws instead.
		if (!preferencesDir.exists())
			preferencesDir.mkdirs();
		File propertiesFile = new File(preferencesDir, kPropertiesFileName);
		// Opening the stream truncates any existing file, so a failure during store can leave a
		// partial file behind.
		FileOutputStream propertiesStream = new FileOutputStream(propertiesFile);
		try
		{
			clientProperties.store(propertiesStream, kPropertiesFileName);
		}
		finally
		{
			propertiesStream.close();
		}
	}
	
	/**
	 * Writes the user table only when it has at least one entry; an empty table leaves any
	 * existing user file on disk untouched.
	 */
	public static void storeUserPreferences() throws IOException
	{
		if (userPreferences.size() > 0)
		{
			File userPreferencesDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), kPreferencesDirName);
			// mkdir creates only the last level, so the user preferences directory from SystemInfo
			// must already exist or the write below fails.
			if (!userPreferencesDir.exists())
				userPreferencesDir.mkdir();
			File userPreferencesFile = new File(userPreferencesDir, kPropertiesFileName);
			FileOutputStream userPreferencesStream = new FileOutputStream(userPreferencesFile);
			try
			{
				userPreferences.store(userPreferencesStream, kPropertiesFileName);
			}
			finally
			{
				userPreferencesStream.close();
			}
		}
	}
	
	public static MonitoredProperties getProperties()
	{
		// InternalError is an Error, not an IOException, so callers reaching this before
		// initProperties are not forced to handle it.
		if (clientProperties == null)
			throw new InternalError("IndelibleClientPreferences not initialized");
		return clientProperties;
	}
	
	public static MonitoredProperties getUserPreferences()
	{
		if (userPreferences == null)
			throw new InternalError("IndelibleClientPreferences not initialized");
		return userPreferences;
	}
	
	/**
	 * The user interface's own settings (window place, "don't show again"), kept with the user's
	 * preferences.
	 */
	public static MonitoredProperties getUIPreferences()
	{
		// Returns the same object as getUserPreferences, so a change made through either accessor
		// is seen by both and saved by storeUserPreferences.
		return getUserPreferences();
	}

	public static File getPreferencesDir()
	{
		// Reads the default set in initProperties unless the global file overrode that key.
		return new File(getProperties().getProperty(kPreferencesDirPropertyName));
	}
	
	/**
	 * Reloads the global and user preferences from disk
	 */
	
	public static void reloadProperties() throws IOException
	{
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), kPreferencesDirName);
		File propertiesFile = new File(preferencesDir, kPropertiesFileName);
		Properties newProperties = new Properties();
		// Unlike initProperties, this does not check that the global file exists; a missing file
		// throws FileNotFoundException before either table changes.
		FileInputStream propertiesIS = new FileInputStream(propertiesFile);
		try
		{
			newProperties.load(propertiesIS);
		}
		finally
		{
			propertiesIS.close();
		}
		// The global table is replaced before the user file is read, so a failure while loading
		// the user file leaves the new global values in place.
		clientProperties.replaceProperties(newProperties);
		
		Properties newUserProperties = new Properties();
		File userPreferencesDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), kPreferencesDirName);
		File userPreferencesFile = new File(userPreferencesDir, kPropertiesFileName);
		// If the user file is missing, the in-memory user table keeps its current contents rather
		// than being emptied.
		if (userPreferencesFile.exists())
		{
			FileInputStream propertiesInputStream = new FileInputStream(userPreferencesFile);
			try
			{
				newUserProperties.load(propertiesInputStream);
			}
			finally
			{
				propertiesInputStream.close();
			}
			userPreferences.replaceProperties(newUserProperties);
		}
	}
	
	/**
	 * Uses get and a null test, so a key whose value is an empty string counts as set and is not
	 * replaced.
	 */
	static void setIfNotSet(String propertyName, String defaultValue)
	{
		if (clientProperties.get(propertyName) == null)
			clientProperties.put(propertyName, defaultValue);
	}

	/**
	 * Wraps the checked ClassNotFoundException in an Error carrying it as the cause, so callers
	 * need not declare it.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
