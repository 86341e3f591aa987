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
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.logging.iGeekLevel;
import com.qualatia.util.logging.iGeekLogger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Runs a plan that must run as another user in a separate executor process started as that user
 * (runuser), waits for it to report a control object, then relays its log messages until it can no
 * longer be reached.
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
		try
		{
			Date now = new Date();
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.startingSubProcessMsg", new Serializable[]{currentPlan.getName(), now}));
			engineStatusMonitor.setEngineStatus(engineNum, 13);
			ArrayList<String> args1 = new ArrayList<String>();

			args1.add("runuser");
			args1.add("-u");
			args1.add(currentPlan.getExecuteAsUser().getUserName());
			args1.add("--");
			args1.add(getJavaPath());
			args1.add("-classpath");
			args1.add(System.getProperty("java.class.path"));
			Properties systemProperties = System.getProperties();
			Iterator<Object> keyIterator = systemProperties.keySet().iterator();
			while(keyIterator.hasNext())	// Copy any global directives
			{
				String curKey = (String) keyIterator.next();
				if (curKey.startsWith("com.qualatia"))
				{
					args1.add("-D"+curKey+"="+systemProperties.getProperty(curKey));
				}
			}
			args1.add("com.qualatia.indelible.client.executor.Executor");
			args1.add(currentPlan.getOID().toString());
			args1.add(Integer.toString(engineNum));
			args1.add(Integer.toString(loggingPort));
			args1.add(Integer.toString(0));
			String [] args = new String[args1.size()];
			args = (String[])args1.toArray(args);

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
	}
}
