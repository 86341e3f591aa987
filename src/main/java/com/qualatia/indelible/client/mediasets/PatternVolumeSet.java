/*
 * Names volumes from a prefix, a five-digit zero-padded counter and a suffix, and gives each new
 * volume record a fresh media ID. The constructor makes volume 1 current. advanceMedia moves the
 * current record into the used list, builds the next one, and then asks object storage to save the
 * set. A storage failure is logged and does not stop the advance, so the set in memory can get
 * ahead of the stored one.
 */
package com.qualatia.indelible.client.mediasets;

import com.qualatia.indelible.client.objectstorage.MediaSetStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * 
 * Volume set that uses a pattern of $PRESTRING$$####NN$$POSTSTRING$
 *
 */
public class PatternVolumeSet extends VolumeSet {
    private static final long serialVersionUID = 3618142246999045173L;
    protected String preString;
    protected String postString;
    protected int currentVolumeNum;
    
    
    /**
     * Constructs a new PatternVolumeSet
     * @param inPreString
     * @param inPostString
     */
    public PatternVolumeSet(String inPreString, String inPostString)
    {
        preString = inPreString;
        if (preString == null)
            preString = "";
        postString = inPostString;
        if (postString == null)
            postString = "";
        currentVolumeNum = 1;
        // setNewOID uses the static factory in MediaSet, so MediaSet.setOIDFactory must run before
        // any instance is built.
        setCurMediaInfo(makeCurrentVolumeInfo());
	}

	public MediaInfo advanceMedia() throws MediaSetExhaustedException
	{
	    addUsedMedia(getCurrentMedia());
	    currentVolumeNum++;
	    setCurMediaInfo(makeCurrentVolumeInfo());
	    try
        {
            MediaSetStorage mss = ObjectStorage.getMediaSetStorage();
	        // When no storage is configured, the save is skipped and nothing is logged.
	        if (mss != null)
	            mss.updateMediaSet(this);
        } catch (RemoteException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught remote exception updating media info during advanceMedia"), e);
        } catch (IOException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught IOException updating media info during advanceMedia"), e);
        }
		// The counter never runs out, so this body never throws MediaSetExhaustedException.
		return getCurrentMedia();
	}

	public String getPreString() {
		return preString;
	}

	/**
	 * @return Returns the postString.
	 */
	public String getPostString() {
		return postString;
	}

	public boolean hasMultipleEntries() {
		// Always true, because the counter can keep producing further volumes.
		return true;
	}
    
    protected VolumeInfo makeCurrentVolumeInfo()
	{
    	String newVolumeNumString = "00000" + currentVolumeNum;
    	// Keeps the last five characters: 7 gives "000007" and then "00007"; from 100000 on only
    	// the low five digits remain, so 123456 gives "23456".
    	newVolumeNumString = newVolumeNumString.substring(newVolumeNumString.length() - 5);
		String newVolumeName = preString + newVolumeNumString + postString;
		VolumeInfo returnInfo = new VolumeInfo(newVolumeName);
		setNewOID(returnInfo);
		return returnInfo;
	}
}
