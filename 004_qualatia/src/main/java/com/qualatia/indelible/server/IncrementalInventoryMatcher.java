/*
 * Matches a stored property value only when it is an IncrementalInventoryID array that holds an ID
 * equal to idToMatch with timestamps ignored; any other value, including null or an empty array,
 * gives false.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.objectstorage.PropertyMatcher;

class IncrementalInventoryMatcher implements PropertyMatcher
{
	private IncrementalInventoryID idToMatch;
	
	IncrementalInventoryMatcher(IncrementalInventoryID idToMatch)
	{
		this.idToMatch = idToMatch;
	}

	@Override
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
