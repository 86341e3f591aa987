/*
 * Records when a volume or a directory was last backed up and at which level. Each constructor
 * fills exactly one of volume or directory and leaves the other null, so callers must check which
 * getter returns a value.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.util.Date;

public class IncrementalBackupInfo implements Comparable 
{
	private Volume volume;
	private ClientFile directory;
	private Date lastBackupTime;
	private int level;
	
	public IncrementalBackupInfo(Volume inVolume, int inLevel, Date inLastBackupTime)
	{
		this.volume = inVolume;
		this.directory = null;
		this.level = inLevel;
		this.lastBackupTime = inLastBackupTime;
	}
	public IncrementalBackupInfo(ClientFile inDirectory, int inLevel, Date inLastBackupTime)
	{
		this.volume = null;
		this.directory = inDirectory;
		this.level = inLevel;
		this.lastBackupTime = inLastBackupTime;
	}
	public ClientFile getDirectory()
	{
		return directory;
	}
	public Date getLastBackupTime()
	{
		return lastBackupTime;
	}
	public int getLevel()
	{
		return level;
	}
	public Volume getVolume()
	{
		return volume;
	}
	public int compareTo(Object o) 
	{
		// Ordering goes by backup time first, earliest first. For equal times the higher level
		// comes first: if this record has level 1 and the other has level 2, then 2 - 1 = 1 places
		// this one after it.
		IncrementalBackupInfo compareInfo = (IncrementalBackupInfo) o;
		int compareVal = lastBackupTime.compareTo(compareInfo.lastBackupTime);
		if (compareVal == 0)
			compareVal = compareInfo.level - level;
		return compareVal;
	}
}
