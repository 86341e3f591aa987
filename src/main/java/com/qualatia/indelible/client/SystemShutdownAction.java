/*
 * An execution action whose execute does no work and returns false. Its success and error hooks
 * are empty, and it declines logging to a separate file.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.util.User;
import com.qualatia.util.pauseabort.AbortedException;

import org.apache.log4j.Logger;

public class SystemShutdownAction extends ExecutionAction	{

	public boolean execute(Logger executionLog, ExecutionEngine inEngine, User executionInitiatorUser,
	        ExecutionEnginePauseAbort pauser) throws AbortedException
	{
		return false;
	}
		
	public void onSuccess(Logger executionLog)
	{
		
	}
	
	public void onError(Logger executionLog)
	{
		
	}
	
    @Override
    public boolean logToOwnFile()
    {
        return false;
    }
	
}
