/*
 * Tracks Windows volumes from WMI disk notifications and answers volume queries from that list.
 * The constructor creates a WindowsWMI with this object as listener and starts a daemon thread
 * that begins monitoring and requests all drives. Each mount, unmount, media-change or completion
 * callback spawns a thread that runs processDiskArbitrationEvent, which edits volumeCores and
 * volumesByPath under the volumeCores monitor and fires volumeAdded or volumeRemoved property
 * events. Query methods first call waitForVolumes, which blocks on this object's monitor until
 * volumesUpdated and volumesPolledOnce are both true or 10000 ms pass. Completion events set
 * volumesUpdated, and set volumesPolledOnce under the conditions noted there.
 */
package com.qualatia.util.windows;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLevel;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WindowsVolumeManager extends VolumeManager implements Runnable, WMIListenerEvent 
{
    /**
     * 10 * 1000 = 10000 ms; waitForVolumes waits in slices of 10000 / 4 = 2500 ms, so with no
     * notifyAll it gives up on the fourth wake, the first one at or past 10000 ms.
     */
    static long kMaxDiskArbWaitTime = 10*1000l;		// If we've been waiting for volume updates for more than this long, we will stop waiting

    /**
     * Log level for the routine tracing messages in this class; changing it alters only what is
     * logged.
     */
    Level pollLevel = iGeekLevel.INFO;
    Thread volumePollThread;
    /**
     * Both must be true for waitForVolumes to return early. Mount, unmount and media events clear
     * volumesUpdated and completions set it, while volumesPolledOnce is only ever set to true and
     * never cleared here.
     */
    boolean volumesUpdated = false, volumesPolledOnce = false;
    boolean waitingForPoll = false;
    /**
     * Once set, waitForVolumes returns at once for the life of the object, even while the flags
     * are false, so callers then read whatever lists exist.
     */
    boolean waitedTooLong = false;
    /**
     * Set true when a WMI callback arrives and false when an event-processing thread finishes;
     * with several events in flight, the first thread to finish clears it.
     */
    boolean volumePollRunning;
    
    Hashtable<String,Volume> volumes;
    /**
     * Ordered list of known volume holders. Its own monitor guards both it and volumesByPath: the
     * event and query code here takes that monitor before touching either collection, and
     * addVolumeCore is only called while it is held.
     */
    ArrayList<VolumeCoreHolder> volumeCores;
    /**
     * Maps a core's mount point string to its holder, so getVolumeForPath finds a volume without
     * scanning the list.
     */
    Hashtable<String, VolumeCoreHolder> volumesByPath;
    /**
     * Type of the last mount, unmount or media-change event; the completion handler uses it to
     * tell a mount completion from any other.
     */
    int lastEvent;
    WindowsWMI wmi;
    Logger logger;
    
	
	/**
	 * Fields and the WMI bridge are set up before the poll thread starts, because run() on that
	 * thread calls into wmi, whose callbacks reach the On* methods that use these collections. The
	 * daemon flag keeps the thread from holding the JVM open.
	 */
	public WindowsVolumeManager(CheckCorrectDispatchThread checker)
	{
		super(checker);
                logger = Logger.getLogger(getClass());
		volumeCores = new ArrayList<VolumeCoreHolder>();
		volumesByPath = new Hashtable<String, VolumeCoreHolder>();
		volumes = new Hashtable<String, Volume>();
                wmi = new WindowsWMI(this);
                logger.log(pollLevel, "Setting System Volume mount Hook");
                volumePollRunning = true;
                volumePollThread = new Thread(this,"Volume PollThread");
                volumePollThread.setDaemon(true);
                volumePollThread.start();
	}
	
	/**
	 * Waits, in quarter slices of kMaxDiskArbWaitTime, for DiskArb volume updates to complete
	 * since some volume messages are received on an async basis and we want to be sure to not return stale volume data.
	 * Gives up for good once kMaxDiskArbWaitTime has passed.
	 */
	synchronized void waitForVolumes()
	{
            long timeWaited = 0l;
            long waitStart = System.currentTimeMillis();
            // Each pass returns as soon as both flags are true; otherwise it waits up to 2500 ms,
            // and a notifyAll from a completion can end a wait early. Example: with no
            // notifications, wakes come near 2500, 5000, 7500 and 10000 ms, and only the last has
            // timeWaited >= 10000, which sets waitedTooLong.
            while (!waitedTooLong)
            {
                if (volumesUpdated && volumesPolledOnce)
                    return;
                try 
                {	
                    // wait releases this object's monitor, which lets the completion handler enter
                    // synchronized(this), set volumesUpdated and call notifyAll.
                    wait(kMaxDiskArbWaitTime/4L);	// wait a couple seconds so that other updates can happen
                    timeWaited = System.currentTimeMillis() - waitStart;
                    logger.debug("volumes should be updated now volumesUpdated = "+volumesUpdated+" volumesPolledOnce = "+volumesPolledOnce);
                    if (timeWaited < kMaxDiskArbWaitTime)
                        continue;
                    logger.error("Waited too long for volumes to be updated - no longer waiting on volume updates");
                    waitedTooLong = true;
                    break;
                }
                catch (InterruptedException e) 
                {
                	// An interrupt is logged and the loop waits again. Time already spent still
                	// counts, because timeWaited is always measured from waitStart.
                	Logger exceptionLogger = Logger.getLogger(getClass());
                	exceptionLogger.error("Caught exception InterruptedException", e);
                }					
            }
	}
	
	/**
	 * Appends the holder to volumeCores and indexes it by its core's mount point. A second holder
	 * with the same mount point replaces the first in volumesByPath, but both stay in the list. A
	 * null mount point makes Hashtable.put throw NullPointerException after the list append.
	 */
	public void addVolumeCore(VolumeCoreHolder holder)
	{
		volumeCores.add(holder);
		String nameKey = holder.getCore().getMountPoint();
		volumesByPath.put(nameKey, holder);
	}
	
	/**
	 * An IOException from makeVolumeRoot propagates, and no volume is returned.
	 */
	WindowsVolume makeVolumeForCore(WindowsVolumeCore newCore) throws IOException
	{
            WindowsVolume volume = new WindowsVolume(newCore);
            volume.setRoot(volume.makeVolumeRoot(newCore.getMountPoint()));
            return volume;
	}
	
	/**
	 * Tries a lookup without waiting first, and looks again after waitForVolumes only on a miss,
	 * so a known volume is found with no delay. Each miss logs an error, so a volume found on the
	 * second try still leaves one error line.
	 */
	public WindowsVolumeCore getCoreForVolume(WindowsVolume findVolume) 
	{
		WindowsVolumeCore returnCore = getCoreForVolume(findVolume, false);
		if (returnCore == null)	// We may be coming up or we may have an old listing
		{
			returnCore = getCoreForVolume(findVolume, true);
		}
		return returnCore;
	}

	/**
	 * Returns the core of the first holder whose cached volume has the same name as findVolume.
	 * Holders with no cached volume or no name are skipped. A null or empty name on findVolume
	 * skips the search and returns null.
	 */
	public WindowsVolumeCore getCoreForVolume(WindowsVolume findVolume, boolean waitForVolumes) {
		if (waitForVolumes)
			waitForVolumes();
		if (findVolume.getVolumeName() != null && ! findVolume.getVolumeName().isEmpty())
		{

			logger.log(pollLevel, "getCoreForVolume - get Identifier");

			logger.log(pollLevel, "getCoreForVolume - Entering volumeCores synchronized block");

			synchronized(volumeCores)
			{
				Iterator<VolumeCoreHolder> volumeCoreIterator = volumeCores.iterator();
				VolumeCoreHolder curHolder;
				while (volumeCoreIterator.hasNext())
				{
					curHolder = volumeCoreIterator.next();
					if (curHolder.getCachedVolume() != null)
					{
						if (curHolder.getCachedVolume().getVolumeName() != null)
						{
							WindowsVolume catchedVolume = curHolder.getCachedVolume();

							if (catchedVolume.getVolumeName().equals(findVolume.getVolumeName()))
							{
								logger.log(pollLevel, "getCoreForVolume - Exiting volumeCores synchronized block");
								return curHolder.getCore();
							}
						}
					}
				}
			}
			logger.log(pollLevel, "getCoreForVolume - Exiting volumeCores synchronized block");
		}
		logger.error("Cannot find volume core for '"+findVolume.getVolumeName()+"'("+findVolume.getFsType()+","+findVolume.getDeviceName()+")");
		return null;
	}

        @Override
	public Volume[] getVolumes()
	{
		ArrayList<Volume> returnList = new ArrayList<Volume>();
		logger.log(pollLevel, "Entering getVolumes");
		waitForVolumes();

		synchronized (volumeCores) {
			for (int curVolumeNum = 0; curVolumeNum < volumeCores.size(); curVolumeNum++) {

				VolumeCoreHolder curHolder = volumeCores.get(curVolumeNum);

				// Only holders whose core has infoRead set are listed, so a volume still loading
				// in the background is left out until its info is read.
				if (curHolder.getCore().infoRead)
					returnList.add(curHolder.getCachedVolume());
			}
		}

		// The result's runtime type is WindowsVolume[], which lets the drive filters below cast
		// each element.
		WindowsVolume [] returnVolumes = new WindowsVolume[returnList.size()];
		returnVolumes = returnList.toArray(returnVolumes);
		logger.log(pollLevel, "Exiting getVolumes");

		return (returnVolumes);
	}
	

         @Override
	public Volume getBootDrive() {
            try {
                return getVolumeForPath(System.getenv("SystemDrive")+"\\");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
	}

        @Override
	public Volume[] getExternalDrives() {
		logger.debug("getExternalDrives - calling getVolumes()");

		Volume [] allVolumes = getVolumes();
		ArrayList<Volume> returnVec = new ArrayList<Volume>();


		for(int curVolumeNum = 0; curVolumeNum < allVolumes.length; curVolumeNum++ )
		{
			if (((WindowsVolume)allVolumes[curVolumeNum]).core.isExternal() && allVolumes[curVolumeNum].isExternal())
				returnVec.add((WindowsVolume)allVolumes[curVolumeNum]);
		}

		Volume [] returnVolumes = new Volume[returnVec.size()];
		returnVec.toArray(returnVolumes);
		return(returnVolumes);

	}

        @Override
	public Volume[] getRemovableDrives() 
	{

		Volume [] allVolumes = getVolumes();
		ArrayList<Volume> returnVec = new ArrayList<Volume>();


		for(int curVolumeNum = 0; curVolumeNum < allVolumes.length; curVolumeNum++ )
		{
			if (((WindowsVolume)allVolumes[curVolumeNum]).core.isExternal() && allVolumes[curVolumeNum].isRemovable())
				returnVec.add((WindowsVolume)allVolumes[curVolumeNum]);
		}

		Volume [] returnVolumes = new Volume[returnVec.size()];
		returnVec.toArray(returnVolumes);
		return(returnVolumes);
	}

        @Override
	public Volume getVolumeForPath(String path) throws IOException
	{
		return (WindowsVolume)super.getVolumeForPath(path);
	}

        @Override
	public int mountVolume(User owner, Volume volumeToMount, long timeout, boolean userInteractionAllowed) 
	{
		if (volumeToMount.isOnline())
		{
			logger.debug("Volume "+volumeToMount+" is already mounted");
			return 0;
		}

                if (! (volumeToMount instanceof WindowsVolume))
                    return 3;
		if(volumeToMount.isRemote() == false)
		{
			logger.debug("Trying to mount USB volume "+volumeToMount+". Requiers User Interaction.");
			return 3;
		}
		else
		{
			logger.debug("Trying to mount volume "+volumeToMount);
			// Holding WindowsSecurityManager.Sync keeps other code that locks it from running
			// between these steps. The identity is reset, tokens are set and the owner is
			// impersonated before MapVolume and reverted afterwards, so the mapping is done as the
			// owner.
			synchronized(WindowsSecurityManager.Sync)
			{
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
				SystemInfo.getSystemInfo().getSecurityManager().runAsUser(owner);
	            	WindowsVolume wv = (WindowsVolume)volumeToMount;
	    		wv.MapVolume(timeout);
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			}
			
			// The root check runs after the revert and passes owner explicitly.
			if(volumeToMount.getRoot().exists(owner)){
				logger.debug("Volume "+volumeToMount+" mounted OK");
				return 0;
			}
			else{
				return 3;
			}

		}

	}

        @Override
	public int ensureMountablity(Volume volumeToPreflight) {
		return 0;
	}

        @Override
	public Volume getVolumeForPath(FilePath path) throws IOException 
	{
            for(int numRuns = 0; numRuns < 2; numRuns++)
            {
                    waitForVolumes();

                    VolumeCoreHolder returnHolder = null;
                    synchronized (volumeCores) {
                        // The key is the first two characters of the string form of the path's
                        // first element, matched against mount-point keys. An element shorter than
                        // two characters makes substring throw StringIndexOutOfBoundsException.
                        String key = path.subpath(0, 1).toString().substring(0, 2);
                        returnHolder = volumesByPath.get(key);
                    }
                    if (returnHolder != null)
                    {
                        WindowsVolumeCore curCore = returnHolder.getCore();
                        // If the core's info is not read yet, this blocks on the core's monitor
                        // until some thread calls notify on it. An interrupt is logged, and the
                        // cached volume is returned anyway.
                        synchronized (curCore) 
                        {
                            if (!curCore.infoRead)
                            {
                                try 
                                {
                                    curCore.wait();
                                } catch (InterruptedException e) 
                                {
                                    Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                                }
                            }
                        }
                        return returnHolder.getCachedVolume();
                    }
            }
            return null;
	}

	/**
	 * Carries one WMI event core to processDiskArbitrationEvent on its own thread; run fills in
	 * eventType, the constructor does not.
	 */
	class DiskArbitrationEventRunnable implements Runnable
	{
		WindowsVolumeManager manager;
		WindowsVolumeCore	evt;
		int eventType;
		
		public DiskArbitrationEventRunnable(WindowsVolumeManager manager, WindowsVolumeCore evt)
		{
			this.manager = manager;
			this.evt = evt;
		}
		public void run() {
                    try
                    {
                            eventType = evt.getEventType();
                            // A completion core always becomes kNotificationChangeCompletion, whatever event type
                            // it carries.
                            if (evt.IsCompletion())
                                eventType = WindowsVolumeCore.kNotificationChangeCompletion;
                            // Exceptions are logged, so the thread ends normally.
                            manager.processDiskArbitrationEvent(eventType, evt);
                    }catch(Exception e){
                        Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                    }
                   // Cleared whether processing succeeded or failed, as the last step of every
                   // event thread.
                   volumePollRunning = false;
		}
		
	}
	/**
	 * Each mount, unmount or media event first clears volumesUpdated and records lastEvent.
	 * Collection changes happen under the volumeCores monitor, and the property event is fired
	 * after that monitor is released. Any Throwable is logged and swallowed.
	 */
	public void processDiskArbitrationEvent(int eventType, WindowsVolumeCore newCore)
	{
            try
            {
                String diskMountpoint;
                Iterator<VolumeCoreHolder>volumeCoresIterator;
                PropertyChangeEvent changeEvent = null;
        		switch (eventType)
        		{
        		case WindowsVolumeCore.kNotificationMountEvent:	// mount
        			logger.debug("kNotificationMountEvent - "+newCore.getMountPoint()+" ,"+newCore.getProviderName());
                            volumesUpdated = false;
                            lastEvent = eventType;
                            synchronized(volumeCores)
                            {
                                VolumeCoreHolder newHolder = new VolumeCoreHolder(newCore);
                                // contains and indexOf rely on VolumeCoreHolder equality. A holder
                                // equal to a known one updates that volume's cached data in place
                                // and fires no event.
                                if (volumeCores.contains(newHolder))
                                {
                                    VolumeCoreHolder oldCoreHolder = volumeCores.get(volumeCores.indexOf(newHolder));
                                    oldCoreHolder.getCachedVolume().update(newHolder.getCore());
                                }
                                else
                                {
                                    addVolumeCore(newHolder);
                                    // The background loader is started before the cached volume is
                                    // read; if getCachedVolume is still null at that point, no
                                    // volumeAdded event is fired for this mount.
                                    loadVolumeInfoInBackground(newHolder);
                                    WindowsVolume cachedVolume = newHolder.getCachedVolume();
                                    if (cachedVolume != null)
                                    {
                                        changeEvent = new PropertyChangeEvent(this,
                                                    "volumeAdded", null, cachedVolume);
                                    }
                                }
                            }
                                if (changeEvent != null)
                                    this.fireEventOnCorrectThreadAsync(changeEvent);
                            // Set here as well as by the completion event. Waiters notice it on
                            // their next 2500 ms wake, since no notifyAll follows.
                            volumesUpdated = true;
                                break;
                        case WindowsVolumeCore.kNotificationUnmountEvent:	// unmount
                            logger.debug("kNotificationUnmountEvent - "+newCore.getMountPoint()+" ,"+newCore.getProviderName());
                                diskMountpoint = newCore.getMountPoint();
                                volumesUpdated = false;
                                lastEvent = eventType;
                                synchronized(volumeCores)
                                {
                                    // Removes the first holder whose core mount point equals the
                                    // event's, drops it from volumesByPath, and swaps in the event
                                    // core. An unmount for an unknown mount point changes nothing
                                    // and fires nothing. volumesUpdated stays false until a
                                    // completion arrives.
                                    volumeCoresIterator = volumeCores.iterator();
                                    while (volumeCoresIterator.hasNext())
                                    {
                                        VolumeCoreHolder curHolder = volumeCoresIterator.next();
                                        String mountpoint = curHolder.getCore().getMountPoint();
                                        if (diskMountpoint.equals(mountpoint))
                                        {
                                            volumeCoresIterator.remove();
                                            volumesByPath.remove(mountpoint);
                                            curHolder.setCore(newCore);
                                            WindowsVolume cachedVolume = curHolder.getCachedVolume();
                                            if (cachedVolume != null)
                                            {
                                                changeEvent =  new PropertyChangeEvent(this,
                                                        "volumeRemoved", null, cachedVolume);
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (changeEvent != null)
                                    this.fireEventOnCorrectThreadAsync(changeEvent);					
                                break;
        		case WindowsVolumeCore.kNotificationMedeaChangeEvent:	// media change
                            logger.debug("kNotificationMedeaChangeEvent - "+newCore.getMountPoint()+" ,"+newCore.getProviderName());
                            volumesUpdated = false;
                            lastEvent = eventType;
                            synchronized(volumeCores)
                            {
                                // Only a holder already in the list is handled, and the event's
                                // readiness is compared with the stored core's. Example: stored
                                // not ready and event ready gives volumeAdded; stored ready and
                                // event not ready gives volumeRemoved; equal states fire nothing
                                // but still store the new core.
                                VolumeCoreHolder newHolder = new VolumeCoreHolder(newCore);
                                if (volumeCores.contains(newHolder))
                                {
                                    VolumeCoreHolder oldCoreHolder = volumeCores.get(volumeCores.indexOf(newHolder));
                                    boolean laststate =  oldCoreHolder.getCore().getIsReady();
                                    boolean curentState = newHolder.getCore().getIsReady();
                                    WindowsVolume cachedVolume = oldCoreHolder.getCachedVolume();
                                    // When the known holder has no cached volume yet, the event's
                                    // holder is added as another list entry and loaded in the
                                    // background, and its cached volume, if any, is what an event
                                    // carries.
                                    if (cachedVolume == null)
                                    {
                                        addVolumeCore(newHolder);
                                        loadVolumeInfoInBackground(newHolder);
                                        cachedVolume = newHolder.getCachedVolume();
                                    }
                                    // laststate was read before this swap, so the comparisons
                                    // below still use the previous readiness.
                                    oldCoreHolder.setCore(newHolder.getCore());
                                    if (!laststate && curentState)
                                    {
                                        if (cachedVolume != null)
                                            changeEvent = new PropertyChangeEvent(this,
                                                 "volumeAdded", null, cachedVolume);
                                    }
                                    if (laststate && !curentState)
                                    {
                                        if (cachedVolume != null)
                                            changeEvent =  new PropertyChangeEvent(this,
                                                   "volumeRemoved", null, cachedVolume);
                                    }
                                }
                            }
                            if (changeEvent != null)
                            {
                                this.fireEventOnCorrectThreadAsync(changeEvent);
                            }
                                break;
        		case WindowsVolumeCore.kNotificationChangeCompletion:	// change completion
                                logger.debug("kNotificationChangeCompletion");
                                // A completion after any event other than a mount sets
                                // volumesUpdated and wakes every thread waiting in waitForVolumes.
                                if (lastEvent != WindowsVolumeCore.kNotificationMountEvent)
                                {
                                    synchronized (this)
                                    {
                                        volumesUpdated = true;
                                        logger.debug("diskArbFirstFinished set - notifying");
                                        notifyAll();
                                    }
                                }
                            else
                            {
                                // After a mount, volumesUpdated is set but waiters are not
                                // notified; they see the flag on their next timed wake.
                                synchronized (this)
                                {
                                    volumesUpdated = true;
                                    if (newCore.getIsReady())
                                    {
                                        // volumesPolledOnce is set only by a ready core whose
                                        // mount point contains the system drive. Until then,
                                        // waitForVolumes callers wait out the full 10000 ms.
                                        if (newCore.getMountPoint().contains(System.getenv("SystemDrive")))
                                        {
                                            // The sleep runs while this object's monitor is held,
                                            // so waitForVolumes callers cannot re-check the flags
                                            // for those 256 ms.
                                            Thread.sleep(256);
                                            volumesPolledOnce = true;
                                        }
                                    }
                                }
                            }
                                break;
        		}
            }
            catch(Throwable t)
            {
                logger.error(new ErrorLogMessage("Caught exception handling disk arb event"), t);
            }
	}
	
	/**
	 * Runs a background thread to load the base info for a volume.
	 * @param holderToLoad
	 */
	void loadVolumeInfoInBackground(VolumeCoreHolder holderToLoad)
	{
            // Each call starts a new daemon thread named after the core's mount point, so loading
            // never blocks the event thread.
            VolumeInfoLoader bgLoader = new VolumeInfoLoader(this, holderToLoad);
            Thread loaderThread = new Thread(bgLoader, holderToLoad.getCore().getMountPoint());
            loaderThread.setDaemon(true);
            loaderThread.start();
	}

        /**
         * Wraps the WMI arguments in a core tagged as a mount event and hands it to a new
         * processing thread, so the callback returns without waiting. Each event gets its own
         * thread, and nothing here orders those threads.
         */
        public void OnDiskMount(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
            volumePollRunning = true;
            WindowsVolumeCore core = new WindowsVolumeCore(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, providerName);
            logger.log(pollLevel, "OnDiskMount - "+DeviceID+" ,"+FileSystem+" ,"+DriveType+" ,"+VolumeSerialNumber+" ,"+providerName);
            core.setEventType(WindowsVolumeCore.kNotificationMountEvent);
            Thread curProcessThread = new Thread(new DiskArbitrationEventRunnable(this, core),
                            "DiskArbitrationEvent processor");
            curProcessThread.start();
        }

        /**
         * Same hand-off as OnDiskMount, with the unmount event type.
         */
        public void OnDiskUnmount(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
            volumePollRunning = true;
            WindowsVolumeCore core = new WindowsVolumeCore(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, providerName);
            logger.log(pollLevel, "OnDiskUnmount - "+DeviceID+" ,"+DriveType+" ,"+providerName);
            core.setEventType(WindowsVolumeCore.kNotificationUnmountEvent);
            Thread curProcessThread = new Thread(new DiskArbitrationEventRunnable(this, core),
                            "DiskArbitrationEvent processor");
            curProcessThread.start();
        }

        /**
         * Same hand-off as OnDiskMount, with the media-change event type.
         */
        public void OnMedeaChange(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
            volumePollRunning = true;
            WindowsVolumeCore core = new WindowsVolumeCore(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, providerName);
            logger.log(pollLevel, "OnMedeaChange - "+DeviceID+" ,"+DriveType+" ,"+providerName);
            core.setEventType(WindowsVolumeCore.kNotificationMedeaChangeEvent);
            Thread curProcessThread = new Thread(new DiskArbitrationEventRunnable(this, core),
                            "DiskArbitrationEvent processor");
            curProcessThread.start();
        }

        /**
         * The core is both tagged and flagged as a completion, and the runnable routes a flagged
         * core to the completion case. Unlike the other callbacks, this one leaves
         * volumePollRunning alone.
         */
        public void OnChangeCompletion(int eventId, String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName) {
            WindowsVolumeCore core = new WindowsVolumeCore(DeviceID, FileSystem, Name, Compressed, VolumeSerialNumber, DriveType, providerName);
            logger.log(pollLevel, "OnChangeCompletion - "+DeviceID+" ,"+DriveType+" ,"+providerName);
            core.setEventType(WindowsVolumeCore.kNotificationChangeCompletion);
            core.setCompletion(true);
            Thread curProcessThread = new Thread(new DiskArbitrationEventRunnable(this, core),
                            "DiskArbitrationEvent processor");
            curProcessThread.start();
        }
	
        /**
         * Builds a volume for the core and either appends its volumeAdded event to eventsVector
         * for the caller to fire later, or fires it now when eventsVector is null. It does not add
         * the core to volumeCores.
         */
        void notifyCore(WindowsVolumeCore newCore, ArrayList<PropertyChangeEvent> eventsVector) throws IOException
	{
		logger.debug("notifyCore = "+newCore.getMountPoint());
		WindowsVolume newVolume = makeVolumeForCore(newCore);
		PropertyChangeEvent addEvent = new PropertyChangeEvent(this,
				"volumeAdded", null, newVolume);
		if (eventsVector != null)
		{
			logger.debug("Queuing volume added event for later execution");
			eventsVector.add(addEvent);
		}
		else
		{
			logger.debug("Executing volume added event now");
			fireEventOnCorrectThreadAsync(addEvent);
		}
	}

    @Override
    public void run() {
        logger.log(pollLevel, "Entering Volume Hooking thread");
        try{
        setVolumeHook();
        }
        catch (Throwable t)
        {
        	Logger exceptionLogger = Logger.getLogger(getClass());
        	exceptionLogger.error("Caught throwable", t);
        }
        logger.log(pollLevel, "Exiting Volume Hooking thread");
    }
    
    /**
     * Starts WMI monitoring first, then requests all current drives from wmi.
     */
    private void setVolumeHook()
    {
        wmi.MoniterStart();
        wmi.GetAllDrives();
    }

	@Override
	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed) {
		throw new UnsupportedOperationException("Not supported in Windows.");
	}
	
}
