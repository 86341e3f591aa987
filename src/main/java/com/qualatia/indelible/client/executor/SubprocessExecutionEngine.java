package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalSecurityServerSASLCBH;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.FatalLogMessage;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.net.SocketAppender;

/**
 * Runs one execution plan in its own JVM, reports to the parent over RMI, then exits.
 */
public class SubprocessExecutionEngine 
{
	MonitoredProperties executorProperties;
	ExecutionPlanStorage eps;
	OperationSetStorage oss;
	ExecutionEngine engine;
	Logger logger;
	ExecutorControl executorControl;
	
	public SubprocessExecutionEngine(String executionPlanIDStr,
			int engineNum, int logPort, int executorLogPort) 
	{
		try
		{
			// This process has no GUI event thread. Every thread counts as the dispatch thread,
			// and deferred event firing is an error.
			IndelibleClientPreferences.initProperties(
					new CheckCorrectDispatchThread()
					{

						@Override
						public void fireEventsOnDispatchThread(
								DeferredEventProcessor deferredEventProcessor) {
							throw new InternalError("Should not be called");
						}

						@Override
						public boolean isEventDispatchThread() {
							return true;
						}
						
					}
					);
			executorProperties = IndelibleClientPreferences.getProperties();
			configureLogging();
		}
		catch (Throwable t)
		{
			// The failure is only printed because logging may not be configured yet.
			t.printStackTrace();
			System.exit(1);
		}
		try
		{
			// A logPort of zero or less disables forwarding of plan logging to a socket.
			if (logPort > 0)
			{
				SocketAppender newAppender = new SocketAppender("localhost", logPort);
				Logger curLogger = Logger.getLogger("executionEngine.ExecutionPlan");
				curLogger.addAppender(newAppender);
			}
			// Since this is server-side code, set up the security server common code location
			System.setProperty("garnono.sasl.rmi.callback.handler",
						"com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
			Sasl.setSaslServerFactory( new ServerFactory());
			Sasl.setSaslClientFactory(new ClientFactory());
			
			ExecutionPlanID planToExecuteID = (ExecutionPlanID) ObjectIDFactory.reconstituteFromString(executionPlanIDStr);		
			RemoteObjectStorage.initStorage(executorProperties);
			// Started as the plan's user rather than as its owner (the administrator), this engine
			// calls the executor as the owner, whose name and password come on standard input
			if (!SystemInfo.getSystemInfo().getUser().equals(SystemInfo.getSystemInfo().getAdminUser()))
			{
				BufferedReader ownerIn = new BufferedReader(new InputStreamReader(System.in));
				LocalSecurityServerSASLCBH.setup(ownerIn.readLine(), ownerIn.readLine());
			}
			eps = RemoteObjectStorage.getExecutionPlanStorage();
			oss = RemoteObjectStorage.getOperationSetStorage();
			// This must run before the engine and the status monitor are built, because both use
			// executorControl.
			setupExecutorControl(executorProperties);
			engine = ExecutorPlatformSpecific.getPlatformSpecific().createExecutionEngine(eps, executorControl);
			engine.setIsOtherProcess(true);

			SubprocessEngineStatusMonitor sesm = new SubprocessEngineStatusMonitor(executorControl);
			engine.setEngineNum(engineNum, sesm);
			ExecutionPlan planToExecute = eps.retrieveExecutionPlan(planToExecuteID);
			// A missing plan is logged as fatal, but the engine is still started.
			if (planToExecute != null)
				engine.queuePlan(planToExecute);
			else
			{
				logger.fatal(new FatalLogMessage(Localizable.getString("SubprocessExecutionEngine.couldNotRetrievePlanError"), //$NON-NLS-1$
						new Serializable[]{planToExecuteID}));
				
			}
			engine.start();
			// Hopefully control will be set up by the time that the engine thread gets to do anything
			while (engine.getPauser() == null)
			{
				Thread.sleep(1000);
			}
			SubprocessControlImpl controller = new SubprocessControlImpl(engine.getPauser());
			// Exported so the parent can pause or abort this engine remotely.
			SubprocessControl controllerRemote = (SubprocessControl) UnicastRemoteObject.exportObject(controller);
			executorControl.setSubprocessControl(engineNum, controllerRemote);
			// Blocks until the engine finishes.
			engine.waitForFinished(0);
			// The executor takes the plan's last messages (its completion among them) from the monitor
			// one call at a time, so it has them once it calls again after they were taken. A monitor
			// unread for as long as ControlImplBase keeps one is given up.
			for (ExecutorMonitorImpl curMonitor:controller.executorMonitors)
			{
				long taken = Long.MAX_VALUE;
				while (curMonitor.getLastStatusReadTime() <= taken && System.currentTimeMillis() - curMonitor.getLastStatusReadTime() < 500000)
				{
					if (taken == Long.MAX_VALUE && curMonitor.messageQueue.isEmpty())
						taken = System.currentTimeMillis();
					Thread.sleep(100);
				}
			}
			
		}
		catch (Throwable t)
		{
			logger.fatal(new FatalLogMessage("Caught unexpected exception"), t);
		
		}
		finally
		{
			// Exits with 0 on success and failure alike. This also ends the JVM, which the
			// exported RMI object would otherwise keep running.
			System.exit(0);
		}
	}
	
	public static void main(String[] args) 
	{
		// Arguments are the plan ID string, engine number, log port and executor log port, all
		// required.
		new SubprocessExecutionEngine(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
	}
	

	public void setupExecutorControl(Properties properties) throws RemoteException, NotBoundException 
	{
		// Looks up the parent's ExecutorControl in the RMI registry on loopback, on port 2002 by
		// default.
		int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
		String hostPrefix = "//127.0.0.1:"+registryPort;
		executorControl = (ExecutorControl) saslRMIRegistry.lookup(hostPrefix+"/com.qualatia.indelible.client.executor.ExecutorControl");
	}

	private void configureLogging()
	{
		
		// TODO - set a default logging policy
		Properties loggingProperties = new Properties();
		// Starts from all preferences, so log4j keys in them apply. Entries in the optional file
		// override them.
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
		}
		catch (Exception e)
		{
			/*
			 * Save the exception until we actually have the logging pipe set up
			 */
			savedException = e;
		}
		PropertyConfigurator.configure(loggingProperties);
		logger = Logger.getLogger(SubprocessExecutionEngine.class);
		// The console appender is added after configuration, so console output is kept alongside
		// whatever the properties set up.
		Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout("%d %-5p [%t]: %m%n")));
		if (savedException != null)
		{
			logger.error("Caught exception reading loggingOptions.properties file", savedException);
		}
		
	}


}
