/*
 * Orders records by level alone, lowest first, ignoring backup time, so level 0 comes before level
 * 2.
 */
package com.qualatia.indelible.client;

import java.util.Comparator;

class IncrementalBackupInfoComparator implements Comparator
{
	public int compare(Object o1, Object o2) 
	{
		IncrementalBackupInfo ib1 = (IncrementalBackupInfo)o1;
		IncrementalBackupInfo ib2= (IncrementalBackupInfo)o2;
		return ib1.getLevel() - ib2.getLevel();
	}
}
