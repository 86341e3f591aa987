/*
 * Declares the operation set operations added to ObjectStorageIF; each method may fail with
 * RemoteException or IOException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.OperationSetDisplayInfo;
import com.qualatia.indelible.oid.OperationSetID;

import java.io.IOException;
import java.rmi.RemoteException;

public interface OperationSetStorage extends ObjectStorageIF
{
	/**
	 * The caller supplies the OperationSetID to store the set under, beside the set itself.
	 */
	public OperationSet storeAsID(OperationSetID id, OperationSet updateSet) throws RemoteException, IOException;
	public OperationSet updateOperationSet(OperationSet updateSet) throws RemoteException, IOException;
	public OperationSet retrieveOperationSet(OperationSetID id) throws RemoteException, IOException;
	/**
	 * Listing returns OperationSetDisplayInfo entries rather than whole OperationSet objects;
	 * retrieveOperationSet fetches a full set by ID.
	 */
	public OperationSetDisplayInfo[] getOperationSetsForUser() throws RemoteException, IOException;
	public void deleteOperationSet(OperationSetID deleteID) throws RemoteException, IOException;
	public OperationSet duplicateOperationSet(OperationSetID setToDuplicateID) throws RemoteException, IOException;
}
