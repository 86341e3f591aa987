/*
 * Launches the executor for the current plan as a separate operating-system process and relays its
 * log messages back to this side. executeInOtherProcess builds a command line, which is either a
 * debuggable JVM invocation or the platform executor binary depending on a preference. It then
 * sets the plan logger's level, starts the process with a console reader attached, and waits on
 * this object until subControl is non-null or the child exits. Once a control handle exists, it
 * resumes the child through a wrapper and polls the child's monitor, forwarding each batch of
 * messages to the shared control implementation until a status call throws.
 */
package com.qualatia.indelible.client.executor.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.ControlImplBase;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.executor.SubProcessConsoleReader;
import com.qualatia.indelible.client.executor.SubprocessControlWrapper;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.logging.iGeekLevel;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MacOSXExecutionEngine extends ExecutionEngine
{

	public MacOSXExecutionEngine(ExecutionPlanStorage inEPS, ExecutorControl executorControl)
	{
		super(inEPS, executorControl);
	}
	
	protected void executeInOtherProcess()
	{
        try
        {
            Date now = new Date();
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.startingSubProcessMsg", new Serializable[]{currentPlan.getName(), now}));
            engineStatusMonitor.setEngineStatus(engineNum, ExecutorControl.kStartingOperation);
            // Only the first character is checked, ignoring case, so "Yes" or "y" turns debug mode
            // on; an empty value would make charAt(0) throw, and the outer Throwable handler would
            // log that.
            String subProcessName = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.debugSubProcess", "N");
            boolean doDebug = false;
            if (subProcessName.toUpperCase().charAt(0) == 'Y')
            	doDebug = true;
            ArrayList<String> argList = new ArrayList<String>();

            Properties systemProperties = System.getProperties();
            Iterator<Object> keyIterator = systemProperties.keySet().iterator();
            // In debug mode the child is a plain JVM that suspends at startup until a debugger
            // attaches to the -Xrunjdwp socket. It receives the parent's class path, library path
            // and system properties.
            if (doDebug)
            {
            	argList.add("/System/Library/Frameworks/JavaVM.framework/Versions/1.6/Home/bin/java");
            	argList.add("-d32");
            	argList.add("-classpath");
            	argList.add(System.getProperty("java.class.path"));
            	argList.add("-Djava.library.path="+System.getProperty("java.library.path"));
            	while(keyIterator.hasNext())	// Copy any global directives
            	{
            		String curKey = (String) keyIterator.next();
            		// Only com.qualatia properties are forwarded to the child.
            		if (curKey.startsWith("com.qualatia"))
            		{
            			argList.add("-D"+curKey+"="+systemProperties.getProperty(curKey));
            		}
            	}
            	argList.add("-Xdebug");
            	argList.add("-Xrunjdwp:transport=dt_socket,address=8001,server=y,suspend=y");
            	argList.add("-Dcom.qualatia.util.globalPreferencesDir="+System.getProperty("com.qualatia.util.globalPreferencesDir"));
            	argList.add("-Dcom.qualatia.util.userPreferencesDir="+System.getProperty("com.qualatia.util.userPreferencesDir"));
            	// The trailing positional arguments are the plan OID, the engine number, the
            	// logging port and a literal 0; the other branch passes the same four values in
            	// the same order.
            	argList.add("com.qualatia.indelible.client.executor.Executor");
            	argList.add(currentPlan.getOID().toString());
            	argList.add(Integer.toString(engineNum));
            	argList.add(Integer.toString(loggingPort));
            	argList.add(Integer.toString(0));
            }
            else
            {
            	// Outside debug mode the executor binary is launched directly; if SystemInfo does
            	// not return a MacOSXSystemInfo, the cast throws and the outer handler logs the
            	// failure.
            	argList.add(((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorPath());
	            argList.add("-Dcom.qualatia.util.globalPreferencesDir="+System.getProperty("com.qualatia.util.globalPreferencesDir"));
	            argList.add("-Dcom.qualatia.util.userPreferencesDir="+System.getProperty("com.qualatia.util.userPreferencesDir"));
	            argList.add(currentPlan.getOID().toString());
	            argList.add(Integer.toString(engineNum));
	            argList.add(Integer.toString(loggingPort));
	            argList.add(Integer.toString(0));
            }
            String [] args = new String[argList.size()];
            args = argList.toArray(args);
            
            // Cleared before launch so that the wait loop below ends only on a control handle that
            // appears after this child was started.
            subControl = null;
            String levelStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO");
            Level logLevel = Level.toLevel(levelStr, Level.INFO);
            Logger curLogger = (iGeekLogger)Logger.getLogger("executionEngine.ExecutionPlan");
            curLogger.setAdditivity(false);
            // If STATUS is at least as severe as the configured level, the configured level is
            // kept; otherwise STATUS is used. The effective level is therefore never stricter than
            // STATUS, and an unparseable preference falls back to INFO through toLevel.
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
			 
			 // wait releases this object's monitor for up to one second per round. After each
			 // round, the child's exit status is probed: exitValue throwing
			 // IllegalThreadStateException means the child is still alive, and a normal return
			 // means it has already ended.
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
						// This is actually what we are hoping for - if we exit too early, then we probably failed to launch
					}
				 }
			 }
			 
			 // running is cleared above when the child exits before a control handle appears, and
			 // in that case no monitor is contacted.
			 if (running)
			 {
				 ExecutorMonitor monitor = subControl.getExecutorMonitor();
				 pauser = new SubprocessControlWrapper(subControl);
				 pauser.resume();	// Start it up
				 // This loop has no normal exit; it ends only through the break in the catch when
				 // getStatus throws.
				 while(true)  // Log messages until we can't get any more
				 {
					 ExecutorStatusInfo curStatus;
					try
					{
						curStatus = monitor.getStatus(250);
					} catch (Exception e)
					{
						// Assuming here that if we get an exception calling, then the subprocess has died.  Probably means we're done.
						subProcess.waitFor();
						break;
					}
					try
					{
						// A RuntimeException while relaying one batch is logged, and polling
						// continues, so one bad message does not stop the relaying.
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
				 // exitValue cannot throw here, because the wait loop only clears running after
				 // exitValue has returned.
				 logger.error(new ErrorLogMessage("Subprocess failed to start - exit code = "+subProcess.exitValue()));
			 }
        }
        catch(Throwable t)
        {
        	// Any failure while building arguments, launching or relaying, including Errors, is
        	// logged here and not rethrown.
        	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.subProcessFailedMsg"), t);
        	return;
        }

	}

}
