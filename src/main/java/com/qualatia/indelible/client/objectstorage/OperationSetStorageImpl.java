/*
 * Keeps operation sets as serialized files, using the storage directory, cache and owner checks
 * inherited from ObjectStorageCore. updateOperationSet decides whether to create or update,
 * storeAsID overwrites an existing ID, and duplicateOperationSet clears a clone's ID so it is
 * saved as a new set. Before each save, testAndFixConflictedName makes the name unique among the
 * current user's sets, and fast start is disabled for the saved set. Each public entry point
 * except duplicateOperationSet logs any Throwable and rethrows it as a RemoteException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.OperationSetDisplayInfo;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class OperationSetStorageImpl extends ObjectStorageCore implements OperationSetStorage
{
	private static final long serialVersionUID = -7163344548339965951L;

	public OperationSetStorageImpl(ObjectIDFactory inOidFactory,
			Properties initProperties) throws IOException
	{
		// The property must be set, since new File(null) throws NullPointerException; the
		// superclass creates the directory if it is missing.
		super(inOidFactory, new File(initProperties.getProperty("com.qualatia.indelible.client.OperationSetStorageDirName")));
		logger = Logger.getLogger(OperationSetStorageImpl.class);
	}

	public synchronized OperationSet storeAsID(OperationSetID id,
			OperationSet updateSet) throws RemoteException, IOException
	{
    	try {
    		// retrieveObject throws FileNotFoundException for a missing or foreign ID, so
    		// storeAsID only overwrites an existing set owned by the caller.
    		if (retrieveObject(id) == null)
    			throw new FileNotFoundException("No operation set file for "+updateSet.getOID());
    		setObjectID(updateSet, id);
    		// With no authenticated user this throws UserNotFoundException, which the catch below
    		// turns into a RemoteException.
    		updateSet.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
    		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.4", new Serializable [] 
    		                          {updateSet.getOID()}));
    		// Must follow setObjectID, because the name check skips the entry whose ID equals the
    		// set's own ID.
    		testAndFixConflictedName(updateSet);
    		try
    		{
    			FastStartManager.getFastStartManager().disableFastStart(updateSet);
    		} catch (FeatureNotSupportedException e)
    		{
    			// Fast start not supported, nothing to disable
    		}
    		updateObject(updateSet);
    		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.7", new Serializable [] 
    		                          {updateSet.getOID()}));
    		return updateSet;
    	}catch (Throwable e){
    		logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.8"), e);
    		throw new RemoteException("Caught error/exception in updateOperationSet", e);
    	}
	}

	private void testAndFixConflictedName(OperationSet updateSet) throws RemoteException,
			IOException
	{
		// Names are compared against the stored sets only, not against changes that have not been
		// saved.
		OperationSetDisplayInfo curSets[] = getOperationSetsForUser();
		boolean conflict = false;
		int tagNum = 1;
		String origName = updateSet.getName();
		String curName = origName;
		// Repeats full passes until one finds no clash. Each new name is built from origName, so
		// suffixes never stack. For example, with sets named "Backup" and "Backup#1", the first
		// pass gives "Backup#1" and then "Backup#2", and the second pass finds no clash.
		do
		{
			conflict = false;
			for (int curSetNum = 0; curSetNum < curSets.length; curSetNum++)
			{
				// Skips the set's own stored entry, so saving it again under an unchanged name
				// does not rename it.
				if (!curSets[curSetNum].getID().equals(updateSet.getOID()) && curSets[curSetNum].getName().equals(curName))
				{
					conflict = true;
					String newName = origName+"#"+tagNum;
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.6", 
							new Serializable [] { updateSet.getName(), newName }));
					curName = newName;
					tagNum++;
				}
			}
		}while(conflict == true);
		if (!origName.equals(curName))
			updateSet.setName(curName);
	}

	public synchronized OperationSet updateOperationSet(
			OperationSet updateSet) throws RemoteException, IOException
	{
    	try {
    		boolean create = false;
    		if (updateSet.getOID() != null)
    		{
    			try
    			{
	    			// A FileNotFoundException also occurs when the ID belongs to another user;
	    			// createObject then fails because the file already exists.
	    			if (retrieveObject(updateSet.getOID()) == null)
	    				create = true;
    			}catch (FileNotFoundException e)
    			{
    				create = true;
    			}
    			// On update the owner stays as the caller sent it, and updateObject silently
    			// ignores the write unless the stored owner is the current user.
    			if (create)
    				updateSet.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
    		}
    		else
    		{
        		setObjectID(updateSet);
        		updateSet.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
        		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.4", new Serializable [] 
        		                          {updateSet.getOID()}));
        		create = true;
    		}
    		testAndFixConflictedName(updateSet);
    		
    		if (create)
    			createObject(updateSet);
    		else
        		updateObject(updateSet);
    		try
    		{
    			// Runs after the write, unlike storeAsID, which disables fast start before
    			// writing.
    			FastStartManager.getFastStartManager().disableFastStart(updateSet);
    		} catch (FeatureNotSupportedException e)
    		{
    			// Fast start not supported, nothing to disable
    		}
    		
    		logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.7", new Serializable [] 
    		                          {updateSet.getOID()}));
    		return updateSet;
    	}catch (Throwable e){
    		logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.8"), e);
    		throw new RemoteException("Caught error/exception in updateOperationSet", e);
    	}
	}

	public OperationSet retrieveOperationSet(OperationSetID id)
			throws RemoteException, IOException
	{
    	try {
    		// Any ClassCastException from a non-OperationSet object is also wrapped as a
    		// RemoteException.
    		return (OperationSet)retrieveObject(id);
    	}catch (Throwable e){
    		logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.12"), e);
    		throw new RemoteException("Caught error/exception in updateOperationSet", e);
    	}
	}

	public synchronized OperationSetDisplayInfo[] getOperationSetsForUser() throws RemoteException,
			IOException
	{
    	try 
    	{
    		OperationSetDisplayInfo[] returnInfo = null;
    		// Returns an empty array when no user is authenticated, and every stored object must
    		// be an OperationSet, or the cast below fails.
    		IndelibleObject[] operationSetObjects = getObjectsForCurrentUser();
    		Vector userSets;
    		userSets = new Vector();
    		returnInfo = new OperationSetDisplayInfo[operationSetObjects.length];
    		for (int curOperationSetNum = 0; curOperationSetNum < operationSetObjects.length; curOperationSetNum++)
    		{
    			OperationSet curOperationSet = (OperationSet)operationSetObjects[curOperationSetNum];
    			userSets.add(curOperationSet);
    			returnInfo[curOperationSetNum] = new OperationSetDisplayInfo((OperationSetID)curOperationSet.getOID(), curOperationSet.getName());
    		}
    		return returnInfo;
    	}catch (Throwable e){
    		logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.16"), e);
    		throw new RemoteException("Caught error/exception in updateOperationSet", e);
    	}
	}

	public synchronized void deleteOperationSet(OperationSetID deleteID)
			throws RemoteException, IOException
	{
    	try 
    	{
    		// The boolean result is dropped, so deleting a missing or foreign ID returns normally.
    		deleteObject(deleteID);
    		return;
    	}catch (Throwable e){
    		logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.18"), e);
    		throw new RemoteException("Caught error/exception in deleteOperationSet", e);
    	}
	}

	public synchronized OperationSet duplicateOperationSet(
			OperationSetID setToDuplicateID) throws RemoteException, IOException
	{
		OperationSet setToDuplicate = (OperationSet) retrieveOperationSet(setToDuplicateID).clone();
		// A null ID makes updateOperationSet generate a new ID and owner. The copy's name clashes
		// with the original, so it gets a suffix such as "#1".
		setObjectID(setToDuplicate, null);
		return updateOperationSet(setToDuplicate);
	}

}
