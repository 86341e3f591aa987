/*
 * Serializable record of one piece of backup media: its ID, its user-visible name, and whether
 * physical media has been matched to it. The fields are protected, so subclasses and classes in
 * this package assign them directly. Nothing here clears the allocated flag once setAllocated has
 * set it. Equality and hashing cover the same three fields.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.indelible.oid.MediaID;

import java.io.Serializable;

public class MediaInfo implements Serializable
{
    private static final long serialVersionUID = 3256442521159676209L;
    protected MediaID mediaID;
    protected String mediaName;
    protected boolean allocated;
    
    public MediaInfo()
    {
        allocated = false;
    }
    
    /**
     * @return Returns true if media has been allocated (physical media has been matched with the record)
     * 
     */
    public boolean isAllocated()
    {
        return allocated;
    }
    /**
     * @return the name of the media as presented to the user
     * 
     */
    public String getMediaName()
    {
        return mediaName;
    }

    protected void setAllocated()
    {
        allocated = true;
    }
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // 1231 and 1237 are the usual Boolean hash constants; because allocated is part of the
        // hash, calling setAllocated changes the hash code.
        result = PRIME * result + (allocated ? 1231 : 1237);
        result = PRIME * result + ((mediaID == null) ? 0 : mediaID.hashCode());
        result = PRIME * result + ((mediaName == null) ? 0 : mediaName.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a VolumeInfo never equals a plain MediaInfo even
        // when all three fields agree.
        if (getClass() != obj.getClass())
            return false;
        final MediaInfo other = (MediaInfo) obj;
        if (allocated != other.allocated)
            return false;
        if (mediaID == null)
        {
            if (other.mediaID != null)
                return false;
        }
        else if (!mediaID.equals(other.mediaID))
            return false;
        if (mediaName == null)
        {
            if (other.mediaName != null)
                return false;
        }
        else if (!mediaName.equals(other.mediaName))
            return false;
        return true;
    }
 
    public MediaID getMediaID()
    {
        return mediaID;
    }
}
