/*
 * Starts a long-running executor process and keeps it alive until shutdown. The constructor does
 * setup in a fixed order. It configures logging from the preference properties, then opens local
 * object storage and installs the SASL and crypto provider. It then builds the security and
 * control objects and wires one execution engine to scheduled, immediate and event initiators.
 * Next it creates a local RMI registry and exports the control object, then blocks until
 * registration leaves the not-registered state before starting the initiators and the engine. main
 * then enters runLoop, which re-checks registration hourly. shutdown, called directly or from the
 * JVM hook, clears the shared static keepRunning flag, and that ends runLoop, which unbinds the
 * control object and exits.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LogFileCleanUpAction;
import com.qualatia.indelible.client.RepeatingDate;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SystemStartupEvent;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorageImpl;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage;
import com.qualatia.indelible.client.objectstorage.InventoryStorageImpl;
import com.qualatia.indelible.client.objectstorage.LocalObjectStorage;
import com.qualatia.indelible.client.objectstorage.MediaSetStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.client.objectstorage.QueueStorageImpl;
import com.qualatia.indelible.client.objectstorage.RemoteFileOperationQueueStorageImpl;
import com.qualatia.indelible.oid.RemoteOIDSupplierImpl;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import garnono.jce.provider.GarnonoCrypto;
import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;
import garnono.sasl.security.Sasl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Security;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class Executor
{
	/**
	 * Set only by main in the normal path; runLoop reaches the control object through this
	 * reference, which is the same object as this there.
	 */
	public static Executor 			runningExecutor;
	/**
	 * Static run flag shared by the shutdown hook, shutdown, waitForRegistration and runLoop; it
	 * is created in the constructor before any of them can read it.
	 */
	private static RunningWaitor	keepRunning;
    Registry				executorRegistry;
    LocalPasswordStore				lps;
    LocalSecurityServer         	lss;
    OperationSetStorage				oss;
    IndelibleRuleSetStorage			rss;	
    MediaSetStorage                 mss;
    ExecutionPlanStorageImpl		eps;
    QueueStorageImpl				qs;
    InventoryStorageImpl			is;
    RemoteFileOperationQueueStorageImpl		rfoqs;
    ExecutorControlImpl				ec;
    ExecutionEngine     			executionEngine;
    
    ScheduledExecutionInitiator		seInitiator;
    ImmediateExecutionInitiator		ieInitiator;
    EventExecutionInitiator			eeInitiator;
    
    /**
     * Stays null until IndelibleClientPreferences has been initialised; configureLogging reads it,
     * so it must be assigned first.
     */
    MonitoredProperties		executorProperties = null;
    ExecutorPlatformSpecific   platformSpecific;
    FastStartManager fastStartManager;
    Logger myLogger;
    private DailyRollingFileAppender rollingLog;
	RemoteOIDSupplierImpl ros;
	ExecutionPlanStatusManagerImpl epsm;
	/**
	 * Set only once binding has been reached; runLoop skips unbinding and writing the shutdown
	 * marker while it is null.
	 */
	private String executorControlRMIURL;

    public Executor()
    {
    	platformSpecific = ExecutorPlatformSpecific.getPlatformSpecific();
    	platformSpecific.platformInit();
    	try
    	{
    		BasicConfigurator.configure();

    		// Reports every thread as the dispatch thread, so the preferences code can fire events
    		// directly; the hand-off method is not expected to be reached and throws InternalError
    		// if it is.
    		IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread()
    		{

    			public void fireEventsOnDispatchThread(DeferredEventProcessor theEvent)
    					throws InternalError
    			{
    				throw new InternalError("Should not be called");
    			}

    			public boolean isEventDispatchThread()
    			{
    				return true;
    			}
    		});
    		executorProperties = IndelibleClientPreferences.getProperties();
    		
    		// Also assigns myLogger, so nothing may log before this call; the catch below prints
    		// the trace because logging may not exist yet.
    		configureLogging();

    		myLogger.warn(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", 
    				"Executor.0", new Serializable[]{VendorProperties.getAppNameString(), new Date()}));

    	} catch (IOException e)
    	{
    		e.printStackTrace();
    		System.exit(-1);
    	}
    	try
    	{
    		keepRunning = new RunningWaitor();
    		myLogger.debug(new SettingUpLocalStorageMsg());
    		LocalObjectStorage.initStorage(executorProperties);
    		oss = ObjectStorage.getOperationSetStorage();
    		eps = (ExecutionPlanStorageImpl)ObjectStorage.getExecutionPlanStorage();
    		mss = ObjectStorage.getMediaSetStorage();
    		rss = ObjectStorage.getRuleSetStorage();
    		qs = (QueueStorageImpl)ObjectStorage.getQueueStorage();
    		is = (InventoryStorageImpl)ObjectStorage.getInventoryStorage();
    		// The default is "Y"; any other value, including a lowercase "y", disables Fast Start.
    		// A FeatureNotSupportedException leaves fastStartManager null, which shutdown checks
    		// for.
    		if (executorProperties.getProperty("com.qualatia.indelible.client.useFastStart", "Y").equals("Y"))
    		{
    			try
    			{
    				myLogger.debug(new DebugLogMessage("Setting up Fast Start Manager"));
    				fastStartManager = platformSpecific.createFastStartManager();
    			}
    			catch (FeatureNotSupportedException e)
    			{
    				// OK, this platform doesn't support it
    				myLogger.warn("Fast Start not supported on this OS");
    			}
    		}
    		else
    			myLogger.error(new ErrorLogMessage("Fast Start disabled by user"));
    		myLogger.debug(new InitializingSASLMsg());
    		// Set before the SASL factories are installed and before any SASL socket factory is
    		// used by the export below.
    		System.setProperty("garnono.sasl.rmi.callback.handler",	"com.qualatia.indelible.client.executor.ExecutorCallbackHandler");
    		// Asks for position 2 in the JCE provider list. The returned position is logged, and
    		// it is -1 if a Garnono provider is already installed.
    		int garnonoPos = Security.insertProviderAt(new GarnonoCrypto(), 2);
    		// Logs the position returned by insertProviderAt.
    		myLogger.debug(new GarnonoProviderPosMsg(garnonoPos));
    		Sasl.setSaslServerFactory(new ServerFactory());
    		Sasl.setSaslClientFactory(new ClientFactory());
    		myLogger.debug(new InitializingSecurityMsg());
    		lps = new DefaultLocalPasswordStore(executorProperties);
    		myLogger.debug("DefaultLocalPasswordStore initialized");
    		lss = new LocalSecurityServerImpl(lps);
    		myLogger.debug("LocalSecurityServer initialized");

    		// The control object receives this executor and is later handed to the execution
    		// engine, so it must exist before the engine is created.
    		ec = new ExecutorControlImpl(this);
    		myLogger.debug("ExecutorControlImpl initialized");

    		rfoqs = new RemoteFileOperationQueueStorageImpl(ObjectStorage.getFileOperationQueueStorage());
    		ros = new RemoteOIDSupplierImpl(ObjectStorage.getOIDFactory());
    		epsm = new ExecutionPlanStatusManagerImpl(ObjectStorage.getOIDFactory(), executorProperties);
    		myLogger.debug(new SettingUpExecutionEngineMsg());
    		executionEngine = platformSpecific.createExecutionEngine(eps, ec);
    		ExecutorStatus.getExecutorStatus().addExecutionEngine(executionEngine);
    		myLogger.debug(new SettingUpInitiatorsMsg());
    		seInitiator = new ScheduledExecutionInitiator(eps);
    		ieInitiator = new ImmediateExecutionInitiator();
    		eeInitiator = new EventExecutionInitiator();
    		seInitiator.addExecutionEngine(executionEngine);
    		ieInitiator.addExecutionEngine(executionEngine);
    		eeInitiator.addExecutionEngine(executionEngine);
    		// Runs after every initiator has its engine and before the initiators are registered
    		// with the plan storage.
    		setupInitiators();
    		eps.addInitiator(seInitiator);
    		eps.addInitiator(ieInitiator);
    		eps.addInitiator(eeInitiator);
    		setupLogRemovalJob();
    		// Skips the work when keepRunning is already false, so an explicit shutdown is not
    		// repeated when runLoop's System.exit(0) runs the hook.
    		Thread shutdownThread = new Thread(new Runnable()
    		{

    			public void run()
    			{
    				if (keepRunning.booleanValue()) // Don't do this if we're already shutting down because someone called shutdown
    				{
    					Logger.getLogger(getClass()).error(new ErrorLogMessage("JVM Shutting Down"));
    					shutdown();
    				}
    			}
    		});
    		Runtime.getRuntime().addShutdownHook(shutdownThread);

            myLogger.debug(new CreatingRegistryMsg());
            // Defaults to 2002; a non-numeric value throws NumberFormatException, which the outer
            // catch turns into a fatal exit.
            int registryPort = Integer.parseInt(executorProperties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
            Socket registryTestSocket = null;
            try
            {
            	// A successful connection means something already listens on the port, so the
            	// process exits; a refused connection throws IOException, which is the normal
            	// path.
            	registryTestSocket = new Socket("127.0.0.1", registryPort);
            	if (registryTestSocket != null)
            	{
            		myLogger.fatal(new FatalLogMessage("Registry port "+registryPort+" is already in use"));
            		System.exit(-1);
            	}
            }
            catch (IOException e)
            {
            	// This is what should happen
        		myLogger.debug(new DebugLogMessage("Caught expected IOException"), e);
            }
    		// Creates the registry in this JVM, then obtains a stub for it on the loopback address
    		// for the rebind call.
    		LocateRegistry.createRegistry(registryPort);
    		executorRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
    		myLogger.info(new IndelibleRegistryCreatedMsg(registryPort));

    		myLogger.debug(new BindingServerMsg("LocalSecurityServer"));
    		String hostPrefix = "//127.0.0.1:"+registryPort;
	        
    		myLogger.debug(new BindingServerMsg("ExecutorControl"));
	        executorControlRMIURL =  hostPrefix + "/" + "com.qualatia.indelible.client.executor.ExecutorControl";
	        // Port 0 lets RMI pick any free port, and calls to the control object go through the
	        // SASL socket factories.
	        executorRegistry.rebind(executorControlRMIURL, 
	        		UnicastRemoteObject.exportObject(ec, 0, new SaslClientSocketFactory(), new SaslServerSocketFactory()));
	        
	        // Blocks here, before any initiator or the engine starts, so no plan runs while the
	        // product is not registered.
	        waitForRegistration();
	        myLogger.debug(new StartingInitiatorsMsg());
	        
	        seInitiator.start();
	        ieInitiator.start();
	        eeInitiator.start();
	
	        myLogger.debug(new StartingExecutionEngineMsg());
			executionEngine.start();
    	}
    	catch (Exception e)
    	{
    		// Any failure during setup is fatal and ends the process with status -1.
    		myLogger.fatal(new ExecutorInitializationFailedMsg(), e);
    		System.exit(-1);
    	}
		myLogger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", 
				"Executor.14", new Serializable[]{}));
		// Sent after the engine has started; the log removal plan lists this event type, so
		// cleanup can also run at startup.
		eeInitiator.processEvent(new SystemStartupEvent());
   }

    /**
     * Merges the main properties with an optional executorLoggingOptions.properties file in the
     * preferences directory, whose keys override the main ones. An exception while reading that
     * file is held until a logger exists. It then adds a daily rolling executor.log appender whose
     * rolled files get a suffix of a dot and the year-month-day.
     */
    private void configureLogging()
    {
    	Properties loggingProperties = new Properties();
    	loggingProperties.putAll(executorProperties);	// Put the main properties in to start with
    	Exception savedException = null;
    	File additionalLoggingConfigFile = new File(executorProperties.getProperty("com.qualatia.indelible.preferencesDir"), "executorLoggingOptions.properties");
    	try
    	{
    		if (additionalLoggingConfigFile.exists())
    		{
    			Properties additionalLoggingProperties = new Properties();
    			FileInputStream additionalLoggingInStream = new FileInputStream(additionalLoggingConfigFile);
    			try
    			{
    				additionalLoggingProperties.load(additionalLoggingInStream);
    			}
    			finally
    			{
    				additionalLoggingInStream.close();
    			}
    			loggingProperties.putAll(additionalLoggingProperties);
    		}
    	} catch (Exception e)
    	{
    		savedException = e;		// Save it for later
    	}
    	PropertyConfigurator.configure(loggingProperties);
    	// Set up a rolling log file
		rollingLog = new DailyRollingFileAppender();
		rollingLog.setEncoding(VendorProperties.getLogFileEncoding());
		File logDir = new File(executorProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
		// The log directory is created if missing, before the appender opens the file inside it.
		logDir.mkdirs();
		File logFile = new File(logDir, "executor.log");
		rollingLog.setFile(logFile.getAbsolutePath());
		rollingLog.setDatePattern("'.'yyyy-MM-dd");
		// Set the log level from the preferences
		setLogFileLevelFromPrefs();
		rollingLog.activateOptions();
		rollingLog.setLayout(new PatternLayout("%d %-5p [%t]: %m%n"));
		Logger.getRootLogger().addAppender(rollingLog);
		myLogger = Logger.getLogger(getClass());
		if (savedException != null)
			myLogger.error("Caught exception reading loggingOptions.properties file", savedException);
		// Reacts to any preference change, not just the logging keys, by re-reading the appender
		// threshold.
		IndelibleClientPreferences.getProperties().addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				setLogFileLevelFromPrefs();
			}
		});
    }
    
    /**
     * Anything other than exactly "N" enables verbose mode. Level.toLevel falls back to INFO for
     * unknown names, so "DEBUG" gives DEBUG while "VERBOSE" gives INFO.
     */
    private void setLogFileLevelFromPrefs()
    {
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("N"))
		{
			rollingLog.setThreshold(Level.INFO);	// Just informational only
		}
		else
		{
			rollingLog.setThreshold(Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO));
		}
    }

    /**
     * Does nothing in this class.
     */
    void setupInitiators()
    {
    }
    
    public void suspendInitiators()
    {
    	seInitiator.suspend();
    	ieInitiator.suspend();
    	eeInitiator.suspend();
    }
    
    public void resumeInitiators()
    {
    	seInitiator.resume();
    	ieInitiator.resume();
    	eeInitiator.resume();
    }
    
    /**
     * Polls every 10 seconds, or sooner if notified on this object or interrupted. It waits only
     * while the status is kNotRegistered and keepRunning is true. A RemoteException is only logged
     * because the call is made in-process.
     */
    public void waitForRegistration()
    {
    	try {
			if (ec.registrationStatus() == ExecutorControl.kNotRegistered)
			{
    			myLogger.info(new InfoLogMessage("Product not registered or in trial period - waiting for selection"));
			}
			while (ec.registrationStatus() == ExecutorControl.kNotRegistered && keepRunning.booleanValue())
			{
				synchronized(this)
				{
					try {
						wait(10000);
					} catch (InterruptedException e) {
						// If somebody interrupts us, go check to see if we're allowed to run now
					}
				}
			}
		} catch (RemoteException e) {
			// OK, how did we get a remote exception - we're calling registrationStatus locally!!
			myLogger.debug("How did we get a remote exception - calling registrationStatus locally", e);
		}
    }

    /**
     * Creates the preferences, backup-set, execution-plan and password directories if missing; a
     * missing property makes new File(null) throw NullPointerException.
     */
    public void setupDirectories(Properties properties)
    {
        File filePerms;
        
        filePerms = new File(properties.getProperty("com.qualatia.indelible.preferencesDir"));
        if (!filePerms.exists())
            filePerms.mkdirs();
        
        filePerms = new File(properties.getProperty("com.qualatia.indelible.client.BackupSetStorageDirName"));
        if (!filePerms.exists())
            filePerms.mkdirs();
            
        filePerms = new File(properties.getProperty("com.qualatia.indelible.client.ExecutionPlanStorageDirName"));
        if (!filePerms.exists())
            filePerms.mkdirs();
            
        filePerms = new File(properties.getProperty("com.qualatia.indelible.client.PasswordDirectory"));
        if (!filePerms.exists())
            filePerms.mkdirs();
    }
    
    public static void main(String[] args)
    {
    	// Four arguments select subprocess mode: a string, then three integers parsed with
    	// parseInt, which throws on bad input. The process exits once that constructor returns.
    	if (args.length == 4)	// We're running as a sub-process executor
    	{
    		new SubprocessExecutionEngine(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
    		System.exit(0);
    	}
    	else
    	{
    		runningExecutor = new Executor();
    		runningExecutor.runLoop();
    	}
    }
    
    /**
     * Wakes every 1000*60*60 = 3,600,000 ms, or earlier when the flag changes. When registration
     * is not-registered or trial-expired, it suspends the initiators, waits, then resumes them.
     * Exceptions and Errors are printed and the loop goes on.
     */
    private void runLoop()
    {
		while (keepRunning.booleanValue())
		{
			try
			{
				int curRegStatus = runningExecutor.ec.registrationStatus();
				if (curRegStatus == ExecutorControl.kTrialExpired || curRegStatus == ExecutorControl.kNotRegistered)
				{
					runningExecutor.suspendInitiators();
					runningExecutor.waitForRegistration();
					runningExecutor.resumeInitiators();
				}
				keepRunning.waitForChange(1000 * 60 * 60);	// Wake every 1 hour to check for regStatus
			} catch (Exception e)
			{
				e.printStackTrace();
			} catch (Error e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			if (executorControlRMIURL != null)
			{
				executorRegistry.unbind(executorControlRMIURL);
				// The true argument forces unexport even if calls are in progress.
				UnicastRemoteObject.unexportObject(ec, true);
				// The marker file is deleted first so createNewFile recreates it fresh, and then a
				// single byte is written into it.
				File cleanShutdownFile = new File("/tmp/executorCleanShutdown");
				cleanShutdownFile.delete();
				if (cleanShutdownFile.createNewFile())
				{
					FileOutputStream cleanShutdownOS = new FileOutputStream(cleanShutdownFile);
					cleanShutdownOS.write(98);
					cleanShutdownOS.close();
				}
			}
		} catch (AccessException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (NotBoundException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		// This exit runs the shutdown hook, which finds keepRunning false and returns.
		System.exit(0);
    }

    Properties getPreferences()
    {
        return executorProperties;
    }

	/**
	 * Looping from Calendar.SUNDAY to SATURDAY marks all seven days, and hour 0 minute 0 gives a
	 * run at midnight every day. The startup event adds a run at launch. The plan goes in as a
	 * transient plan with waking from sleep or power-off disabled.
	 */
	void setupLogRemovalJob()
	{
		ScheduledExecutionPlan dailyLogRemovalPlan = new ScheduledExecutionPlan();
		RepeatingDate logRemovalTimes = new RepeatingDate();
		for (int dow = Calendar.SUNDAY; dow <= Calendar.SATURDAY; dow++)
		{
			logRemovalTimes.setDayOfWeek(dow, true);
		}
		logRemovalTimes.setHour(0, true);
		logRemovalTimes.setMinute(0, true);
		dailyLogRemovalPlan.addExecutionAtDate(logRemovalTimes);
		dailyLogRemovalPlan.addInitiatorEvent(new SystemStartupEvent());
		dailyLogRemovalPlan.insertExecutionAction(0, new LogFileCleanUpAction());
		dailyLogRemovalPlan.setName(Localizable.getString("Executor.39"));
		dailyLogRemovalPlan.setOwner(SystemInfo.getSystemInfo().getAdminUser());
		dailyLogRemovalPlan.setWakeFromSleepOrPowerOff(false);

		eps.addTransientExecutionPlan(dailyLogRemovalPlan);
	}

	public ControlImplBase getExecutorControlImpl()
	{
		return ec;
	}
	
	/**
	 * Returns the queue held by the immediate initiator.
	 */
	public ImmediateExecutionPlan [] getImmediateQueue()
	{
		return ieInitiator.getQueue();
	}
	
	/**
	 * Stops the engine, then the Fast Start manager if one was created. Any Throwable is logged,
	 * and the finally block always clears keepRunning, so runLoop leaves its loop and unbinds.
	 */
	public void shutdown()
	{
		myLogger.error(new ErrorLogMessage("Got shutdown request"));
		try
		{
			executionEngine.shutdown();
			if (fastStartManager != null)
				fastStartManager.shutdown();
		}
		catch (Throwable t)
		{
			myLogger.error(new ErrorLogMessage("Caught exception during shutdown"), t);
		}
		finally
		{
			keepRunning.setKeepRunning(false);
			myLogger.error(new ErrorLogMessage("Executor shutting down cleanly"));
		}
	}
}
