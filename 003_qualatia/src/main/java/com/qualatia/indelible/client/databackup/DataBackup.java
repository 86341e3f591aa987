/*
 * Starts the backup client's user interface and connects it to a separately running executor over
 * RMI. The constructor does the work in a fixed order: security and preference setup, log
 * configuration, waiting for the UI thread to report readiness, repeated attempts to open remote
 * object storage, an RMI lookup of the executor control, creation of the UI models and hand-off to
 * the MVC factory, a registration check, and finally a call back onto the UI thread to offer a
 * default destination. The static instance reference is shared by waitForUI, uiReady and
 * prepareToExit, so it is set before anything can block. A startup failure caught by the
 * constructor's handlers ends the process with exit code -1.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutorMonitorManager;
import com.qualatia.indelible.client.FrontEndRemoteImpl;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.logging.exceptionmsgs.MalformedURLLogMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.SimpleLayout;

public class DataBackup
{
	private ExecutorControl executorControl;
	private MVCFactory uiFactory;
	/**
	 * Set by uiReady() and read by waitForUI() under the lock of the static instance; it is static
	 * so the UI side can flag readiness without a reference to this object.
	 */
	private static boolean uiReady = false;
	private Logger logger;
	private static DataBackup dataBackup;
	private UISecurityManager securityManager;
	private DailyRollingFileAppender rollingLog;
	
	/**
	 * Cached preference set; it is replaced after registration because the preferences are
	 * reloaded at that point.
	 */
	private MonitoredProperties dataBackupProperties = null;
	private FrontEndRemoteImpl fer;
	private ExecutorMonitorManager emm;
	public DataBackup()
	{
		try
		{
			// Must be assigned before waitForUI() runs and before uiReady() stops polling, since
			// both synchronize on this reference.
			dataBackup = this;
			UISecurityManager.setupSecurityManager();
			uiFactory = MVCFactory.getMVCFactory();		// Make sure the MVC factory is created
			IndelibleClientPreferences.initProperties(uiFactory);
			dataBackupProperties = IndelibleClientPreferences.getProperties();
			UISecurityManager.getSecurityManager().setPreferences(IndelibleClientPreferences.getProperties());
			OperationSetManager.initOperationSetManager(uiFactory);
			// Logging is configured only after preferences exist because it merges them into the
			// log4j settings; the returned console appender is removed once the rolling file
			// appender is attached.
			ConsoleAppender consoleAppender = configureLogging();
			securityManager = UISecurityManager.getSecurityManager();
			// Startup runs with system administrator rights; runPerPreferences() switches to
			// preference-driven behaviour just before the main screen appears.
			securityManager.runAsSystemAdmin();
			// A failed authorization check shows the incorrect-permissions dialog and exits with
			// -1 before file logging exists.
			try {
				securityManager.validateAuthorization();
			}
			catch (SecurityException e)
			{
				uiFactory.showIncorrectPermissionsDialog();
				System.exit(-1);
			}
			logger = Logger.getLogger(getClass());
			rollingLog = new DailyRollingFileAppender();
			File logDir = new File(dataBackupProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
			logDir.mkdirs();
			File logFile = new File(dataBackupProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"), VendorProperties.getUILogFileName());
			String logFileEncoding = VendorProperties.getLogFileEncoding();
			// For plain UTF-16, an existing log last modified today is reopened with the byte
			// order it already starts with, so appended text matches the byte order mark at the
			// head of the file.
			if (logFile.exists() && logFileEncoding.toLowerCase().equals("utf-16"))
			{
				if (logFile.length() >= 2)
				{
					SimpleDateFormat checkFormatter = new SimpleDateFormat("yyyy-MM-dd");
					// Today's log already exists, so keep the byte order it was started with
					if (checkFormatter.format(new Date()).equals(checkFormatter.format(new Date(logFile.lastModified()))))
					{
						try {
							InputStream checkStream = new FileInputStream(logFile);
							int bom0 = checkStream.read();
							int bom1 = checkStream.read();
							checkStream.close();
							// FE FF is the big-endian byte order mark; any other first two bytes,
							// including a little-endian mark, select little-endian.
							if (bom0 == 0xfe && bom1 == 0xff)
								logFileEncoding = "utf-16be";
							else
								logFileEncoding = "utf-16le";
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			rollingLog.setEncoding(logFileEncoding);
			rollingLog.setFile(logFile.getAbsolutePath());
			// The quoted dot gives rolled files a '.yyyy-MM-dd' suffix after the base log file
			// name.
			rollingLog.setDatePattern("'.'yyyy-MM-dd");
			rollingLog.activateOptions();
			Level logLevel;
			// Verbose mode is on only for the exact value "Y"; then the configured level is used,
			// and an unrecognised level name falls back to INFO through Level.toLevel's default
			// argument.
			boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
    		if (verboseLogsEnabled)
			{
				logLevel= Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
			}
    		else
    		{
    			logLevel = Level.INFO;
    		}
			rollingLog.setThreshold(logLevel);
			// Both listeners recompute the level from both properties, so changing either the
			// switch or the level updates the file threshold and the two package loggers at once.
			IndelibleClientPreferences.getProperties().addPropertyChangeListener("com.qualatia.indelible.client.VerboseLogFileLevel", new PropertyChangeListener()
			{

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					{
						boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
						Level logLevel = verboseLogsEnabled ? Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO) : Level.INFO;
						rollingLog.setThreshold(logLevel);
						Logger.getLogger("com.qualatia.indelible").setLevel(logLevel);
						Logger.getLogger("com.qualatia.util").setLevel(logLevel);
					}
				}
			});

			IndelibleClientPreferences.getProperties().addPropertyChangeListener("com.qualatia.indelible.client.createVerboseLogFiles", new PropertyChangeListener()
			{

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
		    		Level logLevel;
					if (verboseLogsEnabled)
					{
						logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
					}
		    		else
		    		{
		    			logLevel = Level.INFO;
		    		}
					rollingLog.setThreshold(logLevel);
					Logger.getLogger("com.qualatia.indelible").setLevel(logLevel);
					Logger.getLogger("com.qualatia.util").setLevel(logLevel);
				}
			});
			
				
			rollingLog.setLayout(new PatternLayout("%d %-5p [%t] %c: %m%n"));
			Logger.getRootLogger().addAppender(rollingLog);
			// Dropping the console appender from configureLogging leaves output to the daily file
			// and any appenders defined in the properties.
			Logger.getRootLogger().removeAppender(consoleAppender);
			Logger.getLogger("com.qualatia.indelible").setLevel(logLevel);
			Logger.getLogger("com.qualatia.util").setLevel(logLevel);
		} catch (Throwable e)
		{
			e.printStackTrace();
			System.exit(-1);
		}

		try
		{
			logger.warn(new InfoLogMessage(Localizable.getString("DataBackup.6"), new Serializable[]{VendorProperties.getAppNameString(), new Date()}));
		
			dataBackup = this;
			SplashScreenModel ssm = new SplashScreenModel();
			uiFactory.setSplashScreenModel(ssm);

			MainViewModel mvm;

			// All UI creation should be done first, so that we can prompt for whatever we need up front

			waitForUI();	// Wait for UI to go up
			uiFactory.enableMenuBar(false);
			uiFactory.showSplashScreen(true);

			// Set up Garnono to do SASL
			System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
			Sasl.setSaslServerFactory(new ServerFactory());
			Sasl.setSaslClientFactory(new ClientFactory());

			// Connect up to the executor
			ssm.setDescriptor(SplashScreenModel.connectingExecutor);
			boolean connectionEstablished = false;
			Exception lastException = null;
			int timesErrored = 0;
			// Retries every 10 seconds until storage initializes. A full stack trace is logged for
			// the first failure, for any failure of a different exception class, and for every
			// seventh repeat of the same class: failures 1, 8 and 15 of one class log traces about
			// 70 seconds apart, while 2 to 7 log a short line.
			while (connectionEstablished == false)
			{
				try {
					RemoteObjectStorage.initStorage(dataBackupProperties);
					connectionEstablished = true;
				} catch (Exception e) {
					if (lastException != null && lastException.getClass().equals(e.getClass()))
					{
						timesErrored ++;
						if (timesErrored > 6)
							timesErrored = 0;
						else
							logger.error("Same error as before occurred - skipping stack trace");
					}
					else
						timesErrored = 0;
					if (timesErrored == 0)
					{
						logger.error(new ErrorLogMessage("RemoteObjectStorage.initStorage threw exception"), e);
						lastException = e;
					}
				}
				if (!connectionEstablished)
					Thread.sleep(10000);
			}

			logger.debug(new DebugLogMessage("Getting operation set and execution set plan storage"));
			OperationSetStorage oss = null;
			ExecutionPlanStorage eps = null;
			try {
				// Both storages are later handed to several models, so failing to get either shows
				// the connection failure dialog and exits.
				oss = ObjectStorage.getOperationSetStorage();
				eps = ObjectStorage.getExecutionPlanStorage();
			} catch (Throwable t)
			{
				logger.fatal(new FatalLogMessage("Connection to executor failed"), t);
				uiFactory.showConnectionFailureDialog();
				System.exit(-1);
			}
			OperationSetManager.getOperationSetManager().setExecutionPlanStorage(eps);
			OperationSetManager.getOperationSetManager().setOperationSetStorage(oss);

			logger.debug(new DebugLogMessage("Creating main view model"));
			mvm = new MainViewModel();
			mvm.setExecutionPlanStorage(eps);
			
			// Connect to the system executor
			logger.debug(new DebugLogMessage("Initializing executor control"));
			try {
				// Must succeed before the models below are built, since several of them receive
				// executorControl.
				setupExecutorControl(dataBackupProperties);
			} catch (Throwable t)
			{
				logger.fatal(new FatalLogMessage("Connection to executor failed"), t);
				uiFactory.showConnectionFailureDialog();
				System.exit(-1);
			}
		
			// Ok, we're running code now, so set the monitor to initializing
			ssm.setDescriptor(SplashScreenModel.initializing);

			logger.debug(new DebugLogMessage("Setting up BackupStatusDisplayModel"));
			// This model is both the executor status monitor and a log message target of the
			// monitor manager, and it also receives log messages from the front end remote
			// together with the inventory parse model.
			BackupStatusDisplayModel bsdm = new BackupStatusDisplayModel();
			bsdm.setExecutorControl(executorControl);

			uiFactory.setBackupStatusDisplayModel(bsdm);
			
			BackupSetManagementModel bsmm = new BackupSetManagementModel();
			uiFactory.setBackupSetManagementModel(bsmm);
			
			logger.debug(new DebugLogMessage("Setting up UIFactory"));
			mvm.setExecutorControl(executorControl);
			
			logger.debug(new DebugLogMessage("Setting UIFactory main view model"));			
			uiFactory.setMainViewModel(mvm);
			
			logger.debug(new DebugLogMessage("Setting UIFactory executor control"));
			uiFactory.setExecutorControl(executorControl);
			
			logger.debug(new DebugLogMessage("Setting up InventoryParseProgressModel"));
			InventoryParseProgressModel ippm = new InventoryParseProgressModel();
			logger.debug(new DebugLogMessage("Setting up RestoreModel"));			
			RestoreModel rm = new RestoreModel(executorControl);
			rm.setExecutionPlanStorage(eps);
			rm.setInventoryParseProgressModel(ippm);
			uiFactory.setRestoreModel(rm);
			
			uiFactory.setRestoreSubDirSelectorModel(new RestoreSubDirSelectorModel());
			
			logger.debug(new DebugLogMessage("Setting up ScheduleModel"));
		    ScheduleListModel slm = new ScheduleListModel();
			uiFactory.setScheduleListModel(slm);
		    
			logger.debug(new DebugLogMessage("Setting up LogFileSelectorModel"));            
			uiFactory.setLogFileSelectorModel(new LogFileSelectorModel());
			
			logger.debug(new DebugLogMessage("Setting up ManageVersionsModel"));
			ManageVersionsModel manageVersionsModel = new ManageVersionsModel();
			manageVersionsModel.setExecutionPlanStorage(eps);
			uiFactory.setManageVersionsModel(manageVersionsModel);

			logger.debug(new DebugLogMessage("Setting up PreferencesModel"));
			PreferencesModel preferencesModel = new PreferencesModel();
			preferencesModel.setExecutorControl(executorControl);
			uiFactory.setPreferencesModel(preferencesModel);
			
			logger.debug(new DebugLogMessage("Setting up ExecutorMonitorManager"));
			// The manager is started only after its status monitor and log target are registered.
			emm = new ExecutorMonitorManager(executorControl);
			emm.addExecutorStatusMonitor(bsdm);
			emm.addLogMessageTarget(bsdm);
			ippm.setExecutorMonitorManager(emm);
			emm.start();
			
			logger.debug(new DebugLogMessage("Setting up FrontEndRemote"));
			// Registered with the executor here; prepareToExit() removes this same instance.
			fer = new FrontEndRemoteImpl(250, 1, new LogMessageTarget[]{bsdm, ippm}, uiFactory, uiFactory, uiFactory);
    		executorControl.addFrontEndRemote(fer);
			
			// Check to see if we're registered
			logger.warn(new WarnLogMessage("Checking for registration status"));
    		// Any registration status other than 4 counts as unregistered; status 2 also shows the
    		// trial expired screen, where a non-zero answer opens the purchase page before
    		// registration is still requested.
    		if(executorControl.registrationStatus() != 4)
    		{
    			logger.warn(new WarnLogMessage("Not registered"));
    			if (executorControl.registrationStatus() == 2)
				{
    				logger.warn(new WarnLogMessage("Trial expired - showing trial expired dialog"));
					if (uiFactory.showTrialExpiredScreen() != 0)
					{
						try {
							SystemInfo.getSystemInfo().openUrl(VendorProperties.getPurchaseURL());
						} catch (MalformedURLException e) 
						{
							Logger exceptionLogger = Logger.getLogger(this.getClass());
	            			exceptionLogger.error(new MalformedURLLogMessage(), e);
						}
					}
				}
    			uiFactory.getSplashScreenModel().getRegistrationInfoEntryModel().setExecutorControl(executorControl);
    			boolean showRegistrationScreen = true;
    			// The window repeats only while it returns 4, showing the uninstaller each time; 1
    			// exits with status 0 and any other code ends the loop.
    			while (showRegistrationScreen)
    			{
        			logger.warn(new WarnLogMessage("Getting registration info from user"));
    				// Not registered, so let's get a registration
    				int returnCode = uiFactory.showRegistrationInfoEntryWindow();
    				if (returnCode == 1)	// Cancel
    				{
    					// Quit
            			logger.warn(new WarnLogMessage("User cancelled registration, exiting"));
    					System.exit(0);
    				}
    				if (returnCode != 4)
    					showRegistrationScreen = false;
    				else
    				{
            			logger.warn(new WarnLogMessage("User asked to uninstall"));
    					MVCFactory.getMVCFactory().showUninstaller();
    				}
    			}
    			// Preferences are reloaded after registration and the cached reference refreshed
    			// so later reads use the reloaded set.
    			IndelibleClientPreferences.reloadProperties();
    			dataBackupProperties = IndelibleClientPreferences.getProperties();
    		}
			
			logger.debug(new DebugLogMessage("Ready to start main app"));
			logger.debug("Setting up security manager");
			securityManager.runPerPreferences();
			logger.debug("Hiding splash screen");
			uiFactory.showSplashScreen(false);
			logger.debug("Enabling menu bar");
			uiFactory.enableMenuBar(true);
			logger.debug("Showing main screen");
			// initializePrefsFromUser is found by reflection by name and parameter type, so
			// renaming it or changing its signature fails here with NoSuchMethodException, which
			// the catch below turns into exit -1.
			RunMethodOnUIThread initializePrefsRunner = new RunMethodOnUIThread(uiFactory, this, 
					this.getClass().getMethod("initializePrefsFromUser",
							new Class[]{MainViewModel.class}), new Object []{mvm});
			uiFactory.fireEventsOnDispatchThread(initializePrefsRunner);
			logger.info("Initialization done");
		} catch (Exception e)
		{
			logger.fatal(new FatalLogMessage("Caught exception in Data Backup main"), e);
			System.exit(-1);
		}
		catch (Error e)
		{
			logger.fatal(new FatalLogMessage("Caught error in Data Backup main"), e);
			System.exit(-1);
		}
	}

	
	/**
	 * Runs on the UI thread after startup. Only when SetDefaultDestination is "Y" (its default)
	 * and no default destination exists, it proposes the largest external volume: answer 0 uses
	 * its root, 2 opens the selector, 1 stores "N" so the question is not asked again. Without an
	 * external volume the user picks between the selector and never being asked; the configuration
	 * step and operation set 0 follow whatever was answered.
	 */
	public void initializePrefsFromUser(MainViewModel mvm) throws  IOException
	{
		uiFactory.showMainScreen(true);
		logger.debug("Getting default destination");
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.SetDefaultDestination", "Y").equals("Y"))
		{

			if (OperationSetManager.getOperationSetManager().getDefaultDestination() == null)
			{
				logger.debug("Trying to set default destination");
				Volume largestExternal = SystemInfo.getSystemInfo().getVolumeManager().getLargestExternal();
				if (largestExternal == null)
				{
					logger.debug("Couldn't find largest external drive, asking user");
					if (uiFactory.showNoDefaultDriveDialog())
					{
						uiFactory.showDefaultSelectorDialog();
					}
					else
					{
						// Remember not to bug them
						setDontSetDefaultDestination();
					}					
				}
				else
				{
					logger.debug("Largest external found, confirming with user");
					int retVal = uiFactory.showDefaultSelectedDialog(largestExternal);
					if (retVal == 0)
					{
						BackupDest defaultDest = LocalFSBackupDest.getLocalFSBackupDest(largestExternal.getRoot());
						OperationSetManager.getOperationSetManager().setDefaultDestination(defaultDest);
					}
					else
					{
						if(retVal == 2)
						{
							uiFactory.showDefaultSelectorDialog();
						}
						if (retVal == 1)
						{
							// Remember not to bug them
							setDontSetDefaultDestination();
						}
					}
				}

				ConfigurationGuru configurationGuru = new ConfigurationGuru();
				configurationGuru.configure();
				SetOperationSetNum setProcessor = new SetOperationSetNum(MVCFactory.getMVCFactory(), mvm, 0);
				MVCFactory.getMVCFactory().fireEventsOnDispatchThread(setProcessor);
			}
		}
	}


	/**
	 * The in-memory property is set first so it is part of what gets stored, and the store is
	 * wrapped in a temporary system administrator run.
	 */
	private void setDontSetDefaultDestination() throws IOException 
	{
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.SetDefaultDestination", "N");
		UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
		IndelibleClientPreferences.storeProperties();
		UISecurityManager.getSecurityManager().endTemporaryRun();
	}


	public static void main(String[] args) 
	{
		// A basic console configuration lets anything logged before the constructor configures
		// log4j still appear.
		BasicConfigurator.configure();
		
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Indelible");
		try {
			// The executing user's name is published as a system property before the constructor
			// runs; if the user can't be found the process exits with -1.
			System.setProperty("com.qualatia.indelible.databackup.executingUser", SystemInfo.getSystemInfo().getExecutingUser().getUserName());
		} catch (UserNotFoundException e) 
		{
			Logger exceptionLogger = Logger.getLogger(DataBackup.class);
			exceptionLogger.error("Caught exception UserNotFoundException", e);
			System.exit(-1);
		}

		new DataBackup();
	}	
	
	public void setupExecutorControl(Properties properties) throws RemoteException,
									NotBoundException 
	{
		String rmiHostName = "127.0.0.1";
		int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
		Registry saslRMIRegistry = LocateRegistry.getRegistry(rmiHostName, registryPort);
		String hostPrefix = "//" + rmiHostName + ':' + registryPort;
		executorControl = (ExecutorControl) saslRMIRegistry.lookup(hostPrefix + "/com.qualatia.indelible.client.executor.ExecutorControl");
	}


	/**
	 * The flag is read and set under the same lock, and the timed wait rechecks it every 500 ms;
	 * interrupts are swallowed, so the wait ends only once the flag is true.
	 */
	static void waitForUI()
		{
			synchronized(dataBackup)
			{
				while (!uiReady)
				{
					try {
						dataBackup.wait(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}

	/**
	 * Polls every 500 ms until the constructor has assigned the instance, because that instance is
	 * the lock it needs, then sets the flag and wakes waitForUI().
	 */
	public static void uiReady()
		{
			while (dataBackup == null)
				try {
					Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			synchronized(dataBackup)
			{
				uiReady = true;
				dataBackup.notifyAll();
			}
		}

	/**
	 * Detaches the front end remote and stops the monitor manager, each only if startup got far
	 * enough to create it; a RemoteException is logged and not rethrown.
	 */
	public static void prepareToExit()
	    {
	        try
	        {
	        	if (dataBackup.executorControl != null)
	        	{
	        		dataBackup.executorControl.removeFrontEndRemote(dataBackup.fer);
	        	}
	        	if (dataBackup.emm != null)
	        		dataBackup.emm.stop();
	        }
	        catch (RemoteException e)
	        {
	            Logger.getLogger(DataBackup.class).error(new ErrorLogMessage("Caught exception"), e);
	        }
	    }

    /**
     * Entries from an optional guiLoggingOptions.properties in the preferences directory override
     * same-named preferences before PropertyConfigurator applies the merged set. A read failure is
     * held until log4j is configured so it can be logged through it.
     */
    private ConsoleAppender configureLogging() 
    {
		Properties loggingProperties = new Properties();
		loggingProperties.putAll(dataBackupProperties);
		File additionalLoggingConfigFile = new File(dataBackupProperties.getProperty("com.qualatia.indelible.preferencesDir"), "guiLoggingOptions.properties");
		Exception savedException = null;
		try {
			if (additionalLoggingConfigFile.exists())
			{
				Properties additionalLoggingProperties = new Properties();
				FileInputStream additionalLoggingInStream = new FileInputStream(additionalLoggingConfigFile);
				try {
					additionalLoggingProperties.load(additionalLoggingInStream);
				} finally {
					additionalLoggingInStream.close();
				}
				loggingProperties.putAll(additionalLoggingProperties);
			}
		} catch (Exception e) {
			savedException = e;
		}
		PropertyConfigurator.configure(loggingProperties);
        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setName("console");
        consoleAppender.setWriter(new OutputStreamWriter(System.out));
        consoleAppender.setLayout(new SimpleLayout());
        Logger.getRootLogger().addAppender(consoleAppender);

		logger = Logger.getLogger(getClass());
		if (savedException != null)
			logger.error("Caught exception reading loggingOptions.properties file", savedException);
        return consoleAppender;
    }

}
