package com.qualatia.util.macos.macosx;

import java.io.Serializable;

/**
 * A Darwin dev_t: the device a file lives on, with the major number in the top 8 bits and the
 * minor number in the low 24.
 */
public class MacOSXDeviceNum implements Serializable
{
	static final long serialVersionUID = 1L;
	private int deviceNum;

	public MacOSXDeviceNum(int deviceNum)
	{
		this.deviceNum = deviceNum;
	}

	public int getMajor()
	{
		return (deviceNum >> 24) & 0xff;
	}

	public int getMinor()
	{
		return deviceNum & 0xffffff;
	}

	public boolean equals(Object checkObject)
	{
		if (checkObject instanceof MacOSXDeviceNum)
			return ((MacOSXDeviceNum)checkObject).deviceNum == deviceNum;
		return false;
	}

	public int hashCode()
	{
		return deviceNum;
	}

	/**
	 * For example, 0x0e000003 gives "14,3", as ls shows a device.
	 */
	public String toString()
	{
		return getMajor()+","+getMinor();
	}
}
