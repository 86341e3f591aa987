/*
 * Holds an ordered, serializable list of execution actions, together with an owner, an optional
 * run-as user and an identifier, and runs the actions in order. execute takes a snapshot of the
 * list and checks the pauser before each step. It runs the step, then calls that step's onSuccess
 * or onError hook, and stops early on a failed step unless that step allows continuing; at the end
 * it calls the plan's own onSuccess or onError. Plans compare equal by identifier. The log4j
 * logger is transient, so it is rebuilt both in the constructor and when the object is read back
 * from a stream.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class ExecutionPlan implements Serializable
{
    
    static final long serialVersionUID = 3681848584145192220L;
    /**
     * Raw Vector of ExecutionAction; the methods that use it lock the plan, except getName, which
     * reads it without the lock.
     */
    Vector executionActions;
    ExecutionPlanID id;
    String name = Messages.getString("ExecutionPlan.22");
    
    User owner;
    User    executeAsUser;
    User    executionInitiatorUser;
    transient Logger logger;
    
    boolean pause = false;
    /**
     * Tested before each step of execute, so once it is true no further step starts.
     */
    boolean stop = false;
    
    public ExecutionPlan() {
        executionActions = new Vector();
        // Set here and again in readObject, because the field is transient and is not restored
        // from the stream.
        setLogger();
    }
    
    public synchronized void appendExecutionAction(ExecutionAction appendAction)
    {
        executionActions.add(appendAction);
    }

    public synchronized ExecutionAction [] listExecutionActions()
    {
        ExecutionAction [] returnActions = new ExecutionAction[executionActions.size()];
        // Fills a new array sized to the list, so callers can iterate the result while actions are
        // added or inserted.
        return (ExecutionAction [])executionActions.toArray(returnActions);
    }
    
    public synchronized void insertExecutionAction(int index, ExecutionAction insertAction)
    {
        // Index must be between 0 and the current size inclusive; Vector.add throws
        // ArrayIndexOutOfBoundsException otherwise.
        executionActions.add(index, insertAction);
    }

    public synchronized ExecutionAction getExecutionAction(int index)
    {
        return (ExecutionAction)executionActions.get(index);
    }
    
    public ExecutionPlanID getID() {
        return id;
    }

    public void setID(ExecutionPlanID newID) {
        this.id = newID;
    }

    public void setName(String newName)
	{
		name = newName;
	}
    
    public String getName()
    {
    	// Names starting with "Unnamed" count as not chosen by the user, so a name is derived from
    	// the first action when that action is a backup; e.g. "Unnamed plan" whose first action is
    	// a backup returns that backup set's short description.
    	if (!name.startsWith("Unnamed"))//indicates name set from user defined one
    		return name;
    	
    	ExecutionAction[] actions = new ExecutionAction[executionActions.size()];
    	actions = (ExecutionAction[])executionActions.toArray(actions);
    	if (actions != null && actions.length > 0 && actions[0] instanceof BackupExecutionAction)
    	{
    		BackupExecutionAction curBackupAction = (BackupExecutionAction)actions[0];
    		BackupSet curBackupSet = curBackupAction.getBackupSet();
    		return curBackupSet.getShortDescription();
    	}
    	// Returned for an unnamed plan whose list is empty or whose first action is not a backup.
    	return "Damaged execution plan";
    }
    
    public void setOwner(User newOwner)
    {
        owner = newOwner;
    }
    
    public User getOwner()
    {
        return owner;
    }
    /**
     * A execution plan can be set up to be run by a different user than the owner.
     * @param newExecuteAsUser
     */
    public void setExecuteAsUser(User newExecuteAsUser)
    {
    	executeAsUser = newExecuteAsUser;
    }
    
    /**
     * A execution plan can be set up to be run by a different user than the owner.  If executeAsUser is not set or the plan if not
     * owned by admin, returns the owner.
     */
    public User getExecuteAsUser()
    {
    	if (executeAsUser != null && owner.equals(SystemInfo.getSystemInfo().getAdminUser()))
    		return executeAsUser;
    	return owner;
    }
    /**
     * ExecutionPlan's Class object, loaded by name on first use and shared by equals and
     * setLogger.
     */
    static Class executionPlanClass;
    public boolean equals(Object checkObject)
    {
        if (executionPlanClass == null)
            executionPlanClass = loadClass("com.qualatia.indelible.client.ExecutionPlan");
        // Any subclass instance passes this check, so plans of different concrete classes with
        // equal ids are equal; hashCode uses the same id to stay consistent with this.
        if (executionPlanClass.isAssignableFrom(checkObject.getClass()))
        {
            ExecutionPlan checkPlan = (ExecutionPlan)checkObject;
            if (checkPlan.id.equals(id))
                return true;
        }
        return false;
    }

    public int hashCode()
    {
        // A null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Actually executes the plan.  Calls execute on each action until the last one is completed or one fails
     * without continueAfterError set
     * @param curLogger the logger to append messages to
     */
    public void execute(Logger curLogger, ExecutionEngine engine, PauseAbort pauser)
    {
        boolean executionPlanSuccess = true;
        try
        {
            // Snapshot taken once: actions inserted while the plan runs are not executed in this
            // call.
            ExecutionAction actions[] = listExecutionActions();
            for (int curExecutionAction = 0; !stop && curExecutionAction < actions.length; curExecutionAction++)
            {
                // An AbortedException here skips the remaining steps and is caught by the outer
                // handler, which marks the plan failed.
                pauser.checkPauseAndAbort();
                logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.1", new Object[]{new Integer(curExecutionAction), getName()}));
                boolean completedSuccessfully = false;
                ExecutionAction currentAction = null; 
                synchronized(this)
                {
                	currentAction = actions[curExecutionAction];
                }
                try
                {
                	// The initiator passed on falls back to the admin user when none was recorded.
                	completedSuccessfully = currentAction.execute(curLogger, engine, getExecutionInitiatorUser(), pauser);
                }
                catch (AbortedException e) {
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.2", new Object[]{getName()})); //$NON-NLS-1$ //$NON-NLS-2$
                    // An abort inside a step marks the plan failed, but completedSuccessfully
                    // stays false, so the step's onError still runs and the loop then breaks
                    // unless the step continues after errors.
                    executionPlanSuccess = false;
                }
                catch (Exception ex)
                {
                    completedSuccessfully = false;
                    // Failures go to two places: the caller's logger and the plan's own class
                    // logger.
                    curLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Object[]{new Integer(curExecutionAction), getName()}), ex); //$NON-NLS-1$ //$NON-NLS-2$
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Object[]{new Integer(curExecutionAction), getName()}), ex); //$NON-NLS-1$ //$NON-NLS-2$
                }
	            catch (OutOfMemoryError mem)
	            {
		            System.err.println("Out of memory - exiting");
		            // Running out of memory ends the whole process with status -1 and no plan hook
		            // runs; this catch has to come before the general Error catch, which would
		            // otherwise take it.
		            System.exit(-1);
	            }
                catch (Error err)
                {
                    completedSuccessfully = false;
                    err.printStackTrace();
                    curLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Object[]{new Integer(curExecutionAction), getName()}), err); //$NON-NLS-1$ //$NON-NLS-2$
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.3", new Object[]{new Integer(curExecutionAction), getName()}), err); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // An Exception or Error thrown by onSuccess or onError is printed and turns the
                // step into a failure, which can stop the plan below.
                try
                {
                    if (completedSuccessfully)
                    {
                        curLogger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.13", new Object[]{new Integer(curExecutionAction), getName()})); //$NON-NLS-1$ //$NON-NLS-2$
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.13", new Object[]{new Integer(curExecutionAction), getName()})); //$NON-NLS-1$ //$NON-NLS-2$
                        currentAction.onSuccess(curLogger);
                    }
                    else
                    {
                        curLogger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.17", new Object[]{new Integer(curExecutionAction), getName()})); //$NON-NLS-1$ //$NON-NLS-2$
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.17", new Object[]{new Integer(curExecutionAction), getName()})); //$NON-NLS-1$ //$NON-NLS-2$
                        currentAction.onError(curLogger);
                    }
                }
                catch (Exception ex)
                {
                	ex.printStackTrace();
                    completedSuccessfully = false;
                }
                catch (Error err)
                {
                    err.printStackTrace();
                    completedSuccessfully = false;
                }
	            // Example: with three actions where the second fails and has continueAfterError
	            // false, the third never runs and the plan ends in onError; with the flag true,
	            // the third runs and the plan can still end in onSuccess.
	            if (!completedSuccessfully && !currentAction.getContinueAfterError()) {
		            executionPlanSuccess = false;
		            break;  // The action was not successful, so break out of the loop if the user did not specify continueAfterError
	            }
            }
            // Final check, so an abort requested during the last step still makes the plan end in
            // onError.
            pauser.checkPauseAndAbort();
        }
        catch (AbortedException e) {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlan.2", new Object[]{getName()})); //$NON-NLS-1$ //$NON-NLS-2$
            executionPlanSuccess = false;
        }
        // Exactly one plan hook runs, unless running out of memory has already ended the process.
        if (executionPlanSuccess)
            onSuccess();
        else
            onError();
    }
    
    void setLogger()
    {
        if (executionPlanClass == null)
            executionPlanClass = loadClass("com.qualatia.indelible.client.ExecutionPlan");
        logger = Logger.getLogger(executionPlanClass);
    }

    public abstract void onSuccess();
    
    public abstract void onError();
    
    /**
     * True as soon as any action asks for its own log file; false for an empty plan.
     */
    public synchronized boolean logToOwnFile()
    {
        Iterator actionsIterator = executionActions.iterator();
        while (actionsIterator.hasNext())
        {
            ExecutionAction checkAction = (ExecutionAction)actionsIterator.next();
            if (checkAction.logToOwnFile())
                return true;
        }
        return false;
    }
    
    private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
    {
        // The transient logger is restored before the stored fields are read back.
        setLogger();
        stream.defaultReadObject();
    }

	public User getExecutionInitiatorUser() {
		// Falls back to the admin user when no initiator was recorded.
		if (executionInitiatorUser == null)
			return SystemInfo.getSystemInfo().getAdminUser();
		return executionInitiatorUser;
	}

	public void setExecutionInitiatorUser(User executionInitatorUser) {
		this.executionInitiatorUser = executionInitatorUser;
	}
	
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so callers do not have to handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
