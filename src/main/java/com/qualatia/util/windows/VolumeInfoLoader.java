/*
 * Loads one holder's volume attributes on a worker thread. It then builds a WindowsVolume through
 * the parent, caches it in the holder, and tells the parent about the core. Finally it wakes any
 * threads waiting on the holder's monitor.
 */
package com.qualatia.util.windows;

import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.windows.nativeifs.WindowsWMINative;

import org.apache.log4j.Logger;

class VolumeInfoLoader implements Runnable {
	WindowsVolumeManager parent;
	
	VolumeCoreHolder		holderToLoad;
	WindowsWMINative wmiRoutines = new WindowsWMINative()
			;
	Logger logger;
	public VolumeInfoLoader(WindowsVolumeManager parent, VolumeCoreHolder coreToLoad)
	{
		this.parent = parent;
		this.holderToLoad = coreToLoad;
		logger = Logger.getLogger(getClass());
	}
	@Override
	public void run() {
		try
		{
			WindowsVolumeCore coreToLoad = holderToLoad.getCore();
			String mountpoint = coreToLoad.getMountPoint();
			WindowsVolumeAttributesAndCapabilities attrsAndCaps = null;
            // Attributes are only fetched from a ready volume; otherwise null is stored and
            // logged.
            if (coreToLoad.getIsReady())
            {               
            	attrsAndCaps = coreToLoad.getAttributesAndCapabilities();
            }
            if (attrsAndCaps == null)
            {
            	logger.debug(new ErrorLogMessage("Caught error retrieving volume attributes for "+mountpoint));
            }
            coreToLoad.setMountPoint(mountpoint);

            coreToLoad.setAttributesAndCapabilities(attrsAndCaps);
            
			// At this point the attribs should be all set.  Generate the holder
			WindowsVolume volume = parent.makeVolumeForCore(coreToLoad);
			holderToLoad.setCachedVolume(volume);
			parent.notifyCore(coreToLoad, null);
			// notifyAll needs the holder's monitor, and it runs only after the cached volume is
			// set, so woken waiters can read it.
			synchronized(holderToLoad)
			{
				holderToLoad.notifyAll();
			}
            coreToLoad.setInfoRead(true);
		}
		catch (Throwable e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		// Runs even after a caught failure, so the parent is always flagged as updated.
		parent.volumesUpdated = true;
	}
}
