/*
 * Wraps a content-modified record, type code 4, and reads its decoded arguments by position: 0
 * path, 1 device, 2 inode, 3 mode, 4 UID, 5 GID.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.macos.macosx.MacOSXDeviceNum;

public class MacOSXContentModifiedFSEvent extends MacOSXTigerFSEvent
{
	public MacOSXContentModifiedFSEvent(int pid)
	{
		super(4, pid);
	}

	@Override
	protected int getPathArgumentNum()
	{
		return 0;
	}
	
	public MacOSXDeviceNum getDevice()
	{
		return (MacOSXDeviceNum)getArgument(1);
	}
	
	public int getInode()
	{
		// An index with no record decodes to null, and unboxing that null here throws
		// NullPointerException.
		return ((Integer)getArgument(2)).intValue();
	}
	
	public int getMode()
	{
		return ((Integer)getArgument(3)).intValue();
	}
	
	public int getUID()
	{
		return ((Integer)getArgument(4)).intValue();
	}
	
	public int getGID()
	{
		return ((Integer)getArgument(5)).intValue();
	}
}
