/*
 * An execution plan that runs once. Each new plan starts not ready and is named from the time it
 * was created. Running it first deletes its stored copy from execution-plan storage and only then
 * hands off to the inherited execute. A storage failure is logged and the plan is not run. Success
 * and error are each reported as a warning carrying the plan's name.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.util.logging.WarnLogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class ImmediateExecutionPlan extends ExecutionPlan implements Serializable {
	boolean				readyToExecute;
	/**
	 * Shared by all instances and created on first construction. Formatting happens inside a
	 * synchronized block because SimpleDateFormat keeps mutable state.
	 */
	private static SimpleDateFormat	formatter = null;  
	
	static final long	serialVersionUID	= 8053047620235752954L;
	
	public ImmediateExecutionPlan()
	{
		super();
		
		readyToExecute = false;
		
        Date creationTime = new Date();
        String executionPlanName;
        if (formatter == null)
            formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");

        synchronized (formatter)
        {
            // The name has one-second resolution, so two plans built in the same second get
            // identical names.
            executionPlanName = "Exec Plan " + formatter.format(new Date());
        }
        setName(executionPlanName);

	}
	
	public boolean isReadyToExecute()
	{
		return readyToExecute;
	}
	
	public void execute(Logger curLogger, ExecutionEngine engine, String verboseLogFilePath, String summaryLogFilePath,
			ExecutionEnginePauseAbort pauser)
	{
		try {
			// Deletion comes before execution. If either exception is thrown, the method returns
			// without calling super.execute.
			ObjectStorage.getExecutionPlanStorage().deleteExecutionPlan((ExecutionPlanID)getOID());
		} catch (RemoteException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception RemoteException", e);
			return;
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
			return;
		}
		super.execute(curLogger, engine, verboseLogFilePath, summaryLogFilePath, pauser);
	}
												
	public void setReadyToExecute(boolean newReadyToExecute)
	{
		readyToExecute = newReadyToExecute;
	}
	
	void cleanup()
	{
		
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.ExecutionPlan#onSuccess()
	 */
	@Override
	public void onSuccess()
	{
		// Logged at warn level even on success. The plan's name is the message argument.
		logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "ImmediateExecutionPlan.2", new Object[]{name}));
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.ExecutionPlan#onError()
	 */
	@Override
	public void onError()
	{
		logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "ImmediateExecutionPlan.3", new Object[]{name}));
	}

}
