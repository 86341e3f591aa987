/*
 * Runs queued execution plans one at a time on its own worker thread, either inside this JVM or by
 * launching a separate executor process. queuePlan appends to a Vector and wakes the thread, which
 * takes plans from the head in arrival order. setEngineNum must be called before start, because it
 * supplies the thread name and the status monitor that the loop uses. An in-process run may attach
 * per-plan verbose and summary log files, wraps the plan in a pause/abort controller, and then
 * writes the plan back to storage. A subprocess run waits until the child registers its
 * SubprocessControl through setSubprocessControl, then resumes it and waits for it to exit. The
 * running flag is guarded by this object's monitor and lets waitForFinished block callers until a
 * plan ends.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.FatalLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLevel;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.RemoteLogMessage;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControllerIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

public class ExecutionEngine implements Runnable
{
    /**
     * Pending plans in arrival order; queuePlan appends them and the worker loop removes them from
     * index 0, both while holding this object's monitor.
     */
    Vector executionQueue;
    ExecutionPlan currentPlan;
    ExecutionAction currentAction;
    Thread executionThread;
    Logger logger;
    /**
     * Controller for the plan most recently started; it is replaced for each plan, so pause,
     * resume and abort act on that plan and do nothing until a plan has set it.
     */
    PauserControllerIF pauser;
    String myName;
    int engineNum;
    EngineStatusMonitor engineStatusMonitor;
    /**
     * Build file names from the current time to the second, followed by a literal execlog or
     * summarylog extension.
     */
    SimpleDateFormat verboseLogFileNameFormatter, summaryLogFileNameFormatter;
    /**
     * True when this engine runs inside a spawned executor process; such an engine never spawns
     * another one and starts each plan paused.
     */
    boolean isOtherProcess = false;
    ExecutionPlanStorage eps;
    /**
     * Passed to the child on its command line, and forwarded to a registered SubprocessControl
     * whenever it changes.
     */
    int loggingPort;
    /**
     * Set by the child through setSubprocessControl, and cleared before each spawn so the wait
     * loop can detect the new registration.
     */
    SubprocessControl subControl;
    /**
     * True from plan pickup until the loop pass ends; also cleared early if the child exits before
     * registering.
     */
    boolean running;
    String verboseLogFilePath;
    String summaryLogFilePath;
    
    public ExecutionEngine(ExecutionPlanStorage inEPS)
    {
        super();
        executionQueue = new Vector();
        currentAction = null;
        pauser = null;
        logger = Logger.getLogger(this.getClass());
        verboseLogFileNameFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'execlog'");
        summaryLogFileNameFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'summarylog'");
        eps = inEPS;
        loggingPort = 0;
        subControl = null;
        running = false;
    }
    
    /**
     * Requires setEngineNum first, since a null thread name makes the Thread constructor throw.
     */
    public void start()
    {
        executionThread = new Thread(this, myName);
        executionThread.start();
    }
    
    void setEngineNum(int inNum, EngineStatusMonitor inExecutorStatus)
    {
        engineNum = inNum;
        engineStatusMonitor = inExecutorStatus;
        myName = "Execution Engine "+inNum;
    }

    void setIsOtherProcess(boolean inIsOtherProcess)
    {
        isOtherProcess = inIsOtherProcess;
    }
    public void run()
    {
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages","ExecutionEngine.3", 
                new Object[]{myName, new Date()}));
        // Any Throwable from a plan is logged and the loop keeps going; the finally clears running
        // and wakes waitForFinished callers on every pass, idle passes included.
        while (true)
        {
            try
            {
                synchronized(this)
                {
                    // Status 0 is reported only when the queue is empty; wait releases the monitor
                    // so queuePlan can add a plan and notify.
                    if (executionQueue.isEmpty())
                    {
                        try
                        {
                            engineStatusMonitor.setEngineStatus(engineNum, 0);
                            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages",
                            								 "ExecutionEngine.4", new Object[]{myName}));
                            wait();
                        }
                        catch (InterruptedException e)
                        {
                            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", 
                            								 "ExecutionEngine.5", new Object[]{myName}));
                        }
                    }
                    // Checked again because wait can return by interrupt with nothing queued; a
                    // null currentPlan turns this pass into a no-op.
                    if (!executionQueue.isEmpty())
                    {
                        currentPlan = (ExecutionPlan)executionQueue.elementAt(0);
                        executionQueue.remove(0);
                        logger.debug("Preparing to run plan "+currentPlan.getName());
                    }
                    else
                    {
                        currentPlan = null;
                        logger.debug("Woke with executionQueue empty");
                    }
                }
                if (currentPlan != null)
                {
                	setRunning(true);
                    // A spawned executor always runs the plan in process, so a child never spawns
                    // a further process.
                    if (!isOtherProcess && shouldExecuteInOtherProcess(currentPlan))
                        executeInOtherProcess();
                    else
                    	executeInProcess();
                }
            }
            catch (Throwable t)
            {
            	logger.error(new ErrorLogMessage("Caught unexpected exception"), t);
            }
            finally
            {
            	setRunning(false);
            }
        }
    }

	/**
	 * True only when the admin user owns the plan and a different user is named to execute it; an
	 * owner other than admin always gives false.
	 */
	private boolean shouldExecuteInOtherProcess(ExecutionPlan checkPlan) {
		User planOwner = checkPlan.getOwner();
		User executeAsUser = checkPlan.getExecuteAsUser();
		if (executeAsUser == null)
			return false;
		if (planOwner.equals(SystemInfo.getSystemInfo().getAdminUser()) && !planOwner.equals(executeAsUser))
			return true;
		return false;
	}

    private void executeInProcess() {
    	Date now = new Date();
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages",
                "ExecutionEngine.6", new Object[]{currentPlan.getName(), now}));
        boolean executionPlanSuccess = true;
        
        Logger curLogger;
        FileAppender verboseAppender = null;
        FileAppender summaryAppender = null;
        if (currentPlan.logToOwnFile())
        {
        	// The paths are kept in fields so the getters can report them after the run.
        	File logDir = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.LogFileDirectory"));
        	String verboseLogFileName = verboseLogFileNameFormatter.format(new Date());
        	String summaryLogFileName = summaryLogFileNameFormatter.format(new Date());
        	File verboseLogFile = new File(logDir, verboseLogFileName);
        	File summaryLogFile = new File(logDir, summaryLogFileName);
        	verboseLogFilePath = verboseLogFile.getAbsolutePath();
        	summaryLogFilePath = summaryLogFile.getAbsolutePath();
        	logger.debug(
        			new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.8", 
        					new Object[]{verboseLogFilePath, summaryLogFilePath}));
        	// The verbose file is made only when the preference is exactly Y; the default N and
        	// any other value skip it.
        	boolean createVerboseLogFile = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
        	// A level name that cannot be parsed falls back to INFO.
        	Level logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
        	try
        	{
        		// A shared named logger reused by every plan; if it is not an IndelibleLogger, the
        		// ClassCastException lands in the catch below and the plan is skipped.
        		curLogger = (IndelibleLogger)Logger.getLogger("executionEngine.ExecutionPlan");
        		curLogger.setAdditivity(false);
        		// Sets the level to the lower of the configured level and STATUS, so STATUS
        		// messages are always enabled.
        		if (IndelibleLevel.STATUS.isGreaterOrEqual(logLevel))
        			curLogger.setLevel(logLevel);
        		else
        			curLogger.setLevel(IndelibleLevel.STATUS);
        		if (createVerboseLogFile)
        		{
        			verboseAppender = new FileAppender();
        			verboseAppender.setFile(verboseLogFilePath);
        			verboseAppender.setBufferedIO(true);
        			verboseAppender.setBufferSize(8192);
        			verboseAppender.setLayout(new PatternLayout("%d %-5p [%t]: %m%n"));
        			verboseAppender.setEncoding(VendorProperties.getLogFileEncoding());
        			verboseAppender.setThreshold(logLevel);
        			verboseAppender.activateOptions();
        			// Also attached to the root logger, so messages from other loggers during the
        			// run reach the verbose file, subject to its threshold.
        			Logger.getRoot().addAppender(verboseAppender);
        			curLogger.addAppender(verboseAppender);
        		}

        		summaryAppender = new FileAppender();
        		summaryAppender.setFile(summaryLogFilePath);
        		summaryAppender.setLayout(new PatternLayout("%d %-5p [%t]: %m%n"));
        		summaryAppender.setEncoding(VendorProperties.getLogFileEncoding());
        		// Only WARN and above reach the summary file, which is why the start message below
        		// is logged at warn.
        		summaryAppender.setThreshold(Priority.WARN);
        		summaryAppender.activateOptions();
        		curLogger.addAppender(summaryAppender);
        	}
        	catch (Exception e)
        	{
        		logger.error(
        				new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.14", new Object[]{verboseLogFilePath}),e);
        		// Any setup failure abandons the plan without running it or updating storage; the
        		// caller's finally still clears running.
        		return;
        	}
        	logger.debug(
        			new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.15", new Object[]{verboseLogFilePath}));
        	
        }
        else
        {
        	curLogger = logger;	// We don't do the extra logging - just use the current logfile
        }
        
        curLogger.warn(new WarnLogMessage("com.qualatia.indelible.client.executor.logMessages",
                "ExecutionEngine.16", new Object[]{currentPlan.getName()}));
        logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages",
                "ExecutionEngine.16", new Object[]{currentPlan.getName()}));
        try
        {
            // A new controller for each plan, reachable through pause, resume and abort while the
            // plan runs.
            pauser = new ExecutionEnginePauseAbort(curLogger, engineNum, engineStatusMonitor);
            if (isOtherProcess)
                pauser.pause();	// Start paused until resumed
            // Can be true here only in a child process, because the parent spawns instead; the
            // security manager is asked to run as the execute-as user before the plan starts.
            if (shouldExecuteInOtherProcess(currentPlan))
            	SystemInfo.getSystemInfo().getSecurityManager().runAsUser(currentPlan.getExecuteAsUser());
            currentPlan.execute(curLogger, this, (PauseAbort)pauser);
        }
        catch (Exception e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.18", 
                         new Object[]{currentPlan.getName()}), e);
        }
        catch (OutOfMemoryError e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.19", 
                    					 new Object[]{currentPlan.getName()}), e);
            // Running out of memory ends the whole JVM with status -1; other Errors and Exceptions
            // are logged and cleanup continues.
            System.exit(-1);
        }
        catch (Error e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.19", 
					 new Object[]{currentPlan.getName()}), e);
        }
        // Appenders are detached from both shared loggers before closing, so the next plan does
        // not write to closed files.
        if (verboseAppender != null)
        {
        	Logger.getRootLogger().removeAppender(verboseAppender);
        	curLogger.removeAppender(verboseAppender);
        	verboseAppender.close();
        }
        if (summaryAppender != null)
        {
        	curLogger.removeAppender(summaryAppender);
        	summaryAppender.close();
        }
        try
        {
            if (eps != null)
            {
            	try
            	{
            		// Immediate plans are never written back; a plan missing from storage raises
            		// FileNotFoundException, which is ignored.
            		if (!(currentPlan instanceof ImmediateExecutionPlan))
    				{
            			eps.updateExecutionPlan(currentPlan, true);
    				}
            	}
            	catch (FileNotFoundException e)
            	{
            		// Plan is not in storage - skip the update
            	}
            }
        }
        catch (RemoteException e)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages",
            						         "ExecutionEngine.20", new Object[]{currentPlan.getName()}), e);
        }
        catch (IOException e)
        {
        	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages",
                    							 "ExecutionEngine.21", new Object[]{currentPlan.getName()}), e);
        }
    }

    PauserControllerIF getPauser()
    {
    	return pauser;
    }
    
    private void executeInOtherProcess()
    {
        try
        {
        	Date now = new Date();
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages",
                    "ExecutionEngine.startingSubProcessMsg", new Object[]{currentPlan.getName(), now}));
            String[] args;
            // Status 13 is reported while the child starts up.
            engineStatusMonitor.setEngineStatus(engineNum, 13);
            boolean doDebug = false;
            if (doDebug)
            {
                String args1[] =
                {
                        "/System/Library/Frameworks/JavaVM.framework/Versions/1.3.1/Home/bin/java",
                        "-classpath", System.getProperty("java.class.path"), "-Djava.library.path="+System.getProperty("java.library.path"),
                        "-Xdebug", "-Xrunjdwp:transport=dt_socket,address=8000,server=y,suspend=y",
                        "com.qualatia.indelible.client.executor.Executor",currentPlan.getID().toString(), Integer.toString(engineNum), Integer.toString(loggingPort), Integer.toString(0)
                         };
                args = args1;
            }
            else
            {
                String[] args1 =
                    {
                		((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorPath(), currentPlan.getID().toString(), Integer.toString(engineNum), Integer.toString(loggingPort), Integer.toString(0)
                    };
                args = args1;
            }
            subControl = null;
            Level logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
            Logger curLogger = (IndelibleLogger)Logger.getLogger("executionEngine.ExecutionPlan");
    		curLogger.setAdditivity(false);
    		if (IndelibleLevel.STATUS.isGreaterOrEqual(logLevel))
    			curLogger.setLevel(logLevel);
    		else
    			curLogger.setLevel(IndelibleLevel.STATUS);
            Process subProcess = Runtime.getRuntime().exec(args);
            new SubProcessConsoleReader(subProcess, engineStatusMonitor, engineNum);
            
            // Polls once a second; the notifyAll in setSubprocessControl ends the wait early, and
            // exitValue throwing IllegalThreadStateException means the child is still alive.
            synchronized(this)
            {
                while (subControl == null)
                {
                	wait(1000);
                	try
                	{
                		// If the child exited before registering, running is cleared so the resume
                		// and waitFor below are skipped.
                		subProcess.exitValue();
                		running = false;
   					    break;
                	}
                	catch (IllegalThreadStateException e)
					{
						// This is not an exit code - we're just checking to see if the
						// subprocess has exited
					}
                }
            }
            if (running)
            {
            	// From here on, pause, resume and abort go to the child through its control
            	// object; the resume releases the plan that the child started paused.
            	pauser = new SubprocessControlWrapper(subControl);
            	pauser.resume();
            	// Blocks the engine thread until the child exits, so no other queued plan starts
            	// in the meantime.
            	subProcess.waitFor();
            }
        }
        catch (Throwable t)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages",
            								 "ExecutionEngine.subProcessFailedMsg"), t);
        }
    }
    /**
     * Callable from any thread; notifyAll wakes the engine loop if it is waiting on an empty
     * queue.
     */
    public synchronized void queuePlan(ExecutionPlan planToQueue)
    {
        logger.debug("Adding plan '"+planToQueue.getName()+"' to execution queue - queue has "+executionQueue.size()+" plans on it");
        
        executionQueue.add(planToQueue);
        notifyAll();
    }
    
    public synchronized void removePlan(ExecutionPlan planToRemove)
    {
        
    }
    
    /**
     * Counts only queued plans, not the one currently running.
     */
    public int howBusy()
    {
        return executionQueue.size();
    }
    
    public void pause()
    {
        if (pauser != null)
            pauser.pause();
    }
    public void resume()
    {
        if (pauser != null)
            pauser.resume();
    }
    
    public void abort()
    {
    	if (pauser != null)
    		pauser.abort(1);
    }

    /**
     * The port is stored for future spawns and sent to any registered child; a RemoteException is
     * logged and the stored port is kept.
     */
    public void setLoggingPort(int inLoggingPort) 
    {
        loggingPort = inLoggingPort;
        if (subControl != null)
        {
            try
            {
                subControl.setLogDestination(inLoggingPort);
            }
            catch (RemoteException e)
            {
                Logger exceptionLogger = Logger.getLogger(this.getClass());
                exceptionLogger.error(new RemoteLogMessage(), e);
            }
        }
    }

	public void setStatus(int newStatus) {
		engineStatusMonitor.setEngineStatus(engineNum, newStatus);
		
	}

	/**
	 * notifyAll wakes the polling loop in executeInOtherProcess as soon as the child registers.
	 */
	public synchronized void setSubprocessControl(SubprocessControl newControl)
	{
		this.subControl = newControl;
		notifyAll();
	}
	
	/**
	 * Returns at once when nothing is running; the timeout bounds each wait, but the loop
	 * continues until running is false and ignores interrupts.
	 */
	public synchronized void waitForFinished(long timeout)
	{
		while (running)
			try {
				wait(timeout);
			} catch (InterruptedException e) {
			}
	}
	
	/**
	 * Synchronized with notifyAll so that waitForFinished sees every change.
	 */
	private synchronized void setRunning(boolean runningVal)
	{
		running = runningVal;
		notifyAll();
	}
	public String getSummaryLogFilePath()
	{
		return summaryLogFilePath;
	}

	public String getVerboseLogFilePath()
	{
		return verboseLogFilePath;
	}
}
