package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.ExecutorMonitorManager;
import com.qualatia.indelible.client.FrontEndRemoteImpl;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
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
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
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

/**
 * Entry point of the desktop program.  main sets up preferences, logging and the security manager,
 * then runs the main window on the main thread, which SWT's event loop needs.  A second thread waits
 * for the window (uiReady), connects to the executor over RMI, hands the models to the factory and
 * checks the registration.  Until the executor answers, the window shows that it is connecting.
 */
public class Indelible implements Runnable
{
	private ExecutorControl executorControl;
	private MVCFactory uiFactory;
	private static boolean uiReady = false;
	private Logger logger;
	/**
	 * The one instance that the static helpers waitForUI, uiReady and prepareToExit work on.
	 */
	private static Indelible indelible;
	private UISecurityManager securityManager;
	private DailyRollingFileAppender rollingLog;
	private MonitoredProperties indelibleProperties = null;
	private FrontEndRemoteImpl fer;
	private ExecutorMonitorManager emm;

	public Indelible()
	{
		try
		{
			// Assigned first, because uiReady() spins until this is non-null and then locks on it.
			indelible = this;
			// The factory is made on the main thread, which becomes the UI thread.
			uiFactory = MVCFactory.getMVCFactory();
			IndelibleClientPreferences.initProperties(uiFactory);
			// Volume and file state events reach the window's listeners on the UI thread
			SystemInfo.getSystemInfo().setDispatcher(uiFactory);
			indelibleProperties = IndelibleClientPreferences.getProperties();
			securityManager = uiFactory.getSecurityManager();
			securityManager.setPreferences(indelibleProperties);
			// The backup sets are kept by the databackup OperationSetManager, which asks the databackup
			// security manager for its rights
			com.qualatia.indelible.client.databackup.UISecurityManager.setupSecurityManager();
			com.qualatia.indelible.client.databackup.UISecurityManager.getSecurityManager().setPreferences(indelibleProperties);
			// Reads indelibleProperties. The console appender it returns is removed once the rolling
			// file log is attached.
			ConsoleAppender consoleAppender = configureLogging();
			logger = Logger.getLogger(getClass());
			rollingLog = new DailyRollingFileAppender();
			File logDir = new File(indelibleProperties.getProperty(IndelibleClientPreferences.kLogFileDirectoryPropertyName));
			logDir.mkdirs();
			File logFile = new File(logDir, VendorProperties.getUILogFileName());
			rollingLog.setEncoding(VendorProperties.getLogFileEncoding());
			rollingLog.setFile(logFile.getAbsolutePath());
			rollingLog.setDatePattern("'.'yyyy-MM-dd");
			rollingLog.setLayout(new PatternLayout("%d %-5p [%t] %c: %m%n"));
			rollingLog.activateOptions();
			setLogLevel();
			// Keeps the file threshold in step when the logging preferences change at run time.
			PropertyChangeListener logLevelListener = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					setLogLevel();
				}
			};
			indelibleProperties.addPropertyChangeListener(IndelibleClientPreferences.kVerboseLogFileLevelPropertyName, logLevelListener);
			indelibleProperties.addPropertyChangeListener(IndelibleClientPreferences.kCreateVerboseLogFilesPropertyName, logLevelListener);
			Logger.getRootLogger().addAppender(rollingLog);
			Logger.getRootLogger().removeAppender(consoleAppender);
		} catch (Throwable e)	// If we fail here we can't notify anybody
		{
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Verbose logs are off unless the preference is exactly "Y"; then the level preference is
	 * used, INFO otherwise.
	 */
	private void setLogLevel()
	{
		Level logLevel = Level.INFO;
		if (indelibleProperties.getProperty(IndelibleClientPreferences.kCreateVerboseLogFilesPropertyName, "N").equals("Y"))
			logLevel = Level.toLevel(indelibleProperties.getProperty(IndelibleClientPreferences.kVerboseLogFileLevelPropertyName, "INFO"), Level.INFO);
		rollingLog.setThreshold(logLevel);
		Logger.getLogger("com.qualatia.indelible").setLevel(logLevel);
		Logger.getLogger("com.qualatia.util").setLevel(logLevel);
	}

	/**
	 * The executor connection, on its own thread: everything the window shows once it is up.
	 */
	public void run()
	{
		try
		{
			logger.warn(new InfoLogMessage("{0} started at {1}", new Serializable[]{VendorProperties.getAppNameString(), new Date()}));
			waitForUI();	// Wait for UI to go up
			uiFactory.enableMenuBar(false);
			MiniStatusDisplayModel miniStatusDisplayModel = new MiniStatusDisplayModel();
			uiFactory.setMiniStatusDisplayModel(miniStatusDisplayModel);

			// Set up Garnono to do SASL
			System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
			Sasl.setSaslServerFactory(new ServerFactory());
			Sasl.setSaslClientFactory(new ClientFactory());

			// Retries every 10 seconds until the executor answers, the window showing that it is
			// connecting. A repeat of the same exception is logged without its stack trace.
			boolean connectionEstablished = false;
			Exception lastException = null;
			while (!connectionEstablished)
			{
				try
				{
					RemoteObjectStorage.initStorage(indelibleProperties);
					connectionEstablished = true;
				} catch (Exception e)
				{
					if (lastException != null && lastException.getClass().equals(e.getClass()))
						logger.error(new ErrorLogMessage("Same error as before occurred - skipping stack trace"));
					else
						logger.error(new ErrorLogMessage("RemoteObjectStorage.initStorage threw exception"), e);
					lastException = e;
				}
				if (!connectionEstablished)
					Thread.sleep(10000);
			}
			miniStatusDisplayModel.setInitializingMessage(__("Initializing..."));

			logger.debug(new DebugLogMessage("Getting execution plan storage"));
			ExecutionPlanStorage eps = ObjectStorage.getExecutionPlanStorage();
			logger.debug(new DebugLogMessage("Initializing executor control"));
			setupExecutorControl(indelibleProperties);
			uiFactory.setExecutorControl(executorControl);
			miniStatusDisplayModel.setExecutorControl(executorControl);

			logger.debug(new DebugLogMessage("Creating main view model"));
			MainViewModel mvm = new MainViewModel();
			mvm.setExecutorControl(executorControl);
			mvm.setExecutionPlanStorage(eps);
			uiFactory.setMainViewModel(mvm);

			logger.debug(new DebugLogMessage("Setting up ExecutorMonitorManager"));
			emm = new ExecutorMonitorManager(executorControl.getExecutorMonitor());
			emm.addExecutorStatusMonitor(miniStatusDisplayModel);
			emm.addLogMessageTarget(miniStatusDisplayModel);
			emm.addExecutorStatusMonitor(mvm.getDashboardModel());
			emm.addLogMessageTarget(mvm.getDashboardModel());
			emm.start();

			logger.debug(new DebugLogMessage("Setting up FrontEndRemote"));
			// Registered with the executor so it can call back into the UI; prepareToExit removes
			// it again.
			fer = new FrontEndRemoteImpl(250, 1, new LogMessageTarget[]{miniStatusDisplayModel}, uiFactory, uiFactory, uiFactory);
			executorControl.addFrontEndRemote(fer);

			// Check to see if we're registered
			if (executorControl.registrationStatus() != ExecutorControl.kRegistered)
			{
				logger.warn(new WarnLogMessage("Not registered"));
				boolean showRegistrationScreen = true;
				// Asks again after the uninstaller was shown; cancel quits.
				while (showRegistrationScreen)
				{
					RegistrationInfoEntryViewIF.RegistrationEntryStatus returnCode = uiFactory.showRegistrationInfoEntrySheet();
					if (returnCode == null || returnCode == RegistrationInfoEntryViewIF.RegistrationEntryStatus.kCancelled)
					{
						logger.warn(new WarnLogMessage("User cancelled registration, exiting"));
						uiFactory.exitApp(0);
						return;
					}
					if (returnCode == RegistrationInfoEntryViewIF.RegistrationEntryStatus.kUninstallSelected)
					{
						logger.warn(new WarnLogMessage("User asked to uninstall"));
						uiFactory.showUninstaller();
					}
					else
					{
						showRegistrationScreen = false;
					}
				}
				// The executor may have written the registration or trial into the preferences
				IndelibleClientPreferences.reloadProperties();
			}

			logger.debug(new DebugLogMessage("Ready to start main app"));
			securityManager.runPerPreferences(true);
			uiFactory.enableMenuBar(true);
			uiFactory.showMainScreen();
			logger.info(new InfoLogMessage("Initialization done"));
		} catch (Exception e)
		{
			logger.fatal(new FatalLogMessage("Caught exception in Indelible startup"), e);
			uiFactory.exitApp(-1);
		} catch (Error e)
		{
			logger.fatal(new FatalLogMessage("Caught error in Indelible startup"), e);
			uiFactory.exitApp(-1);
		}
	}

	public static void main(String[] args)
	{
		// A basic console configuration so that anything logged before the preferences are loaded
		// still appears.
		BasicConfigurator.configure();
		try
		{
			// Without a resolvable executing user the application exits before any UI is created.
			System.setProperty("com.qualatia.indelible.databackup.executingUser", SystemInfo.getSystemInfo().getExecutingUser().getUserName());
		} catch (UserNotFoundException e)
		{
			Logger.getLogger(Indelible.class).error(new ErrorLogMessage("Caught exception UserNotFoundException"), e);
			System.exit(-1);
		}
		Indelible startup = new Indelible();
		Thread connectionThread = new Thread(startup, "Executor connection");
		connectionThread.setDaemon(true);
		connectionThread.start();
		// Returns when the main window is closed
		startup.uiFactory.openMainView();
		startup.uiFactory.exitApp(0);
	}

	/**
	 * The executor is looked up only on the loopback address, at the registry port of the
	 * preferences (2002 unless set).
	 */
	public void setupExecutorControl(Properties properties) throws RemoteException, NotBoundException
	{
		int registryPort = Integer.parseInt(properties.getProperty(IndelibleClientPreferences.kRegistryPortPropertyName, "2002"));
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
		String hostPrefix = "//127.0.0.1:" + registryPort;
		executorControl = (ExecutorControl) saslRMIRegistry.lookup(hostPrefix + "/com.qualatia.indelible.client.executor.ExecutorControl");
	}

	/**
	 * Blocks until uiReady() has run. The flag is checked under the lock, so a notification sent
	 * before this wait is not lost.
	 */
	static void waitForUI()
	{
		synchronized(indelible)
		{
			while (!uiReady)
			{
				try
				{
					indelible.wait();
				} catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Called by the main window, on the UI thread, once its contents exist.
	 */
	public static void uiReady()
	{
		// The main window is opened only after the instance is made, so the instance is here
		if (indelible == null)
			return;
		synchronized(indelible)
		{
			uiReady = true;
			indelible.notifyAll();
		}
	}

	/**
	 * Leaves the executor: removes the FrontEndRemote and stops the executor monitor.
	 */
	public static void prepareToExit()
	{
		if (indelible == null)
			return;
		try
		{
			if (indelible.executorControl != null && indelible.fer != null)
				indelible.executorControl.removeFrontEndRemote(indelible.fer);
		} catch (RemoteException e)
		{
			Logger.getLogger(Indelible.class).error(new ErrorLogMessage("Caught exception"), e);
		}
		if (indelible.emm != null)
			indelible.emm.stop();
	}

	/**
	 * Logging properties are the client preferences overlaid with guiLoggingOptions.properties
	 * from the preferences directory, if present.
	 */
	private ConsoleAppender configureLogging()
	{
		Properties loggingProperties = new Properties();
		loggingProperties.putAll(indelibleProperties);
		File additionalLoggingConfigFile = new File(indelibleProperties.getProperty(IndelibleClientPreferences.kPreferencesDirPropertyName), "guiLoggingOptions.properties");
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
				loggingProperties.putAll(additionalLoggingProperties);
			}
		} catch (Exception e)
		{
			savedException = e;
		}
		PropertyConfigurator.configure(loggingProperties);
		ConsoleAppender consoleAppender = new ConsoleAppender();
		consoleAppender.setName("console");
		consoleAppender.setWriter(new OutputStreamWriter(System.out));
		consoleAppender.setLayout(new SimpleLayout());
		Logger.getRootLogger().addAppender(consoleAppender);
		if (savedException != null)
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception reading guiLoggingOptions.properties file"), savedException);
		return consoleAppender;
	}
}
