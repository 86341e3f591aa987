/*
 * Stores media sets as objects in the inherited storage core, inside a directory named by a
 * property given to the constructor. Saving a set that has no OID gives it a new ID, records the
 * authenticated user as owner and creates it. A set that already has an OID must be retrievable,
 * and is then updated in place. Retrieval, listing for the current user and deletion pass straight
 * through to the core.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.oid.MediaSetID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

public class MediaSetStorageImpl extends ObjectStorageCore implements MediaSetStorage 
{
	private static final long serialVersionUID = 8819717478390071241L;

	public MediaSetStorageImpl(ObjectIDFactory inOIDFactory, Properties initProperties) throws
	RemoteException 
	{
		// If the directory property is absent, getProperty returns null and the File constructor
		// throws NullPointerException.
		super(inOIDFactory, new File(initProperties.getProperty("com.qualatia.indelible.client.MediaSetStorageDirName")));
		MediaSet.setOIDFactory(inOIDFactory);
	}

	public MediaSet updateMediaSet(MediaSet updateSet) throws java.rmi.RemoteException, java.io.IOException
	{
		boolean create = false;
		try
		{
			// A set with an OID is treated as an update, so the store must already hold it.
			if (updateSet.getOID() != null)
			{
				if (retrieveObject(updateSet.getOID()) == null)
					throw new FileNotFoundException("No operation set file for "+updateSet.getOID());
			}
			else
			{
				setObjectID(updateSet);
				updateSet.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
				create = true;
		        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.4", new Serializable[]{updateSet.getOID()}));
			}
		}
		catch (Throwable t)
		{
			// Failures in the existence check or in ID assignment, including the
			// FileNotFoundException above, are logged and rethrown as RemoteException. Create and
			// update run outside this try, so their IOExceptions propagate unwrapped.
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.8"), t);
			throw new RemoteException("Caught error/exception in updateOperationSet", t);
		}
		if (create)
			createObject(updateSet);
		else
			updateObject(updateSet);
		return updateSet;
	}

	public MediaSet retrieveMediaSet(MediaSetID id) throws java.rmi.RemoteException, java.io.IOException 
	{
		return (MediaSet) super.retrieveObject(id);
	}

	public MediaSet[] getMediaSetsForUser() throws java.rmi.RemoteException, java.io.IOException
	{
		return (MediaSet[]) super.getObjectsForCurrentUser();
	}

	@Override
	public void deleteMediaSet(MediaSetID deleteID) throws RemoteException, IOException
	{
		super.deleteObject(deleteID);
	}
}
