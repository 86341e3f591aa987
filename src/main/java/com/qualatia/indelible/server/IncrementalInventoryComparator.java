/*
 * Orders file inventories by the timestamp of the incremental inventory ID that getMatchingID
 * picks for matchID from each one's "incrementalInventoryID" property. Both ID arrays are first
 * sorted in place by timestamp, and the two picked IDs are then compared with the same timestamp
 * comparator.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.operationqueue.FileInventory;

import java.util.Arrays;
import java.util.Comparator;

public class IncrementalInventoryComparator implements Comparator 
{
	private IncrementalInventoryID matchID;
	
	public IncrementalInventoryComparator(IncrementalInventoryID matchID)
	{
		this.matchID = matchID;
	}
	
	public int compare(Object o1, Object o2) 
	{
		FileInventory o1Inventory = (FileInventory)o1;
		FileInventory o2Inventory = (FileInventory)o2;
		IncrementalInventoryID o1IDs[] = (IncrementalInventoryID[])o1Inventory.getProperty("incrementalInventoryID");
		IncrementalInventoryID o2IDs[] = (IncrementalInventoryID[])o2Inventory.getProperty("incrementalInventoryID");
		IncrementalInventoryIDTimestampComparator comparator = new IncrementalInventoryIDTimestampComparator();
		Arrays.sort(o1IDs, comparator);
		Arrays.sort(o2IDs, comparator);
		IncrementalInventoryID o1CompareID = IncrementalInventoryID.getMatchingID(matchID, o1IDs);
		IncrementalInventoryID o2CompareID = IncrementalInventoryID.getMatchingID(matchID, o2IDs);
		
		return comparator.compare(o1CompareID, o2CompareID);
	}

}
