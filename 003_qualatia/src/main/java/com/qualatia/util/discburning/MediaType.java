package com.qualatia.util.discburning;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Kind of disc loaded in a burn device.
 */
public class MediaType implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * KB per second at 1x.
	 */
	private static final double kCDSpeed1x = 176.4, kDVDSpeed1x = 1385.0;
	public static final MediaType kMediaTypeCDROM = new MediaType("CD-ROM", kCDSpeed1x);
	public static final MediaType kMediaTypeCDR = new MediaType("CD-R", kCDSpeed1x);
	public static final MediaType kMediaTypeCDRW = new MediaType("CD-RW", kCDSpeed1x);
	public static final MediaType kMediaTypeDVDROM = new MediaType("DVD-ROM", kDVDSpeed1x);
	public static final MediaType kMediaTypeDVDPlusR = new MediaType("DVD+R", kDVDSpeed1x);
	public static final MediaType kMediaTypeDVDPlusRW = new MediaType("DVD+RW", kDVDSpeed1x);
	public static final MediaType kMediaTypeDVDPlusRDoubleLayer = new MediaType("DVD+R DL", kDVDSpeed1x);
	private static final MediaType [] kTypes = {kMediaTypeCDROM, kMediaTypeCDR, kMediaTypeCDRW, kMediaTypeDVDROM,
		kMediaTypeDVDPlusR, kMediaTypeDVDPlusRW, kMediaTypeDVDPlusRDoubleLayer};

	private String name;
	private double speed1x;

	private MediaType(String name, double speed1x)
	{
		this.name = name;
		this.speed1x = speed1x;
	}

	/**
	 * The speeds (KB per second) as multiples of this media's 1x, rounded; e.g. 705.6 KB/s on a CD
	 * is 4x.
	 */
	public int [] getSpeedMultiples(double [] speeds)
	{
		int [] returnMultiples = new int[speeds.length];
		for (int curSpeedNum = 0; curSpeedNum < speeds.length; curSpeedNum++)
			returnMultiples[curSpeedNum] = (int)Math.round(speeds[curSpeedNum] / speed1x);
		return returnMultiples;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof MediaType)
			return name.equals(((MediaType)obj).name);
		return false;
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public String toString()
	{
		return name;
	}

	private Object readResolve() throws ObjectStreamException
	{
		for (int curTypeNum = 0; curTypeNum < kTypes.length; curTypeNum++)
		{
			if (kTypes[curTypeNum].equals(this))
				return kTypes[curTypeNum];
		}
		return this;
	}
}
