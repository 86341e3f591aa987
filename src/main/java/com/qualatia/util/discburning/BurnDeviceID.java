package com.qualatia.util.discburning;

import java.io.Serializable;

/**
 * Identifies one burn device, across calls and across RMI. Two IDs are equal when their
 * identifier strings are equal.
 */
public class BurnDeviceID implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String deviceIdentifier;

	public BurnDeviceID(String deviceIdentifier)
	{
		this.deviceIdentifier = deviceIdentifier;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof BurnDeviceID)
			return deviceIdentifier.equals(((BurnDeviceID)obj).deviceIdentifier);
		return false;
	}

	public int hashCode()
	{
		return deviceIdentifier.hashCode();
	}

	public String toString()
	{
		return deviceIdentifier;
	}
}
