package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ObjectID;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ObjectStorageIF extends Remote
{

	public abstract long getLastChangedTime() throws RemoteException;

	public abstract void updateObject(IndelibleObject newInfo)
			throws RemoteException, IOException;

	public abstract IndelibleObject retrieveObject(ObjectID id)
			throws RemoteException, IOException;

	public abstract boolean deleteObject(ObjectID deleteID)
			throws RemoteException, IOException;

	public abstract IndelibleObject[] getObjectsForCurrentUser()
			throws RemoteException, IOException;

	/**
	 * Returns all stored objects.  Only an administrator gets any objects; for anyone else
	 * an empty array is returned
	 * @throws RemoteException
	 * @throws IOException
	 */
	public abstract IndelibleObject[] getObjects() throws RemoteException,
			IOException;

	public abstract IndelibleObject[] searchForPropertyMatches(
			String propertyName, PropertyMatcher matcher)
			throws RemoteException, IOException;

}
