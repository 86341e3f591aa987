/*
 * Boots the background executor. It loads preferences, sets up log4j and installs a SASL security
 * provider. It then opens local object storage and wires one ExecutionEngine to scheduled,
 * immediate and event initiators. Finally it exports the security server, operation-set storage,
 * execution-plan storage and control objects over SASL-wrapped RMI on a local registry. The
 * constructor's order matters: logging must exist before myLogger is used, and nothing runs until
 * waitForRegistration returns. main either runs a subprocess engine or keeps the executor alive,
 * checking registration every hour.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlanStorageImpl;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalObjectStorage;
import com.qualatia.indelible.client.LogFileCleanUpAction;
import com.qualatia.indelible.client.ObjectStorage;
import com.qualatia.indelible.client.OperationSetStorage;
import com.qualatia.indelible.client.RepeatingDate;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SystemStartupEvent;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;

import garnono.jce.provider.GarnonoCrypto;
import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Provider;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.security.sasl.Sasl;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class Executor
{
	Registry executorRegistry;
	LocalPasswordStore lps;
	LocalSecurityServer lss;
	OperationSetStorage bss;
	ExecutionPlanStorageImpl eps;
	ExecutorControlImpl ec;
	ExecutionEngine executionEngine;
	ScheduledExecutionInitiator seInitiator;
	ImmediateExecutionInitiator ieInitiator;
	EventExecutionInitiator eeInitiator;
	/**
	 * Filled from IndelibleClientPreferences in the constructor and handed to ExecutorControlImpl
	 * through getPreferences, which reads and writes the registration keys on this same object.
	 */
	Properties executorProperties = null;
	/**
	 * Null until configureLogging assigns it, so no logging call may come before that step.
	 */
	Logger myLogger;
	
	public Executor ()
	{	
		try
		{
			// Gives log4j a console appender so messages during preference loading have somewhere
			// to go before configureLogging adds the file appender.
			BasicConfigurator.configure();
			// The executor has no UI thread, so this callback reports every caller as being on the
			// dispatch thread and treats any request to defer events to that thread as an internal
			// error.
			IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread(){

				@Override
				public void fireEventsOnDispatchThread(
						DeferredEventProcessor currentEvents) {
					throw new InternalError("Should not be called");
				}

				@Override
				public boolean isEventDispatchThread() {
					return true;
				}});
			executorProperties = IndelibleClientPreferences.getProperties();
			
			configureLogging();
			
			myLogger.info(new ExecutorStartingMsg(new Date()));
		}
		catch (IOException e)
		{
			// A preferences load failure ends the process with status -1 before anything else is
			// built; myLogger may not exist yet, hence the plain stack trace.
			e.printStackTrace();
			System.exit(-1);
		}
		
		try 
		{
			myLogger.debug(new InitializingSASLMsg());
			
			// Set before any SASL socket factory is created further down, so the RMI layer can
			// find the handler class by this property.
			System.setProperty("garnono.sasl.rmi.callback.handler",
				"com.qualatia.indelible.client.executor.ExecutorCallbackHandler");

			// The Garnono provider goes in at preference position 2 (1-based), which pushes the
			// providers already at 2 and later down by one. The call returns -1 if Garnono is
			// already installed.
			int garnonoPos = Security.insertProviderAt(new GarnonoCrypto(), 2);
			myLogger.debug(new GarnonoProviderPosMsg(garnonoPos));
			// Lists every installed provider at debug level so the resulting order can be checked
			// in the log; null slots are skipped.
			Provider prov[] = Security.getProviders();
			for (int i = 0; i < prov.length; i++)
			{
			    if (prov[i] != null)
			    	myLogger.debug(new ProviderInfoMsg(i, prov[i].getName()));
			}
			
			Sasl.setSaslServerFactory(
					new ServerFactory());
			Sasl.setSaslClientFactory(
					new ClientFactory());
			
			myLogger.debug(new InitializingSecurityMsg());
			// The password store feeds LocalSecurityServerImpl, which is exported below under the
			// LocalSecurityServer name.
			lps = new DefaultLocalPasswordStore(executorProperties);
			myLogger.debug("DefaultLocalPasswordStore initialized");
			
			lss = new LocalSecurityServerImpl(lps);
			myLogger.debug("LocalSecurityServer initialized");
			
			ec = new ExecutorControlImpl(this, myLogger);
			myLogger.debug("ExecutorControlImpl initialized");
			
			myLogger.debug(new SettingUpLocalStorageMsg());
			// Storage must be initialised before ObjectStorage hands out the operation-set and
			// plan storages; the plan storage is cast to its implementation type because
			// addInitiator and addTransientExecutionPlan are called on it.
			LocalObjectStorage.initStorage(executorProperties);

			bss = ObjectStorage.getOperationSetStorage();
			eps = (ExecutionPlanStorageImpl) ObjectStorage.getExecutionPlanStorage();
			
			myLogger.debug(new SettingUpExecutionEngineMsg());
			executionEngine = new ExecutionEngine(eps);
			// Registering the engine with the ExecutorStatus singleton lets ExecutorControlImpl
			// reach it; the control calls there address engine index 0.
			ExecutorStatus.getExecutorStatus().addExecutionEngine(executionEngine);
			
			myLogger.debug(new SettingUpInitiatorsMsg());
			seInitiator = new ScheduledExecutionInitiator(eps);
			ieInitiator = new ImmediateExecutionInitiator();
			eeInitiator = new EventExecutionInitiator();

			seInitiator.addExecutionEngine(executionEngine);
			ieInitiator.addExecutionEngine(executionEngine);
			eeInitiator.addExecutionEngine(executionEngine);
			
			// Runs after the three built-in initiators are linked to the engine and before any
			// initiator is registered with the plan storage, so an override can add its own in
			// between.
			setupInitiators();

			eps.addInitiator(seInitiator);
			eps.addInitiator(ieInitiator);
			eps.addInitiator(eeInitiator);
			
			// The log clean-up plan is queued before remote clients can reach the plan storage.
			setupLogRemovalJob();
			
			myLogger.debug(new CreatingRegistryMsg());
			
			// Default port 2002 when the property is absent; a non-numeric value throws
			// NumberFormatException, which the catch below turns into a fatal exit.
			int registryPort = Integer.parseInt(executorProperties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
			LocateRegistry.createRegistry(registryPort);
			executorRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
			myLogger.info(new IndelibleRegistryCreatedMsg(registryPort));
			
			myLogger.debug(new BindingServerMsg("LocalSecurityServer"));
			String hostPrefix = "//127.0.0.1:"+registryPort;
			executorRegistry.rebind(hostPrefix+"/"+ LocalSecurityServer.class.getName(),
					UnicastRemoteObject.exportObject(lss, 0, new SaslClientSocketFactory(),
							new SaslServerSocketFactory())); 
			myLogger.debug(new BindingServerMsg("BackupSetStorage"));
			executorRegistry.rebind(hostPrefix +"/com.qualatia.indelible.client.executor.BackupSetStorage",
						UnicastRemoteObject.exportObject(bss, 0, new SaslClientSocketFactory(),
							new SaslServerSocketFactory())); 
			myLogger.debug(new BindingServerMsg("ExecutionPlanStorage"));
			executorRegistry.rebind(hostPrefix +"/com.qualatia.indelible.client.executor.ExecutionPlanStorage",
					UnicastRemoteObject.exportObject(eps, 0, new SaslClientSocketFactory(),
					new SaslServerSocketFactory())); 
			myLogger.debug(new BindingServerMsg("ExecutorControl"));
			executorRegistry.rebind(hostPrefix +"/"+ ExecutorControl.class.getName(),
					UnicastRemoteObject.exportObject(ec, 0, new SaslClientSocketFactory(),
					new SaslServerSocketFactory())); 
			
			// The initiators and the engine are started only after this returns.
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
			// Any failure in the setup above is fatal and exits with -1.
			myLogger.fatal(new ExecutorInitializationFailedMsg(), e);
			System.exit(-1);
		}
		myLogger.info(new ExecutorInitializedMsg());
		// Delivered after the engine and initiators are running; the log clean-up plan lists
		// SystemStartupEvent as one of its initiator events.
		eeInitiator.processEvent(new SystemStartupEvent());
	}

	/**
	 * Builds log4j settings from the executor properties overlaid by an optional
	 * executorLoggingOptions.properties in the preferences directory, where file entries win over
	 * same-named properties. A read failure is kept and logged only once the file appender and
	 * myLogger exist. PropertyConfigurator still runs with whatever was gathered.
	 */
	private void configureLogging()
	{
		Properties loggingProperties = new Properties();
		loggingProperties.putAll(executorProperties);
		File additionalLoggingConfigFile = new File(executorProperties.getProperty("com.qualatia.indelible.preferencesDir"),
																						"executorLoggingOptions.properties");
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
				}
				finally
				{
					additionalLoggingInStream.close();
				}
				loggingProperties.putAll(additionalLoggingProperties);
			}

		}
		catch (Exception e)
		{
			savedException = e;
		}
		
		PropertyConfigurator.configure(loggingProperties);
		
		DailyRollingFileAppender rollingLog = new DailyRollingFileAppender();
		rollingLog.setEncoding(VendorProperties.getLogFileEncoding());
		File logDir = new File(executorProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
		// mkdirs creates the log directory and any missing parents so the appender can open
		// executor.log inside it.
		logDir.mkdirs();
		File logFile = new File(executorProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"), "executor.log");
		rollingLog.setFile(logFile.getAbsolutePath());
		// Rolls once per day; rolled files get the base name plus a dot and the year-month-day.
		rollingLog.setDatePattern("'.'yyyy-MM-dd");
		rollingLog.activateOptions();
		// Each line: date, level padded to five characters, thread name in brackets, then the
		// message.
		rollingLog.setLayout(new PatternLayout("%d %-5p [%t]: %m%n"));
		Logger.getRootLogger().addAppender(rollingLog);
		myLogger = Logger.getLogger(getClass());
		if (savedException != null)
		{
			myLogger.error("Caught exception reading loggingOptions.properties file", savedException);
		}
	}

	void setupInitiators()
	{
		// Hook for additional initiators; none by default
	}
		
	/**
	 * Only the three initiators are suspended; the engine itself is not touched. main calls this
	 * while registration is lacking.
	 */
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
	 * Polls registrationStatus every 10 seconds, or sooner if something calls notify on this
	 * Executor. Only kNotRegistered keeps it waiting; every other status, kTrialExpired included,
	 * ends the loop. Interrupts are swallowed and the loop goes on, while a RemoteException ends
	 * the wait and is only logged.
	 */
	public void waitForRegistration()
	{
		try 
		{
			while(ec.registrationStatus() == ExecutorControl.kNotRegistered)
			{
				// We're basically going to hang here until registered because nothing can happen without
				// a valid registration code
				try
				{
					synchronized(this)
					{
						wait(10000);
					}
				} catch (InterruptedException e1) {
				}
			}
		} catch (RemoteException e) 
		{
			myLogger.debug("How did we get a remote exception - calling registrationStatus locally", e);
		}
	}
	
	/**
	 * Creates each of the four configured directories with any missing parents, skipping those
	 * that exist; a missing property gives a null path, and new File throws NullPointerException
	 * for it.
	 */
	public void setupDirectories(Properties properties)
	{
		File preferencesDir = new File(properties.getProperty("com.qualatia.indelible.preferencesDir"));
		if (!preferencesDir.exists())
			preferencesDir.mkdirs();
		
		File backupSetDir = new File(properties.getProperty("com.qualatia.indelible.client.BackupSetStorageDirName"));
		if (!backupSetDir.exists())
			backupSetDir.mkdirs();
		
		File executionPlanDir = new File(properties.getProperty("com.qualatia.indelible.client.ExecutionPlanStorageDirName"));
		if (!executionPlanDir.exists())
			executionPlanDir.mkdirs();
		
		File executorPasswordDir = new File(properties.getProperty("com.qualatia.indelible.client.PasswordDirectory"));
		if (!executorPasswordDir.exists())
			executorPasswordDir.mkdirs();
		
	}

	public static void main(String[] args) 
	{
		// Four arguments select subprocess mode. args[0] is passed as a string and args[1] to
		// args[3] are parsed as ints for SubprocessExecutionEngine. The process exits 0 once that
		// constructor returns, without building an Executor.
		if (args.length == 4)
		{
			new SubprocessExecutionEngine(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
            
            System.exit(0);
            return;
		}
		
		Executor executor = new Executor();

		// Keeps the JVM alive and checks registration hourly; on kTrialExpired or kNotRegistered
		// the initiators are suspended around waitForRegistration. Both Exception and Error are
		// caught and printed so one failure does not end the loop.
		while (true)
		{
			try 
			{
				Thread.sleep(60L * 60L * 1000L); // An hour
				int curRegStatus = executor.ec.registrationStatus(); 
				if (curRegStatus == ExecutorControl.kTrialExpired ||
						curRegStatus == ExecutorControl.kNotRegistered)
				{
					executor.suspendInitiators();
					executor.waitForRegistration();
					executor.resumeInitiators();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
		}
	}

	Properties getPreferences() 
	{
		return executorProperties;
	}

	/**
	 * Builds a plan that runs LogFileCleanUpAction at 00:00 on all seven days of the week. The
	 * plan is also listed for SystemStartupEvent and is owned by the system admin user. It is
	 * added to the plan storage as a transient plan.
	 */
	void setupLogRemovalJob()
	{
		ScheduledExecutionPlan dailyLogRemovalPlan = new ScheduledExecutionPlan();
		
		RepeatingDate logRemovalTimes = new RepeatingDate();
		for (int dow = 1; dow <= 7; dow ++)
		{
			logRemovalTimes.setDayOfWeek(dow, true);
		}
		logRemovalTimes.setHour(0, true);
		logRemovalTimes.setMinute(0, true);
		dailyLogRemovalPlan.addExecutionAtDate(logRemovalTimes);
		dailyLogRemovalPlan.addInitiatorEvent(new SystemStartupEvent());
		dailyLogRemovalPlan.insertExecutionAction(0, new LogFileCleanUpAction());
		dailyLogRemovalPlan.setName(Messages.getString("Executor.39")); //$NON-NLS-1$
		dailyLogRemovalPlan.setOwner(SystemInfo.getSystemInfo().getAdminUser());
		eps.addTransientExecutionPlan(dailyLogRemovalPlan);
	}
}
