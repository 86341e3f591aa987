/*
 * Holds the client's preference properties in one static MonitoredProperties that every caller
 * shares. initProperties must run first. It loads the properties file from the global preferences
 * directory, or, when that file is absent, fills in defaults and writes them out through
 * storeProperties. getProperties then hands out the shared set, storeProperties writes it back to
 * the same file, and reloadProperties reads that file again and passes its contents to the shared
 * set.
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

public class IndelibleClientPreferences
{
	/**
	 * Accessor class to retrieve preferences
	 */
	
	public static final String kRecycleLogFilesPropertyName = "com.qualatia.indelible.client.recycleLogFiles";
	/**
	 * initProperties writes no default for the purge, days-to-retain, update-check or
	 * default-destination keys, so anyone reading those keys needs a fallback of their own.
	 */
	public static final String kRegistryPortPropertyName = "com.qualatia.indelible.client.RegistryPort";
	public static final String kLogFileDirectoryPropertyName = "com.qualatia.indelible.client.LogFileDirectory";
	public static final String kPasswordDirectoryPropertyName = "com.qualatia.indelible.client.PasswordDirectory"; 
	/**
	 * Same string as storageDirPropertyName in IncrementalBackupInfoManager, which reads this key
	 * from the Properties it is given.
	 */
	public static final String kIncrementalBackupInfoStorageDirPropertyName = "com.qualatia.indelible.client.IncrementalBackupInfoStorageDirName";
	public static final String kExecutionPlanStorageDirPropertyName = "com.qualatia.indelible.client.ExecutionPlanStorageDirName";
	public static final String kUseAMPMPropertyName = "com.qualatia.indelible.client.useAMPM";
	public static final String kOperationSetStorageDirPropertyName = "com.qualatia.indelible.client.OperationSetStorageDirName";
	public static final String kPreferencesDirPropertyName = "com.qualatia.indelible.preferencesDir";
	public static final String kBrowseAsAdministratorPropertyName = "com.qualatia.indelible.BrowseAsAdministrator";
	public static final String kVersionsToKeepPropertyName = "com.qualatia.indelible.client.versionsToKeep";
	public static final String kShowSuccessfulStatusPropertyName = "com.qualatia.indelible.client.ShowSuccessfulStatus";
	public static final String kCreateVerboseLogFilesPropertyName = "com.qualatia.indelible.client.createVerboseLogFiles";
	public static final String kVerboseLogFileLevelPropertyName = "com.qualatia.indelible.client.VerboseLogFileLevel";
	public static final String kPurgeLogFilesAutomaticallyPropertyName = "com.qualatia.indelible.client.PurgeLogFilesAutomatically";
	public static final String kDaysToRetainLogFilesPropertyName = "com.qualatia.indelible.client.DaysToRetainLogFiles";
	public static final String kRetainAuthorizationPropertyName = "com.qualatia.indelible.client.RetainAuthorization";
	public static final String kCheckForUpdatesAtLaunchName = "com.qualatia.indelible.client.CheckForUpdatesAtLaunch";
	public static final String kSetDefaultDestinationName = "com.qualatia.indelible.client.SetDefaultDestination";
	
	/**
	 * Null until initProperties runs; after that, the one set that every reader and writer in the
	 * client works on.
	 */
	static MonitoredProperties clientProperties;
	
	public static MonitoredProperties getProperties()
	{
		// Calling this before initProperties is treated as a programming error, not a recoverable
		// condition.
		if (clientProperties == null)
			throw new InternalError("IndelibleClientPreferences not initialized");
		return clientProperties;
	}
	
	/**
	 * Both names are read from VendorProperties when the class loads; the preferences name is
	 * joined to the platform's global preferences directory to locate the properties file.
	 */
	static final String kPreferencesDirName = VendorProperties.getString("com.qualatia.indelible.propertyDirName");
	static final String kLogDirName = VendorProperties.getString("com.qualatia.indelible.logDirName");
	
	public static void initProperties(CheckCorrectDispatchThread dispatcher) throws IOException
	{
		// A fresh set is built on each call, so calling this again drops any in-memory changes
		// that were not stored.
		clientProperties = new MonitoredProperties(dispatcher);
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), kPreferencesDirName);
		File propertiesFile = new File(preferencesDir, "indelible.client.properties");
		// An existing file is taken as it is; no defaults are merged into it, so keys missing from
		// an old file stay missing.
		if (propertiesFile.exists())
		{
			FileInputStream propertiesInputStream = new FileInputStream(propertiesFile);
			try
			{
				clientProperties.load(propertiesInputStream);
			}
			finally
			{
				propertiesInputStream.close();
			}
		}
		else
		{
			// First run: every directory default is an absolute path under the preferences,
			// temporary or log directory.
			clientProperties.put(kPreferencesDirPropertyName, preferencesDir.getAbsolutePath());
			clientProperties.put(kOperationSetStorageDirPropertyName, new File(preferencesDir, "operationSets").getAbsolutePath());
			clientProperties.put(kExecutionPlanStorageDirPropertyName, new File(preferencesDir, "executionPlans").getAbsolutePath());
			clientProperties.put(kIncrementalBackupInfoStorageDirPropertyName, preferencesDir.getAbsolutePath());
			clientProperties.put(kPasswordDirectoryPropertyName, new File(SystemInfo.getSystemInfo().getTemporaryDirectory().getAbsolutePath(), "executorPasswords" ).getAbsolutePath());
			clientProperties.put(kLogFileDirectoryPropertyName, new File(SystemInfo.getSystemInfo().getLogDirectory(), kLogDirName ).getAbsolutePath());
			// All values are strings; flags use Y or N, and readers parse counts such as 14
			// themselves.
			clientProperties.put(kRegistryPortPropertyName, "2002");
			clientProperties.put(kUseAMPMPropertyName, "Y");
			clientProperties.put(kRecycleLogFilesPropertyName, "14");
			clientProperties.put(kBrowseAsAdministratorPropertyName, "N");
			clientProperties.put(kVersionsToKeepPropertyName, "14");
			clientProperties.put(kShowSuccessfulStatusPropertyName, "Y");
			clientProperties.put(kCreateVerboseLogFilesPropertyName, "N");
			clientProperties.put(kVerboseLogFileLevelPropertyName, "WARN");
			clientProperties.put(kRetainAuthorizationPropertyName, "Y");
			
			// Initial log4j levels: errors only at the root, with debug output for the client's
			// own loggers.
			clientProperties.put("log4j.rootLogger", "ERROR");
			clientProperties.put("log4j.rootCategory", "ERROR");
			clientProperties.put("log4j.logger.com.qualatia.indelible", "DEBUG");
			clientProperties.put("log4j.logger.executionEngine", "DEBUG");
			clientProperties.put("log4j.category.garnono.sasl", "ERROR");
		
			// Writing the defaults now means the next launch takes the load branch above.
			storeProperties();
		}
		
		// These two keys are set after the load or store, so they override whatever the file held
		// on every launch, but they reach disk only if storeProperties runs later.
		clientProperties.put("log4j.loggerFactory", "com.qualatia.indelible.client.logging.IndelibleLoggerFactory");	// We always do this
		clientProperties.put("log4j.logger.executionEngine.ExecutionPlan", "ERROR");		// We always do this
	}
	
	public static void storeProperties() throws IOException
	{
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), kPreferencesDirName);
		// Creates any missing parent directories, so the first store on a fresh machine can open
		// the file.
		if (!preferencesDir.exists())
			preferencesDir.mkdirs();
		File propertiesFile = new File(preferencesDir, "indelible.client.properties");
		// Opening the stream truncates the existing file, and the whole set is then written, with
		// the file name as its header comment.
		FileOutputStream propertiesStream = new FileOutputStream(propertiesFile);
		try
		{
			clientProperties.store(propertiesStream, "indelible.client.properties");
		}
		finally
		{
			propertiesStream.close();
		}
	}
	
	public static void reloadProperties() throws IOException
	{
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), kPreferencesDirName);
		File propertiesFile = new File(preferencesDir, "indelible.client.properties");
		// Loads into a separate Properties first, so a missing file, which throws
		// FileNotFoundException, or a read error leaves the shared set unchanged.
		Properties newProperties = new Properties();
		FileInputStream propertiesIS = new FileInputStream(propertiesFile);
		try
		{
			newProperties.load(propertiesIS);
		}
		finally
		{
			propertiesIS.close();
		}
		clientProperties.replaceProperties(newProperties);
	}
}
