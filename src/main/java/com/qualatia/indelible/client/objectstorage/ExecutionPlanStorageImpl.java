/*
 * Keeps execution plans: plans it owns are written to files in a directory named by a property,
 * while transient plans are held only in memory. Each plan is handed to the registered initiators
 * that can process it. Creating a plan assigns an ID and the authenticated user as owner, offers
 * the plan to the initiators, and then writes it. An update either rewrites the plan or, when no
 * initiator accepted it and the caller asks, deletes it. Registering an initiator replays every
 * stored and transient plan to it. Methods that touch the plan or initiator lists synchronize on
 * this object, so initiator callbacks run while its lock is held.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.executor.Initiator;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public class ExecutionPlanStorageImpl extends ObjectStorageCore
implements ExecutionPlanStorage
{
	private static final long serialVersionUID = -6273672060618359793L;
	File executionPlanStorageDir;
	/**
	 * Holds the initiators registered through addInitiator, in registration order; every add and
	 * delete notification walks this list.
	 */
	Vector initiators;

	public ExecutionPlanStorageImpl(ObjectIDFactory inOidFactory, Properties initProperties) throws IOException
	{

		// The storage directory comes from the ExecutionPlanStorageDirName property; if that
		// property is absent, getProperty returns null and the File constructor throws
		// NullPointerException.
		super(inOidFactory, new File(initProperties.getProperty("com.qualatia.indelible.client.ExecutionPlanStorageDirName")));
		initiators = new Vector();
		transientPlans = new Vector();
	}
	
	/**
	 * Holds plans added by addTransientExecutionPlan, which get IDs and reach the initiators but
	 * are never written to a file; getExecutionPlans returns them, getExecutionPlansForUser does
	 * not.
	 */
	Vector transientPlans;	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage#createScheduledExecutionPlan()
	 */
	public synchronized ScheduledExecutionPlan createScheduledExecutionPlan()
	throws RemoteException, IOException
	{
		ScheduledExecutionPlan returnPlan = new ScheduledExecutionPlan();
		return (ScheduledExecutionPlan)handlePlanCreation(returnPlan);
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage#createImmediateExecutionPlan()
	 */
	public synchronized ImmediateExecutionPlan createImmediateExecutionPlan()
	throws RemoteException, IOException
	{
		ImmediateExecutionPlan returnPlan = new ImmediateExecutionPlan();
		return (ImmediateExecutionPlan)handlePlanCreation(returnPlan);
	}
	
	synchronized ExecutionPlan handlePlanCreation(ExecutionPlan newPlan)
	throws IOException
	{
		// The ID must be set first, since the log message and the file name below both use the
		// OID.
		setObjectID(newPlan);
		try
		{
			// A plan cannot be created without an owner: a missing SASL user becomes an
			// IOException, after the plan already holds an ID but before any initiator sees it.
			newPlan.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
		}
		catch (UserNotFoundException e)
		{
			e.printStackTrace();
			throw new IOException("No authenticated user to own the new execution plan");
		}
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.3", new Serializable[]{newPlan.getOID()}));
		// Initiators receive the plan before it is serialized, and whether any of them accepted it
		// does not matter here, because a new plan is written either way.
		notifyInitiatorsAdd(newPlan);
        File executionPlanFile = getObjectFile((ExecutionPlanID) newPlan.getOID());
		
		serializeToFile(executionPlanFile, newPlan);
        // lastTimeChanged is updated only once serializeToFile has returned.
        lastTimeChanged = System.currentTimeMillis();
		return newPlan;
	}
    
    /**
     * Registers a plan that lives only in memory; the initiators' acceptance result is ignored,
     * and the same object is returned carrying its new ID.
     */
    public synchronized ExecutionPlan addTransientExecutionPlan(ExecutionPlan newPlan)
    {
        setObjectID(newPlan);
        transientPlans.add(newPlan);
        notifyInitiatorsAdd(newPlan);
        return newPlan;
    }

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage#updateExecutionPlan(com.qualatia.indelible.client.ExecutionPlan, boolean)
	 */
	public synchronized void updateExecutionPlan(ExecutionPlan newInfo, boolean deleteIfNotInUse)
	throws RemoteException, IOException
    {
        // Membership is tested by Vector.contains, that is by equals, and a transient plan skips
        // the owner check below.
        if (transientPlans.contains(newInfo))
        {
            notifyInitiatorsAdd(newInfo);	// A transient plan has no file: it is only handed back to the initiators
            return;
        }
        // When isOwner is false the call returns silently, without notifying initiators or writing
        // anything.
        if (!isOwner(newInfo))
            return;
        
        // Sets up the transient logger again, which a plan that arrived serialized lacks, before
        // the plan goes to the initiators.
        newInfo.setLogger();
        // The plan is in use if at least one initiator accepted it. For example, with
        // deleteIfNotInUse true and no initiator returning true from addExecutionPlan, the plan is
        // deleted instead of rewritten; with deleteIfNotInUse false it is always rewritten.
        boolean inUse = notifyInitiatorsAdd(newInfo);
        
        if (!inUse && deleteIfNotInUse)
        {
	    	deleteExecutionPlan((ExecutionPlanID) newInfo.getOID());
	    }
        else
        {
        	updateObject(newInfo);
        }
	}
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage#retrieveExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)
	 */
	public ExecutionPlan retrieveExecutionPlan(ExecutionPlanID id)
	throws RemoteException, IOException
	{
		return (ExecutionPlan) retrieveObject(id);
	}

	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage#getExecutionPlansForUser()
	 */
	public synchronized ExecutionPlanDisplayInfo[] getExecutionPlansForUser()
	throws RemoteException, IOException
	{
		Vector returnInfoVec = new Vector();
		ExecutionPlanDisplayInfo [] returnInfo = null;
		
		// Only plans from getObjectsForCurrentUser are listed, so transient plans are left out;
		// when the user has no plans, the result is a zero-length array.
		IndelibleObject[] executionPlans = getObjectsForCurrentUser();
		for (int curExecutionPlanNum = 0; curExecutionPlanNum < executionPlans.length; curExecutionPlanNum++)
		{
			ExecutionPlan curExecutionPlan = (ExecutionPlan) executionPlans[curExecutionPlanNum];
			returnInfoVec.add(new ExecutionPlanDisplayInfo((ExecutionPlanID) curExecutionPlan.getOID(), curExecutionPlan.getName()));						
		}
		
		returnInfo = new ExecutionPlanDisplayInfo[returnInfoVec.size()];
		return (ExecutionPlanDisplayInfo[]) returnInfoVec.toArray(returnInfo);
	}

	public synchronized ExecutionPlan[] getExecutionPlans()
	throws RemoteException, IOException
	{
		Vector returnInfoVec = new Vector();
		
		IndelibleObject[] objects = getObjects();
		for (int curExecutionPlanNum = 0; curExecutionPlanNum < objects.length; curExecutionPlanNum++)
		{
			ExecutionPlan curExecutionPlan = (ExecutionPlan) objects[curExecutionPlanNum];
            // Null slots from getObjects are skipped. Transient plans are appended after the
            // stored ones, so with 3 stored and 1 transient plan the array has 4 entries and the
            // transient plan comes last.
            if (curExecutionPlan != null)
                returnInfoVec.add(curExecutionPlan);
		}
        returnInfoVec.addAll(transientPlans);   // Note this is not arranged by owner
		ExecutionPlan [] returnInfo = new ExecutionPlan[returnInfoVec.size()];
		return (ExecutionPlan[]) returnInfoVec.toArray(returnInfo);
	}
	public synchronized void addInitiator(Initiator newInitiator)
	{
		// The initiator is registered before the replay, so it stays registered even if the replay
		// throws. Any exception is printed and swallowed, and plans already handed over stay with
		// the initiator.
		initiators.add(newInitiator);
		try
		{
			ExecutionPlan [] executionPlans = getExecutionPlans();
			for (int curExecutionPlanNum = 0; curExecutionPlanNum < executionPlans.length; curExecutionPlanNum++)
			{
				ExecutionPlan curPlan = executionPlans[curExecutionPlanNum];
				
				if (newInitiator.canProcessPlan(curPlan))
				{
					newInitiator.addExecutionPlan(curPlan);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Notifies any initiators that might be interested that there's a new plan that they might want to own
	 * @param newPlan - the plan to send out
	 * @return true if the plan was added to at least one initiator's job queue
	 * false if the plan was not added to at least one initiator's job queue
	 */
	synchronized boolean notifyInitiatorsAdd(ExecutionPlan newPlan)
	{
		boolean planInUse = false;
		// The loop does not stop at the first acceptance: with two eligible initiators returning
		// false and then true, both receive the plan and the result is true. With no initiators,
		// the result is false.
		for (int curInitiatorNum = 0; curInitiatorNum < initiators.size(); curInitiatorNum++)
		{
			Initiator curInitiator = (Initiator) initiators.elementAt(curInitiatorNum);
			if (curInitiator.canProcessPlan(newPlan))
			{
				if (curInitiator.addExecutionPlan(newPlan))
					planInUse = true;
			}
		}
		return planInUse;
	}

	synchronized void notifyInitiatorsDelete(ExecutionPlan removePlan)
	{
		for (int curInitiatorNum = 0; curInitiatorNum < initiators.size(); curInitiatorNum++)
		{
			Initiator curiInitiator = (Initiator) initiators.elementAt(curInitiatorNum);
			// Removal goes to each initiator that canProcessPlan accepts, without checking whether
			// that initiator had taken the plan earlier.
			if (curiInitiator.canProcessPlan(removePlan))
			{
				curiInitiator.removeExecutionPlan(removePlan);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage#deleteExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)
	 */
	public synchronized void deleteExecutionPlan(ExecutionPlanID deleteID)
	    throws RemoteException, IOException
	{
		// The plan is read before deleteObject removes it, because the initiators need the plan
		// object rather than its ID; they are notified only when deleteObject reports success.
		ExecutionPlan removePlan = retrieveExecutionPlan(deleteID);
		if (deleteObject(deleteID))
			notifyInitiatorsDelete(removePlan);
	}

}
