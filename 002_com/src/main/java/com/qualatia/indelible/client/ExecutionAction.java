/*
 * Serializable base for one step of an execution plan. Subclasses implement execute, which returns
 * whether the step succeeded, and the onSuccess or onError hook that the plan calls afterwards
 * with the same logger. The continueAfterError flag tells the plan whether a failed step may be
 * followed by the next one. The logger, pauser and engine fields are transient, so they are null
 * after deserialization until set again.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.AbortedException;

import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class ExecutionAction implements Serializable
{
    static final long serialVersionUID = -6423718263428369661L;
    
    boolean continueAfterError;
    
    public abstract boolean execute(Logger curLogger, ExecutionEngine engine, User executionInitiatorUser, PauseAbort pauser) throws AbortedException;
    public abstract void onSuccess(Logger curLogger); // Called after this action has executed successfully
    public abstract void onError(Logger curLogger);   // Called if this action failed
        
    public void setContinueAfterError(boolean newVal)
    {
        continueAfterError = newVal;
    }
    
    public boolean getContinueAfterError()
    {
        return continueAfterError;
    }
    
    public abstract boolean logToOwnFile();

	protected transient IndelibleLogger logger = null;
	protected transient PauseAbort pauser;
	protected transient ExecutionEngine engine;
}
