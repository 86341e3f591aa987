/*
 * Holds the state shared by media sets: a list of media already used and the current media.
 * Subclasses pick the current media through setCurMediaInfo, which also marks it allocated, and
 * record finished media through addUsedMedia.
 */
package com.qualatia.indelible.client.mediasets;

import java.util.Iterator;
import java.util.Vector;

public abstract class BasicMediaSet extends MediaSet {

	protected Vector usedMediaInfoVec;
	protected MediaInfo curMediaInfo;

	public BasicMediaSet ()
	{
	    usedMediaInfoVec = new Vector();
	    curMediaInfo = null;
	}

	public final MediaInfo getCurrentMedia()
	{
		// Fails until a subclass has set current media; the constructor leaves it null.
		if (curMediaInfo == null)
			throw new InternalError("curMediaInfo must not be null");
		return curMediaInfo;
	}
	
	public Iterator getUsedMediaIterator()
	{
		return usedMediaInfoVec.iterator();
	}

	protected void addUsedMedia(MediaInfo usedMediaToAdd)
	{
	    usedMediaInfoVec.add(usedMediaToAdd);
	}
	
	protected void setCurMediaInfo(MediaInfo newCurMediaInfo)
	{
	    // Rejecting null first keeps the previous current media in place.
	    if (newCurMediaInfo == null)
	        throw new InternalError("curMediaInfo must not be null");
	    curMediaInfo = newCurMediaInfo;
	    curMediaInfo.setAllocated();
	    
	}
}
