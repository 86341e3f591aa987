/*
 * Runs execution plans and backup servers on Windows by launching a separate Executor process and
 * talking to it over RMI. Both launch paths build a command line that ends in a mode word, the
 * plan OID, the engine number, the logging port, a literal zero, the run-as user name and the
 * local authentication server's first listen address. Each then polls once a second on this
 * object's monitor until the child registers or exits. executeInOtherProcess goes on to relay the
 * child's status messages to the shared control log until status polling fails. launchBackupServer
 * instead wraps the remote backup server together with local logging and progress objects.
 * Failures are logged, not thrown.
 */
package com.qualatia.indelible.client.executor.windows;

import com.qualatia.firehose.AddressFilter;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.BackupLoggerPhases;
import com.qualatia.indelible.client.executor.ControlImplBase;
import com.qualatia.indelible.client.executor.EngineStatus;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.ExecutorPlatformSpecific;
import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.executor.SubProcessConsoleReader;
import com.qualatia.indelible.client.executor.SubprocessControlWrapper;
import com.qualatia.indelible.client.logging.LocalLoggerGroup;
import com.qualatia.indelible.client.logging.LoggerGroupServer;
import com.qualatia.indelible.client.logging.RemoteLoggerGroup;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorageIF;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerManager;
import com.qualatia.indelible.server.BackupServerProgressIndicatorIF;
import com.qualatia.indelible.server.RemoteBackupServer;
import com.qualatia.indelible.server.RemoteBackupServerProgressIndicatorImpl;
import com.qualatia.indelible.server.RemoteBackupServerWrapper;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.logging.iGeekLevel;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.windows.WindowsUser;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class WindowsExecutionEngine extends ExecutionEngine
{	
	public WindowsExecutionEngine(
			ExecutionPlanStorageIF inEPS, ExecutorControl inExecutorControl)
	{
		super(inEPS, inExecutorControl);
		// Writes N into the shared client preferences on every construction. Both launch methods
		// therefore read doDebug as false unless the property is changed again afterwards.
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.debugSubProcess", "N");
	}
	
	/**
	 * Blocks the calling thread for the whole operation: it launches the child, waits for it to
	 * register, then relays messages until status polling throws.
	 */
	protected void executeInOtherProcess()
	{
		try
		{
			Date now = new Date();
			logger.info(new InfoLogMessage("Starting sub-process for plan {0} at {1, date}", new Serializable[]{currentPlan.getName(), now}));
			
			engineStatusMonitor.setEngineStatus(engineNum, EngineStatus.kStartingOperation);
			// Only the first character of the uppercased value is tested, so Y, y and yes all
			// enable debug mode.
			boolean doDebug = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.debugSubProcess", "N").toUpperCase().charAt(0) == 'Y';
			
			ArrayList<String>	argList;
			argList = new ArrayList<String>();
			Properties systemProperties = System.getProperties();
			String pathBuffer = SystemInfo.getSystemInfo().getApplicationPath("com.qualatia.indelible.client.guiAppPath", VendorProperties.getVendorName(), VendorProperties.getAppTitle());
			
			Iterator keyIterator = systemProperties.keySet().iterator();
			Process subProcess;
			// The debug form starts the bundled java.exe directly and passes on every com.qualatia
			// system property. Its JDWP options make the child wait on port 8000 until a debugger
			// attaches.
			if (doDebug)
			{
				argList.add(pathBuffer+"\\jre\\jre1.8.0_101\\bin\\java.exe");
				argList.add("-classpath");
				argList.add(System.getProperty("java.class.path"));

				argList.add("-Djava.library.path="+System.getProperty("java.library.path"));

				// Copies every com.qualatia system property into the child, so it runs with the
				// same configuration overrides as this process.
				while (keyIterator.hasNext())
				{
					String curKey = (String)keyIterator.next();
					if (curKey.startsWith("com.qualatia"))
					{
						argList.add("-D"+curKey+"="+systemProperties.getProperty(curKey));
					}
				}
				argList.add("-Xdebug");
				argList.add("-Xrunjdwp:transport=dt_socket,address=8000,server=y,suspend=y");
				argList.add("-Dcom.qualatia.util.globalPreferencesDir="+SystemInfo.getSystemInfo().getGlobalPreferencesDirectory().getAbsolutePath());
				argList.add("-Dcom.qualatia.util.userPreferencesDir="+SystemInfo.getSystemInfo().getUserPreferencesDirectory().getAbsolutePath());
				argList.add("com.qualatia.indelible.client.executor.Executor");
				argList.add("subProcessEngine");
				argList.add(currentPlan.getOID().toString());
				argList.add(Integer.toString(engineNum));
				argList.add(Integer.toString(loggingPort));
				argList.add(Integer.toString(0));
				// The debug form casts the run-as user to WindowsUser, while the normal form below
				// calls getUserName on the plain User.
				argList.add(((WindowsUser)currentPlan.getExecuteAsUser()).getUserName());
				// The filter accepts every address, and only element zero of the result is used;
				// an empty array throws here and ends in the outer catch.
				InetSocketAddress [] localAuthenticationServerAddresses = ExecutorPlatformSpecific.getPlatformSpecific().getLocalEntityAuthenticationServer().getListenAddresses(new AddressFilter(){

					@Override
					public boolean add(InetSocketAddress checkAddress) {
						return true;
					}
				});
				// A Unix-domain address is passed as its socket file path and any other address as
				// a host name; the port follows in either case.
				if (localAuthenticationServerAddresses[0] instanceof AFUNIXSocketAddress)
					argList.add(((AFUNIXSocketAddress)localAuthenticationServerAddresses[0]).getSocketFile());
				else
					argList.add(localAuthenticationServerAddresses[0].getHostName());
				argList.add(Integer.toString(localAuthenticationServerAddresses[0].getPort()));

			}
			else
			{
				// Normal mode runs the application launcher itself. The preference directories go
				// in as -D options ahead of the mode word subProcessEngine.
				argList.add(pathBuffer);
				argList.add("-Dcom.qualatia.util.globalPreferencesDir="+SystemInfo.getSystemInfo().getGlobalPreferencesDirectory().getAbsolutePath());
				argList.add("-Dcom.qualatia.util.userPreferencesDir="+SystemInfo.getSystemInfo().getUserPreferencesDirectory().getAbsolutePath());
				argList.add("subProcessEngine");
				argList.add(currentPlan.getOID().toString());
				argList.add(Integer.toString(engineNum));
				argList.add(Integer.toString(loggingPort));
				argList.add(Integer.toString(0));
				argList.add(currentPlan.getExecuteAsUser().getUserName());
				InetSocketAddress [] localAuthenticationServerAddresses = ExecutorPlatformSpecific.getPlatformSpecific().getLocalEntityAuthenticationServer().getListenAddresses(new AddressFilter(){

					@Override
					public boolean add(InetSocketAddress checkAddress) {
						return true;
					}
				});
				if (localAuthenticationServerAddresses[0] instanceof AFUNIXSocketAddress)
					argList.add(((AFUNIXSocketAddress)localAuthenticationServerAddresses[0]).getSocketFile());
				else
					argList.add(localAuthenticationServerAddresses[0].getHostName());
				argList.add(Integer.toString(localAuthenticationServerAddresses[0].getPort()));
			}
			String [] args = new String[argList.size()];
			args = argList.toArray(args);
					
			// Cleared before launch because the wait loop below ends only when something other
			// than that loop sets it. A value left over from an earlier run would skip the wait.
			subControl = null;
			/*
			 * Need to see if we need to adjust verbosity
			 */
			Level logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);

			// The plan logger stops forwarding to parent appenders and is set to the less severe
			// of the configured level and STATUS, so STATUS messages are never filtered out. An
			// unparseable configured value falls back to INFO.
			Logger curLogger = (iGeekLogger)Logger.getLogger("executionEngine.ExecutionPlan");
			curLogger.setAdditivity(false);
			if (iGeekLevel.STATUS.isGreaterOrEqual(logLevel))
				curLogger.setLevel(logLevel);
			else
				curLogger.setLevel(iGeekLevel.STATUS);

			// The joined string is used only for the log line; exec receives the separate array
			// elements.
			String launchString = "";
			for (int argNum = 0; argNum < args.length; argNum++)
			{
				launchString += args[argNum]+" ";
			}
			logger.info(new InfoLogMessage("Launching sub-process executor with command: {0}", new Serializable[]{launchString}));
			subProcess = Runtime.getRuntime().exec(args);
			new SubProcessConsoleReader(subProcess, engineStatusMonitor, engineNum);
			
			// wait(1000) releases this monitor while sleeping. After each wakeup, the loop checks
			// whether the child has already exited and then re-tests subControl.
			synchronized(this)
			{
				while (subControl == null)
				{
					wait(1000);
					try
					{
						subProcess.exitValue();	// If we can get an exit value, the sub-process has already exited so bail
						// A finished child leaves running false, which sends control to the
						// failure log below with the child's exit code.
						running = false;
						break;
					}
					catch (IllegalThreadStateException e)
					{
						// Expected this if the subProcess is still running
					}
				}
			}
			if (running)
			{
				ExecutorMonitor subStatus = subControl.getExecutorMonitor();

				pauser = new SubprocessControlWrapper(subControl, logger);

				// Resume is called once on the wrapper before polling begins.
				pauser.resume();
				// The only way out of this loop is getStatus throwing, which is taken to mean the
				// child is gone; waitFor then blocks until the process has fully ended.
				while (true)
				{
					ExecutorStatusInfo curStatus;
					try
					{
						curStatus = subStatus.getStatus(250);
					} catch (Exception e1)
					{
						subProcess.waitFor();
						break;
					}
					int curMessageNum = 0;
					try
					{
						// A RuntimeException while forwarding drops the rest of that batch, but
						// polling continues.
						LogMessage [] messages = curStatus.getMessages();
						for (curMessageNum = 0; curMessageNum < messages.length; curMessageNum++)
							ControlImplBase.controlImpl.logMessage(messages[curMessageNum]);
					}	
					catch (RuntimeException e)
					{
						logger.error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
			else
			{
				logger.error(new ErrorLogMessage("Subprocess failed to start - exit code = "+subProcess.exitValue()));
			}
		}
		catch (Throwable t)
		{
			// Every failure, including InterruptedException from wait, is logged by bundle name
			// and key and then swallowed, so the caller only sees the method return.
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.subProcessFailedMsg"), t);
		}
	}
	
	/**
	 * Backup servers on windows are launched using a sub-process launch
	 */
	public BackupServer launchBackupServer(BackupDest destination, Date versionTime, int incrementalLevel, User trashCanOwner, User runAsUser,
			LocalLoggerGroup<BackupLoggerPhases> loggerGroup, BackupServerProgressIndicatorIF progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		// Always launches the bundled java.exe directly in backupServerManager mode, and returns a
		// RemoteBackupServerWrapper or null. Every failure inside is caught and logged, so despite
		// the throws clause this method reports problems by returning null.
		Logger preflightLogger = loggerGroup.getPreflightLogger();

		try
		{
			Date now = new Date();
			preflightLogger.info(new InfoLogMessage("Starting sub-process for plan {0} at {1, date}", new Serializable[]{currentPlan.getName(), now}));

			engineStatusMonitor.setEngineStatus(engineNum, EngineStatus.kStartingOperation);

			boolean doDebug = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.debugSubProcess", "N").toUpperCase().charAt(0) == 'Y';

			ArrayList<String>	argList;
			/*
			 * First, we need to launch an executor in sub process mode
			 */
			argList = new ArrayList<String>();
			Properties systemProperties = System.getProperties();
			String pathBuffer = SystemInfo.getSystemInfo().getApplicationPath("com.qualatia.indelible.client.guiAppPath", VendorProperties.getVendorName(), VendorProperties.getAppTitle());

			// The plan OID is passed to the child and is also the key the parent later polls for
			// in executorControl.
			String serverPlanID = currentPlan.getOID().toString();
			argList.add(pathBuffer+"\\jre\\jre1.8.0_101\\bin\\java.exe");
			argList.add("-classpath");
			argList.add(System.getProperty("java.class.path"));

			argList.add("-Djava.library.path="+System.getProperty("java.library.path"));
			// Makes RMI objects exported by the child advertise the loopback address.
			argList.add("-Djava.rmi.server.hostname=127.0.0.1");
			
			Iterator keyIterator = systemProperties.keySet().iterator();
			while (keyIterator.hasNext())
			{
				String curKey = (String)keyIterator.next();
				if (curKey.startsWith("com.qualatia"))
				{
					argList.add("-D"+curKey+"="+systemProperties.getProperty(curKey));
				}
			}
			
			// Unlike executeInOtherProcess, this method copies the properties in both modes. Debug
			// mode only adds the JDWP options, which suspend the child until a debugger attaches
			// on port 8000.
			if (doDebug)
			{
				argList.add("-Xdebug");
				argList.add("-Xrunjdwp:transport=dt_socket,address=8000,server=y,suspend=y");
			}
			argList.add("com.qualatia.indelible.client.executor.Executor");
			argList.add("backupServerManager");
			argList.add(serverPlanID);
			argList.add(Integer.toString(engineNum));
			argList.add(Integer.toString(loggingPort));
			argList.add(Integer.toString(0));
			argList.add(currentPlan.getExecuteAsUser().getUserName());
			InetSocketAddress [] localAuthenticationServerAddresses = ExecutorPlatformSpecific.getPlatformSpecific().getLocalEntityAuthenticationServer().getListenAddresses(new AddressFilter(){

				@Override
				public boolean add(InetSocketAddress checkAddress) {
					return true;
				}
			});
			if (localAuthenticationServerAddresses[0] instanceof AFUNIXSocketAddress)
				argList.add(((AFUNIXSocketAddress)localAuthenticationServerAddresses[0]).getSocketFile());
			else
				argList.add(localAuthenticationServerAddresses[0].getHostName());
			argList.add(Integer.toString(localAuthenticationServerAddresses[0].getPort()));
			if (System.getProperties().get("com.qualatia.util.globalPreferencesDir") != null)
            {
                argList.add("-Dcom.qualatia.util.globalPreferencesDir="+System.getProperties().get("com.qualatia.util.globalPreferencesDir"));
            }
			String [] args = new String[argList.size()];
			args = argList.toArray(args);
			
			/*
			 * Need to see if we need to adjust verbosity
			 */
			Level logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);

			Logger curLogger = (iGeekLogger)Logger.getLogger("executionEngine.ExecutionPlan");
			curLogger.setAdditivity(false);
			if (iGeekLevel.STATUS.isGreaterOrEqual(logLevel))
				curLogger.setLevel(logLevel);
			else
				curLogger.setLevel(iGeekLevel.STATUS);


			Process subProcess = null;
			subProcess = Runtime.getRuntime().exec(args);
			new SubProcessConsoleReader(subProcess, engineStatusMonitor, engineNum);
					
			BackupServerManager backupServerManager = null;
			synchronized(this)
			{
				while (backupServerManager == null)
				{
					// Queries for a manager registered under the plan OID before each wait, so a
					// manager that already exists is found without sleeping.
					backupServerManager = executorControl.getBackupServerManager(serverPlanID);
					if (backupServerManager != null)
						break;
					wait(1000);
					try
					{
						// In debug mode the exit check is skipped, so the loop keeps waiting while
						// the child sits suspended for a debugger.
						if (doDebug == false)
						{
							subProcess.exitValue();	// If we can get an exit value, the sub-process has already exited so bail
							running = false;
							break;
						}
					}
					catch (IllegalThreadStateException e)
					{
						// Expected this if the subProcess is still running
					}
				}
			}
			if (running)
			{
				// The local logger group is served so that the child logs through the remote group
				// it receives. The progress indicator is wrapped as a remote object, and both are
				// held in the returned wrapper.
				LoggerGroupServer<BackupLoggerPhases> loggerGroupServer = new LoggerGroupServer<BackupLoggerPhases>(loggerGroup, BackupLoggerPhases.class);
				RemoteLoggerGroup<BackupLoggerPhases> remoteLoggerGroup = loggerGroupServer.getRemoteLoggerGroup();
				RemoteBackupServerProgressIndicatorImpl remoteProgress = new RemoteBackupServerProgressIndicatorImpl(progress);
				RemoteBackupServer remoteServer = backupServerManager.getBackupServer(destination, versionTime, incrementalLevel, 
						remoteLoggerGroup, readOnly);
				RemoteBackupServerWrapper returnServer = null;
				// If the manager returns no remote server, this method returns null too.
				if (remoteServer != null)
					returnServer = new RemoteBackupServerWrapper(remoteServer, loggerGroupServer, remoteLoggerGroup, remoteProgress);
				return returnServer;
			}
			else
			{
				// This failure goes to the engine logger, not the preflight logger used for the
				// start message; the method then falls through to return null.
				logger.error(new ErrorLogMessage("Subprocess failed to start - exit code = "+subProcess.exitValue()));
			}
		}
		catch (Throwable t)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.subProcessFailedMsg"), t);
		}
		return null;
	}

	/**
	 * Declines out-of-process execution for every plan, whatever checkPlan holds.
	 */
	@Override
	protected boolean shouldExecuteInOtherProcess(ExecutionPlan checkPlan)
	{
		return false;
	}
}
