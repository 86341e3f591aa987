/*
 * Represents records whose code matched no known type, with type -1, no path and no device.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.macos.macosx.MacOSXDeviceNum;

public class MacOSXUnknownFSEvent extends MacOSXTigerFSEvent
{

	public MacOSXUnknownFSEvent(int pid)
	{
		super(-1, pid);
	}

	@Override
	protected int getPathArgumentNum()
	{
		return -1;
	}
	public MacOSXDeviceNum getDevice()
	{
		return null;
	}
}
