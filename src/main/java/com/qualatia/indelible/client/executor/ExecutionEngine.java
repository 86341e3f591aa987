/*
 * Abstract worker that runs execution plans one at a time on its own daemon thread. queuePlan
 * appends to executionQueue and wakes run, which takes plans oldest first. Each plan goes either
 * to the subclass's executeInOtherProcess or runs here with per-plan log files, a pause/abort
 * controller and a saved status record. The running flag, set around each plan, lets
 * waitForFinished and shutdown block until the current plan ends. setEngineNum must be called
 * before start, since it supplies the thread name and the status slot.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLevel;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.PauserControllerIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.XMLLayout;

public abstract class ExecutionEngine implements Runnable
{
    /**
     * Pending plans, oldest first; changed only under this object's monitor, which is also what
     * run waits on.
     */
    Vector executionQueue;
    protected ExecutionPlan currentPlan;
    ExecutionAction currentAction;
    Thread executionThread;
    protected Logger logger;
    String myName;
    protected int engineNum;
    protected EngineStatusMonitor engineStatusMonitor;
    protected ExecutorControl executorControl;
    
    SimpleDateFormat verboseLogFileNameFormatter, summaryLogFileNameFormatter, xmlLogFileNameFormatter;
    
    /**
     * Recreated for each in-process plan; pause, resume and abort act on the controller of the
     * most recent such plan and do nothing before the first one.
     */
    protected PauserControllerIF pauser = null;

    ExecutionPlanStorage eps;
    
    protected boolean isOtherProcess = false;	// True if we are running this engine in another process
    protected int loggingPort = 0;
    protected SubprocessControl subControl;
    /**
     * True only while run is handling a plan; volatile so the polling loop in shutdown sees
     * changes made on the engine thread.
     */
    protected volatile boolean running = false;
    
    /**
     * Set per plan by executeInProcess and left null when the plan does not log to its own files.
     */
    String verboseLogFilePath, summaryLogFilePath, xmlLogFilePath;
	/**
	 * Once set, run finishes its current pass and leaves its loop.
	 */
	protected boolean shuttingDown = false;
    
    public ExecutionEngine(ExecutionPlanStorage inEPS, ExecutorControl executorControl)
    {
        super();
        currentPlan = null;
        executionQueue = new Vector();
        currentAction = null;
        logger = Logger.getLogger(getClass());
        // The three formatters share one pattern and differ only in the literal suffix, so the
        // files of one run carry the same timestamp.
        verboseLogFileNameFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'execlog'");
        summaryLogFileNameFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'summarylog'");
        xmlLogFileNameFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'xml'");
        eps = inEPS;
        this.executorControl = executorControl;
    }
    
    public void start()
    {
        // Daemon status means this thread does not keep the JVM alive; myName must already be set
        // by setEngineNum because Thread rejects a null name.
        executionThread = new Thread(this, myName);
        executionThread.setDaemon(true);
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
        
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.3", new Serializable []{myName, new Date()}));
        try
        {
	        while (!shuttingDown)
	        {
	        	try
	        	{
		            synchronized(this)
		            {
	                    // Waits only when the queue is empty; a wake-up with nothing queued, such
	                    // as one from setSubprocessControl, leaves currentPlan null and the outer
	                    // loop comes back here.
	                    if (executionQueue.isEmpty())
	                    {
	                        try
	                        {
	                        	logger.error("Setting status to idle");
	                            engineStatusMonitor.setEngineStatus(engineNum, ExecutorControl.kIdle);
	                            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.4", new Serializable [] {myName}));
	                            // wait releases the monitor so queuePlan and shutdown can enter
	                            // and call notifyAll.
	                            wait();
	                        } catch (InterruptedException e)
	                        {
	                            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.5", new Serializable [] {myName}));
	                        }
	                    }
	
	                    if (!executionQueue.isEmpty())
	                    {
	                        currentPlan = (ExecutionPlan)executionQueue.elementAt(0);
	                        executionQueue.remove(0);
	                    }
		            }
		            // Checked again outside the lock because shutdown may have set the flag while
		            // this thread waited; a plan taken at that moment is not run.
		            if (!shuttingDown && currentPlan != null)
		            {
		            	setRunning(true);
		        		engineStatusMonitor.setEngineStatus(engineNum, ExecutorControl.kStartingOperation);
	                    // Only an engine in the parent process sends a plan to another process; an
	                    // engine already inside a subprocess always runs the plan here, so a plan
	                    // is never forwarded twice.
	                    if (!isOtherProcess && shouldExecuteInOtherProcess(currentPlan))
	                    	executeInOtherProcess();
	                    else
	                    	executeInProcess();
		            }
	        	}
	        	finally
	        	{
	        		// Clearing running here, even after a throwable, releases waitForFinished and
	        		// shutdown.
	        		setRunning(false);
	        		currentPlan = null;
	        	}
	        }
        } catch (Throwable t)
        {
        	logger.error(new ErrorLogMessage("Caught unexpected exception"), t);
        }
    }

	private boolean shouldExecuteInOtherProcess(ExecutionPlan checkPlan)
	{
		// Example: if the owner is the admin user and the execute-as user is someone else, the
		// result is true; an admin plan run as admin, a non-admin owner, or no execute-as user
		// gives false.
		User planOwner = checkPlan.getOwner();
		User executeAsUser = checkPlan.getExecuteAsUser();
		if (executeAsUser == null)
			return false;
		if (planOwner.equals(SystemInfo.getSystemInfo().getAdminUser()) && !planOwner.equals(executeAsUser))
			return true;
		return false;
	}

	private void executeInProcess()
	{
        Date now = new Date();
        
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.6", new Serializable [] {currentPlan.getName(), now}));
        boolean executionPlanSuccess = true;
        FileAppender verboseAppender = null;
        FileAppender summaryAppender = null;
        FileAppender xmlAppender = null;
        ExecutionPlanStatus planStatus = null;
        String verboseLogFileName = null, summaryLogFileName = null;
        verboseLogFilePath = null;
        summaryLogFilePath = null;
        xmlLogFilePath = null;
        
        Logger curLogger;
        // Plans that log to their own files get a dedicated logger with file appenders plus a
        // status recorder; other plans log through this engine's logger and get no status record.
        if (currentPlan.logToOwnFile())
        {
            File logDir = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.LogFileDirectory"));

            Date logDate = new Date();
            verboseLogFileName = verboseLogFileNameFormatter.format(logDate);
            summaryLogFileName = summaryLogFileNameFormatter.format(logDate);
            String xmlLogFileName = xmlLogFileNameFormatter.format(logDate);

            File verboseLogFile = new File(logDir, verboseLogFileName);
            File summaryLogFile = new File(logDir, summaryLogFileName);
            File xmlLogFile = new File(logDir, xmlLogFileName);
            
            verboseLogFilePath = verboseLogFile.getAbsolutePath();
            summaryLogFilePath = summaryLogFile.getAbsolutePath();
            xmlLogFilePath = xmlLogFile.getAbsolutePath();

            logger.debug(new  DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.8", new Serializable [] {verboseLogFilePath, summaryLogFilePath}));
            // Verbose files stay off unless the preference is exactly Y; an unparseable level
            // falls back to INFO.
            boolean createVerboseLogFile = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y");
            Level logLevel = Level.toLevel(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "INFO"), Level.INFO);
    
            try
            {
                // The same named logger is reused for every plan, so the appenders added below
                // must be removed after the run or they would pile up across plans; a failed cast
                // lands in the catch below.
                curLogger = (iGeekLogger)Logger.getLogger("executionEngine.ExecutionPlan");
                curLogger.setAdditivity(false); // If we're logging to our own file, we don't really want to go to the normal logger and end up everywhere else

                // The logger level becomes the lower of the configured level and STATUS, so STATUS
                // records are never filtered at the logger even when the verbose level is set
                // higher.
                if (iGeekLevel.STATUS.isGreaterOrEqual(logLevel))
                    curLogger.setLevel(logLevel);
                else
                    curLogger.setLevel(iGeekLevel.STATUS);
                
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

                    // With additivity off, plan records do not reach the root logger, so attaching
                    // the appender to both makes the file capture plan records and everything else
                    // logged in the process; the XML appender below is attached the same way.
                    Logger.getRootLogger().addAppender(verboseAppender);
                    curLogger.addAppender(verboseAppender);
                }

                summaryAppender = new FileAppender();
                summaryAppender.setFile(summaryLogFilePath);
                summaryAppender.setLayout(new PatternLayout("%d %-5p [%t]: %m%n"));
                summaryAppender.setEncoding(VendorProperties.getLogFileEncoding());
                // The summary file keeps only WARN and above from the plan logger, which is why
                // the start message below is logged as a warning.
                summaryAppender.setThreshold(Level.WARN);
                summaryAppender.activateOptions();
                curLogger.addAppender(summaryAppender);
                
                xmlAppender = new FileAppender();
                xmlAppender.setFile(xmlLogFilePath);
                xmlAppender.setLayout(new XMLLayout());
                xmlAppender.setEncoding(VendorProperties.getLogFileEncoding());
                xmlAppender.activateOptions();
                Logger.getRootLogger().addAppender(xmlAppender);
                curLogger.addAppender(xmlAppender);
                
                planStatus = new ExecutionPlanStatus(currentPlan, now, xmlLogFilePath);
                // The recorder collects the plan's log records into the status that is saved after
                // execution.
                curLogger.addAppender(planStatus.getRecorder());
            }
            catch (Exception e)
            {
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.14", new Serializable[]{verboseLogFilePath}), e);
                // Appenders created before the failure are detached and closed; the plan is then
                // not executed and its stored copy is not updated.
                Logger planLogger = Logger.getLogger("executionEngine.ExecutionPlan");
                if (verboseAppender != null)
                {
                    Logger.getRootLogger().removeAppender(verboseAppender);
                    planLogger.removeAppender(verboseAppender);
                    verboseAppender.close();
                }
                if (summaryAppender != null)
                {
                    planLogger.removeAppender(summaryAppender);
                    summaryAppender.close();
                }
                if (xmlAppender != null)
                {
                    Logger.getRootLogger().removeAppender(xmlAppender);
                    planLogger.removeAppender(xmlAppender);
                    xmlAppender.close();
                }
                return;
            }
            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.15", new Serializable[]{verboseLogFilePath}));
        }
        else
            curLogger = logger;
            
        curLogger.warn(new WarnLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.16", new Serializable[]{currentPlan.getName()}));
        logger.debug(new DebugLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.16", new Serializable[]{currentPlan.getName()}));
        
        try
        {
            pauser = new ExecutionEnginePauseAbort(curLogger, engineNum, engineStatusMonitor);
            // Inside a subprocess the plan starts paused, so it makes no progress until resume is
            // called on this engine.
            if (isOtherProcess)
            	((ExecutionEnginePauseAbort) pauser).pause();
            // Reaching this with a qualifying plan means the engine runs inside the subprocess,
            // where the thread takes on the execute-as user before executing.
            if (shouldExecuteInOtherProcess(currentPlan))
            {
            	SystemInfo.getSystemInfo().getSecurityManager().runAsUser(currentPlan.getExecuteAsUser());
            }
            currentPlan.execute(curLogger, this, verboseLogFilePath, summaryLogFilePath, (ExecutionEnginePauseAbort)pauser);
        } catch (Exception e)
        {
        	logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.18", new Serializable[] {currentPlan.getName()}), e);
        } catch (OutOfMemoryError e)
        {
        	logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.19", new Serializable[] {currentPlan.getName()}), e);
        	// Running out of memory ends the whole JVM with status -1; other errors are only
        	// logged and the engine moves on.
        	System.exit(-1);
        } catch (Error e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.19", new Serializable[] {currentPlan.getName()}), e);
        }
        
        // Cleanup mirrors the setup: each appender leaves the loggers it joined and is closed, so
        // the next plan starts with none of them attached.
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

        if (xmlAppender != null)
        {
        	Logger.getRootLogger().removeAppender(xmlAppender);
        	curLogger.removeAppender(xmlAppender);
        	xmlAppender.close();
        }
        if (planStatus != null)
        {
        	curLogger.removeAppender(planStatus.getRecorder());
        	// The finish time is stamped before the status is handed to saveStatus.
        	planStatus.setPlanFinished(new Date());
        	saveStatus(planStatus);
        }
        try
        {
            if (eps != null)
            {
            	try
				{
					// Immediate plans are deleted from storage once run; other plans are written
					// back with their updated status, and a missing stored file is ignored since
					// the plan is finished either way.
					if (currentPlan instanceof ImmediateExecutionPlan)
					{
						eps.deleteExecutionPlan((ExecutionPlanID) currentPlan.getOID());
					}
					else
					{
						eps.updateExecutionPlan(currentPlan, true); // Save executionplan with updated status
					}
				} catch (FileNotFoundException e)
				{
					// We couldn't save the plan - we're done with it here anyway, continue on
				}
            }
        } catch (RemoteException e)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.20", new Serializable [] {currentPlan.getName()}), e);
        } catch (IOException e)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutionEngine.21", new Serializable [] {currentPlan.getName()}), e);
        }
	}

    /**
     * Only the executor keeps statuses; an engine in a subprocess reaches the executor's manager
     * remotely and leaves it alone.
     */
    private void saveStatus(ExecutionPlanStatus planStatus)
    {
    	try
    	{
    		// With no executorControl the manager is null and the instanceof test fails, so
    		// nothing is saved.
    		ExecutionPlanStatusManager statusManager = executorControl != null ? executorControl.getExecutionPlanStatusManager() : null;
    		if (statusManager instanceof ExecutionPlanStatusManagerImpl)
    			((ExecutionPlanStatusManagerImpl)statusManager).addStatus(planStatus);
    	} catch (IOException e)
    	{
    		logger.error(new ErrorLogMessage("Caught exception saving the status of {0}", new Serializable[]{planStatus.getPlanName()}), e);
    	}
    }

    PauserControllerIF getPauser()
    {
        return pauser;
    }
    
    protected abstract void executeInOtherProcess();
    
    public synchronized void queuePlan(ExecutionPlan planToQueue)
    {
        executionQueue.add(planToQueue);
        notifyAll();
    }
    
    public synchronized void removePlan(ExecutionPlan planToRemove)
    {
        
    }
    
    public synchronized ExecutionPlan [] getQueue()
    {
    	// Returns a snapshot taken under the lock; later queue changes do not show in the array.
    	ExecutionPlan [] returnPlans = new ExecutionPlan[executionQueue.size()];
    	returnPlans = (ExecutionPlan[]) executionQueue.toArray(returnPlans);
        return returnPlans;
    }
    
    public int howBusy()
    {
        // Counts waiting plans only; the running plan has already left the queue, so a busy engine
        // with nothing queued reports 0.
        return(executionQueue.size());
    }
    
    public void pause()
    {
        if (pauser != null)
        {
            pauser.pause();
        }
    }
    
    public void resume()
    {
        if (pauser != null)
        {
            pauser.resume();
        }
    }
    
    public void abort()
    {
        if (pauser != null)
        {
            pauser.abort(1);
        }
    }
    
    public void setStatus(int newStatus)
    {
        engineStatusMonitor.setEngineStatus(engineNum, newStatus);
    }
    
    public int getStatus()
    {
        // The monitor returns one status per engine, indexed by engine number.
        int [] statusArray = engineStatusMonitor.getEngineStatus(0);
        return(statusArray[engineNum]);
    }
    
    public synchronized void setSubprocessControl(SubprocessControl newControl)
    {
    	subControl = newControl;
    	notifyAll();
    }
    
    public synchronized void waitForFinished(long timeout)
    {
    	// Each wait lasts at most timeout milliseconds, but the loop repeats while running, so the
    	// call returns only once the plan has finished; a timeout of 0 waits for a notifyAll
    	// alone.
    	while(running)
    		try
			{
				wait(timeout);
			} catch (InterruptedException e)
			{
			}
    }

	private synchronized void setRunning(boolean runningVal)
	{
		running = runningVal;
		// notifyAll wakes waitForFinished callers blocked on this monitor.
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

	public String getExecutingPlanName()
	{
		if (currentPlan != null)
			return currentPlan.getName();
		return "";
	}
	
	public ExecutionPlan getExecutingPlan()
	{
		return currentPlan;
	}

	public void shutdown()
	{
		synchronized(this)
		{
			shuttingDown = true;
			// Aborting the current plan and waking an idle run lets the loop see shuttingDown and
			// end.
			if (running && pauser != null)
				pauser.abort(1);
			notifyAll();
		}
		// Polling happens outside the lock so run can still enter setRunning(false); the call
		// blocks until the current plan has stopped.
		while (running)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}
}
