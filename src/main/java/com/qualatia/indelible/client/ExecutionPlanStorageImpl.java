/*
 * Keeps execution plans as one serialized file per plan in a storage directory, and keeps an
 * in-memory list of transient plans that are never written. Registered initiators are told as
 * plans are added, changed or removed. For stored plans, retrieval, update, deletion and the
 * per-user listing go only through the SASL-authenticated user who owns them. getExecutionPlans
 * needs an authenticated user but returns stored plans of every owner, followed by the transient
 * ones; this is the list that is offered to each new initiator. Every change to a stored plan
 * moves lastTimeChanged, so callers can poll getLastChangedTime.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.Initiator;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.ExecutionPlanIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ExecutionPlanStorageImpl implements ExecutionPlanStorage {
	/**
	 * Issues IDs for both stored and transient plans.
	 */
	ExecutionPlanIDFactory oidFactory;
	File executionPlanStorageDir;
	/**
	 * Initiator objects, in registration order; each is offered every plan it can process.
	 */
	Vector initiators;
	/**
	 * Plans that have an ID but no file; they appear only in getExecutionPlans.
	 */
	Vector transientPlans;
	/**
	 * Milliseconds since the epoch, starting at construction time.
	 */
	long lastTimeChanged = new Date().getTime();
	public static final String storageDirPropertyName = "com.qualatia.indelible.client.ExecutionPlanStorageDirName";
	Logger logger;

    public ExecutionPlanStorageImpl(ExecutionPlanIDFactory inOidFactory, Properties initProperties) throws IOException
    {
        logger = Logger.getLogger(ExecutionPlanStorageImpl.class);
        oidFactory = inOidFactory;
        // A missing property gives null here, and new File(null) then throws NullPointerException.
        String storageDirName = initProperties.getProperty(storageDirPropertyName);
        executionPlanStorageDir = new File(storageDirName);
        logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.1", new Object[]{storageDirName}));
        if(!executionPlanStorageDir.exists())
        {
            // mkdir creates only the final directory of the path, not any missing parents.
            executionPlanStorageDir.mkdir();
            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.2"));
        }
		initiators = new Vector();
		transientPlans = new Vector();
    }
	public synchronized ScheduledExecutionPlan createScheduledExecutionPlan() throws RemoteException, IOException
	{
		ScheduledExecutionPlan returnPlan;
		
		returnPlan = new ScheduledExecutionPlan();
		// handlePlanCreation returns the object it was given, so this cast always succeeds.
		return (ScheduledExecutionPlan) handlePlanCreation(returnPlan);
	}
	public synchronized ImmediateExecutionPlan createImmediateExecutionPlan()
			throws RemoteException, IOException
	{
		ImmediateExecutionPlan returnPlan;
		returnPlan = new ImmediateExecutionPlan();
		return (ImmediateExecutionPlan) handlePlanCreation(returnPlan);
	}
    
    /**
     * Order of steps: the ID is assigned, the owner is set, initiators are notified, and only then
     * is the file written. If no user is authenticated, an IOException is thrown after the factory
     * has already issued an ID, and nothing is stored or announced.
     */
    synchronized ExecutionPlan handlePlanCreation(ExecutionPlan newPlan) throws IOException
	{
        
        ExecutionPlanID newID = oidFactory.getNewExecutionPlanID();
        newPlan.setID(newID);
        try {
			newPlan.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
		} catch (UserNotFoundException e) {
			e.printStackTrace();
			throw new IOException("No authenticated user to own the new execution plan");
		}
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.3", new Object[]{newID}));
		notifyInitiatorsAdd(newPlan);
		File executionPlanFile = getExecutionPlanFile(newPlan.getID());
		serializeToFile(executionPlanFile, newPlan);
        lastTimeChanged = System.currentTimeMillis();
        return newPlan;
    }

	/**
	 * No owner is set and no file is written here, and lastTimeChanged is left as it was.
	 */
	public synchronized ExecutionPlan addTransientExecutionPlan(ExecutionPlan newPlan)
	{
		ExecutionPlanID newID = oidFactory.getNewExecutionPlanID();
		newPlan.setID(newID);
		transientPlans.add(newPlan);
		notifyInitiatorsAdd(newPlan);
        return newPlan;
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionPlanStorage#updateExecutionPlan(com.qualatia.indelible.client.ExecutionPlan, boolean)
     */
    public synchronized void updateExecutionPlan(ExecutionPlan newInfo, boolean deleteIfNotInUse) throws RemoteException, IOException
    {
        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.4", new Object[]{newInfo.getID()}));
        File executionPlanFile = getExecutionPlanFile(newInfo.getID());
        if (!executionPlanFile.exists())
            throw new FileNotFoundException("No execution plan file for "+newInfo.getID());
        // retrieveExecutionPlan already throws FileNotFoundException for a plan owned by someone
        // else or when no user is authenticated.
        ExecutionPlan origExecPlan = retrieveExecutionPlan(newInfo.getID());
		try {
			// The stored plan's owner decides, not the owner carried by newInfo. A mismatch or a
			// missing user returns silently, with nothing saved.
			if(!origExecPlan.getOwner().equals(SystemInfo.getSystemInfo().getSASLAuthenticatedUser()))
				return;
		} catch (UserNotFoundException e) {
			return;
		}

		// newInfo may be an unmarshalled RMI argument, so its logger is set just as
		// deserializeFromFile does for plans it reads back.
		newInfo.setLogger();
		// Every initiator that can process the plan is offered it again. The result is true if any
		// of them reports the plan in use.
		boolean inUse = notifyInitiatorsAdd(newInfo);	// If we don't get rid of it, add it!
		// Example: with deleteIfNotInUse false the plan is always rewritten. With it true and no
		// initiator using the plan, deleteExecutionPlan removes the file and tells the initiators.
		if (inUse || !deleteIfNotInUse)
			serializeToFile(executionPlanFile, newInfo);
		else
			deleteExecutionPlan(newInfo.getID());
        lastTimeChanged = System.currentTimeMillis();
    }
    
    public synchronized ExecutionPlan retrieveExecutionPlan(ExecutionPlanID id) throws RemoteException, IOException
    {
        File executionPlanFile = getExecutionPlanFile(id);
        if (!executionPlanFile.exists())
            throw new FileNotFoundException("No execution plan file for "+id);
        
		ExecutionPlan returnPlan = deserializeFromFile(executionPlanFile);
		// A null result means the file ended early (EOFException in deserializeFromFile).
		if (returnPlan == null)
			throw new IOException("Plan file for "+id+" is corrupted");
		try {
			// A foreign owner gets the same FileNotFoundException as a missing file, so callers
			// cannot tell the two cases apart.
			if(!returnPlan.getOwner().equals(SystemInfo.getSystemInfo().getSASLAuthenticatedUser()))
				throw new FileNotFoundException("No execution plan file for "+id);
		} catch (UserNotFoundException e) {
			throw new FileNotFoundException("No execution plan file for "+id);
		}
        return returnPlan;
    }
    
    /**
     * Returns null only on EOFException, which is logged. An unknown class raises InternalError,
     * and other stream errors propagate as IOException. The file stream is closed in every case.
     */
    ExecutionPlan deserializeFromFile(File executionPlanFile) throws RemoteException, IOException
    {
        ExecutionPlan returnPlan;
		FileInputStream executionPlanIS = new FileInputStream(executionPlanFile);
		try {
        ObjectInputStream deserializer = new ObjectInputStream(executionPlanIS);
		try {
			returnPlan = (ExecutionPlan) deserializer.readObject();
			returnPlan.setLogger();
		} catch (ClassNotFoundException e) {
			returnPlan = null;
			throw new InternalError("deserialized object class not found");
		} catch (EOFException e) {
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.12", new Object[]{executionPlanFile.getName()}));
			returnPlan = null;
		}
        deserializer.close();
		} finally {
			executionPlanIS.close();
		}
		return returnPlan;
    }
    
    void serializeToFile(File outputFile, ExecutionPlan serializePlan) throws IOException
    {
        // FileOutputStream truncates an existing file, so an update replaces the whole previous
        // plan.
        FileOutputStream executionPlanOS = new FileOutputStream(outputFile);
        try {
            ObjectOutputStream serializer = new ObjectOutputStream(executionPlanOS);
            serializer.writeObject(serializePlan);
            serializer.close();
        } finally {
            executionPlanOS.close();
        }
    }

    /**
     * The file name is the ID's toString plus ".execplan" inside the storage directory. Any
     * exception while building it yields null.
     */
    File getExecutionPlanFile(ExecutionPlanID planIDForFile)
    {
        try {
            File executionPlanFile = new File(executionPlanStorageDir, planIDForFile.toString()+".execplan");
            return executionPlanFile;
        } catch (Exception e) {
            return null;
        }
    }

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.ExecutionPlanStorage#getLastChangedTime()
	 */
	public long getLastChangedTime() {
	
		// Moves only when a stored plan is created, rewritten or deleted; adding a transient plan
		// does not change it.
		return lastTimeChanged;
	}
    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionPlanStorage#getExecutionPlansForUser()
     */
    public synchronized ExecutionPlanDisplayInfo[] getExecutionPlansForUser() throws RemoteException, IOException
    {
        ExecutionPlanFilter filter = new ExecutionPlanFilter();
        
        Vector returnInfoVec = new Vector();
        
        User retrieveUser;
		try {
			retrieveUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
		} catch (UserNotFoundException e) {
			// With no authenticated user the result is an empty array, not an exception.
			return new ExecutionPlanDisplayInfo[0];
		}
		ExecutionPlanDisplayInfo [] returnInfo = null;

        // The filter decides which directory entries are read as plans.
        File [] executionPlanFiles = executionPlanStorageDir.listFiles(filter);
        for (int curExecutionPlanNum = 0; curExecutionPlanNum < executionPlanFiles.length; curExecutionPlanNum++)
        {
            ExecutionPlan curExecutionPlan = deserializeFromFile(executionPlanFiles[curExecutionPlanNum]);
			// Skips files that read back as null and plans of other owners. Each file is
			// deserialized in full just to get its ID and name.
			if (curExecutionPlan != null && curExecutionPlan.getOwner().equals(retrieveUser))
			{
				returnInfoVec.add(new ExecutionPlanDisplayInfo(curExecutionPlan.getID(), curExecutionPlan.getName()));
			}
        }               
        returnInfo = new ExecutionPlanDisplayInfo[returnInfoVec.size()];
        
        return (ExecutionPlanDisplayInfo []) returnInfoVec.toArray(returnInfo);
    }
	public synchronized ExecutionPlan [] getExecutionPlans() throws RemoteException, IOException
	{
		ExecutionPlanFilter filter = new ExecutionPlanFilter();
        
        Vector returnInfoVec = new Vector();
		try {
			// Called only to require an authenticated user; the result is not used to filter by
			// owner.
			SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
		} catch (UserNotFoundException e) {
			return new ExecutionPlan[0];
		}
		ExecutionPlan [] returnInfo = null;

        File [] executionPlanFiles = executionPlanStorageDir.listFiles(filter);
        for (int curExecutionPlanNum = 0; curExecutionPlanNum < executionPlanFiles.length; curExecutionPlanNum++)
        {
            ExecutionPlan curExecutionPlan = deserializeFromFile(executionPlanFiles[curExecutionPlanNum]);
			if (curExecutionPlan != null)
			{
				returnInfoVec.add(curExecutionPlan);
			}
        }               
		// Transient plans come after the stored ones.
		returnInfoVec.addAll(transientPlans);
		returnInfo = new ExecutionPlan[returnInfoVec.size()];
        
        return (ExecutionPlan []) returnInfoVec.toArray(returnInfo);
	}

    /**
     * The initiator stays registered even if listing fails. Exceptions are printed and swallowed,
     * so with no authenticated user it simply receives no existing plans.
     */
    public synchronized void addInitiator(Initiator newInitiator)
	{
		initiators.add(newInitiator);
		try {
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
	
	synchronized boolean notifyInitiatorsAdd(ExecutionPlan newPlan)
	{
		boolean planInUse = false;
		// Every capable initiator is offered the plan, even after one has already reported it in
		// use.
		for (int curInitiatorNum = 0; curInitiatorNum < initiators.size(); curInitiatorNum++)
		{
			Initiator curInitiator = (Initiator)initiators.elementAt(curInitiatorNum);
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
			Initiator curInitiator = (Initiator)initiators.elementAt(curInitiatorNum);
			if (curInitiator.canProcessPlan(removePlan))
			{
				curInitiator.removeExecutionPlan(removePlan);
			}
		}
	}
	
    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionPlanStorage#deleteExecutionPlan(com.qualatia.indelible.oid.ExecutionPlanID)
     */
    public synchronized void deleteExecutionPlan(ExecutionPlanID deleteID) throws RemoteException, IOException
    {
		try {
			// The plan is read first for the ownership check and so the initiators can be given
			// the object. The file is deleted before the initiators are told, so if deletion fails
			// they keep the plan.
			ExecutionPlan removePlan = retrieveExecutionPlan(deleteID);
			
			File executionPlanFile = getExecutionPlanFile(deleteID);
			if (!executionPlanFile.delete())
				throw new IOException("Could not delete execution plan file for "+deleteID);
			
			notifyInitiatorsDelete(removePlan);
			
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.14", new Object[]{deleteID}));
			lastTimeChanged = System.currentTimeMillis();
		} catch (Throwable e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "ExecutionPlanStorageImpl.15"), e);
			throw new RemoteException("caught exception/error in deleteExecutionPlan");
		}
    }
}
