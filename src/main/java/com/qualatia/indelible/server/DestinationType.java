package com.qualatia.indelible.server;

/**
 * The kinds of destination a backup can go to. Each has a distinct int value from 0 up, used as
 * an index by the destination choosers.
 */
public enum DestinationType
{
	kVolumeDestination(0),
	kCDDVDDestination(1),
	kIndelibleServerDestination(2),
	kIndelibleCloudDestination(3);
	
	private final int intValue;
	
	private DestinationType(int intValue)
	{
		this.intValue = intValue;
	}
	
	public int getIntValue()
	{
		return intValue;
	}
	
	/**
	 * Returns null for a value no type has.
	 */
	public static DestinationType getTypeForInt(int intValue)
	{
		for (DestinationType curType : values())
		{
			if (curType.intValue == intValue)
				return curType;
		}
		return null;
	}
}
