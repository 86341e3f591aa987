/*
 * Base for one step of an execution plan: a serializable action whose subclasses supply the real
 * execute method and the success and error hooks. The six-argument execute stores the log file
 * paths and builds a new script environment holding whichever paths are non-null. It then passes
 * control to the abstract four-argument execute, so subclasses find scriptEnvironment ready.
 * executeScripts runs scripts in order through the system script executor. When a script marked
 * abort-on-error returns non-zero, it aborts the run through the pauser and throws. Logger,
 * pauser, engine and environment are transient and so are not serialized with the action.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.logging.ScriptFailedFailureReason;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.scripting.Script;
import com.qualatia.util.scripting.ScriptExecutor;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class ExecutionAction implements Serializable
{
	static final long serialVersionUID = -6423718263428369661L;
	
	/**
	 * Read by ExecutionPlan.execute: when true, a failed action does not stop the remaining
	 * actions of the plan.
	 */
	boolean continueAfterError;
	protected transient iGeekLogger  logger = null;

	protected transient ExecutionEnginePauseAbort pauser;
	protected transient ExecutionEngine	engine;
	protected transient Properties scriptEnvironment;
	/**
	 * The log paths are plain fields, so they are serialized with the action, unlike the transient
	 * script environment.
	 */
	protected String summaryLogFilePath;
	protected String verboseLogFilePath;
	
	public static final String kScriptOperationSetNameEnvironmentName = "OPERATION_SET_NAME";
	public static final String kScriptOperationSetIDEnvironmentName = "OPERATION_SET_ID";
	public static final String kScriptSummaryLogFileEnvironmentName = "SUMMARY_LOG_FILE";
	public static final String kScriptVerboseLogFileEnvironmentName = "VERBOSE_LOG_FILE";
	public static final String kScriptDestinationPathEnvironmentName = "DESTINATION";
	public static final String kScriptSourcePathEnvironmentName = "SOURCE_";
	public static final String kScriptOperationEndStatus = "OPERATION_END_STATUS";
	public static final String kScriptOperationNumberOfErrors = "OPERATION_NUMBER_OF_ERRORS";
	public static final String kScriptOperationFailureReason = "OPERATION_FAILURE_REASON";
	/**
	 * End-status codes; kFailed is the code passed to pauser.abort when a script aborts the run.
	 */
	public static final int kFinishedSuccessfully = 0;
	public static final int kFinishedWithErrors = 1;
	public static final int kFailed = 2;
	
    public boolean execute(Logger curLogger, ExecutionEngine inEngine, User executionInitiatorUser, String verboseLogFilePath, 
                           String summaryLogFilePath, ExecutionEnginePauseAbort pauser) throws AbortedException
    {
        // A new Properties object on each call keeps values from an earlier run out; a null path
        // leaves its key absent rather than empty.
        scriptEnvironment = new Properties();
        this.verboseLogFilePath = verboseLogFilePath;
        this.summaryLogFilePath = summaryLogFilePath;
        if (verboseLogFilePath != null)
            scriptEnvironment.setProperty(kScriptVerboseLogFileEnvironmentName, verboseLogFilePath);
        if (summaryLogFilePath != null)
            scriptEnvironment.setProperty(kScriptSummaryLogFileEnvironmentName, summaryLogFilePath);
        
        return execute(curLogger, inEngine, executionInitiatorUser, pauser);
    }
	
	/**
	 * Subclasses return true on success; ExecutionPlan treats false, or a thrown exception, as
	 * failure and calls onError.
	 */
	public abstract boolean execute(Logger curLogger, ExecutionEngine inEngine, User executionInitiatorUser, ExecutionEnginePauseAbort pauser) throws AbortedException;
	public abstract void onSuccess(Logger curLogger);
	public abstract void onError(Logger curLogger);

	public void setContinueAfterError(boolean newVal)
	{
		continueAfterError = newVal;
	}
	
	public boolean getContinueAfterError()
	{
		return continueAfterError;
	}
	
	/**
	 * ExecutionPlan.logToOwnFile reports true if any one of its actions returns true here.
	 */
	public abstract boolean logToOwnFile();
	
	public void executeScripts(BackupSet backupSet, Script[] scriptsToExecute, Properties environment,
	        User executeAsUser, ExecutionEnginePauseAbort pauser) throws IOException, AbortedException
	{
		ScriptExecutor scriptExecutor = SystemInfo.getSystemInfo().getScriptExecutor();
		for (int curScriptNum = 0; curScriptNum < scriptsToExecute.length; curScriptNum++)
		{
			Script curScript = scriptsToExecute[curScriptNum];
			String [] scriptArguments = (String [])curScript.getProperty("arguments");
			logger.warn(new WarnLogMessage("Executing script {0}", new Serializable []{curScript.getName()}));
			// An exit code of 0 counts as success; any other value is logged with the code.
			int retVal = scriptExecutor.executeScript(curScript, scriptArguments, environment, executeAsUser, logger, pauser);
			if (retVal == 0)
				logger.warn(new WarnLogMessage("Script {0} finished successfull", new Serializable []{curScript.getName()}));
			else
				logger.warn(new WarnLogMessage("Script {0} finished with exit code {1}", new Serializable []{curScript.getName(), new Integer(retVal)}));
			// A non-zero code only stops the loop when the script is marked abort-on-error.
			// Example: if script A exits 3 without that flag, it is logged and script B still
			// runs.
			if (retVal != 0 && curScript.isAbortOnError())
			{
				FatalLogMessage fatalLogMessage = new FatalLogMessage("Aborting backup set {0} due to error {1} returned by script {2}", 
						new Serializable[]{backupSet.getName(), new Integer(retVal), curScript.getName()});
				logger.fatal(fatalLogMessage);
				// The pauser is told to abort with kFailed and the failing script's name and code,
				// and then AbortedException ends the loop and reaches the caller.
				pauser.abort(kFailed, new ScriptFailedFailureReason(curScript.getName(), retVal));
				throw new AbortedException(fatalLogMessage.toString());
			}
		}
	}
}
