package com.qualatia.util.discburning;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Kind of disc loaded in a burn device.
 */
public class MediaType implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final MediaType kMediaTypeCDROM = new MediaType("CD-ROM");
	public static final MediaType kMediaTypeCDR = new MediaType("CD-R");
	public static final MediaType kMediaTypeCDRW = new MediaType("CD-RW");
	public static final MediaType kMediaTypeDVDROM = new MediaType("DVD-ROM");
	public static final MediaType kMediaTypeDVDPlusR = new MediaType("DVD+R");
	public static final MediaType kMediaTypeDVDPlusRW = new MediaType("DVD+RW");
	public static final MediaType kMediaTypeDVDPlusRDoubleLayer = new MediaType("DVD+R DL");
	private static final MediaType [] kTypes = {kMediaTypeCDROM, kMediaTypeCDR, kMediaTypeCDRW, kMediaTypeDVDROM,
		kMediaTypeDVDPlusR, kMediaTypeDVDPlusRW, kMediaTypeDVDPlusRDoubleLayer};

	private String name;

	private MediaType(String name)
	{
		this.name = name;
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
