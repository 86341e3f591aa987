/*
 * Wraps a rename record, type code 3, whose twelve positional arguments fill every decoded slot.
 * Indexes 0 to 5 hold the source path, device, inode, mode, UID and GID, and indexes 6 to 11 hold
 * the same fields for the destination.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.FilePath;
import com.qualatia.util.macos.macosx.MacOSXDeviceNum;

/**
 * Rename event carrying the source and destination path, device, inode, mode and ownership.
 */
public class MacOSXRenameFSEvent extends MacOSXTigerFSEvent
{
	public MacOSXRenameFSEvent(int pid)
	{
		super(3, pid);
	}

	@Override
	protected int getPathArgumentNum()
	{
		// Because the path index is 0, getPath returns the source path, the same value
		// getSourcePath builds.
		return 0;
	}
	
	public FilePath getSourcePath()
	{
		return FilePath.getFilePath((String)getArgument(0));
	}
	public MacOSXDeviceNum getDevice()
	{
		// Callers that ask only for a device get the source side's device.
		return getSourceDevice();
	}
	
	public MacOSXDeviceNum getSourceDevice()
	{
		return (MacOSXDeviceNum)getArgument(1);
	}
	
	public int getSourceInodeNum()
	{
		// This relies on auto-unboxing, so a null argument throws NullPointerException here.
		return (Integer)getArgument(2);
	}
	
	public int getSourceMode()
	{
		return ((Integer)getArgument(3)).intValue();
	}
	
	public int getSourceUID()
	{
		return ((Integer)getArgument(4)).intValue();
	}
	
	public int getSourceGID()
	{
		return ((Integer)getArgument(5)).intValue();
	}	
	
	public FilePath getDestPath()
	{
		return FilePath.getFilePath((String)getArgument(6));
	}
	
	public MacOSXDeviceNum getDestDevice()
	{
		return (MacOSXDeviceNum)getArgument(7);
	}
	
	public int getDestInodeNum()
	{
		return (Integer)getArgument(8);
	}
	
	public int getDestMode()
	{
		return ((Integer)getArgument(9)).intValue();
	}
	
	public int getDestUID()
	{
		return ((Integer)getArgument(10)).intValue();
	}
	
	public int getDestGID()
	{
		return ((Integer)getArgument(11)).intValue();
	}
}
