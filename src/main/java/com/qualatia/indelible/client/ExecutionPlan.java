/*
 * Holds an ordered list of execution actions and runs them one after another, deciding whether the
 * plan as a whole succeeded. execute snapshots the list and checks the pauser before each action.
 * It runs each action and then that action's onSuccess or onError hook. Thrown exceptions are
 * logged and count as failure, and an out-of-memory error exits the process. A failed action stops
 * the plan unless it allows continuing after error, and the plan's own onSuccess or onError is
 * then called once. Changes to the list go through synchronized methods, and the display name and
 * the run-as user have fallbacks when not set.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class ExecutionPlan extends SimpleIndelibleObject
{
    static final long serialVersionUID = 3681848584145192220L;

    /**
     * Raw Vector of ExecutionAction; the list methods below hold the plan's lock while touching
     * it.
     */
    Vector  executionActions = new Vector();
    /**
     * Default localized name; getName replaces any name starting with "Unnamed" with the backup
     * set's name.
     */
    String  name = Localizable.getString("ExecutionPlan.22");
    User executeAsUser;								// The user to run backup as.  Default is owner.  If owner != admin, this field will be ignored.
    User	executionInitiatorUser;

    /**
     * stop is tested before each action in execute; once it is true, no further action starts.
     */
    boolean	pause = false, stop = false;

    public ExecutionPlan()
    {
    	super();
    	setLogger();
    }
    public synchronized void appendExecutionAction(ExecutionAction appendAction)
    {
        executionActions.add(appendAction);
    }

    public synchronized ExecutionAction [] listExecutionActions()
    {
        ExecutionAction [] returnActions = new ExecutionAction[executionActions.size()];
        // toArray fills and returns the presized array, giving callers a copy they can walk
        // without the lock.
        return (ExecutionAction [])((executionActions.toArray(returnActions)));
    }

    public synchronized void insertExecutionAction(int index, ExecutionAction insertAction)
    {
        executionActions.add(index, insertAction);
    }

    public synchronized ExecutionAction getExecutionAction(int index)
    {
        return (ExecutionAction)executionActions.get(index);
    }

    public ExecutionPlanID getID()
    {
        return (ExecutionPlanID)oid;
    }

    public void setID(ExecutionPlanID newID)
    {
        oid = newID;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getName()
    {
        // Example: with name "Unnamed plan" and a first action that is a BackupExecutionAction for
        // set "Home", the result is "Home".
        if (!name.startsWith("Unnamed"))	// If the name starts with "Unnamed", we use the name of the backup set instead
            return name;
        else
        {
            ExecutionAction [] actions = new ExecutionAction[executionActions.size()];
            actions = (ExecutionAction[])executionActions.toArray(actions);
            if (actions != null && actions.length > 0 && actions[0] instanceof BackupExecutionAction)
            {
                BackupExecutionAction curBackupAction = (BackupExecutionAction)actions[0];
                BackupSet curBackupSet = curBackupAction.getBackupSet();
                if (curBackupSet != null)
                {
                    return curBackupSet.getName();
                }
            }
            // Reached for an "Unnamed" name when the list is empty, the first action is not a
            // backup action, or its backup set is null.
            return "Damaged execution plan";
        }
    }
    
    public void setExecuteAsUser(User newExecuteAsUser)
    {
    	executeAsUser = newExecuteAsUser;
    }
    
    public User getExecuteAsUser()
    {
    	// executeAsUser is honored only when the owner is the admin user; otherwise the owner is
    	// returned even when executeAsUser is set.
    	if (executeAsUser != null && owner.equals(SystemInfo.getSystemInfo().getAdminUser()))
    		return executeAsUser;
    	return owner;
    }

    public boolean equals(Object checkObject)
    {
        // Plans are equal when their OIDs are equal, whatever subclass each belongs to.
        if (ExecutionPlan.class.isAssignableFrom(checkObject.getClass()))
        {
            ExecutionPlan checkPlan = (ExecutionPlan)checkObject;
            if (checkPlan.getOID().equals(getOID()))
                return true;
        }
        return false;
    }

    public void execute(Logger curLogger, ExecutionEngine engine, String verboseLogFilePath, String summaryLogFilePath,
                        ExecutionEnginePauseAbort pauser)
    {
        boolean executionPlanSuccess = true;
        try
        {
            // The snapshot is taken once, so actions added while the plan runs are not executed in
            // this run.
            ExecutionAction executionActions[] = listExecutionActions();

            for (int curExecutionAction = 0; !stop && curExecutionAction < executionActions.length; curExecutionAction++)
            {	
                // An abort here skips to the outer catch, which marks the whole plan failed
                // without running the remaining actions.
                pauser.checkPauseAndAbort();
                logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.1", new Serializable[]{new Integer(curExecutionAction), getName()}));
                boolean completedSuccessfully = false;	// Assume the worst :-)
                ExecutionAction currentAction;
                synchronized(this)
                {
                    currentAction = executionActions[curExecutionAction];
                }
                try
                {
                    completedSuccessfully = currentAction.execute(curLogger, engine, getExecutionInitiatorUser(), verboseLogFilePath, 
                                                                  summaryLogFilePath, pauser);
                }
                catch (AbortedException e)
                {
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.2", new Serializable[]{getName()}));
                    // An aborted action marks the plan failed, but the continue-or-break check
                    // below still decides whether later actions run.
                    executionPlanSuccess = false;
                }
                catch (Exception ex)
                {
                    completedSuccessfully = false;	// Yup - still assuming the worst :-)
                    curLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Serializable[]{new Integer(curExecutionAction), getName()}), ex);
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Serializable[]{new Integer(curExecutionAction), getName()}), ex);
                }
                catch (OutOfMemoryError mem)
                {
                    // Out of memory ends the whole process with status -1 instead of moving on to
                    // the next action.
                    System.err.println("Out of memory - exiting");
                    System.exit(-1);
                }
                catch (Throwable err)
                {
                    completedSuccessfully = false;	// Yup - still assuming the worst :-)
                    err.printStackTrace();
                    curLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Serializable[]{new Integer(curExecutionAction), getName()}), err);
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Serializable[]{new Integer(curExecutionAction), getName()}), err);
                }
                // Hooks run for every action reached; an exception or error thrown by a hook is
                // printed and turns the action into a failure, so it can still stop the plan.
                try
                {
                    if (completedSuccessfully) {
                        curLogger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.13", new Serializable[]{new Integer(curExecutionAction), getName()}));
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.13", new Serializable[]{new Integer(curExecutionAction), getName()}));
                        currentAction.onSuccess(curLogger);
                    } else {
                        curLogger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.17", new Serializable[]{new Integer(curExecutionAction), getName()}));
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.17", new Serializable[]{new Integer(curExecutionAction), getName()}));
                        currentAction.onError(curLogger);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    completedSuccessfully = false;	// Assume the worst :-)
                }
                catch (Error err)
                {
                    err.printStackTrace();
                    completedSuccessfully = false;	// Assume the worst :-)
                }
                // When the failed action allows continuing, executionPlanSuccess is left
                // unchanged, so the plan can still end in onSuccess. Example: action 0 fails with
                // continueAfterError false, so actions 1 and later are skipped and onError runs.
                if (!completedSuccessfully && !currentAction.getContinueAfterError())
                {
                    executionPlanSuccess = false;
                    break;
                }
            }
            // A final check after the loop, so an abort raised during or after the last action
            // still makes the plan fail.
            pauser.checkPauseAndAbort();
        } catch (AbortedException e) 
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.2", new Serializable[]{getName()}));
            executionPlanSuccess = false;
        }
        // Exactly one of the plan-level hooks runs per execute call.
        if (executionPlanSuccess)
            onSuccess();
        else
            onError();

    }

    public abstract void onSuccess();
    public abstract void onError();
    
    /**
     * True as soon as any action wants its own log file; an empty plan returns false.
     */
    public synchronized boolean logToOwnFile()
    {
    	Iterator actionsIterator = executionActions.iterator();
    	while (actionsIterator.hasNext())
    	{
    		if (((ExecutionAction)actionsIterator.next()).logToOwnFile())
    			return true;
    	}
    	return false;
    }
    
    public User getExecutionInitiatorUser()
    {
    	// With no initiator set, the admin user is used; this is the user passed to each action's
    	// execute.
    	if (executionInitiatorUser == null)
    		return SystemInfo.getSystemInfo().getAdminUser();
    	return executionInitiatorUser;
    }
    
    public void setExecutionInitiatorUser(User executionInitatorUser)
    {
    	this.executionInitiatorUser = executionInitatorUser;
    }
}
