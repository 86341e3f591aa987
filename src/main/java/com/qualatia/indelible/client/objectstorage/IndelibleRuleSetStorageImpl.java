/*
 * Stores IndelibleRuleSet objects by delegating to the inherited ObjectStorageCore methods. Each
 * method casts objects to or from IndelibleRuleSet. The storage directory comes from the
 * RuleSetStorageDirName property passed to the constructor.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.IndelibleRuleSet;
import com.qualatia.indelible.oid.IndelibleRuleSetID;
import com.qualatia.indelible.oid.ObjectIDFactory;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

public class IndelibleRuleSetStorageImpl extends ObjectStorageCore
		implements IndelibleRuleSetStorage {
	private static final long serialVersionUID = -2603993600968451577L;
	
	public IndelibleRuleSetStorageImpl(ObjectIDFactory inOIDFactory, Properties initProperties) throws RemoteException
	{
		// If that property is missing, getProperty returns null and new File(null) throws
		// NullPointerException.
		super(inOIDFactory, new File(initProperties.getProperty("com.qualatia.indelible.client.RuleSetStorageDirName")));
	}
	public IndelibleRuleSet createRuleSet() throws RemoteException
	{
		IndelibleRuleSet newSet = new IndelibleRuleSet();
		// Only assigns an ID; createRuleSet does not call updateObject, so callers must pass the
		// set to updateRuleSet to save it.
		setObjectID(newSet);
		return newSet;
	}
	
	public void updateRuleSet(IndelibleRuleSet updateSet)throws RemoteException, IOException
	{
		updateObject(updateSet);
	}
	
	public IndelibleRuleSet retrieveRuleSet(IndelibleRuleSetID oid)throws RemoteException, IOException
	{
		// Throws ClassCastException if the stored object for this ID is not a rule set.
		return (IndelibleRuleSet) retrieveObject(oid);
	}
	
	public void deleteRuleSet(IndelibleRuleSetID oid) throws RemoteException, IOException
	{
		deleteObject(oid);
	}
	public IndelibleRuleSet[] getRuleSetsForCurrentUser() throws RemoteException, IOException
	{
		// An empty result gives a zero-length array. Each element is cast, so a non-rule-set
		// object among them throws ClassCastException.
		IndelibleObject[] objects = getObjectsForCurrentUser();
		IndelibleRuleSet[] returnRuleSets = new IndelibleRuleSet[objects.length];
		for (int curRuleSetNum = 0; curRuleSetNum < objects.length; curRuleSetNum++)
		{
			returnRuleSets[curRuleSetNum] = (IndelibleRuleSet)objects[curRuleSetNum];
		}
		return returnRuleSets;
	}

}
