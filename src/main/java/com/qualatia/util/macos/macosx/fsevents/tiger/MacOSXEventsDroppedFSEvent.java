/*
 * Signals that records were lost, with type code 999; it carries no path and no device.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.macos.macosx.MacOSXDeviceNum;

public class MacOSXEventsDroppedFSEvent extends MacOSXTigerFSEvent
{
	public MacOSXEventsDroppedFSEvent(int pid)
	{
		super(999, pid);
	}

	@Override
	protected int getPathArgumentNum()
	{
		// A value of -1 tells getPath not to decode any argument.
		return -1;
	}
	public MacOSXDeviceNum getDevice()
	{
		return null;
	}
}
