/*
 * Orders incremental inventory IDs by their timestamp field, reducing the difference to -1, 0 or
 * 1; for example, 100 against 250 gives -1.
 */
package com.qualatia.indelible.server;

import java.util.Comparator;

public class IncrementalInventoryIDTimestampComparator implements Comparator 
{
	public int compare(Object o1, Object o2) {
		IncrementalInventoryID o1InventoryID = (IncrementalInventoryID)o1;
		IncrementalInventoryID o2InventoryID = (IncrementalInventoryID)o2;
		long o1Time = o1InventoryID.timestamp;
		long o2Time = o2InventoryID.timestamp;
		long compare = o1Time - o2Time;
		if (compare < 0)
			return -1;
		else if (compare > 0)
			return 1;
		return 0;
	}

}
