/*
 * Holds a serializable, lazy reference to a stored object, keyed by its ObjectID. The object
 * itself is fetched from the storage for that ID on first use and then cached. Equality and
 * hashing use only the ID, so handles to the same object match even when one has no cached copy.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.oid.ObjectID;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

public class IndelibleObjectHandle implements Serializable {
	private static final long serialVersionUID = 8267678281861693611L;
	private ObjectID objectID;
	/**
	 * Transient, so a deserialized handle starts with no cached object and reloads it on the next
	 * getObject call.
	 */
	private transient IndelibleObject cachedObject;
	public IndelibleObjectHandle(ObjectID inObjectID)
	{
		objectID = inObjectID;
	}
	
	/**
	 * Takes its ID from the object itself, so the object must already have an OID assigned.
	 */
	public IndelibleObjectHandle(IndelibleObject inObject)
	{
		cachedObject = inObject;
		objectID = cachedObject.getOID();
	}
	
	public IndelibleObject getObject() throws RemoteException, IOException
	{
		// The first call looks up the storage for this ID and retrieves the object; later calls
		// return the cached reference.
		if (cachedObject == null)
		{
			ObjectStorageIF objectStorage = ObjectStorage.getStorageForID(objectID);
			cachedObject = objectStorage.retrieveObject(objectID);
		}
		return cachedObject;
	}
	
	public ObjectID getOID()
	{
		return objectID;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof IndelibleObjectHandle)
			return equals((IndelibleObjectHandle)obj);
		return false;
	}
	
	public boolean equals(IndelibleObjectHandle checkHandle)
	{
		return objectID.equals(checkHandle.objectID);
	}
	
	public int hashCode()
	{
		return objectID.hashCode();
	}
}
