package com.qualatia.indelible.server;

import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.Volume;

import java.io.Serializable;

/**
 * Names what an incremental inventory describes: which source was backed up to which destination
 * (a folder on a volume, or a media set), at which level and when. Summary IDs mark inventories
 * that sum up the levels above 0. Inventories carry an array of these in their
 * "incrementalInventoryID" property.
 */
public class IncrementalInventoryID implements Serializable
{
	private static final long serialVersionUID = 1L;
	private BackupSrc source;
	private Volume destinationVolume;
	private String destinationPath;
	private ObjectID mediaSetID;
	private int level;
	private boolean summary;
	long timestamp;
	
	public IncrementalInventoryID(BackupSrc source, Volume destinationVolume, int level, String destinationPath, long timestamp)
	{
		this.source = source;
		this.destinationVolume = destinationVolume;
		this.level = level;
		this.destinationPath = destinationPath;
		this.timestamp = timestamp;
	}
	
	public IncrementalInventoryID(BackupSrc source, int level, MediaSet destinationSet, long timestamp)
	{
		this.source = source;
		this.level = level;
		this.mediaSetID = destinationSet.getOID();
		this.timestamp = timestamp;
	}

	public void setSummary(boolean summary)
	{
		this.summary = summary;
	}

	public int getLevel()
	{
		return level;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * Same source and destination, whatever the level, summary flag and time.
	 */
	public boolean equalsSourceDestination(IncrementalInventoryID checkID)
	{
		if (checkID == null)
			return false;
		return equalOrBothNull(source, checkID.source) && equalOrBothNull(destinationVolume, checkID.destinationVolume) &&
			equalOrBothNull(destinationPath, checkID.destinationPath) && equalOrBothNull(mediaSetID, checkID.mediaSetID);
	}
	
	/**
	 * Same source, destination, level and summary flag; the time may differ.
	 */
	public boolean equalsIgnoreTimestamp(IncrementalInventoryID checkID)
	{
		return equalsSourceDestination(checkID) && level == checkID.level && summary == checkID.summary;
	}
	
	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof IncrementalInventoryID))
			return false;
		return equalsIgnoreTimestamp((IncrementalInventoryID)checkObject) && timestamp == ((IncrementalInventoryID)checkObject).timestamp;
	}
	
	public int hashCode()
	{
		return (source == null ? 0 : source.hashCode()) * 31 + level;
	}
	
	/**
	 * The newest of checkIDs that equals matchID apart from the time; null if none does.
	 */
	public static IncrementalInventoryID getMatchingID(IncrementalInventoryID matchID, IncrementalInventoryID [] checkIDs)
	{
		IncrementalInventoryID returnID = null;
		for (int curCheckIDNum = 0; checkIDs != null && curCheckIDNum < checkIDs.length; curCheckIDNum++)
		{
			IncrementalInventoryID curCheckID = checkIDs[curCheckIDNum];
			if (matchID.equalsIgnoreTimestamp(curCheckID) && (returnID == null || curCheckID.timestamp >= returnID.timestamp))
				returnID = curCheckID;
		}
		return returnID;
	}
	
	/**
	 * The newest of checkIDs for the same source and destination as matchID, at any level; null if
	 * none.
	 */
	public static IncrementalInventoryID getMatchingIDForSourceDestination(IncrementalInventoryID matchID, IncrementalInventoryID [] checkIDs)
	{
		IncrementalInventoryID returnID = null;
		for (int curCheckIDNum = 0; checkIDs != null && curCheckIDNum < checkIDs.length; curCheckIDNum++)
		{
			IncrementalInventoryID curCheckID = checkIDs[curCheckIDNum];
			if (matchID.equalsSourceDestination(curCheckID) && (returnID == null || curCheckID.timestamp >= returnID.timestamp))
				returnID = curCheckID;
		}
		return returnID;
	}
	
	private static boolean equalOrBothNull(Object a, Object b)
	{
		if (a == null)
			return b == null;
		return a.equals(b);
	}
	
	public String toString()
	{
		return "IncrementalInventoryID source = "+source+", level = "+level+(summary ? " (summary)" : "")+", timestamp = "+timestamp;
	}
}
