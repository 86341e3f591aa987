/*
 * Persists execution plan status objects through the inherited object storage and serves them to
 * remote callers. The storage is rooted at the directory named by the status storage directory
 * property. addStatus assigns an object ID before creating the object. getStatus copies the
 * current user's stored objects into a status array. Storage failures are logged and rethrown as
 * RemoteException with the original cause attached.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.client.objectstorage.ObjectStorageCore;
import com.qualatia.indelible.oid.ExecutionPlanStatusID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExecutionPlanStatusManagerImpl extends ObjectStorageCore implements ExecutionPlanStatusManager
{
	private File statusDir;
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * The directory comes from the properties. If that property is absent, getProperty returns
	 * null and the File constructor throws NullPointerException before the superclass runs.
	 */
	public ExecutionPlanStatusManagerImpl(ObjectIDFactory inOidFactory, Properties initProperties) throws IOException
	{
		super(inOidFactory, new File(initProperties.getProperty(IndelibleClientPreferences.kExecutionPlanStatusStorageDirPropertyName)));
	}

	/**
	 * Stores the status of a finished run under a new ID.
	 */
	public void addStatus(ExecutionPlanStatus newStatus) throws IOException
	{
		// The ID is assigned before createObject, so the new status already carries its ID when it
		// is stored.
		setObjectID(newStatus);
		createObject(newStatus);
	}

	@Override
	public void deleteStatus(ExecutionPlanStatusID deleteID) throws RemoteException
	{
		// Catching Throwable means any error, not only IOException, is logged and reaches the
		// remote caller as a RemoteException.
		try
		{
			deleteObject(deleteID);
		} catch (Throwable e)
		{
			logger.error(new ErrorLogMessage("Caught IOException deleting status"), e);
			throw new RemoteException("Caught error/exception in deleteStatus", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExecutionPlanStatus[] getStatus() throws RemoteException
	{
		try
		{
			IndelibleObject [] statusObjects = getObjectsForCurrentUser();
			ExecutionPlanStatus [] returnStatus = new ExecutionPlanStatus[statusObjects.length];
			// System.arraycopy checks each element's runtime type. A stored object that is not an
			// ExecutionPlanStatus raises ArrayStoreException, which the IOException handler below
			// does not catch.
			System.arraycopy(statusObjects, 0, returnStatus, 0, statusObjects.length);
			return returnStatus;
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught IOException retrieving status"), e);
			throw new RemoteException("Caught error/exception in getStatus", e);
		}
	}



	@Override
	public long getLastChangeTime() throws RemoteException
	{
		// Exposes the inherited getLastChangedTime under this interface's method name.
		return getLastChangedTime();
	}

	@Override
	public boolean hasUnreviewed() throws RemoteException
	{
		// Need to persist reviewed states someplace
		return false;
	}

	@Override
	public void markReviewed(ExecutionPlanStatusID reviewedID) throws RemoteException
	{
		// Need to persist reviewed states someplace
		
	}

}
