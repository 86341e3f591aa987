/*
 * Media record for one disk volume. When built from a Volume it is allocated at once and takes the
 * volume's name. When built from a name alone it stays unallocated until setVolume supplies a
 * volume with exactly that name.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.util.Volume;

public class VolumeInfo extends MediaInfo {

	private static final long serialVersionUID = 3257002172527685940L;
	protected Volume volume;
	
	
	public VolumeInfo(Volume inVolume)
	{
		volume = inVolume;
		mediaName = volume.getVolumeName();
		allocated = true;
	}
	
	public VolumeInfo(String inVolumeName)
	{
		volume = null;
		mediaName = inVolumeName;
		allocated = false;
	}
	
	public Volume getVolume()
	{
		return volume;
	}
	
	public void setVolume(Volume newVolume)
	{
		// A name mismatch throws and leaves the volume and the flag unchanged.
		if (!newVolume.getVolumeName().equals(mediaName))
		{
			throw new IllegalArgumentException("new volume name " + newVolume.getVolumeName() + " != " + mediaName);
		}
		volume = newVolume;
		allocated = true;
		
	}
	
}
