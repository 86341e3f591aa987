/*
 * Starts the desktop client. It loads preferences, sets up console logging and then a daily
 * rolling log file, checks authorization, and shows a splash screen once the UI thread signals
 * readiness through uiReady and waitForUI. It retries connecting remote object storage every 10
 * seconds until that succeeds, looks up the executor control through a local RMI registry, and
 * points the executor's log output at a local logging server. It then builds each UI model and
 * hands it to the MVC factory, runs the registration and default-destination dialogs, and shows
 * the main screen. A failure at any of these steps is logged where possible and ends the process
 * with status -1.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.LoggingServer;
import com.qualatia.indelible.client.ObjectStorage;
import com.qualatia.indelible.client.OperationSetStorage;
import com.qualatia.indelible.client.RemoteObjectStorage;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.FatalLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLevel;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.UpdaterAppender;
import com.qualatia.indelible.client.logging.exceptionmsgs.MalformedURLLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.macos.macosx.MacOSXNativeSystemCalls;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

import garnono.jce.provider.GarnonoCrypto;
import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.security.sasl.Sasl;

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
	private boolean packFrame = false;
	ExecutorControl executorControl;
	LoggingServer loggingServer;
   	MVCFactory uiFactory;
	/**
	 * Set only by uiReady() and read by waitForUI(), both while holding the lock on dataBackup.
	 */
	static boolean uiReady = false;
	Logger logger;
	/**
	 * The running instance; it also serves as the monitor for the UI-ready handshake, so it must
	 * be assigned before any UI thread calls uiReady().
	 */
	static DataBackup dataBackup;
	private UISecurityManager securityManager;
	/**
	 * File appender whose threshold the two preference listeners below recompute at runtime.
	 */
	private DailyRollingFileAppender rollingLog;
	
	MonitoredProperties dataBackupProperties = null;
	//Construct the application
	public DataBackup()
	{
		try
		{
			// Assigned first so that a UI thread polling in uiReady() can stop waiting and lock on
			// this instance.
			dataBackup = this;
			
        	uiFactory = MVCFactory.getMVCFactory();
			IndelibleClientPreferences.initProperties(uiFactory);
			
			dataBackupProperties = IndelibleClientPreferences.getProperties();

			// The returned console appender is removed at the end of this block, once the rolling
			// file appender is attached to the root logger.
			ConsoleAppender consoleAppender = configureLogging();

	        UISecurityManager.setupSecurityManager(dataBackupProperties);
	        securityManager = UISecurityManager.getSecurityManager();
	        // The client starts with system admin rights; they are reduced to the level the
	        // preferences allow by runPerPreferences only after registration has been handled.
	        securityManager.runAsSystemAdmin();
	        try
	        {
	        	securityManager.validateAuthorization();
	        } catch (SecurityException e)
	        {
	        	// A SecurityException from the authorization check ends the process after the user
	        	// is shown the permissions dialog.
	        	uiFactory.showIncorrectPermissionsDialog();
	        	System.exit(-1);
	        }
	        

			logger = Logger.getLogger(getClass());
			
			rollingLog = new DailyRollingFileAppender();
			rollingLog.setEncoding(VendorProperties.getLogFileEncoding());
			File logDir = new File(dataBackupProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
			// The log directory is created first so that activateOptions can open the file inside
			// it.
			logDir.mkdirs();
			File logFile = new File(dataBackupProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"), VendorProperties.getUILogFileName());
			rollingLog.setFile(logFile.getAbsolutePath());
			// With this pattern, the file rolls over once a day and the old file gets a dot and
			// the date appended to its name.
			rollingLog.setDatePattern("'.'yyyy-MM-dd");
			rollingLog.activateOptions();
			// The threshold is INFO unless createVerboseLogFiles is "Y". For example, with "Y" and
			// VerboseLogFileLevel=DEBUG the threshold is DEBUG, and with an unparsable level name
			// Level.toLevel falls back to INFO.
			boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
			Level logLevel;
			if (verboseLogsEnabled)
				logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
			else
				logLevel = Level.INFO;
			rollingLog.setThreshold(logLevel);
			
			// Both listeners repeat the same calculation, so a change to either preference updates
			// the file threshold at once.
			IndelibleClientPreferences.getProperties().addPropertyChangeListener("com.qualatia.indelible.client.VerboseLogFileLevel", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					Level logLevel = Level.INFO;
					if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y"))
						logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
					rollingLog.setThreshold(logLevel);
				}
			});
			IndelibleClientPreferences.getProperties().addPropertyChangeListener("com.qualatia.indelible.client.createVerboseLogFiles", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					Level logLevel;
					boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
					if (verboseLogsEnabled)
						logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
					else
						logLevel = Level.INFO;
					rollingLog.setThreshold(logLevel);
				}
			});

			PatternLayout layout = new PatternLayout("%d %-5p [%t] %c: %m%n");
			rollingLog.setLayout(layout);
			Logger.getRootLogger().addAppender(rollingLog);
			Logger.getRootLogger().removeAppender(consoleAppender);
		} catch (Throwable t)
		{
			// The logger may still be null at this point, so the trace goes straight to stderr
			// before the process exits.
			t.printStackTrace();	// Try to get something out
			System.exit(-1);
		}
		// Start the splash screen up to show something quickly to the user
		try
		{
			logger.info(new InfoLogMessage(Messages.getString("DataBackup.6"), new Object[]{VendorProperties.getAppNameString(), new Date()}));  //$NON-NLS-1$
			dataBackup = this;
			SplashScreenModel ssm = new SplashScreenModel();
			uiFactory.setSplashScreenModel(ssm);
			// Blocks until the UI thread calls uiReady(); the splash and menu calls below need a
			// ready UI.
			waitForUI();	// Wait until the UI reports that it is ready
			uiFactory.enableMenuBar(false);
			uiFactory.showSplashScreen(true);
			 
	        // Set ahead of the storage connection and the registry lookup made below.
	        System.setProperty("garnono.sasl.rmi.callback.handler",
	                "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
	        int garnonoPos;
	        // insertProviderAt returns the position actually used, or -1 if Garnono is already
	        // installed.
	        garnonoPos = Security.insertProviderAt(new GarnonoCrypto(), 2);
	        logger.debug(new DebugLogMessage("Garnono provider position = {0}", new Object[]{new Integer(garnonoPos)}));
	        Sasl.setSaslServerFactory(new ServerFactory());
	        Sasl.setSaslClientFactory(new ClientFactory());
	        
	        
			ssm.setDescriptor(SplashScreenModel.connectingExecutor);
			boolean connectionEstablished = false;
			Exception lastException = null;
			int timesErrored = 0;
			// Retries every 10 seconds. The first failure logs a full stack trace, and repeats of
			// the same exception class log a short line. For example, after a first full trace,
			// six further same-class failures each log the short line, and the seventh resets the
			// count to 0 and logs the full trace again. A different exception class also resets
			// the count.
			while (connectionEstablished == false)
			{
				try
				{
					RemoteObjectStorage.initStorage(dataBackupProperties);
					connectionEstablished = true;
				} catch (Exception e)
				{
					if (lastException != null && lastException.getClass().equals(e.getClass()))
					{
						timesErrored ++;
						if (timesErrored > 6)
							timesErrored = 0;
						else
							logger.error("Same error as before occurred - skipping stack trace"); //$NON-NLS-1$
					}
					else
						timesErrored = 0;
					if (timesErrored == 0)
					{
						logger.error(new ErrorLogMessage("RemoteObjectStorage.initStorage threw exception"), e); //$NON-NLS-1$
						lastException = e;
					}
						

				}
				if (!connectionEstablished)
					Thread.sleep(10000);	// Wait 10 seconds and try again
			}
			logger.debug(new DebugLogMessage("Getting operation set and execution set plan storage"));
			OperationSetStorage bss = null;
			ExecutionPlanStorage eps = null;
			try
			{
				// Failing to get either storage object is fatal: the connection-failure dialog is
				// shown and the process exits.
				bss = ObjectStorage.getOperationSetStorage();
				eps = ObjectStorage.getExecutionPlanStorage();
			} catch (Throwable t)
			{
				logger.fatal(new FatalLogMessage("Connection to executor failed"), t); //$NON-NLS-1$
				uiFactory.showConnectionFailureDialog();
				System.exit(-1);
			}
			logger.debug(new DebugLogMessage("Creating main view model"));
			MainViewModel mvm = new MainViewModel();
			mvm.setBackupSetStorage(bss);
			mvm.setExecutionPlanStorage(eps);

			logger.debug(new DebugLogMessage("Initializing executor control"));

			try
			{
				// Sets executorControl, which the logging server setup and every model below
				// depend on. Any exception, including a non-numeric RegistryPort, ends the process
				// here.
				setupExecutorControl(dataBackupProperties);
			} catch (Throwable t)
			{
				logger.fatal(new FatalLogMessage("Connection to executor failed"), t); //$NON-NLS-1$
				uiFactory.showConnectionFailureDialog();
				System.exit(-1);
			}
			logger.debug(new DebugLogMessage("Initializing logging server"));
			setupLoggingServer();

			ssm.setDescriptor(SplashScreenModel.initializing);
			logger.debug(new DebugLogMessage("Setting up BackupStatusDisplayModel"));
			BackupStatusDisplayModel bsdm = new BackupStatusDisplayModel();
			bsdm.setExecutorControl(executorControl);
			uiFactory.setBackupStatusDisplayModel(bsdm);
			logger.debug(new DebugLogMessage("Setting up UIFactory"));
			mvm.setExecutorControl(executorControl);
			logger.debug(new DebugLogMessage("Setting UIFactory main view model"));			
			uiFactory.setMainViewModel(mvm);
			logger.debug(new DebugLogMessage("Setting UIFactory executor control"));
			uiFactory.setExecutorControl(executorControl);
			logger.debug(new DebugLogMessage("Setting up RestoreModel"));
			RestoreModel rm = new RestoreModel();
			rm.setExecutionPlanStorage(eps);
			uiFactory.setRestoreModel(rm);
			uiFactory.setRestoreSubDirSelectorModel(new RestoreSubDirSelectorModel());
			logger.debug(new DebugLogMessage("Setting up ScheduleModel"));
			ScheduleListModel slm = new ScheduleListModel();
			slm.setExecutionPlanStorage(eps);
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

			logger.debug(new DebugLogMessage("Setting up statusAppender"));
			// Status messages from the execution-plan logger feed the status display model.
			UpdaterAppender statusAppender = new UpdaterAppender(uiFactory.getBackupStatusDisplayModel());
			Logger statusLogger = Logger.getLogger("executionEngine.ExecutionPlan"); //$NON-NLS-1$
			// With additivity off, these messages go only to the status appender and not to the
			// root appenders, including the rolling log file.
			statusLogger.setAdditivity(false);
			statusLogger.addAppender(statusAppender);
			statusLogger.setLevel(IndelibleLevel.STATUS);
			
			logger.debug(new DebugLogMessage("Checking for registration status"));
			// Any status other than 4 sends the user to registration entry. Status 2 is the case
			// the code logs as an expired trial, and a nonzero reply to that screen opens the
			// purchase URL first.
			if (executorControl.registrationStatus() != 4)
			{
				if (executorControl.registrationStatus() == 2)
				{
					logger.debug(new DebugLogMessage("Trial expired - showing trial expired dialog"));
					if (uiFactory.showTrialExpiredScreen() != 0)
						try
						{
							SystemInfo.getSystemInfo().openUrl(VendorProperties.getPurchaseURL());
						} catch (MalformedURLException e)
						{
							Logger exceptionLogger = Logger.getLogger(getClass());
							exceptionLogger.error(new MalformedURLLogMessage(), e);
						}
				}
				logger.debug(new DebugLogMessage("Getting registration info from user"));
				uiFactory.getSplashScreenModel().getRegistrationInfoEntryModel().setExecutorControl(executorControl);
				int returnCode = uiFactory.showRegistrationInfoEntryWindow();
				// A return code of 1 from the registration window ends the client normally with
				// status 0.
				if (returnCode == 1)
					System.exit(0);
			}

			logger.debug(new DebugLogMessage("Ready to start main app"));
			logger.debug("Setting up security manager");

			securityManager.runPerPreferences();
			
			logger.debug("Hiding splash screen");
			uiFactory.showSplashScreen(false);
			logger.debug("Enabling menu bar");
			uiFactory.enableMenuBar(true);
			logger.debug("Showing main screen");
			uiFactory.showMainScreen(true);
			
			logger.debug("Getting default destination");
			
			// The default-destination dialogs run only when the SetDefaultDestination preference
			// is "Y" (the default) and no default destination exists yet.
			if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.SetDefaultDestination", "Y").equals("Y") && OperationSetManager.getOperationSetManager().getDefaultDestination() == null)
			{
				logger.debug("Trying to set default destination");
				Volume largestExternal = SystemInfo.getSystemInfo().getVolumeManager().getLargestExternal();
				if (largestExternal == null)
				{
					logger.debug("Couldn't find largest external drive, asking user");
					if (uiFactory.showNoDefaultDriveDialog())
						uiFactory.showDefaultSelectorDialog();
					else
					{
						// Stores "N" so that later runs skip this prompt.
						setDontSetDefaultDestination();
					}
				}
				else
				{
					logger.debug("Largest external found, confirming with user");
					// A reply of 0 makes the volume's root the default destination, 2 opens the
					// destination selector, and 1 stores the preference not to ask again.
					int retVal = uiFactory.showDefaultSelectedDialog(largestExternal);
					if (retVal == 0)
					{
						BackupDest defaultDest = LocalFSBackupDest.getLocalFSBackupDest(largestExternal.getRoot());
						OperationSetManager.getOperationSetManager().setDefaultDestination(defaultDest);
					}
					else
					{
						if (retVal == 2)
							uiFactory.showDefaultSelectorDialog();
						if (retVal == 1)
							setDontSetDefaultDestination();
					}
					// Reached only when an external volume was found. Operation set number 0 is
					// applied to the main view model by an event run on the dispatch thread.
					SetOperationSetNum setProcessor = new SetOperationSetNum(MVCFactory.getMVCFactory(), mvm, 0);
					MVCFactory.getMVCFactory().fireEventsOnDispatchThread(setProcessor);
				}
			}
			
			logger.info("Initialization done");
		} catch (Exception e)
		{
			// Anything thrown after logging is set up is logged as fatal and ends the process with
			// status -1.
			logger.fatal(new FatalLogMessage("Caught exception in Data Backup main"), e);  //$NON-NLS-1$
			System.exit(-1);
		} catch (Error e)
		{
			logger.fatal(new FatalLogMessage("Caught error in Data Backup main"), e); //$NON-NLS-1$
			System.exit(-1);
		}
	}
	
	/**
	 * Saves the preference to "N". Storing the preferences needs temporary system admin rights,
	 * which are ended right after the store.
	 */
	private void setDontSetDefaultDestination() throws IOException
	{
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.SetDefaultDestination", "N");
		UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
		IndelibleClientPreferences.storeProperties();
		UISecurityManager.getSecurityManager().endTemporaryRun();
	}

	//Main method
	public static void main(String[] args) 
	{
		// Gives log4j a basic configuration before the constructor replaces it.
		BasicConfigurator.configure();
		System.setProperty("com.apple.macos.useScreenMenuBar", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Indelible"); //$NON-NLS-1$ //$NON-NLS-2$
		try 
		{
			// On macOS, the name of the user for the current uid is recorded in a system property;
			// if no user is found, the process exits with status -1.
			if (SystemInfo.getSystemInfo() instanceof MacOSXSystemInfo)
				System.setProperty("com.qualatia.indelible.databackup.executingUser", ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(MacOSXNativeSystemCalls.getuid()).getUserName()); //$NON-NLS-1$
		} catch (UserNotFoundException e)
		{
			// The Class object is resolved once and cached in dataBackupClass for later calls.
			Logger exceptionLogger = Logger.getLogger(dataBackupClass == null ? dataBackupClass = classForName("com.qualatia.indelible.client.databackup.DataBackup") : dataBackupClass);  //$NON-NLS-1$
			exceptionLogger.error("Caught exception UserNotFoundException", e); //$NON-NLS-1$
			System.exit(-1);
		}
		new DataBackup();
	}

	public void setupExecutorControl(Properties properties)
                    throws RemoteException, NotBoundException
	{
		int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002")); //$NON-NLS-1$
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort); //$NON-NLS-1$
		String hostPrefix = "//127.0.0.1:" + registryPort;  //$NON-NLS-1$
		executorControl = (ExecutorControl)saslRMIRegistry.lookup(hostPrefix + "/com.qualatia.indelible.client.executor.ExecutorControl"); //$NON-NLS-1$
	}
	
	public void setupLoggingServer()
                    throws IOException, RemoteException
	{
		loggingServer = new LoggingServer();
		
		// Must run after setupExecutorControl; it tells the executor which local port to send its
		// log output to.
		executorControl.setLogDestination(loggingServer.getServerPort());
	}
	
	/**
	 * The loop waits only while uiReady is false, so it returns at once if the UI has already
	 * signaled. An interrupt does not end the wait, and the flag is checked again after each
	 * wake-up.
	 */
	static void waitForUI()
	{
		synchronized(dataBackup)
		{
			while(!uiReady)
			{
				try
				{
					dataBackup.wait();
				} catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	/**
	 * Called from the UI side, possibly before the constructor has assigned dataBackup, so it
	 * polls every 500 ms until the instance exists. It then sets the flag and wakes every waiter.
	 */
	public static void uiReady()
	{
		while (dataBackup == null)
		{
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
			}
		}
		synchronized(dataBackup)
		{
			
			uiReady = true;
			dataBackup.notifyAll();
		}
	}

	/**
	 * Builds the log4j configuration from the preferences plus the optional
	 * guiLoggingOptions.properties file in the preferences directory. A failure to read that file
	 * is held until a logger exists and is then logged as an error. Returns the console appender
	 * so that the caller can remove it later.
	 */
	private ConsoleAppender configureLogging()
	{
		Properties loggingProperties = new Properties();
		loggingProperties.putAll(dataBackupProperties);
		File additionalLoggingConfigFile = new File(dataBackupProperties.getProperty("com.qualatia.indelible.preferencesDir"), "guiLoggingOptions.properties");
		
		Exception savedException = null;
		try
		{
			if (additionalLoggingConfigFile.exists())
			{
				Properties additionalLoggingProperties = new Properties();
				FileInputStream additionalLoggingInStream = new FileInputStream(additionalLoggingConfigFile);
				try
				{
					additionalLoggingProperties.load(additionalLoggingInStream);
				} finally
				{
					additionalLoggingInStream.close();
				}
				// Entries from the file override preference entries with the same key.
				loggingProperties.putAll(additionalLoggingProperties);
			}
		} catch (Exception e)
		{
			savedException = e;
		}
		PropertyConfigurator.configure(loggingProperties);
		ConsoleAppender consoleAppender = new ConsoleAppender();
		consoleAppender.setName("console"); //$NON-NLS-1$
		consoleAppender.setWriter(new OutputStreamWriter(System.out));
		consoleAppender.setLayout(new SimpleLayout());
		Logger.getRootLogger().addAppender(consoleAppender);

		logger = Logger.getLogger(getClass());
		if (savedException != null)
			logger.error("Caught exception reading loggingOptions.properties file", savedException); //$NON-NLS-1$
		return consoleAppender;			
	}
	static Class dataBackupClass;

	/**
	 * Turns a missing class into a NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
