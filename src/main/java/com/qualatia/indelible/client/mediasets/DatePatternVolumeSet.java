package com.qualatia.indelible.client.mediasets;

import com.qualatia.indelible.client.IndelibleClientPreferences;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

/**
 * This class implements a pattern volume set but defers naming the volume set until we actually do
 * a backup.  Naming a volume set starts at the beginning of a backup cycle.
 *
 */
public class DatePatternVolumeSet extends PatternVolumeSet
{
    private static final long serialVersionUID = -2796749741687436985L;
    private Date currentSetDate;

    public DatePatternVolumeSet(String inPreString, String inPostString)
    {
        super(inPreString, inPostString);
    }
    
    /**
     * Starts the media set for backup and names the first volume
     */
    public void open() throws IOException
    {
        // The date must be set before the name is built, because makeCurrentVolumeInfo formats it.
        // Each open restarts numbering at 1.
        currentSetDate = new Date();
        currentVolumeNum = 1;
        super.open();
        setCurMediaInfo(makeCurrentVolumeInfo());
    }
    
    /**
     * This is also reached from the PatternVolumeSet constructor before currentSetDate is
     * assigned. That first name has a null date, and open() replaces it.
     */
    protected VolumeInfo makeCurrentVolumeInfo()
    {
        String useAMPMStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.useAMPM");
        boolean useAMPM = true;
        
        // Only the exact value "N" selects the 24-hour pattern. A missing, empty or other value
        // keeps AM/PM.
        if (useAMPMStr != null && useAMPMStr.length() > 0 && useAMPMStr.equals("N"))
            useAMPM = false;
        
        String nameFormat;
        if (useAMPM)
            nameFormat = Messages.getString("DatePatternVolumeSet.AMPMVolumeSetNamePattern");
        else
            nameFormat = Messages.getString("DatePatternVolumeSet.24HRVolumeSetNamePattern");
        
        // Pattern arguments are {0} trimmed prefix, {1} set date, {2} trimmed suffix and {3}
        // volume number.
        String newVolumeName = MessageFormat.format(nameFormat, 
                new Object[] {preString.trim(), currentSetDate, postString.trim(), new Integer(currentVolumeNum)});
        VolumeInfo returnInfo = new VolumeInfo(newVolumeName);
        setNewOID(returnInfo);
        return returnInfo;
    }
}
