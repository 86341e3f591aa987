/*
 * Wraps a file-creation record, type code 0, that is also typed as a FileCreatedFSEvent; its
 * decoded arguments are read by position: 0 path, 1 device, 2 inode, 3 mode, 4 UID, 5 GID.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.fsevents.FileCreatedFSEvent;
import com.qualatia.util.macos.macosx.MacOSXDeviceNum;

public class MacOSXCreateFileFSEvent extends MacOSXTigerFSEvent implements FileCreatedFSEvent
{
    public MacOSXCreateFileFSEvent(int pid)
    {
        super(0, pid);
    }
    
    public MacOSXDeviceNum getDevice()
    {
        return (MacOSXDeviceNum)getArgument(1);
    }
    
    public int getInode()
    {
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
    
	@Override
	protected int getPathArgumentNum()
	{
		// Argument 0 is the one getPath decodes as the path.
		return 0;
	}
}
