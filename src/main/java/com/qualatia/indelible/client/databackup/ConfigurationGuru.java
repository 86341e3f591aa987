/*
 * Adds each predefined operation set whose name does not yet exist: the set is saved through the
 * operation set manager and the saved result goes into the quick backup sets.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.logging.DebugLogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class ConfigurationGuru {
	private OperationSetManager osm;
	
	public ConfigurationGuru()
	{
		osm = OperationSetManager.getOperationSetManager();
	}
	
	/**
	 * Walks the predefined sets in array order. A RemoteException or IOException stops the loop,
	 * and sets already saved and added stay in place.
	 */
	public void configure() throws RemoteException, IOException
	{
		PredefinedOperationSetInfo [] predefinedSets = osm.getPredefinedOperationSets();
		for (int curPredefinedSetNum = 0; curPredefinedSetNum < predefinedSets.length; curPredefinedSetNum++)
		{
			PredefinedOperationSetInfo curPredefinedSet = predefinedSets[curPredefinedSetNum];
			if (shouldAdd(curPredefinedSet))
			{
				OperationSet saveSet = curPredefinedSet.getDefinedSet();
				// The set returned by saveSet, not the original, is the one added to the quick
				// backup sets.
				saveSet = osm.saveSet(saveSet, null);
				osm.addToQuickBackupSets(saveSet);
			}
		}
		
	}

	/**
	 * Returns false when the predefined set has no defined set, or when any current operation set
	 * has the same name (case-sensitive equals). Otherwise it logs the addition and returns true.
	 * The current sets are fetched again for each call.
	 */
	private boolean shouldAdd(PredefinedOperationSetInfo curPredefinedSet) throws RemoteException, IOException {
		OperationSet definedSet = curPredefinedSet.getDefinedSet();
		if (definedSet != null)
		{
			OperationSet [] checkSets = osm.getOperationSets();
			for (int curCheckSetNum = 0; curCheckSetNum < checkSets.length; curCheckSetNum++)
			{
				OperationSet curCheckSet = checkSets[curCheckSetNum];
				if (curCheckSet.getName().equals(definedSet.getName()))
				{
					Logger.getLogger(getClass()).debug(new DebugLogMessage("Duplicate set for {0} found, not adding", new Serializable[]{definedSet.getName()}));
					return false;
				}
			}
			Logger.getLogger(getClass()).debug(new DebugLogMessage("Configuration guru adding set {0}", new Serializable[]{definedSet.getName()}));
			return true;
		}
		return false;
	}
}
