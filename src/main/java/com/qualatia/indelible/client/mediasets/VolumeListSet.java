/*
 * Media set drawn from a queue of volumes that the caller adds. advanceMedia takes the head of the
 * queue, wraps it in an allocated record with a new media ID and makes it current. addVolume does
 * this at once whenever nothing is current. Equality uses the object ID when there is one and
 * otherwise compares the unused queues by membership.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.util.Volume;

import java.io.Serializable;
import java.util.ArrayList;

public class VolumeListSet extends VolumeSet implements Serializable
{
	protected ArrayList unusedVolumeList;
    private static final long serialVersionUID = 3690474710421288754L;
	
	public VolumeListSet ()
	{
	    unusedVolumeList = new ArrayList();
	}
	
	public synchronized void addVolume(Volume addVolume)
	{
	    unusedVolumeList.add(addVolume);
	    // Only a volume added while nothing is current becomes current immediately; later volumes
	    // wait in the queue for advanceMedia.
	    if (curMediaInfo == null)
	    {
	        try
	        {
	            advanceMedia();
	        } catch (MediaSetExhaustedException e)
	        {
	            // Cannot be reached, because the queue has just gained an element.
	            throw new InternalError("MediaSetExhaustedException advancing to just added media");
	        }
	    }
	}

	public synchronized MediaInfo advanceMedia() throws MediaSetExhaustedException
	{
		// An empty queue throws and leaves the current media as it was.
		if (unusedVolumeList.size() == 0)
			throw new MediaSetExhaustedException();
		Volume nextVolume = (Volume)unusedVolumeList.get(0);
		unusedVolumeList.remove(0);
		MediaInfo nextMediaInfo = new VolumeInfo(nextVolume);
		setNewOID(nextMediaInfo);
		setCurMediaInfo(nextMediaInfo);
		return nextMediaInfo;
	}

	public boolean hasMultipleEntries() {
		// For example, one queued volume and none used gives a total of 1, so false; two queued
		// volumes give true.
		return unusedVolumeList.size() + usedMediaInfoVec.size() > 1;
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// With an object ID, the inherited hash is used, matching equals, which defers to the
		// superclass in that case.
		if (oid != null)
			return super.hashCode();
		// Only the size is used, because equals ignores the order and the duplicates of unused volumes.
		result = PRIME * result + ((unusedVolumeList == null) ? 0 : unusedVolumeList.size());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final VolumeListSet other = (VolumeListSet) obj;
		// A set that has an object ID never equals one that has none.
		if ((oid == null) != (other.oid == null))
			return false;
		if (this.oid != null)
			return super.equals(obj);
		if (unusedVolumeList == null) {
			if (other.unusedVolumeList != null)
				return false;
		} else {
		    if(unusedVolumeList.size() != other.unusedVolumeList.size())
		        return false;
		    for (int curVolumeNum = 0; curVolumeNum < unusedVolumeList.size(); curVolumeNum++)
		    {
		        Volume curVolume = (Volume) unusedVolumeList.get(curVolumeNum);
		        // This is a membership test, so order is ignored and duplicates blur: [A,B] equals
		        // [B,A], and [A,A,B] equals [A,B,B], because the sizes match and each element is
		        // found.
		        if (!other.unusedVolumeList.contains(curVolume))
		            return false;
		    }
		}
		return true;
	}
}
