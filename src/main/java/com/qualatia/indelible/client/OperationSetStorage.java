/*
 * Remote interface for storing operation sets: callers save a set and get a set back, fetch or
 * delete a set by ID, ask when the store last changed, and list display information for the user's
 * sets.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.oid.OperationSetID;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface OperationSetStorage extends Remote
{
	public OperationSet updateOperationSet(OperationSet updateSet) throws RemoteException, IOException;
	
	public OperationSet retrieveOperationSet(OperationSetID id) throws RemoteException, IOException;
	
	public void deleteOperationSet(OperationSetID deleteID) throws RemoteException, IOException;

	public long getLastChangedTime() throws RemoteException;

	public OperationSetDisplayInfo[] getOperationSetsForUser() throws RemoteException, IOException;
	
	
}
