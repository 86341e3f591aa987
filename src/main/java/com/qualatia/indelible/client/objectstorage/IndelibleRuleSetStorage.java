/*
 * Declares the remote rule-set operations on top of ObjectStorageIF: create, update, retrieve and
 * delete by IndelibleRuleSetID, and list the current user's sets; all may throw RemoteException,
 * and all but creation may also throw IOException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.IndelibleRuleSet;
import com.qualatia.indelible.oid.IndelibleRuleSetID;

import java.io.IOException;
import java.rmi.RemoteException;

public interface IndelibleRuleSetStorage extends ObjectStorageIF
{
	public IndelibleRuleSet createRuleSet() throws RemoteException;
	public void updateRuleSet(IndelibleRuleSet updateSet) throws RemoteException, IOException;
	public IndelibleRuleSet retrieveRuleSet(IndelibleRuleSetID oid) throws RemoteException, IOException;
	public void deleteRuleSet(IndelibleRuleSetID oid) throws RemoteException, IOException;
	public IndelibleRuleSet[] getRuleSetsForCurrentUser() throws RemoteException, IOException;
}
