/*
 * Matches a stored property when it is an array of incremental inventory IDs and some element
 * equals the target ID with timestamps ignored. Anything else, including null or an empty array,
 * gives false.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.objectstorage.PropertyMatcher;

import java.io.Serializable;

class IncrementalInventoryMatcher implements PropertyMatcher, Serializable
{
	private static final long serialVersionUID = -7155544537093153061L;
	private IncrementalInventoryID idToMatch;

	IncrementalInventoryMatcher(IncrementalInventoryID idToMatch)
	{
		this.idToMatch = idToMatch;
	}
	
	public boolean propertyObjectMatches(Object objectToCheck) 
	{
		if (objectToCheck instanceof IncrementalInventoryID[])
		{
			IncrementalInventoryID[] idsToCheck = (IncrementalInventoryID[])objectToCheck;
			for (int curCheckIDNum = 0; curCheckIDNum < idsToCheck.length; curCheckIDNum++)
			{
				IncrementalInventoryID curCheckID = idsToCheck[curCheckIDNum];
				if (idToMatch.equalsIgnoreTimestamp(curCheckID))
					return true;
			}
		}
		return false;
	}
}
