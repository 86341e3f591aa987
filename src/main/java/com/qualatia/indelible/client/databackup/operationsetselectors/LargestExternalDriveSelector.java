/*
 * Base for operation-set selectors that holds system info, its volume manager and the given
 * operation set manager for subclasses, and passes the default-destination query straight to that
 * manager.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.OperationSetSelector;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.VolumeManager;

import org.apache.log4j.Logger;

public abstract class LargestExternalDriveSelector implements OperationSetSelector 
{
	protected SystemInfo systemInfo;
	protected VolumeManager volumeManager;
	protected OperationSetManager osm;
	Logger logger;
	
	public LargestExternalDriveSelector(OperationSetManager inOSM)
	{
		systemInfo = SystemInfo.getSystemInfo();
		volumeManager = systemInfo.getVolumeManager();
		osm = inOSM;
		// getClass() returns the runtime subclass, so log output carries the concrete selector's
		// name.
		logger = Logger.getLogger(getClass());
	}
	
	public BackupDest getDefaultDestination()
	{
		BackupDest returnDest = null;
		
		// The manager's result is returned unchanged, with no checks here.
		returnDest = osm.getDefaultDestination();
		return returnDest;
	}

}
