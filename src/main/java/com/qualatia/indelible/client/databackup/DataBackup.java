/*
 * Starts the backup client's user interface: main records the executing user and builds
 * DataBackup, whose constructor runs the whole startup in order. It loads preferences, sets up
 * log4j with a console appender and then a daily rolling file whose threshold follows two
 * preference keys, checks authorization, blocks until the UI side calls uiReady, retries the
 * storage connection until it succeeds, and looks up ExecutorControl in a local RMI registry. It
 * then wires each model into the MVCFactory, handles registration, registers a FrontEndRemoteImpl
 * and hands initializePrefsFromUser to the dispatch thread. The static dataBackup and uiReady
 * fields are shared with the UI thread through wait and notifyAll. Almost any startup failure ends
 * the process with System.exit(-1).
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

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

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
	/**
	 * Remote handle set by setupExecutorControl; it stays null until then, which is why
	 * prepareToExit checks it.
	 */
	private ExecutorControl executorControl;
	private MVCFactory uiFactory;
	/**
	 * Guarded by the monitor of dataBackup; uiReady() sets it and waitForUI() blocks until it is
	 * true.
	 */
	private static boolean uiReady = false;
	private Logger logger;
	/**
	 * The single instance, reachable from static methods; uiReady() polls until it is non-null.
	 */
	private static DataBackup dataBackup;
	private UISecurityManager securityManager;
    /**
     * Its threshold is changed at runtime by the two preference listeners.
     */
    private DailyRollingFileAppender rollingLog;
	
	private MonitoredProperties dataBackupProperties = null;
	
    private FrontEndRemoteImpl fer;

    private ExecutorMonitorManager emm;
	
	public DataBackup()
	{
	    try 
	    {
	        // Assigned first so that a UI thread polling in uiReady() can stop waiting and lock on
	        // this instance.
	        dataBackup = this;
	    
	        uiFactory = MVCFactory.getMVCFactory();
            // Make sure that the preferences are loaded
            IndelibleClientPreferences.initProperties(uiFactory);
            // Read only after initProperties, and configureLogging depends on it, so these three
            // steps must stay in this order.
            dataBackupProperties = IndelibleClientPreferences.getProperties();

            OperationSetManager.initOperationSetManager(uiFactory);
            // Installs a temporary console appender that is removed once the rolling file appender
            // is attached.
            ConsoleAppender consoleAppender = configureLogging();


            UISecurityManager.setupSecurityManager();
            UISecurityManager.getSecurityManager().setPreferences(dataBackupProperties);
            securityManager = UISecurityManager.getSecurityManager();
            // Startup runs with system-admin rights; a failed authorization check shows a dialog
            // and exits, and runPerPreferences later drops to the preference-driven mode.
            securityManager.runAsSystemAdmin();
            try {
	            securityManager.validateAuthorization();
	        } catch (SecurityException e) {
	            uiFactory.showIncorrectPermissionsDialog();
	            System.exit(-1);
	        }

            // We want to set up logging and security manager before anything else
            // in case we get some errors during startup
            logger = Logger.getLogger(getClass());
            
            rollingLog = new DailyRollingFileAppender();
            rollingLog.setEncoding(VendorProperties.getLogFileEncoding());
            // The directory comes from preferences and is created before the appender opens the
            // file; a missing property makes new File throw, and the outer handler then exits.
            File logDir = new File(dataBackupProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
            logDir.mkdirs();
            File logFile = new File(dataBackupProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"), VendorProperties.getUILogFileName());
            rollingLog.setFile(logFile.getAbsolutePath());
            // The active file is rolled once a day, and each rolled copy gets a '.' and a
            // year-month-day suffix.
            rollingLog.setDatePattern("'.'yyyy-MM-dd");
            rollingLog.activateOptions();
            // Only the exact value "Y" turns on verbose logging; a missing or different value
            // keeps INFO.
            boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
            Level logLevel;
            if (verboseLogsEnabled)
                logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
            else
                logLevel = Level.INFO;
            rollingLog.setThreshold(logLevel);
            
            // Changing the level while verbose logging is off leaves the threshold at INFO,
            // because both keys are re-read.
            IndelibleClientPreferences.getProperties().addPropertyChangeListener("com.qualatia.indelible.client.VerboseLogFileLevel", 
                    new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt) 
                {
                    Level logLevel = Level.INFO;
                    if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y"))
                        logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
                    rollingLog.setThreshold(logLevel);

                }
            });
            
            // Turning the flag on applies the stored level at once, using the same computation as
            // the other listener.
            IndelibleClientPreferences.getProperties().addPropertyChangeListener("com.qualatia.indelible.client.createVerboseLogFiles", 
                    new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt) 
                {
                    boolean verboseLogsEnabled = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
                    Level logLevel;
                    if (verboseLogsEnabled)
                        logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
                    else
                        logLevel = Level.INFO;
                    rollingLog.setThreshold(logLevel);

                }
            });
        
            rollingLog.setLayout(new PatternLayout("%d %-5p [%t] %c: %m%n"));
            Logger.getRootLogger().addAppender(rollingLog);

	        // Removed only after the file appender is attached, so there is always a log target.
	        Logger.getRootLogger().removeAppender(consoleAppender);

	    } catch (Throwable t)	// Catch before anything could fail - if we fail here we can't notify anybody
	    {
	        // Printed to stderr because logging may not be set up yet when this fails.
	        t.printStackTrace();
	        System.exit(-1);
	    }
	    try {
	        // Logs the application name and the start time through a localized message.
	        logger.info(new InfoLogMessage(Localizable.getString("DataBackup.6"), new Serializable[]{VendorProperties.getAppNameString(), new Date()}));
	        
	        dataBackup = this;
	    
	        SplashScreenModel ssm = new SplashScreenModel();
            uiFactory.setSplashScreenModel(ssm);
	        // Blocks until the UI thread calls uiReady(); the splash model is handed to the
	        // factory first so the splash screen can use it.
	        waitForUI();
	        uiFactory.enableMenuBar(false);
	        uiFactory.showSplashScreen(true);

	        // The SASL callback handler and factories must be in place before the storage
	        // connection and the RMI lookup below.
	        System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");

	        Sasl.setSaslServerFactory (new ServerFactory()); 
	        Sasl.setSaslClientFactory (new ClientFactory());

	        ssm.setDescriptor(SplashScreenModel.connectingExecutor);
	        boolean connectionEstablished = false;
	        Exception lastException = null;
	        int timesErrored = 0;
	        // Retries without limit, sleeping 10 seconds between attempts; an interrupt during the
	        // sleep reaches the outer catch and exits.
	        while (!connectionEstablished)
	        {
	        	try {
	        		RemoteObjectStorage.initStorage(dataBackupProperties);
	        		connectionEstablished = true;
	        	} catch (Exception e) {
	        		// Repeats of the same exception class are thinned out: the first failure logs
	        		// a full trace, the next six log a short line, and the seventh resets
	        		// timesErrored to 0 and logs a full trace again, so one full trace appears per
	        		// seven identical failures. A failure of a different class logs in full
	        		// straight away.
	        		if (lastException != null && lastException.getClass().equals(e.getClass()))
	        		{
	        			timesErrored++;
	        			if (timesErrored > 6)
	        				timesErrored = 0;
	        			else
	        			{
	        				logger.error("Same error as before occurred - skipping stack trace");
	        			}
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
	            // If either storage lookup fails, the connection-failure dialog is shown and the
	            // process exits.
	            oss = ObjectStorage.getOperationSetStorage();
	            eps = ObjectStorage.getExecutionPlanStorage();
	        } catch (Throwable t)
	        {
	            logger.fatal(new FatalLogMessage("Connection to executor failed"), t);
	            uiFactory.showConnectionFailureDialog();
	            System.exit(-1);
	        }
	        // Set the storage objects in the Operation Set Manager
	        OperationSetManager.getOperationSetManager().setExecutionPlanStorage(eps);
	        // The operation-set manager needs both storage objects before any model below uses it.
	        OperationSetManager.getOperationSetManager().setOperationSetStorage(oss);
	        
	        logger.debug(new DebugLogMessage("Creating main view model"));
	        MainViewModel mvm = new MainViewModel();
	        mvm.setExecutionPlanStorage(eps);
	        
	        logger.debug(new DebugLogMessage("Initializing executor control"));
	        try {
	            // Failures here, including a bad port number or a name missing from the registry,
	            // show the same dialog and exit.
	            setupExecutorControl(dataBackupProperties);
	        } catch (Throwable t)
	        {
	            logger.fatal(new FatalLogMessage("Connection to executor failed"), t);
	            uiFactory.showConnectionFailureDialog();
	            System.exit(-1);
	        }
	        ssm.setDescriptor(SplashScreenModel.initializing);
	        logger.debug(new DebugLogMessage("Setting up BackupStatusDisplayModel"));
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
	        // Built after the main, status and restore models, because these depend on
	        // executorControl and eps, which now exist.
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
	        // The status display is added as monitor and log target before the manager is started.
	        emm = new ExecutorMonitorManager(executorControl.getExecutorMonitor());
	        emm.addExecutorStatusMonitor(bsdm);
	        emm.addLogMessageTarget(bsdm);
	        ippm.setExecutorMonitorManager(emm);
	        emm.start();
	        
	        logger.debug(new DebugLogMessage("Checking for registration status"));
	        // Any status other than 4 leads to the registration window; status 2 first shows the
	        // trial-expired screen, and a non-zero answer there opens the purchase URL.
	        if (executorControl.registrationStatus() != 4)
	        {
	            if (executorControl.registrationStatus() == 2)
	            {
	                logger.debug(new DebugLogMessage("Trial expired - showing trial expired dialog"));
	                if (uiFactory.showTrialExpiredScreen() != 0)
	                {
	                    try {
	                        SystemInfo.getSystemInfo().openUrl(VendorProperties.getPurchaseURL());
	                    } catch (MalformedURLException e) {
	                        Logger exceptionLogger = Logger.getLogger(getClass());
	                        exceptionLogger.error(new MalformedURLLogMessage(), e);
	                    }
	                }
	            }
	            logger.debug(new DebugLogMessage("Getting registration info from user"));
	            uiFactory.getSplashScreenModel().getRegistrationInfoEntryModel().setExecutorControl(executorControl);
	            int returnCode = uiFactory.showRegistrationInfoEntryWindow();
	            // Return code 1 quits with status 0; any other code continues startup.
	            if (returnCode == 1)
	                System.exit(0);
	        }
	    
	        logger.debug(new DebugLogMessage("Setting up FrontEndRemote"));
	        // Both the status display and the inventory progress model receive log messages;
	        // prepareToExit later removes this object from the executor.
	        fer = new FrontEndRemoteImpl(250, 1, new LogMessageTarget[]{bsdm, ippm}, 
	         		uiFactory, uiFactory, uiFactory);
	        executorControl.addFrontEndRemote(fer);
	        
	        logger.debug(new DebugLogMessage("Ready to start main app"));
	        logger.debug("Setting up security manager");
	        // The admin rights from startup are replaced with the preference-driven mode only once
	        // setup is complete.
	        securityManager.runPerPreferences();
	        logger.debug("Hiding splash screen");
	        uiFactory.showSplashScreen(false);
	        logger.debug("Enabling menu bar");
	        uiFactory.enableMenuBar(true);
	        logger.debug("Showing main screen");
	        // The method is found by reflection from its name and parameter type, so renaming it
	        // or changing its signature throws NoSuchMethodException, which the catch below turns
	        // into a fatal exit.
	        RunMethodOnUIThread initializePrefsRunner = new RunMethodOnUIThread(uiFactory, this, 
	                getClass().getMethod("initializePrefsFromUser", new Class<?>[]{MainViewModel.class}), new Object [] {mvm});
	        // Runs on the dispatch thread because the method opens dialogs.
	        uiFactory.fireEventsOnDispatchThread(initializePrefsRunner);
	        logger.info("Initialization done");
	        
	    } catch (Exception e) {
	        logger.fatal(new FatalLogMessage("Caught exception in Data Backup main"), e);
	        System.exit(-1);
	    } catch (Error e) {
	        logger.fatal(new FatalLogMessage("Caught error in Data Backup main"), e);
	        System.exit(-1);
	    }
	}
	
    /**
     * Acts only when SetDefaultDestination is "Y" (the default when it is missing) and no default
     * destination exists yet; otherwise it just shows the main screen.
     */
    public void initializePrefsFromUser(MainViewModel mvm) throws IOException
	{
	    uiFactory.showMainScreen(true);		// Need to show the main screen so that we have something to point dialogs to
		logger.debug("Getting default destination");
		// If we don't have a default destination yet and we haven't had the 
		// Set default destination switch turned off, let's go get one
		
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.SetDefaultDestination", "Y").equals("Y") && 
				OperationSetManager.getOperationSetManager().getDefaultDestination() == null)
		{
			// Find the largest external device
			logger.debug("Trying to set default destination");
			// With a largest external volume found, the user confirms it; without one, the user is
			// asked whether to pick a destination by hand.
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
					// Stores "N" so the user is not asked on later starts.
					setDontSetDefaultDestination();
				}
				
			}
			else
			{
				logger.debug("Largest external found, confirming with user");
				int	retVal = uiFactory.showDefaultSelectedDialog(largestExternal);
				// YES makes the volume's root the default, CANCEL opens the selector, and NO
				// stores "N".
				if (retVal == JOptionPane.YES_OPTION)
				{
					BackupDest defaultDest = LocalFSBackupDest.getLocalFSBackupDest(largestExternal.getRoot());
					OperationSetManager.getOperationSetManager().setDefaultDestination(defaultDest);
				}
				else
				{
					if (retVal == JOptionPane.CANCEL_OPTION)
						uiFactory.showDefaultSelectorDialog();
					if (retVal == JOptionPane.NO_OPTION)
					{
						setDontSetDefaultDestination();
					}
				}
			}
			// Runs only inside the branch above, after any default destination has been chosen.
			ConfigurationGuru configurationGuru = new ConfigurationGuru();
			configurationGuru.configure();
			// Fired on the dispatch thread with operation set number 0.
			SetOperationSetNum setProcessor = new SetOperationSetNum(MVCFactory.getMVCFactory(), 
					mvm, 0);
			MVCFactory.getMVCFactory().fireEventsOnDispatchThread(setProcessor);
		}
	}
    
    private void setDontSetDefaultDestination() throws IOException
    {
        // Changed in memory first; the write to disk is wrapped in a temporary admin run.
        IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.SetDefaultDestination", "N");
        UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
        IndelibleClientPreferences.storeProperties();
        UISecurityManager.getSecurityManager().endTemporaryRun();
    }
	
	public static void main(String[] args)
	{

	    // Gives basic console logging until configureLogging in the constructor replaces it.
	    BasicConfigurator.configure();
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Indelible");

	    try {
            // Stored as a system property before any UI exists; if the user can't be found, the
            // process exits.
            System.setProperty("com.qualatia.indelible.databackup.executingUser", SystemInfo.getSystemInfo().getExecutingUser().getUserName());
        } catch (UserNotFoundException e) {
            Logger exceptionLogger = Logger.getLogger(DataBackup.class);
            exceptionLogger.error("Caught exception UserNotFoundException", e);
            System.exit(-1);
        }

		// The constructor does all the work and returns only after startup finishes, unless it
		// exits first.
		new DataBackup();
	}
	
    public void setupExecutorControl(Properties properties) throws RemoteException, NotBoundException
    {
        int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
        Registry saslRMIRegistry;
        saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
        String hostPrefix="//127.0.0.1:" + registryPort;
        
        executorControl = (ExecutorControl) saslRMIRegistry.lookup(hostPrefix + "/com.qualatia.indelible.client.executor.ExecutorControl");

    }
    
    static void waitForUI()
    {
    	// Requires dataBackup to be set already, which the constructor does before calling this.
    	synchronized(dataBackup)
    	{
    		// Loops so that wake-ups and ignored interrupts only recheck the flag.
    		while (!uiReady)
    			try {
    				dataBackup.wait();
    			} catch (InterruptedException e) {
    			}
    	}
    }
    
    public static void uiReady()
    {
    	// Polls every 500 ms because the UI side may finish before the constructor has stored the
    	// instance.
    	while (dataBackup == null)
    	{
    		try {
    			Thread.sleep(500);
    		} catch (InterruptedException e)
    		{
    		}
    	}
    	synchronized(dataBackup)
    	{
    		// Setting the flag before anyone waits is fine, since waitForUI checks it before
    		// waiting.
    		uiReady = true;
    		dataBackup.notifyAll();
    	}
    }
    
    public static void prepareToExit()
    {
        try 
        {
            // Uses the static instance, so it must run after the constructor has set dataBackup.
            if (dataBackup.executorControl != null)
            {
                dataBackup.executorControl.removeFrontEndRemote(dataBackup.fer);
            }
            if (dataBackup.emm != null)
                dataBackup.emm.stop();
        } catch (RemoteException e) {
            // A remote failure is only logged, so exit can go on.
            Logger.getLogger(DataBackup.class).error(new ErrorLogMessage("Caught exception"), e);
        }
    }

    private ConsoleAppender configureLogging()
    {
        Properties loggingProperties = new Properties();
        // Copies the preferences so that values from the optional file can override them without
        // touching the shared preferences.
        loggingProperties.putAll(dataBackupProperties);
        File additionalLoggingConfigFile = new File(dataBackupProperties.getProperty("com.qualatia.indelible.preferencesDir"), "guiLoggingOptions.properties");
        Exception savedException = null;
        try
        {
            if (additionalLoggingConfigFile.exists())
            {
                Properties additionalLoggingProperties = new Properties();
                // Closed in the finally block whether or not loading succeeds.
                FileInputStream additionalLoggingInStream = new FileInputStream(additionalLoggingConfigFile);
                try
                {
                    additionalLoggingProperties.load(additionalLoggingInStream);
                } finally
                {
                    additionalLoggingInStream.close();
                }
                loggingProperties.putAll(additionalLoggingProperties);
            }
        } catch (Exception e)
        {
            // Saved and logged only after configuration, because no logger exists yet at this
            // point.
            savedException = e;
        }

        PropertyConfigurator.configure(loggingProperties);
        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setName("console");
        consoleAppender.setWriter(new OutputStreamWriter(System.out));
        consoleAppender.setLayout(new SimpleLayout());
        // Added after PropertyConfigurator so the configuration step doesn't drop it; the
        // constructor removes it later using the returned reference.
        Logger.getRootLogger().addAppender(consoleAppender);
        logger = Logger.getLogger(getClass());
        if (savedException != null)
        {
            logger.error("Caught exception reading loggingOptions.properties file", savedException);
        }
        return consoleAppender;
    }
}
