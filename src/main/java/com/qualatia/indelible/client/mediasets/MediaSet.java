package com.qualatia.indelible.client.mediasets;

import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.oid.ObjectIDFactory;

import java.io.IOException;
import java.util.Iterator;

public abstract class MediaSet extends SimpleIndelibleObject
{
	private static final long serialVersionUID = 3618143356999045173L;
	protected String mediaSetName;
    /**
     * Shared by all media sets. setOIDFactory must run before any set creates media, or setNewOID
     * throws NullPointerException.
     */
    static protected ObjectIDFactory oidFactory;
    
    public MediaSet()
    {
        super();
    }
    /**
     * @return an iterator for used media
     * 
     */
    public abstract Iterator getUsedMediaIterator();
    /**
     * @return the current media to be used
     * 
     */
    public abstract MediaInfo getCurrentMedia();
    /**
     * Advances to the next volume.  The current volume will be added to the used volumes.  The current volume
     * will be set to the new volume to use
     * @throws MediaSetExhaustedException
     * 
     */
    public abstract MediaInfo advanceMedia() throws MediaSetExhaustedException;
    
    /**
     * Sets the name of the media set for display to the user
     * @param newName = new name of media set
     */
    public void setName(String newName)
    {
    	mediaSetName = newName;
    }
    
    public String getName()
    {
    	return mediaSetName;
    }
    
    /**
     * Indicates whether the media set has multiple entries or only one entry that is either used or to be used. 
     * @return
     */
    public abstract boolean hasMultipleEntries();
    
    public static void setOIDFactory(ObjectIDFactory inOIDFactory)
    {
        oidFactory = inOIDFactory;
    }
    
    /**
     * Gives a record its ID exactly once. A record that already has an ID is rejected, so its
     * identity never changes.
     */
    protected void setNewOID(MediaInfo infoToUpdate)
    {
        if (infoToUpdate.mediaID != null)
        {
            throw new IllegalArgumentException("Cannot change OID on MediaInfo"); 
        }
        infoToUpdate.mediaID =
            (MediaID) oidFactory.getNewOID(MediaInfo.class);
    }

    /**
     * The default open and close do nothing. Subclasses override them to start or finish a backup
     * cycle.
     */
    public void open() throws IOException
    {
        
    }
    
    public void close() throws IOException
    {
        
    }
}
