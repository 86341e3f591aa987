/*
 * Base for media sets made of volumes; adds a readable label and direct access to the current
 * record's Volume.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.util.Volume;

public abstract class VolumeSet extends BasicMediaSet
{
	public String toString()
	{
	    return "VolumeSet " + mediaSetName + "(" + getOID() + ")";
	}

    public Volume getCurrentVolume()
    {
        return ((VolumeInfo)getCurrentMedia()).getVolume();
    }
}
