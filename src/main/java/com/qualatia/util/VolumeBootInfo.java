package com.qualatia.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * Where a volume's operating system lives, so a copy of the volume can be made bootable.
 */
public abstract class VolumeBootInfo implements Serializable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * The same boot information moved onto destVolume.
	 */
	public abstract VolumeBootInfo retargetBootInfo(Volume destVolume, String destSysDriveLetter) throws IOException;
	
	public VolumeBootInfo retargetBootInfo(Volume destVolume) throws IOException
	{
		return retargetBootInfo(destVolume, null);
	}
}
