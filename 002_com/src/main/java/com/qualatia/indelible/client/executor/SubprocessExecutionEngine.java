/*
 * Runs one execution plan in its own JVM. The constructor loads preferences and logging, installs
 * the Garnono provider and SASL factories, opens remote storage and starts an ExecutionEngine on
 * the plan named by the first argument. Status reaches the parent through an ExecutorControl found
 * in a local RMI registry. Once the engine's pauser exists, a SubprocessControl is exported and
 * handed to the parent so it can pause, resume or abort the plan. The process then waits for the
 * engine and ends through System.exit.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.OperationSetStorage;
import com.qualatia.indelible.client.RemoteObjectStorage;
import com.qualatia.indelible.client.logging.FatalLogMessage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.ExecutionPlanIDFactory;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.MonitoredProperties;

import garnono.jce.provider.GarnonoCrypto;
import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Security;
import java.util.Properties;

import javax.security.sasl.Sasl;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.net.SocketAppender;

public class SubprocessExecutionEngine
{
	MonitoredProperties executorProperties;
	ExecutionPlanStorage eps;
	OperationSetStorage oss;
	ExecutionEngine engine;
	/**
	 * Null until configureLogging runs, so nothing may log before that call.
	 */
	Logger logger;
	ExecutorControl executorControl;
	
	/**
	 * Expects four arguments: plan ID string, engine number, log port and executor log port. A
	 * missing or non-numeric one throws before any setup is done.
	 */
	public static void main(String[] args) 
	{
		new SubprocessExecutionEngine(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
	}
	
	public SubprocessExecutionEngine(String executionPlanIDStr, int engineNum, int logPort, int executorLogPort)
	{
		try
		{
				// Every thread is reported as the dispatch thread, and the deferred-event path
				// throws InternalError if it is ever called.
				IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread(){

				public void fireEventsOnDispatchThread(
						DeferredEventProcessor processor) 
				{
					throw new InternalError("Should not be called");
				}

				public boolean isEventDispatchThread() 
				{
					return true;
				}
			});
			executorProperties = IndelibleClientPreferences.getProperties();
			configureLogging();
		}
		catch (Throwable t)
		{
			// Logging may not be configured yet, so the failure goes to stderr and the process
			// exits with status 1.
			t.printStackTrace();
			System.exit(1);
		}
		try
		{
			// A port of 0 or less leaves the plan logger without a socket appender.
			if (logPort > 0)
			{
				SocketAppender newAppender = new SocketAppender("localhost", logPort);
				Logger curLogger = Logger.getLogger("executionEngine.ExecutionPlan");
				curLogger.addAppender(newAppender);
			}
			System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
			// Garnono is inserted at preference position 2. The call returns the actual position,
			// or -1 if the provider was already installed.
			int garnonoPos = Security.insertProviderAt(new GarnonoCrypto(), 2);
			logger.debug("Garnono provider position = " + garnonoPos);
			Sasl.setSaslServerFactory(new ServerFactory());
			Sasl.setSaslClientFactory(new ClientFactory());

			ExecutionPlanID planToExecuteID = ExecutionPlanIDFactory.reconstitueIDFromString(executionPlanIDStr);
			
			// Storage must be initialized before the two storage getters below are used.
			RemoteObjectStorage.initStorage(executorProperties);
			eps = RemoteObjectStorage.getExecutionPlanStorage();
			oss = RemoteObjectStorage.getOperationSetStorage();
			engine = new ExecutionEngine(eps);
			engine.setIsOtherProcess(true);
			// Must run before the status monitor is built, because the monitor is given
			// executorControl.
			setupExecutorControl(executorProperties);
			
			SubprocessEngineStatusMonitor sesm = new SubprocessEngineStatusMonitor(executorControl);
			engine.setEngineNum(engineNum, sesm);
			ExecutionPlan planToExecute = eps.retrieveExecutionPlan(planToExecuteID);
			// A plan that cannot be retrieved is logged as fatal, but the engine is still started.
			if (planToExecute != null)
				engine.queuePlan(planToExecute);
			else
			{
				logger.fatal(new FatalLogMessage(Messages.getString("SubprocessExecutionEngine.couldNotRetrievePlanError"), new Object[]{planToExecuteID}));
			}
			engine.start();
			// Wait for the engine pauser to be set up
			while (engine.getPauser() == null)
				Thread.sleep(1000);
			SubprocessControlImpl controller = new SubprocessControlImpl(engine.getPauser());
			// Exporting makes the controller callable from the parent. It is registered under
			// engineNum so the parent knows which engine it controls.
			SubprocessControl controllerRemote = (SubprocessControl)UnicastRemoteObject.exportObject(controller);
			executorControl.setSubprocessControl(engineNum, controllerRemote);
			// Now wait for it to finish...
			engine.waitForFinished(0);
		}
		catch (Throwable t)
		{
			logger.fatal(new FatalLogMessage("Caught unexpected exception"), t);
		}
		finally
		{
			// Runs on success and failure alike, with exit status 0 either way. The exit also ends
			// the RMI threads that keep the JVM alive while the controller is exported.
			System.exit(0);
		}
	}
	
	public void setupExecutorControl(Properties properties)
	throws RemoteException, NotBoundException
	{
		int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
		String hostPrefix = "//" + "127.0.0.1" + ":" + registryPort;

		executorControl = (ExecutorControl) saslRMIRegistry.lookup(hostPrefix + "/" + "com.qualatia.indelible.client.executor.ExecutorControl");
	}
	
	private void configureLogging()
	{
		Properties loggingProperties = new Properties();
		// Executor preferences form the base, and keys from the optional
		// executorLoggingOptions.properties file in the preferences directory override them.
		loggingProperties.putAll(executorProperties);
		File additionalLoggingConfigFile = new File(executorProperties.getProperty("com.qualatia.indelible.preferencesDir"), "executorLoggingOptions.properties");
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
		} catch (Exception e)
		{
			// A read failure is kept rather than logged, because the logger does not exist until
			// PropertyConfigurator has run. The base properties are still applied.
			savedException = e;
		}
		PropertyConfigurator.configure(loggingProperties);
		logger = Logger.getLogger(SubprocessExecutionEngine.class);
		// The console appender is added after configuration, on top of whatever appenders the
		// properties set up.
		Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout("%d %-5p [%t]: %m%n")));
		if (savedException != null)
		{
			logger.error("Caught exception reading loggingOptions.properties file", savedException);
		}
	}


}
