/*
 * Keeps the client's global properties and per-user preferences in two static MonitoredProperties
 * tables, each read from a file of the same name under the global and the user preferences
 * directories. initProperties must run first. It builds defaults (paths under the preferences,
 * temp, log and cache directories, plus numeric and Y/N settings), loads the global file over them
 * and fills in missing log4j levels. It then loads the user file, writes the global table back and
 * adds two more logging entries. The getters throw InternalError until then; storeProperties and
 * storeUserPreferences write the tables back, and reloadProperties rereads the files into the
 * existing tables.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.iGeekLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class IndelibleClientPreferences
{
    /**
     * Evaluated once at class load; used as the subdirectory name under both the global and the
     * user preferences directories.
     */
    public static final String kPreferencesDirName = VendorProperties.getPropertyDirName();
    public static final String kLogDirName = VendorProperties.getString("com.qualatia.indelible.logDirName");
    
    /**
     * The same file name serves both tables; only the parent directory differs.
     */
    public static final String kPropertiesFileName = "indelible.client.properties";

    public static final String kRecycleLogFilesPropertyName = 
        "com.qualatia.indelible.client.recycleLogFiles";
    public static final String kRegistryPortPropertyName =
        "com.qualatia.indelible.client.RegistryPort";
    public static final String kLogFileDirectoryPropertyName =
        "com.qualatia.indelible.client.LogFileDirectory";
    public static final String kRuleSetStorageDirPropertyName =
        "com.qualatia.indelible.client.RuleSetStorageDirName";
    public static final String kPasswordDirectoryPropertyName =
        "com.qualatia.indelible.client.PasswordDirectory";
    public static final String kIncrementalBackupInfoStorageDirPropertyName =
        "com.qualatia.indelible.client.IncrementalBackupInfoStorageDirName";
    public static final String kExecutionPlanStorageDirPropertyName =
        "com.qualatia.indelible.client.ExecutionPlanStorageDirName";
    public static final String kUseAMPMPropertyName =
        "com.qualatia.indelible.client.useAMPM";
    public static final String kOperationSetStorageDirPropertyName =
        "com.qualatia.indelible.client.OperationSetStorageDirName";
    public static final String kPreferencesDirPropertyName = 
        "com.qualatia.indelible.preferencesDir";
    public static final String kBrowseAsAdministratorPropertyName =
        "com.qualatia.indelible.BrowseAsAdministrator";
    public static final String kRemoveOldVersionsAutomaticallyPropertyName =
        "com.qualatia.indelible.RemoveOldVersions";
    public static final String kVersionsToKeepPropertyName =
        "com.qualatia.indelible.client.versionsToKeep";
    public static final String kShowSuccessfulStatusPropertyName =
        "com.qualatia.indelible.client.ShowSuccessfulStatus";
    public static final String kCreateVerboseLogFilesPropertyName =
        "com.qualatia.indelible.client.createVerboseLogFiles";
    public static final String kVerboseLogFileLevelPropertyName =
        "com.qualatia.indelible.client.VerboseLogFileLevel";
    public static final String kPurgeLogFilesAutomaticallyPropertyName =
        "com.qualatia.indelible.client.PurgeLogFilesAutomatically";
    public static final String kDaysToRetainLogFilesPropertyName =
        "com.qualatia.indelible.client.DaysToRetainLogFiles";
    public static final String kRetainAuthorizationPropertyName =
        "com.qualatia.indelible.client.RetainAuthorization";
    public static final String kCheckForUpdatesAtLaunchName =
        "com.qualatia.indelible.client.CheckForUpdatesAtLaunch";
    public static final String kMediaSetStorageDirPropertyName =
        "com.qualatia.indelible.client.MediaSetStorageDirName";
    public static final String		kSetDefaultDestinationPropertyName = "com.qualatia.indelible.client.SetDefaultDestination";
    public static final String		kWakeFromPowerLevelPropertyName = "com.qualatia.indelible.client.WakeFromPowerLevel";
    public static final String		kSecondsToWakeBeforeBackupPropertyName = "com.qualatia.indelible.clients.secondsToWakeBeforeBackup";
	public static final String 		kCDDVDPrestagingDirPropertyName = "com.qualatia.indelible.client.CDDVDPrestagingDir";
	public static final String		kPrestagingSpaceReserve = "com.qualatia.indelible.client.PrestagingSpaceReserver";
	public static final String		kQueueStorageDirPropertyName = "com.qualatia.indelible.client.QueueStorageDir";
	public static final String		kInventoryStorageDirPropertyName = "com.qualatia.indelible.client.InventoryStorageDir";
	public static final String		kFileOperationQueueStorageDirName = "com.qualatia.indelible.client.FileOperationQueueStorageDir";
	public static final String		kMaxSessionSizePropertyName = "com.qualatia.indelible.client.MaxSessionSize";
	public static final String		kEnableFullIncrementalPropertyName = "com.qualatia.indelible.client.EnableFullIncremental";
	public static final String		kMaxEntriesForFastStartPropertyName = "com.qualatia.indelible.client.MaxEntriesForFastStart";
	public static final String 		kGUIAppPathPropertyName = "com.qualatia.indelible.client.guiAppPath";
	public static final String		kMaxFastStartGenerationsPropertyName="com.qualatia.indelible.client.MaxFastStartGenerations";
	public static final String		kDoTestBurns = "com.qualatia.indelible.client.doTestBurns";
	public static final String		kAlwaysPrestage = "com.qualatia.indelible.client.alwaysPrestage";
	public static final String		kLaunchGUIOnCompletion = "com.qualatia.indelible.launchGUIOnCompletion";
	public static final String		kEnableDeleteDuringRestore = "com.qualatia.indelible.enableDeleteDuringRestore";
	public static final String		kDebugCDVDCommandsToFile = "com.qualatia.indelible.client.debugCDDVDCommandsToFile";
	public static final String		kUseFastStartPropertyName = "com.qualatia.indelible.client.useFastStart";
	public static final String		kRunSubprocessesInDebugModePropertyName = "com.qualatia.indelible.client.debugSubProcess";

	public static final String		kUserPrefsQuickBackupSetsPropertyName = "com.qualatia.indelible.client.quickBackupSets";

    /**
     * Both fields stay null until initProperties assigns them and are shared by every caller of
     * the getters.
     */
    static MonitoredProperties clientProperties;
    static MonitoredProperties userPreferences;
    
    public static MonitoredProperties getProperties()
    {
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
     * Any IOException from reading either file propagates, so a caller must treat a throw as
     * initialization not finished.
     */
    public static void initProperties(CheckCorrectDispatchThread dispatcher)
    throws IOException
    {
        File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), 
                kPreferencesDirName);
        
        // Every default path is made absolute, so later lookups do not depend on the working
        // directory.
        Properties defaults = new Properties();
        defaults.setProperty(kPreferencesDirPropertyName, preferencesDir.getAbsolutePath());
        defaults.setProperty(kOperationSetStorageDirPropertyName,
        		new File(preferencesDir, "operationSets").getAbsolutePath());
        defaults.setProperty(kExecutionPlanStorageDirPropertyName,
        		new File(preferencesDir, "executionPlans").getAbsolutePath());
        defaults.setProperty(kMediaSetStorageDirPropertyName,
        		new File(preferencesDir, "mediaSets").getAbsolutePath());
        defaults.setProperty(kRuleSetStorageDirPropertyName,
                new File(preferencesDir, "ruleSets").getAbsolutePath());
        // Unlike the other storage keys, this one points at the preferences directory itself
        // rather than a subdirectory of it.
        defaults.setProperty(kIncrementalBackupInfoStorageDirPropertyName, preferencesDir.getAbsolutePath());
        // Password files default under the system temporary directory rather than the preferences
        // directory.
        defaults.setProperty(kPasswordDirectoryPropertyName, 
                new File(SystemInfo.getSystemInfo().getTemporaryDirectory(), "executorPasswords").getAbsolutePath());
        defaults.setProperty(kLogFileDirectoryPropertyName, 
                new File(SystemInfo.getSystemInfo().getLogDirectory(), kLogDirName).getAbsolutePath());
        defaults.setProperty(kRegistryPortPropertyName, "7057");
        defaults.setProperty(kUseAMPMPropertyName, "Y");
        defaults.setProperty(kRecycleLogFilesPropertyName, "14");
        defaults.setProperty(kBrowseAsAdministratorPropertyName, "N");
        defaults.setProperty(kRemoveOldVersionsAutomaticallyPropertyName, "Y");
        defaults.setProperty(kVersionsToKeepPropertyName, "14");
        defaults.setProperty(kShowSuccessfulStatusPropertyName, "Y");
        defaults.setProperty(kCreateVerboseLogFilesPropertyName, "N");
        defaults.setProperty(kVerboseLogFileLevelPropertyName, "INFO");
        defaults.setProperty(kRetainAuthorizationPropertyName, "Y");
        defaults.setProperty(kWakeFromPowerLevelPropertyName, "2");
        defaults.setProperty(kSecondsToWakeBeforeBackupPropertyName, "300");
        // Prestaging and queue storage go under the cache directory, while inventories and file
        // operation queues stay under preferences.
        File cachesDir = new File(SystemInfo.getSystemInfo().getCacheDirectory(), "com.qualatia.indelible");
        defaults.setProperty(kCDDVDPrestagingDirPropertyName, new File(cachesDir, "prestaging").getAbsolutePath());
        defaults.setProperty(kPrestagingSpaceReserve, "1000000000");	// Default 1GB
        defaults.setProperty(kQueueStorageDirPropertyName, new File(cachesDir, "queues").getAbsolutePath());
        defaults.setProperty(kInventoryStorageDirPropertyName, new File(preferencesDir, "inventories").getAbsolutePath());
        defaults.setProperty(kFileOperationQueueStorageDirName, new File(preferencesDir, "fileOperationQueues").getAbsolutePath());
        defaults.setProperty(kEnableFullIncrementalPropertyName, "N");
        defaults.setProperty(kMaxEntriesForFastStartPropertyName, "100000");
        defaults.setProperty(kMaxFastStartGenerationsPropertyName, "10");
        defaults.setProperty(kAlwaysPrestage, "Y");
        defaults.setProperty(kLaunchGUIOnCompletion, "1");
        // Assigned before the file is loaded so that load and setIfNotSet below work on this
        // table.
        clientProperties = new MonitoredProperties(defaults, dispatcher);
        
        File propertiesFile = new File(preferencesDir, kPropertiesFileName);
        // With no global file the table holds only the defaults, and no error is raised.
        if (propertiesFile.exists())
        {
            FileInputStream propertiesInputStream = new FileInputStream(propertiesFile);
            // The finally closes the stream even if load fails; the exception still leaves
            // initProperties with clientProperties set but userPreferences still null.
            try
            {
                clientProperties.load(propertiesInputStream);
            }
            finally
            {
                propertiesInputStream.close();
            }
        }
        
        // Each log4j level is written only when get returns null for that key, so a level already
        // in the loaded file is kept.
        setIfNotSet("log4j.rootLogger", "ERROR");
        setIfNotSet("log4j.rootCategory", "ERROR");
        setIfNotSet("log4j.logger.com.qualatia.indelible", "ERROR");
        setIfNotSet("log4j.logger.executionEngine", "ERROR");
        setIfNotSet("log4j.category.garnono.sasl", "ERROR");
        
    	// User preferences get no defaults table, so keys absent from the user file have no value.
    	userPreferences = new MonitoredProperties(null, dispatcher);
    	File userPreferencesDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), 
    			kPreferencesDirName);
    	File userPreferencesFile = new File(userPreferencesDir, kPropertiesFileName);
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
    	
        // A failed write is logged as a warning and does not stop initialization.
        try
		{
			storeProperties();
		} catch (IOException e)
		{
			Logger.getLogger(IndelibleClientPreferences.class).warn("Could not update client properties");
		}
        // These two entries are added after the store above, so that write does not include them;
        // a later storeProperties call would.
        clientProperties.put("log4j.loggerFactory", iGeekLoggerFactory.class.getName());
        clientProperties.put("log4j.logger.executionEngine.ExecutionPlan", "ERROR");
    }
    
    /**
     * Opening the FileOutputStream truncates any existing file before the table is written.
     * Calling this before initProperties fails with a NullPointerException on the null table.
     */
    public static void storeProperties()
    throws IOException
    {
        File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), 
                kPreferencesDirName);
        // mkdirs also creates missing parents; its result is not checked, so if creation fails the
        // FileOutputStream constructor throws instead.
        if (!preferencesDir.exists())
            preferencesDir.mkdirs();
        File propertiesFile = new File(preferencesDir, kPropertiesFileName);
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
	 * An empty table writes nothing, so an existing user file is left untouched rather than
	 * cleared.
	 */
	public static void storeUserPreferences() throws IOException
	{
		if (userPreferences.size() > 0)
		{
			File userPreferencesDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), 
					kPreferencesDirName);
			// mkdir creates only the last directory level, so the user preferences directory's
			// parent must already exist.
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

	/**
	 * This method reloads the properties (both preferences and normal) from disk and propagates
	 * the changes throughout the system.
	 * @throws IOException
	 */
	
	public static void reloadProperties()
	throws IOException
	{
		// The global file must exist: otherwise FileInputStream throws FileNotFoundException
		// before clientProperties is touched.
		File preferencesDir = new File(SystemInfo.getSystemInfo().getGlobalPreferencesDirectory(), 
                kPreferencesDirName);
        File propertiesFile = new File(preferencesDir, kPropertiesFileName);
        
        // Loaded into a plain Properties with no defaults table, and only then handed to the
        // existing MonitoredProperties.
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
        
        Properties newPreferences = new Properties();
    	File userPreferencesDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), 
    			kPreferencesDirName);
    	File userPreferencesFile = new File(userPreferencesDir, kPropertiesFileName);
    	// When the user file is missing, the current user preferences are kept unchanged.
    	if (userPreferencesFile.exists())
    	{
    		FileInputStream propertiesInputStream = new FileInputStream(userPreferencesFile);
    		try
    		{
    			newPreferences.load(propertiesInputStream);
    		}
    		finally
    		{
    			propertiesInputStream.close();
    		}
    	
    	    userPreferences.replaceProperties(newPreferences);
    	}
	}
    /**
     * Tests only the clientProperties table, so it must be called after clientProperties has been
     * assigned.
     */
    static void setIfNotSet(String propertyName, String defaultValue)
    {
        if (clientProperties.get(propertyName) == null)
            clientProperties.put(propertyName, defaultValue);
    }
}
