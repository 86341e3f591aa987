/*
 * Runs an execution plan in a separate executor process on Mac OS X and relays that process's log
 * output back to this one. executeInOtherProcess builds the executor command line, caps the plan
 * logger's level, starts the process and hands its console to a SubProcessConsoleReader. It then
 * waits until subControl is filled in or the process exits. Once a control handle exists, it
 * resumes the subprocess through the pauser and polls the monitor, forwarding each status message
 * to ControlImplBase.controlImpl until polling throws.
 */
package com.qualatia.indelible.client.executor.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.ControlImplBase;
import com.qualatia.indelible.client.executor.ExecutionEngine;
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
	public MacOSXExecutionEngine(ExecutionPlanStorage inEPS)
	{
		super(inEPS);
	}

	/**
	 * Blocks the calling thread for the whole life of the subprocess; it returns only after the
	 * process terminates, fails to start, or an error is logged.
	 */
	protected void executeInOtherProcess()
    {
        try {
            Date now = new Date();
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.startingSubProcessMsg",
                    new Serializable[]{currentPlan.getName(), now}));
            engineStatusMonitor.setEngineStatus(engineNum, 13);

            String[] args;

            // set up the list of arguments
            boolean doDebug = false;

            // Command line order matters to the executor: program path, plan OID, engine number,
            // logging port, then a final fixed argument.
            ArrayList<String>argList = new ArrayList<String>();
            if (doDebug)
            {
                //run the java engine using the same libraries we have loaded
                argList.add("/System/Library/Frameworks/JavaVM.framework/Versions/1.4/Home/bin/java");
                argList.add("-classpath");
                argList.add(System.getProperty("java.class.path"));
                argList.add("-Djava.library.path="+System.getProperty("java.library.path"));

                //add any qualatia properties that we set on the command line
                Properties systemProperties = System.getProperties();

                for (Iterator it = systemProperties.keySet().iterator(); it.hasNext(); )
                {
                    String curKey = (String)it.next();
                    if (curKey.startsWith("com.qualatia"))
                                    argList.add("-D" + curKey +"=" + systemProperties.getProperty(curKey) );
                }

                //add the command line arguments that tell the engine the plan OID, engine num, and logging port
                argList.add("-Xdebug");
                argList.add("-Xrunjdwp:transport=dt_socket,address=8000,server=y,suspend=y");
                argList.add("com.qualatia.indelible.client.executor.Executor");
                argList.add(currentPlan.getOID().toString());
                argList.add(Integer.toString(engineNum));
                argList.add(Integer.toString(loggingPort));
                argList.add(Integer.toString(0));
            }
            else
            {
                // With doDebug false, this branch is the one taken, running the executable whose
                // path comes from the Mac OS X system info.
                argList.add(((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorPath());
                argList.add(currentPlan.getOID().toString());
                argList.add(Integer.toString(engineNum));
                argList.add(Integer.toString(loggingPort));
                argList.add(Integer.toString(0));
            }
            // Runtime.exec needs a String array, so the list is copied into one sized to fit.
            args = new String[argList.size()];
            args = argList.toArray(args);
            // Cleared before launch so the wait loop below cannot mistake a handle left from an
            // earlier run for this subprocess's control.
            subControl = null;
			// An unreadable or missing preference falls back to INFO.
			Level logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
			iGeekLogger curLogger = (iGeekLogger) Logger.getLogger("executionEngine.ExecutionPlan");
			curLogger.setAdditivity(false);	// Don't let the logging system send it to it's parents
			// The level used is the lower of the configured level and STATUS, so STATUS messages
			// from the plan are never filtered out.
			if (iGeekLevel.STATUS.isGreaterOrEqual(logLevel))
				curLogger.setLevel(logLevel);
			else
				curLogger.setLevel(iGeekLevel.STATUS);
            Process subProcess = Runtime.getRuntime().exec(args);
            new SubProcessConsoleReader(subProcess, engineStatusMonitor, engineNum);
            // The wait/notify loop needs this object's monitor; each wait releases it so whoever
            // fills in subControl can take it.
            synchronized (this)
            {
                // Wakes at least once a second; exitValue throws IllegalThreadStateException while
                // the process is alive, so a normal return means it exited before control was
                // established.
                while (subControl == null)
                {
                    wait(1000);
                    try
                    {
                        subProcess.exitValue();
                        // Getting here means this exited
                        running = false;
                        break;
                    }
                    catch (IllegalThreadStateException e)
                    {
                        // Still running, keep waiting
                    }
                }
            }
            // Still true only if the loop ended because subControl became non-null rather than
            // because the process exited.
            if (running)
            {
                
                ExecutorMonitor monitor = subControl.getExecutorMonitor();
				pauser = new SubprocessControlWrapper(subControl);	// Initialize the pauser
                
				// The subprocess is resumed only after the pauser is set up, so pause and resume
				// requests from here go through the wrapper.
				pauser.resume();
                ExecutorStatusInfo curStatus;
                while (true)
                {
                    try
                    {
                        // Waits up to 250 ms per poll; any exception is taken to mean the
                        // subprocess has gone away, which is the only way out of this loop.
                        curStatus = monitor.getStatus(250);
                    }
                    catch (Exception e)
                    {
                        subProcess.waitFor();   // The process has terminated
                        return;
                    }
					// A failure while forwarding one batch is logged and polling continues, so a
					// bad message cannot stop the relay.
					try {
						 
						LogMessage messages[] = curStatus.getMessages();
						for (int curMessageNum = 0; curMessageNum < messages.length; curMessageNum++)
							ControlImplBase.controlImpl.logMessage(messages[curMessageNum]);
					} catch (RuntimeException e) {
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
                }
            }
            else
            {
                // Safe to call here because the wait loop only cleared running after exitValue
                // returned without throwing.
                logger.error(new ErrorLogMessage("Subprocess failed to start - exit code = "+subProcess.exitValue()));
            }
        } catch (Throwable t) {
            // Catches Throwable so failures to launch or communicate are logged instead of
            // propagating to the caller.
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.subProcessFailedMsg"), t);
        }
    }

}
