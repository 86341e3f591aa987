/*
 * Shared base for selectors that write to the operation set manager's default destination. It
 * gives subclasses the SystemInfo singleton, its volume manager and a per-class logger.
 * getDestinationName supplies the text used in proposal names, with a placeholder when no
 * destination is defined.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetSelector;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.VolumeManager;

import org.apache.log4j.Logger;

public abstract class DefaultDestinationDriveSelector implements PredefinedOperationSetSelector
{
    protected SystemInfo systemInfo = SystemInfo.getSystemInfo();
    protected OperationSetManager osm;
    /**
     * Field initializers run in declaration order, so this one must stay after systemInfo;
     * reversing them would dereference null.
     */
    protected VolumeManager volumeManager = systemInfo.getVolumeManager();
    Logger logger;
    public DefaultDestinationDriveSelector(OperationSetManager inOSM)
    {
        logger = Logger.getLogger(getClass());
        osm = inOSM;
    }
    public BackupDest getDefaultDestination()
    {
        BackupDest returnDest = null;
        
        // Delegates to the manager given at construction. Subclasses treat a null result as "no
        // default destination" and fall back to a description-only proposal.
        returnDest = osm.getDefaultDestination();
        return returnDest;
    }
    
    protected String getDestinationName(BackupDest destination)
    {
        String destinationName;
        if (destination != null)
            destinationName = destination.toString();
        else
            destinationName = "<not defined>";
        return destinationName;
    }
}
