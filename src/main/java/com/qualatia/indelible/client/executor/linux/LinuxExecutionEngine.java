package com.qualatia.indelible.client.executor.linux;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.ControlImplBase;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.executor.SubProcessConsoleReader;
import com.qualatia.indelible.client.executor.SubprocessControlWrapper;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.logging.iGeekLevel;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Runs a plan that must run as another user in a separate executor process started as that user
 * (runuser), waits for it to report a control object, then relays its log messages until it can no
 * longer be reached.  The user may write neither the executor's preferences nor its log directory,
 * so the sub-process gets a directory of its own (a copy of the preferences, its log directory) and
 * the plan owner's credentials on its standard input; its log files join the executor's afterwards.
 */
public class LinuxExecutionEngine extends ExecutionEngine
{

	public LinuxExecutionEngine(ExecutionPlanStorage inEPS, ExecutorControl executorControl)
	{
		super(inEPS, executorControl);
	}

	/**
	 * The java launcher of the running JVM, which also runs the sub-process executor
	 */
	static String getJavaPath()
	{
		return new File(new File(System.getProperty("java.home"), "bin"), "java").getAbsolutePath();
	}

	protected void executeInOtherProcess()
	{
		File subProcessDir = null;
		try
		{
			Date now = new Date();
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.startingSubProcessMsg", new Serializable[]{currentPlan.getName(), now}));
			engineStatusMonitor.setEngineStatus(engineNum, ExecutorControl.kStartingOperation);
			subProcessDir = createSubProcessDir(currentPlan.getExecuteAsUser().getUserName());
			ArrayList<String> argList = new ArrayList<String>();

			argList.add("runuser");
			argList.add("-u");
			argList.add(currentPlan.getExecuteAsUser().getUserName());
			argList.add("--");
			argList.add(getJavaPath());
			argList.add("-classpath");
			argList.add(System.getProperty("java.class.path"));
			Properties systemProperties = System.getProperties();
			Iterator<Object> keyIterator = systemProperties.keySet().iterator();
			while(keyIterator.hasNext())	// Copy any global directives
			{
				String curKey = (String) keyIterator.next();
				if (curKey.startsWith("com.qualatia") && !curKey.equals(SystemInfo.kGlobalPreferencesDirProperty))
				{
					argList.add("-D"+curKey+"="+systemProperties.getProperty(curKey));
				}
			}
			argList.add("-D"+SystemInfo.kGlobalPreferencesDirProperty+"="+subProcessDir.getAbsolutePath());
			argList.add("com.qualatia.indelible.client.executor.Executor");
			argList.add(currentPlan.getOID().toString());
			argList.add(Integer.toString(engineNum));
			argList.add(Integer.toString(loggingPort));
			argList.add(Integer.toString(0));
			String [] args = new String[argList.size()];
			args = argList.toArray(args);

			subControl = null;
			String levelStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO");
			Level logLevel = Level.toLevel(levelStr, Level.INFO);
			Logger curLogger = (iGeekLogger)Logger.getLogger("executionEngine.ExecutionPlan");
			curLogger.setAdditivity(false);
			if (iGeekLevel.STATUS.isGreaterOrEqual(logLevel))
				curLogger.setLevel(logLevel);	// Only log if we want a verbose log
			else
			{
				curLogger.setLevel(iGeekLevel.STATUS);	// We want to at least know our status
			}
			String launchString = "";
			for (int argNum = 0; argNum < args.length; argNum++)
			{
				launchString += args[argNum]+" ";
			}
			logger.info("Launching sub-process executor with command: "+launchString);
			Process subProcess = Runtime.getRuntime().exec(args);
			new SubProcessConsoleReader(subProcess, engineStatusMonitor, engineNum);
			Writer ownerOut = new OutputStreamWriter(subProcess.getOutputStream());
			try
			{
				ownerOut.write(currentPlan.getOwner().getUserName()+"\n"+getPassword(currentPlan.getOwner())+"\n");
			}
			finally
			{
				ownerOut.close();
			}

			synchronized (this)
			{
				while (subControl == null)
				{
					wait(1000L);
					try
					{
						subProcess.exitValue();
						// If we didn't exit with an exception here, then we exited too early
						running = false;
						break;
					}catch (IllegalThreadStateException e)
					{
						// This is what we are hoping for - the sub-process is still running
					}
				}
			}

			if (running)
			{
				ExecutorMonitor monitor = subControl.getExecutorMonitor();
				pauser = new SubprocessControlWrapper(subControl);
				pauser.resume();	// Start it up
				while(true)  // Log messages until we can't get any more
				{
					ExecutorStatusInfo curStatus;
					try
					{
						curStatus = monitor.getStatus(250);
					} catch (Exception e)
					{
						// The sub-process has gone away, so it is done
						subProcess.waitFor();
						break;
					}
					try
					{
						LogMessage messages[] = curStatus.getMessages();
						for (int curMessageNum = 0; curMessageNum < messages.length; curMessageNum++)
						{
							ControlImplBase.controlImpl.logMessage(messages[curMessageNum]);
						}
					}
					catch (RuntimeException e)
					{
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
			else
			{
				logger.error(new ErrorLogMessage("Subprocess failed to start - exit code = "+subProcess.exitValue()));
			}
		}
		catch(Throwable t)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.subProcessFailedMsg"), t);
			return;
		}
		finally
		{
			if (subProcessDir != null)
				removeSubProcessDir(subProcessDir);
		}
	}
	
	/**
	 * A directory owned by userName, holding the executor's preferences with the log directory
	 * inside it
	 */
	File createSubProcessDir(String userName) throws IOException
	{
		File subProcessDir = Files.createTempDirectory(SystemInfo.getSystemInfo().getTemporaryDirectory().toPath(), "subProcessEngine").toFile();
		File prefsDir = new File(subProcessDir, IndelibleClientPreferences.kPreferencesDirName);
		File logDir = new File(subProcessDir, "logs");
		File prefsFile = new File(prefsDir, IndelibleClientPreferences.kPropertiesFileName);
		prefsDir.mkdir();
		logDir.mkdir();
		MonitoredProperties executorPreferences = IndelibleClientPreferences.getProperties();
		Properties subProcessPreferences = new Properties();
		for (String curName:executorPreferences.stringPropertyNames())
			subProcessPreferences.setProperty(curName, executorPreferences.getProperty(curName));
		subProcessPreferences.setProperty(IndelibleClientPreferences.kLogFileDirectoryPropertyName, logDir.getAbsolutePath());
		FileOutputStream prefsOut = new FileOutputStream(prefsFile);
		try
		{
			subProcessPreferences.store(prefsOut, IndelibleClientPreferences.kPropertiesFileName);
		}
		finally
		{
			prefsOut.close();
		}
		UserPrincipal owner = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(userName);
		File [] ownedFiles = {subProcessDir, prefsDir, prefsFile, logDir};
		for (File curFile:ownedFiles)
			Files.setOwner(curFile.toPath(), owner);
		return subProcessDir;
	}
	
	/**
	 * Moves the sub-process's log files into the executor's log directory, then removes its directory
	 */
	void removeSubProcessDir(File subProcessDir)
	{
		File logDir = new File(IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kLogFileDirectoryPropertyName));
		File [] subProcessLogFiles = new File(subProcessDir, "logs").listFiles();
		try
		{
			for (int curFileNum = 0; subProcessLogFiles != null && curFileNum < subProcessLogFiles.length; curFileNum++)
				Files.move(subProcessLogFiles[curFileNum].toPath(), new File(logDir, subProcessLogFiles[curFileNum].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception moving the log files of {0}", new Serializable[]{subProcessDir}), e);
		}
		File prefsDir = new File(subProcessDir, IndelibleClientPreferences.kPreferencesDirName);
		new File(prefsDir, IndelibleClientPreferences.kPropertiesFileName).delete();
		prefsDir.delete();
		new File(subProcessDir, "logs").delete();
		subProcessDir.delete();
	}
	
	/**
	 * The password the executor keeps for user (first line of the user's password file)
	 */
	String getPassword(User user) throws IOException
	{
		BufferedReader passwordIn = new BufferedReader(new FileReader(executorControl.getLocalSecurityServer().getUserPasswordFile(user)));
		try
		{
			return passwordIn.readLine().trim();
		}
		finally
		{
			passwordIn.close();
		}
	}
}
