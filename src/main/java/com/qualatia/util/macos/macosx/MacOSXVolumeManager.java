/*
 * Tracks the file systems mounted on macOS and publishes volumeAdded, volumeRemoved and volumeName
 * property-change events as they come and go. pollVolumes rebuilds the volume list from getfsstat,
 * once in the constructor and then on a daemon thread every 10 seconds or whenever it is notified.
 * Between polls, Disk Arbitration events patch the same list. Shared state is the volumeCores
 * vector, guarded by its own monitor, plus readiness flags guarded by this object's monitor, on
 * which lookups such as getVolumes and getVolumeForDevID wait. Lookups resolve paths, device ids,
 * BSD names or aliases against those holders, and mountVolume and ensureMountablity use the alias
 * manager and the keychain for offline network volumes.
 */
package com.qualatia.util.macos.macosx;

import com.apple.cocoa.foundation.NSPathUtilities;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLevel;
import com.qualatia.util.macos.macosx.diskarbclient.DiskAppearedCompleteEvent;
import com.qualatia.util.macos.macosx.diskarbclient.DiskArbitrationClient;
import com.qualatia.util.macos.macosx.diskarbclient.DiskArbitrationEvent;
import com.qualatia.util.macos.macosx.diskarbclient.DiskArbitrationListener;
import com.qualatia.util.macos.macosx.diskarbclient.DiskArbitrationNativeRoutines;
import com.qualatia.util.macos.macosx.diskarbclient.NotificationCompleteEvent;
import com.qualatia.util.macos.macosx.diskarbclient.UnmountPostNotificationEvent;
import com.qualatia.util.macos.macosx.diskarbclient.VolumeNameChangedEvent;
import com.qualatia.util.macos.macosx.macerrors.MacOSXMacErrorException;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeAliasManagerRoutines;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeFileManagerRoutines;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeFileRoutines;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSecurityRoutines;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * MacOSXVolumeManager keeps track of all of the Volumes that are currently mounted.  Calls getFSStat to get
 * the mounted volume information.  Also makes use of Disk Arbitration to find out when volumes are mounted
 * or unmounted.  In the Mac OS X world, a volume is "a group of blocks with a file system that was mounted
 * by the operating system.
 * 
 */
public class MacOSXVolumeManager extends VolumeManager implements Runnable, DiskArbitrationListener
{
	public static final MacOSXFSType kHFSType = new MacOSXFSType("hfs", "HFS Standard");
	
	/**
	 * Wrappers for the native calls this class makes: file-system queries (getfsstat, statfs,
	 * lstat, getattrlist), alias resolution and keychain access. Each manager instance creates its
	 * own.
	 */
	MacOSXNativeFileRoutines nativeRoutines = new MacOSXNativeFileRoutines();
	MacOSXNativeFileManagerRoutines nativeFileManager = new MacOSXNativeFileManagerRoutines();
	MacOSXNativeAliasManagerRoutines nativeAliasManager = new MacOSXNativeAliasManagerRoutines();
	MacOSXNativeSecurityRoutines securityRoutines = new MacOSXNativeSecurityRoutines();
	Thread volumePollThread;
	/**
	 * Set true in the constructor once the first poll has completed. getVolumeForDevID and
	 * getVolumeForBSDDevName only force an extra poll when it is true.
	 */
	boolean volumePollRunning = false;
	/**
	 * False while an old-style Disk Arbitration pass is running after a disk-appeared event;
	 * waitForVolumes blocks until it is true again.
	 */
	boolean volumesUpdated = false;
	/**
	 * Set by the notification-complete event. run waits for it, for at most kMaxDiskArbWaitTime,
	 * before starting its poll loop.
	 */
	boolean diskArbFirstFinished = false;
	/**
	 * Set after each pollVolumes pass; waitForVolumes requires it as well as volumesUpdated.
	 */
	boolean volumesPolledOnce = false;
	/**
	 * Raised by a lookup that wants a fresh poll and cleared by pollVolumes when its pass
	 * finishes; the lookup re-checks it every second.
	 */
	boolean waitingForPoll = false;
	/**
	 * Once set, after the total wait reaches kMaxDiskArbWaitTime, waitForVolumes stops blocking
	 * and disk-appeared events no longer clear volumesUpdated.
	 */
	boolean waitedTooLong = false;
	/**
	 * True on systems newer than 10.2, in which case waitForVolumes returns at once.
	 */
	boolean newDiskArb = false;
	// The volume cores
	Vector<VolumeCoreHolder> volumeCores;
	/**
	 * Holds volumeAdded events back until Disk Arbitration reports that its disk-appeared pass is
	 * complete. It exists only on 10.2 and earlier; elsewhere it is null, so those events fire as
	 * they arrive.
	 */
	Vector <PropertyChangeEvent> volumeEvents;
	/**
	 * Maps a file system name from a disk-appeared event to its disk identifier, so mountVolume
	 * can ask Disk Arbitration to mount by volume name.
	 */
	Hashtable <String, String>disks;
	/**
	 * Used as a set, with key and value the same alias. It is cleared whenever a volume is added,
	 * so lookups that failed are retried after a mount.
	 */
	Hashtable <FSAlias, FSAlias> notFoundCache;	// Aliases that we have tried to resolve but couldn't find
	/**
	 * Source of device-tree entries for checkAndSetExternal.
	 */
	IORegistry ioRegistry;

	Logger logger;
	// There are old and new versions of Disk Arbitration.  Unfortunately this means we need to wait for half a
	// dozen different things in order to get a proper list of volumes in each
	DiskArbitrationClient diskArbClient;
	/**
	 * Log level used for the frequent polling trace messages.
	 */
	Level pollLevel = iGeekLevel.DEBUG;
	/**
	 * Set true in the constructor and not changed elsewhere in this class. Disk-appeared events
	 * therefore mark volumes as not updated until waitedTooLong is set.
	 */
	boolean oldDiskArb = false;

	public MacOSXVolumeManager(CheckCorrectDispatchThread dispatcher)
	{
		super(dispatcher);
		
		logger = Logger.getLogger(getClass());
	
		volumeCores = new Vector<VolumeCoreHolder>();
		disks = new Hashtable<String, String>();
		notFoundCache = new Hashtable<FSAlias, FSAlias>();
		ioRegistry = IORegistry.getIORegistry();
		// The cast assumes the running system info is the macOS variant.
		macOSXSystemInfo = (MacOSXSystemInfo)SystemInfo.getSystemInfo();
		oldDiskArb = true;
		// On 10.2 and earlier, added-volume events are queued until the notification-complete
		// event. On later systems they fire as they arrive and waitForVolumes does not block.
		if (macOSXSystemInfo.getOsMajorVersion() == 10 && macOSXSystemInfo.getOsMinorVersion() <= 2)
		{
			volumeEvents = new Vector <PropertyChangeEvent>();
		}
		else
		{
			volumeEvents = null;	// We should get events when the volumes are properly enumerated
			newDiskArb = true;
		}
		// The listener is registered and the client started before the first poll, so disk events
		// feed the same volumeCores list that pollVolumes fills.
		diskArbClient = DiskArbitrationClient.getDiskArbitrationClient();
		diskArbClient.addDiskArbitrationListener(this);
		diskArbClient.start();
		// The first poll runs on the constructing thread, so volumeCores already holds the mounted
		// volumes when the constructor returns. Both readiness flags are then set so lookups need
		// not wait for it.
		pollVolumes();
		volumesUpdated = true;
		volumesPolledOnce = true;
		logger.log(pollLevel, "Setting volume poll running to true");
		// Set before the thread starts, so lookups can already request a forced poll.
		volumePollRunning = true;
		volumePollThread = new Thread(this, "Volume PollThread");
		// Daemon because run loops forever and must not keep the JVM alive.
		volumePollThread.setDaemon(true);
		volumePollThread.start();
	}

	/**
	 * This synchronized method is called by other threads so that they can wait
	 * until the volumes have been correctly read from the Disk Arbitration
	 * system.
	 */
	
	synchronized void waitForVolumes()
	{
		// We might have new Disk Arbitration so we don't need to wait for them to do their work
		if (newDiskArb)
			return;
		
		// Total time spent waiting across wake-ups. For example, wake-ups after 4000, 4000 and
		// 2500 ms add up to 10500, which passes the 10000 ms limit; waitedTooLong is then set and
		// no caller waits again.
		long timeWaited = 0;
		// Loops because notifyAll also fires for unrelated reasons, such as a lookup requesting a
		// poll. Waiting continues only while either flag is still false.
		while (!waitedTooLong && (!volumesUpdated || !volumesPolledOnce))
		{
			try
			{
				long waitStart = System.currentTimeMillis();
				wait(kMaxDiskArbWaitTime);
				timeWaited = timeWaited + (System.currentTimeMillis() - waitStart);
				logger.debug("volumes should be updated now volumesUpdated = "+volumesUpdated+" volumesPolledOnce = "+volumesPolledOnce);
				if (timeWaited >= kMaxDiskArbWaitTime)
				{
					logger.error("Waited too long for volumes to be updated - no longer waiting on volume updates");
					waitedTooLong = true;
					return;
				}
			} catch (InterruptedException e)
			{
				// An interruption is logged and the loop goes back to waiting.
				Logger logger = Logger.getLogger(getClass());
				logger.error("Caught exception InterruptedException", e);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getVolumes()
	 */
	
	public Volume[] getVolumes()
	{
		logger.log(pollLevel, "Entering getVolumes");
		waitForVolumes();
		// Copies the cached Volume from each holder under the volumeCores lock. The array is a
		// snapshot, so later mounts or unmounts do not change it.
		synchronized(volumeCores)
		{
			Volume[] returnVolumes = new Volume[volumeCores.size()];
			for (int curVolumeNum = 0; curVolumeNum < volumeCores.size(); curVolumeNum++)
			{
				VolumeCoreHolder curHolder = volumeCores.get(curVolumeNum);
				returnVolumes[curVolumeNum] = curHolder.getCachedVolume();
			}
			return returnVolumes;
		}
	}
	
	/**
	 * Bound in milliseconds on Disk Arbitration waits, used both as the length of a single wait
	 * and as the total budget.
	 */
	static long kMaxDiskArbWaitTime = 10000;
	/**
	 * Both trusted-application objects are created on the first call to ensureMountablity.
	 */
	private SecTrustedApplication resolveAliasApp;
	private SecTrustedApplication executorResolveAliasApp;
	private MacOSXSystemInfo macOSXSystemInfo;

	
	public void run()
	{
		logger.log(pollLevel, "Poll thread entered");
		// Startup phase: wait until the notification-complete event sets diskArbFirstFinished,
		// giving up after kMaxDiskArbWaitTime in total.
		synchronized(this)
		{
			long timeWaited = 0;
			while (!diskArbFirstFinished && timeWaited < kMaxDiskArbWaitTime)
			{
				try
				{
					long waitStart = System.currentTimeMillis();
					logger.log(pollLevel, "Waiting for diskArbFirstFinished");
					wait(kMaxDiskArbWaitTime);
					timeWaited = timeWaited + (System.currentTimeMillis() - waitStart);
					logger.log(pollLevel, "diskArbFirstFinished should be ready now");
				} catch (InterruptedException e)
				{
					Logger logger = Logger.getLogger(getClass());
					logger.error("Caught exception InterruptedException", e);
				}
			}
			// A timeout here also ends any later waiting in waitForVolumes.
			if (timeWaited >= kMaxDiskArbWaitTime)
				waitedTooLong = true;
			volumesUpdated = true;		// We may have timed out waiting for the volumes to be updated, go ahead and mark them as updated
			// Wakes callers blocked in waitForVolumes.
			notifyAll();
		}
		logger.log(pollLevel, "Entering poll loop");
		// Poll loop: one pass every 10 seconds, or sooner when another thread calls notifyAll on
		// this object, as lookups and the notification-complete event do. Interruptions simply
		// start the next pass.
		while(true)
		{
			pollVolumes();
			synchronized(this)
			{
				try
				{
					wait(10000);		// Whether or not we get batch events, go through and do a double-check
				}catch(InterruptedException e)
				{
					
				}
			}
		}
		
	}
	
	/**
	 * Rebuilds the list of mounted file systems, reconciles it with volumeCores and then fires the
	 * resulting events. It runs in the constructor, on the poll thread and from mountVolume.
	 */
	private void pollVolumes()
	{
		Vector <MacOSXVolumeCore>volumeVec = new Vector<MacOSXVolumeCore>();
		try
		{
			volumeVec.removeAllElements();
			// A null buffer asks only for the count. The buffer is then sized at 272 bytes per
			// file system; for example, 5 mounts give 1360 bytes.
			int numFSMounted = nativeRoutines.getfsstat(null, 0);
			logger.log(pollLevel, "Number of file systems mounted = "+numFSMounted);
			byte [] fsInfoBuf = new byte[numFSMounted * 272];
			// Iterates on the count this second call returns, which can differ from the first if a
			// mount changes in between.
			int numStatStructsReturned = nativeRoutines.getfsstat(fsInfoBuf, 0);
			for (int curStatNum = 0; curStatNum < numStatStructsReturned; curStatNum++)
			{

				// Record n starts at byte n * 272; for example, the fourth record (n = 3) starts
				// at byte 816.
				StatFSStructure curStatFS = new StatFSStructure(fsInfoBuf, curStatNum * 272);
				String volumeName = NSPathUtilities.displayNameAtPath(curStatFS.getF_mntonname());
				// Attributes come from a table keyed by fs type. Unknown types are queried
				// directly with getattrlist into a 1024-byte buffer.
				MacOSXVolumeAttributesAndCapabilities attrsAndCaps = MacOSXVolumeAttributesAndCapabilities.getAttributesAndCapabilitiesForFSType(curStatFS.getF_fstypename());
				if (attrsAndCaps == null)
				{
					// No known attributes for this file system type, ask the volume itself
					byte [] volAttrs = new byte [1024];
					nativeRoutines.getattrlist(curStatFS.getF_mntonname(), volAttrs, 0, -1073610752, 0, 0, 0, 0);
					attrsAndCaps = new MacOSXVolumeAttributesAndCapabilities (volAttrs);
				}
				volumeVec.add(new MacOSXVolumeCore(curStatFS, volumeName, attrsAndCaps));
			}

			// Volumes need to be accessed in a synchronized manner.  We don't want to deadlock, though, so
			// collect the removed and added volumes and fire them AFTER we are done making vital changes to
			// the vector of volumes
			Vector<PropertyChangeEvent> addRemoveEvents = new Vector<PropertyChangeEvent>();
			logger.log(pollLevel, "poll thread - Entering volumeCores synchronized block");

			synchronized(volumeCores)
			{
				// Removal pass: any held core not equal to a core from this poll is dropped. A
				// removed event is queued only if the holder has a cached volume.
				Iterator<VolumeCoreHolder> oldVolumesIterator = volumeCores.iterator();
				while (oldVolumesIterator.hasNext())
				{
					VolumeCoreHolder oldHolder = oldVolumesIterator.next();
					MacOSXVolumeCore oldVolumeCore = oldHolder.getCore();
					if (!volumeVec.contains(oldVolumeCore))
					{
						logger.debug("Removing file system "+oldVolumeCore.volumeInfo.getF_mntonname());
						MacOSXVolume removeVolume = oldHolder.getCachedVolume();
						if (removeVolume != null)
						{
							PropertyChangeEvent removeEvent = new PropertyChangeEvent(this, "volumeRemoved", null, removeVolume);
							logger.log(pollLevel, "Queuing volume removed event for later");
							addRemoveEvents.add(removeEvent);
						}
						oldVolumesIterator.remove();													
					}
				}
				
				// Addition pass: a core matching an existing holder is left alone unless its mount
				// point moved. In that case the old holder is replaced and both a removed and an
				// added event are queued. Unmatched cores are added as new.
				for (int newVolumeNum = 0; newVolumeNum < volumeVec.size(); newVolumeNum++)
				{
					MacOSXVolumeCore newVolumeCore = volumeVec.get(newVolumeNum);
					// A holder wrapping only the core, with no volume, serves purely as the search
					// key.
					VolumeCoreHolder searchHolder = new VolumeCoreHolder(newVolumeCore, null);
					if (volumeCores.contains(searchHolder))		// This volume is already known, make sure it hasn't moved
					{
						int oldIndex = volumeCores.indexOf(searchHolder);
						VolumeCoreHolder oldHolder = volumeCores.get(oldIndex);
						// Remove and then re-add if the mntonname changes
						if (!oldHolder.getCore().volumeInfo.getF_mntonname().equals(newVolumeCore.volumeInfo.getF_mntonname()))
						{
							logger.debug("Core changed- old mntonname = "+oldHolder.getCore().volumeInfo.getF_mntonname()+", new mntonname = "+newVolumeCore.volumeInfo.getF_mntonname()+
									" sending remove event");
							MacOSXVolume removeVolume = oldHolder.getCachedVolume();
							if (removeVolume != null)
							{
								PropertyChangeEvent removeEvent = new PropertyChangeEvent(this, "volumeRemoved", null, removeVolume);
								logger.log(pollLevel, "Queuing volume removed event for later");
								addRemoveEvents.add(removeEvent);
							}
							volumeCores.remove(oldHolder);
							try {
								// An IOException while adding one core is logged, and the
								// remaining cores are still processed.
								addNewVolumeCore(newVolumeCore, addRemoveEvents);
							} catch (IOException e) {
								logger.error("Got IOException add new core "+newVolumeCore.volumeInfo.getF_mntfromname(), e);
							}
						}
					}
					else
					{
						try {
							addNewVolumeCore(newVolumeCore, addRemoveEvents);
						} catch (IOException e) {
							logger.error("Got IOException add new core "+newVolumeCore.volumeInfo.getF_mntfromname(), e);
						}
					}
				}
			}
			// Releases getVolumeForDevID and getVolumeForBSDDevName, which spin until
			// waitingForPoll is false, as well as callers of waitForVolumes.
			synchronized(this)
			{
				logger.log(pollLevel, "Setting volumesPolledOnce = true and notifying");
				volumesPolledOnce = true;
				waitingForPoll = false;
				notifyAll();
			}
			// For a moved mount point the removed event fires before the added one, because they
			// were queued in that order.
			for (int curEventNum = 0; curEventNum < addRemoveEvents.size(); curEventNum++)
			{
				logger.log(pollLevel, "Firing deferred event "+curEventNum);
				PropertyChangeEvent curEvent = addRemoveEvents.get(curEventNum);
				changeSupport.firePropertyChange(curEvent);
			}

		}
		catch (Exception e)
		{
			logger.error("Exception thrown in volume poll thread", e);
		}
		catch (Error e)
		{
			logger.error("Error thrown in volume poll thread", e);
		}
	}
	
	/**
	 * hfs and afpfs file systems get the HFS subclass; every other type gets the plain
	 * MacOSXVolume.
	 */
	MacOSXVolume makeVolumeForCore(MacOSXVolumeCore newCore) throws IOException
	{
		MacOSXVolume newVolume;
		String fsType = newCore.volumeInfo.getF_fstypename();
		if (fsType.equals("hfs") || fsType.equals("afpfs"))
			newVolume = new MacOSXHFSVolume(newCore);
		else
			newVolume = new MacOSXVolume(newCore);

		return newVolume;
	}
	/**
	 * Marks the core external if needed, wraps it in a new volume and holder, appends it to
	 * volumeCores, then queues or fires a volumeAdded event. Every caller in this class holds the
	 * volumeCores lock around the call. A null eventsVector means the event fires at once, on the
	 * caller's thread.
	 */
	void addNewVolumeCore(MacOSXVolumeCore newCore, Vector eventsVector) throws IOException
	{
		logger.debug("Adding file system "+newCore.volumeInfo.getF_mntonname());
		checkAndSetExternal(newCore);
		MacOSXVolume newVolume = makeVolumeForCore(newCore);
		VolumeCoreHolder holder = new VolumeCoreHolder(newCore, newVolume);
		volumeCores.add(holder);
		// A new mount may make an alias resolvable that failed before, so the whole not-found
		// cache is discarded.
		notFoundCache.clear();
		PropertyChangeEvent addEvent = new PropertyChangeEvent(this, "volumeAdded", null, newVolume);
		if (eventsVector != null)
		{
			logger.debug("Queuing volume added event for later execution");
			eventsVector.add(addEvent);
		}
		else
		{
			logger.debug("Executing volume added event now");
			changeSupport.firePropertyChange(addEvent);
		}
		
	}
	/**
	 * Scan through the IORegistry looking for signs that this volume is connected through a Firewire or USB connection. 
	 * If we find those signs, we conclude that the volume is external
	 */
	
	void checkAndSetExternal(MacOSXVolumeCore checkVolumeCore)
	{
		// The BSD name is the last component of the mount-from path; for example, /dev/disk2s1
		// gives disk2s1. If no registry entry matches, the external flag is left untouched.
		File deviceFile = new File(checkVolumeCore.volumeInfo.getF_mntfromname());
		String deviceName = deviceFile.getName();
		IORegistryEntry[] deviceEntry = ioRegistry.lookupByBSDName(deviceName);
		if (deviceEntry == null || deviceEntry.length == 0)
		{
			logger.log(pollLevel, "Cannot find IORegistry entry for " + deviceName);
			return;
		}
		// Only the first matching entry is examined. The walk then climbs through its parents
		// until one shows FireWire or USB.
		IORegistryEntry curEntry = deviceEntry[0];
		
		// Each entry is released when the walk leaves it, either on a match just before returning
		// or after its parent is fetched. The loop ends when getParent yields null.
		while(curEntry != null)
		{
			String checkValue;
			if ((checkValue = curEntry.getProperty("Physical Interconnect")) != null)
			{
				if (checkValue.equals("FireWire"))
				{
					checkVolumeCore.setExternal(true);
					curEntry.release();
					return;
				}
				if (checkValue.equals("USB"))
				{
					checkVolumeCore.setExternal(true);
					curEntry.release();
					return;
				}
			}
			// Lower-case device_type values are checked as a second sign of the same buses.
			if ((checkValue = curEntry.getProperty("device_type")) != null)
			{
				if (checkValue.equals("ieee1394"))
				{
					checkVolumeCore.setExternal(true);
					curEntry.release();
					return;
				}
				if (checkValue.equals("usb"))
				{
					checkVolumeCore.setExternal(true);
					curEntry.release();
					return;
				}
			}
			if ((checkValue = curEntry.getProperty("IOProviderClass")) != null)
			{
				if (checkValue.equals("IOFireWireSBP2LUN"))
				{
					checkVolumeCore.setExternal(true);
					curEntry.release();
					return;
				}
			}
			IORegistryEntry previousEntry = curEntry;
			curEntry = curEntry.getParent();
			previousEntry.release();
		}
	}
	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getVolumeForPath(com.qualatia.util.FilePath)
	 */
	
	public Volume getVolumeForPath(FilePath path) throws IOException
	{
		// A null path gives null; otherwise the path string is looked up.
		if (path == null)
			return null;
		return getVolumeForPath(path.getPath());
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getVolumeForPath(java.lang.String)
	 */
	
	public Volume getVolumeForPath(String path) throws IOException
	{
		if (path == null)
			return null;
		// lstat does not follow a final symbolic link, so a link is placed on the volume that
		// holds the link itself.
		StatStructure stats = new StatStructure();
		int result = nativeRoutines.lstat(path, stats);
		if (result != 0)
		{
			// ENOENT becomes FileNotFoundException; any other non-zero result becomes a plain
			// IOException carrying the code.
			switch(result)
			{
			case MacOSXNativeErrors.ENOENT:
				throw new FileNotFoundException(path+" does not exist");
			default:
				throw new IOException(path +" got "+result+" error from lstat");
			}
		}
		// The device id from lstat is matched against each volume's volumeDevID.
		int checkDevID = stats.st_dev;
		return getVolumeForDevID(checkDevID);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getVolumeForDevIDFast(int)
	 */
	
	public Volume getVolumeForDevIDFast(int checkDevID)
	{
		// Unlike getVolumeForDevID, this neither waits for Disk Arbitration nor forces a fresh
		// poll on a miss. A volume mounted since the last poll therefore gives null.
		synchronized(volumeCores)
		{
			for (int curVolumeNum = 0; curVolumeNum < volumeCores.size(); curVolumeNum++)
			{
				VolumeCoreHolder curHolder = volumeCores.get(curVolumeNum);
				if (curHolder.getCachedVolume().volumeDevID == checkDevID)
					return curHolder.getCachedVolume();
			}
		}
		return null;
	}
	
	public Volume getVolumeForDevID(int checkDevID)
	{
		// At most two passes. If the first misses and the poll thread is running, a fresh poll is
		// forced before the second; a volume mounted a few seconds ago that no poll has seen yet
		// is found on the second pass.
		for(int numRuns = 0; numRuns < 2; numRuns++)
		{
			waitForVolumes();
			synchronized(volumeCores)
			{
				for (int curVolumeNum = 0; curVolumeNum < volumeCores.size(); curVolumeNum++)
				{
					VolumeCoreHolder curHolder = volumeCores.get(curVolumeNum);
					if (curHolder.getCachedVolume().volumeDevID == checkDevID)
					{
						return curHolder.getCachedVolume();
					}
				}
			}
			if (volumePollRunning && numRuns == 0)
			{
				synchronized(this)
				{
					waitingForPoll = true;
					// notifyAll wakes the poll thread from its 10-second wait, and the loop
					// re-checks every second until pollVolumes clears waitingForPoll.
					while(waitingForPoll)
					{
						notifyAll();
						try {
							wait(1000);
						} catch (InterruptedException e) {
							Logger logger = Logger.getLogger(getClass());
							logger.error("Caught exception InterruptedException", e);
						}
					}
				}
			}
		}
		return null;	// We couldn't find it
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getBootDrive()
	 */
	
	public Volume getBootDrive()
	{
		try {
			// The boot volume is the one holding /; any lookup failure yields null.
			return getVolumeForPath("/");
		} catch (IOException e) {
			// Couldn't find the boot disk
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getExternalDrives()
	 */
	
	public Volume[] getExternalDrives()
	{
		logger.debug("getExternalDrives - calling getVolumes()");
		// Filters a snapshot from getVolumes, so it waits for Disk Arbitration in the same way.
		// When nothing matches it returns an empty array, not null.
		Volume[] allVolumes = getVolumes();
		Vector<Volume> returnVec = new Vector<Volume>();
		for (int curVolumeNum = 0; curVolumeNum < allVolumes.length; curVolumeNum++)
		{
			if (allVolumes[curVolumeNum].isExternal())
				returnVec.add(allVolumes[curVolumeNum]);
		}
		Volume[] returnVolumes = new Volume[returnVec.size()];
		returnVec.toArray(returnVolumes);
		return returnVolumes;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.util.VolumeManager#getRemovableDrives()
	 */
	
	public Volume[] getRemovableDrives()
	{
		// Same filtering as getExternalDrives, but on isRemovable.
		Volume[] allVolumes = getVolumes();
		Vector<Volume> returnVec = new Vector<Volume>();
		for (int curVolumeNum = 0; curVolumeNum < allVolumes.length; curVolumeNum++)
		{
			if (allVolumes[curVolumeNum].isRemovable())
				returnVec.add(allVolumes[curVolumeNum]);
		}
		Volume[] returnVolumes = new Volume[returnVec.size()];
		returnVec.toArray(returnVolumes);
		return returnVolumes;
	}

	/**
	 * Applies Disk Arbitration events to volumeCores between polls: disk appeared, end of the
	 * appeared pass, unmount and rename. Other event types are ignored.
	 */
	public void receiveDiskArbitrationEvent(DiskArbitrationEvent evt)
	{
		switch(evt.getEventType())
		{
		case DiskArbitrationEvent.kDiskAppearedEvent:
			logger.debug("kDiskAppearedEvent");
			synchronized(this)
			{
				// With oldDiskArb set, this holds waitForVolumes callers until the completion
				// event arrives or the startup timeout passes.
				if (oldDiskArb && !waitedTooLong)	
					volumesUpdated = false;				// Indicate that new volumes have appeared and that we need to wait
			}
			DiskAppearedCompleteEvent appearedEvent = (DiskAppearedCompleteEvent)evt;
			String mountPoint = appearedEvent.getMountpoint();
			// Events without a mount point go straight to recording the disk identifier.
			if (mountPoint != null && mountPoint.length() > 0)
			{
				byte[] statBuf = new byte[272];
				int error;
				if ((error = nativeRoutines.statfs(mountPoint, statBuf)) != 0)
				{
					logger.error("Could not execute statFS on "+mountPoint+" error = "+error);
					// Early returns here also skip recording the disk identifier below.
					return;
				}
				StatFSStructure statFS = new StatFSStructure(statBuf, 0);
				FilePath mountPointPath = FilePath.getFilePath(mountPoint);
				FilePath parentPath = mountPointPath.getParent();
				// A path on the same file system as its parent is not a mount point, so the event
				// is ignored. The check is skipped when getParent returns the path itself.
				if (!parentPath.equals(mountPointPath))
				{
					if ((error = nativeRoutines.statfs(parentPath.getPath(), statBuf)) != 0)
					{
						logger.error("Could not execute statFS on "+parentPath.getPath()+" error = "+error);
						return;
					}
					StatFSStructure parentStatFS = new StatFSStructure(statBuf, 0);
					if (parentStatFS.getF_fsid() == statFS.getF_fsid())
					{
						logger.error("Got disk mounted event for "+mountPoint+" which is not a mount point, skipping");
						return;
					}
				}
				String fsName = NSPathUtilities.displayNameAtPath(mountPoint);
				MacOSXVolumeAttributesAndCapabilities attrsAndCaps = MacOSXVolumeAttributesAndCapabilities.getAttributesAndCapabilitiesForFSType(statFS.getF_fstypename());
				if (attrsAndCaps == null)
				{
					// No known attributes for this file system type, ask the volume itself
					byte [] volAttrs = new byte [1024];
					nativeRoutines.getattrlist(statFS.getF_mntonname(), volAttrs, 0, -1073610752, 0, 0, 0, 0);
					attrsAndCaps = new MacOSXVolumeAttributesAndCapabilities (volAttrs);
				}
				MacOSXVolumeCore newCore = new MacOSXVolumeCore(statFS, fsName, attrsAndCaps);
				synchronized(volumeCores)
				{
					VolumeCoreHolder searchHolder = new VolumeCoreHolder(newCore, null);
					// A volume already found by a poll keeps its holder; only a missing or empty
					// name is filled in from the new core.
					if (volumeCores.contains(searchHolder))
					{
						VolumeCoreHolder oldCoreHolder = volumeCores.get(volumeCores.indexOf(searchHolder));
						MacOSXVolumeCore oldCore = oldCoreHolder.getCore();
						if (oldCore.volumeName == null || oldCore.volumeName.equals(""))
							oldCore.setVolumeName(newCore.volumeName);
					}
					else
					{
						try {
							// volumeEvents is null on newer systems, so the added event fires at
							// once; on 10.2 and earlier it waits in the queue.
							addNewVolumeCore(newCore, volumeEvents);
						} catch (IOException e) {
							Logger logger = Logger.getLogger(getClass());
							logger.error("Caught exception IOException", e);
						}
					}
				}
			}
			if (appearedEvent.getFsName() != null)
				disks.put(appearedEvent.getFsName(), appearedEvent.getDiskIdentifier());
			break;
		case DiskArbitrationEvent.kNotificationCompleteEvent:
			{
				logger.debug("kNotificationCompleteEvent");
				NotificationCompleteEvent notifyCompleteEvent = (NotificationCompleteEvent)evt;
				// Only the completion of the disk-appeared pass is handled; other message types
				// are ignored.
				if (notifyCompleteEvent.getMessageType() == DiskArbitrationClient.kDiskArbCompletedDiskAppeared)
				{
					PropertyChangeEvent [] eventsToFire = new PropertyChangeEvent[0];
					synchronized(this)
					{
						volumesUpdated = true;
						diskArbFirstFinished = true;				// Necessary, if it previously timed out
						logger.debug("diskArbFirstFinished set - notifying");
						notifyAll();
						// Queued added events are copied and the queue cleared under this object's
						// lock, then fired after the lock is released.
						if (volumeEvents != null)
						{
							eventsToFire = new PropertyChangeEvent[volumeEvents.size()];
							eventsToFire = volumeEvents.toArray(eventsToFire);
							volumeEvents.removeAllElements();
						}
					}
					for (int curEventNum = 0; curEventNum < eventsToFire.length; curEventNum++)
					{
						PropertyChangeEvent curEvent = eventsToFire[curEventNum];
						changeSupport.firePropertyChange(curEvent);
					}
					synchronized(this)
					{
						notifyAll();		// Tell the volume checker thread that it needs to trigger volume updates now		
					}
				}
			}
			break;
		case DiskArbitrationEvent.kUnmountPostNotificationEvent:
			logger.debug("kUnmountPostNotificationEvent");
			UnmountPostNotificationEvent unmountEvent = (UnmountPostNotificationEvent)evt;
			// Failed unmounts leave the volume list unchanged.
			if (unmountEvent.getErrorCode() != 0)
				return;
			String diskIdentifier = unmountEvent.getDiskIdentifier();
			// Weird - sometimes the identifier is the mountpoint path
			if (diskIdentifier == null)
			{
				diskIdentifier = unmountEvent.getVolumePath();
				if (diskIdentifier == null)
				{
					return;	// Nothing to do, just give up
				}
			}
			
			PropertyChangeEvent removeEvent = null;
			synchronized(volumeCores)
			{
				Iterator<VolumeCoreHolder> volumeCoresIterator = volumeCores.iterator();
				// Identifiers starting with / are compared to mount points and others to the
				// device name; for example, disk3s1 matches a volume mounted from /dev/disk3s1.
				while(volumeCoresIterator.hasNext())
				{
					VolumeCoreHolder curHolder = volumeCoresIterator.next();
					boolean matches = false;
					if (diskIdentifier.startsWith("/"))
					{
						// Weird case where we were passed the mountpoint path instead of the identifier
						String curMountPoint = curHolder.getCore().volumeInfo.getF_mntonname();
						if (diskIdentifier.equals(curMountPoint))
							matches = true;
					}
					else
					{
						String deviceName = new File(curHolder.getCore().volumeInfo.getF_mntfromname()).getName();
						if (diskIdentifier.equals(deviceName))
							matches = true;
					}
					if (matches)
					{
						// The core is marked offline before its holder leaves the list.
						curHolder.getCore().online = false;
						volumeCoresIterator.remove();
						// If several holders match, all are removed, but only the last one's
						// removed event is kept and fired.
						removeEvent = new PropertyChangeEvent(this, "volumeRemoved", null, curHolder.getCachedVolume());
					}
				}
			}
			// Fired after the volumeCores lock is released.
			if (removeEvent != null)
				changeSupport.firePropertyChange(removeEvent);
			break;
			case VolumeNameChangedEvent.kVolumeNameChangedEvent:
				logger.debug("kVolumeNameChangedEvent");
				VolumeNameChangedEvent receivedNameChangeEvent = (VolumeNameChangedEvent)evt;
				String ncDiskIdentifier = receivedNameChangeEvent.getDiskIdentifier();
				String newVolumeName = null;
				PropertyChangeEvent nameChangeEvent = null;
				synchronized(volumeCores)
				{
					Iterator<VolumeCoreHolder> volumeCoresIterator = volumeCores.iterator();
					while(volumeCoresIterator.hasNext())
					{
						VolumeCoreHolder curHolder = volumeCoresIterator.next();
						boolean matches = false;
						// Matching works as in the unmount case.
						if (ncDiskIdentifier.startsWith("/"))
						{
							// Weird case where we were passed the mountpoint path instead of the identifier
							String curMountPoint = curHolder.getCore().volumeInfo.getF_mntonname();
							if (ncDiskIdentifier.equals(curMountPoint))
								matches = true;
						}
						else
						{
							String deviceName = new File(curHolder.getCore().volumeInfo.getF_mntfromname()).getName();
							if (ncDiskIdentifier.equals(deviceName))
								matches = true;
						}
						if (matches)
						{							
							String oldVolumeName = curHolder.getCore().volumeName; 
							String newMountPoint = receivedNameChangeEvent.getNewMountPoint();
							// Without a new mount point, the stored info and name stay as they are
							// and the event carries a null new name.
							if (newMountPoint != null && newMountPoint.length() > 0)
							{
								// Update the volumeInfo and name if needed
								byte[] statBuf = new byte[272];
								int error;
								if ((error = nativeRoutines.statfs(newMountPoint, statBuf)) != 0)
								{
									logger.error("Could not execute statFS on "+newMountPoint+" error = "+error);
									// These returns leave the whole event handler, so no name
									// event fires for this volume.
									return;
								}
								StatFSStructure statFS = new StatFSStructure(statBuf, 0);
								FilePath mountPointPath = FilePath.getFilePath(newMountPoint);
								FilePath parentPath = mountPointPath.getParent();
								if (!parentPath.equals(mountPointPath))
								{
									if ((error = nativeRoutines.statfs(parentPath.getPath(), statBuf)) != 0)
									{
										logger.error("Could not execute statFS on "+parentPath.getPath()+" error = "+error);
										return;
									}
									StatFSStructure parentStatFS = new StatFSStructure(statBuf, 0);
									if (parentStatFS.getF_fsid() == statFS.getF_fsid())
									{
										logger.error("Got disk mounted event for "+newMountPoint+" which is not a mount point, skipping");
										return;
									}
								}
								// The core's statfs data and name are replaced in place, so the
								// existing holder and cached volume stay in the list.
								curHolder.getCore().volumeInfo = statFS;
								newVolumeName = NSPathUtilities.displayNameAtPath(newMountPoint);
								curHolder.getCore().volumeName = newVolumeName;
							}
							try {
								// The cached volume re-reads from the updated core before
								// listeners hear of the rename. This event fires while the
								// volumeCores lock is held.
								curHolder.getCachedVolume().update();
								nameChangeEvent = new PropertyChangeEvent (this, "volumeName", oldVolumeName, newVolumeName);
								changeSupport.firePropertyChange(nameChangeEvent);
							} catch (IOException e) {
								logger.error(new ErrorLogMessage("Got IOException while updating volume info"), e);
							}
						}
					}
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tries a quick lookup without waiting first, and only on a miss repeats it after
	 * waitForVolumes.
	 */
	public MacOSXVolumeCore getCoreForVolume(MacOSXVolume findVolume)
	{
		MacOSXVolumeCore returnCore = getCoreForVolume(findVolume, false);
		if (returnCore == null)
			returnCore = getCoreForVolume(findVolume, true);
		return returnCore;
	}
	
	/**
	 * Finds the core for a volume by a recorded alias match. Failing that, it resolves the alias
	 * (or uses the stored path) to a mount point and compares it with each core's mntonname.
	 * Misses go into notFoundCache only when waitForVolumes is true, so the quick first pass never
	 * fills the cache.
	 */
	public MacOSXVolumeCore getCoreForVolume(MacOSXVolume findVolume, boolean waitForVolumes)
	{
		logger.log(pollLevel, "getCoreForVolume - Entering volumeCores synchronized block");
		if (waitForVolumes)	// If we already waited and didn't find it in the first pass, don't wait a second time.
			waitForVolumes();
		
		// A cached miss returns before any lock or native call, until addNewVolumeCore clears the
		// cache.
		if (findVolume.volumeAlias != null && notFoundCache.containsKey(findVolume.volumeAlias))
		{
			logger.debug(findVolume.getVolumeName()+" is in the not found cache - returning null");
			return null;	// We've already looked for this one and didn't find it
		}
		synchronized(volumeCores)
		{
			// First pass: holders that already recorded this alias through addMatchingAlias.
			Iterator<VolumeCoreHolder> coresIterator = volumeCores.iterator();
			while (coresIterator.hasNext())
			{
				VolumeCoreHolder curHolder = coresIterator.next(); 
				if (curHolder.getCachedVolume() != null && curHolder.getCachedVolume().volumeAlias != null && curHolder.matchesAlias(findVolume.volumeAlias))
				{
					return curHolder.getCore();
				}
			}
		}
		
		String volumePath;
		if (findVolume.volumeAlias != null)
		{				
			try {
				// Resolves the alias to a path with flags 258; a resolution failure returns null.
				volumePath = nativeAliasManager.MatchAlias(findVolume.volumeAlias, 258);
			} catch (IOException e) {
				Logger logger = Logger.getLogger(getClass());
				logger.debug(new DebugLogMessage("Could not resolve volume alias for volume {0}", new Serializable[]{findVolume.getVolumeName()}), e);
				if (waitForVolumes)
					notFoundCache.put(findVolume.volumeAlias, findVolume.volumeAlias);	// Only add it to the notFoundCache if we've waited (i.e. are serious about finding it)
				return null;
			}
		}
		else
		{
			if (findVolume.volumePath == null)
			{
				Logger logger = Logger.getLogger(getClass());
				logger.debug(new DebugLogMessage("Volume "+findVolume+" does not have alias or volumePath - cannot resolve"));
				return null;
			}
			else
				volumePath =  findVolume.volumePath;	// Just go with the path we've stored from before
		}
		
		if (volumePath != null)
		{
			synchronized(volumeCores)
			{
				Iterator<VolumeCoreHolder>coresIterator = volumeCores.iterator();
				while (coresIterator.hasNext())
				{
					VolumeCoreHolder curHolder = coresIterator.next(); 
					MacOSXVolumeCore curCore = curHolder.getCore();
					// Exact string match on the mount point. On success the alias is recorded on
					// the holder, so the first pass finds it next time.
					if (curCore.volumeInfo.getF_mntonname().equals(volumePath))
					{
						curHolder.addMatchingAlias(findVolume.volumeAlias);
						return curCore;
					}
				}
			}
		}
		else
		{
			logger.debug("Could not resolve returned ref for "+findVolume.getVolumeName());
			if (waitForVolumes)
				notFoundCache.put(findVolume.volumeAlias, findVolume.volumeAlias);	// Only add it to the notFoundCache if we've waited (i.e. are serious about finding it)
			return null;
		}
		logger.error("Cannot find volume core for '"+findVolume.getVolumeName()+"'("+findVolume.getFsType()+","+findVolume.getDeviceName()+","+findVolume.getVolumeDevID()+")");
		// A miss on a stored path is never cached, because there is no alias to key it.
		if (waitForVolumes && findVolume.volumeAlias != null)
			notFoundCache.put(findVolume.volumeAlias, findVolume.volumeAlias);	// Only add it to the notFoundCache if we've waited (i.e. are serious about finding it)
		return null;
	}
	
	/**
	 * Returns 0 when the volume is or becomes online and 3 otherwise, including for volumes that
	 * are not a MacOSXVolume.
	 */
	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed)
	{
		if (volumeToMount.isOnline())
		{
			logger.debug("Volume "+volumeToMount+" is already mounted");
			return 0;
		}
		if (volumeToMount instanceof MacOSXVolume == false)
			return 3;
		
		logger.debug("Trying to mount volume "+volumeToMount);
		// Alias resolution with flags 257 is used to bring the volume online. kARMNoUI is added
		// when user interaction is not allowed.
		int flags = 257;
		if (!userInteractionAllowed)
			flags = flags | MacOSXNativeAliasManagerRoutines.kARMNoUI;
		try {
			// If MatchAlias returns normally, the volume is taken as mounted, volumes are
			// re-polled and 0 is returned.
			nativeAliasManager.MatchAlias(((MacOSXVolume)volumeToMount).volumeAlias, flags);
		} catch (FileNotFoundException e) {
			logger.debug("MatchAlias failed to mount volume "+volumeToMount.getVolumeName());
			// Fallback: ask Disk Arbitration to mount using the disk identifier recorded for this
			// volume name by an earlier disk-appeared event.
			String diskID = disks.get(((MacOSXVolume)volumeToMount).getVolumeName());
			if (diskID != null)
			{
				int status = DiskArbitrationNativeRoutines.DiskArbRequestMount_auto(diskID);
				if (status == 0)
				{
					if (!volumeToMount.isOnline())
					{
						// A successful request may still take time, so isOnline is checked every
						// second for up to 30 seconds.
						long timeStarted = System.currentTimeMillis();
						System.out.println("volume mount returned OK but volume not online");
						while(System.currentTimeMillis() - timeStarted < 30000 && !volumeToMount.isOnline())
						{
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								Logger logger = Logger.getLogger(getClass());
								logger.error("Caught exception InterruptedException", e1);
							}
						}
					}
					if (!volumeToMount.isOnline())
						return 3;
					else
					{
						// Re-polls so the newly mounted volume is in volumeCores before returning.
						pollVolumes();
						return 0;
					}
				}
					
			}
			// cifs volumes get an extra 5-second pause before the final online check.
			if (volumeToMount.getFsType().equals("cifs"))
			{
				try {
					logger.debug("Sleeping 5 seconds to wait for DAVE to mount");
					Thread.sleep(5000);	// Give DAVE a chance to mount our volume
				} catch (InterruptedException e1) {
					Logger logger = Logger.getLogger(getClass());
					logger.error("Caught exception InterruptedException", e1);
				}
			}
			if (!volumeToMount.isOnline())	// Only fail if we really didn't mount
			{
				logger.error(new ErrorLogMessage("Volume {0} failed to mount", new Serializable[]{volumeToMount}));
				return 3;
			}
		}
		logger.debug("Volume "+volumeToMount+" mounted OK");
		pollVolumes();
		return 0;				
	}

	/**
	 * Checks whether a network volume can be mounted without a password prompt. Returns 0 for
	 * local types, or when a keychain item was found and its decrypting ACLs now trust the
	 * alias-resolving apps. Returns 1 when no item is found or the keychain search fails. Setup or
	 * write failures throw InternalError.
	 */
	public int ensureMountablity(Volume volumeToPreflight)
	{
		// The two trusted-application objects are built on the first call and reused afterwards.
		if (resolveAliasApp == null)
		{
			logger.debug("Setting up resolveAliasApp");
			resolveAliasApp = new SecTrustedApplication();
			String resolveAliasPath = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorResolveAliasPath();
			int retVal = securityRoutines.SecTrustedApplicationCreateFromPath(resolveAliasPath, resolveAliasApp);
			if (retVal != 0)
				throw new InternalError("Could not create SecTrustedApplication for ResolveAlias - path = '"+resolveAliasPath+"' retVal = "+retVal);

			executorResolveAliasApp = new SecTrustedApplication();
			String executorResolveAliasPath = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorResolveAliasPath();
			retVal = securityRoutines.SecTrustedApplicationCreateFromPath(executorResolveAliasPath, executorResolveAliasApp);
			if (retVal != 0)
				throw new InternalError("Could not create SecTrustedApplication for Executor ResolveAlias - path = '"+executorResolveAliasPath+"' retVal = "+retVal);
		}
		MacOSXVolume checkVolume = (MacOSXVolume) volumeToPreflight;
		logger.debug("Checking for mountability on "+checkVolume.getVolumeName());
		
		String fsType = checkVolume.getFsType();
		// Only afpfs, smbfs and cifs volumes are looked up in the keychain.
		if (!fsType.equals("afpfs") && !fsType.equals("smbfs") && !fsType.equals("cifs"))
		{
			logger.debug("Local volume - no worries for mounting");
			return 0;	// This is a local volume (hopefully) - no worries
		}
		logger.debug("Searching keychain");
		try {
			SecKeychainSearchRef [] searchRefs = createSearchRefForVolume(checkVolume, fsType);
			
			searchLoop:
			for (int curSearchRefNum = 0; curSearchRefNum < searchRefs.length; curSearchRefNum++)
			{
				SecKeychainSearchRef searchRef = searchRefs[curSearchRefNum];
				SecKeychainItem curItem = new SecKeychainItem();
				int retVal = securityRoutines.SecKeychainSearchCopyNext(searchRef, curItem);
				if (retVal == 0)
				{
					logger.debug("Checking keychain item");
					SecAccessRef access = new SecAccessRef();
					int myRetVal = securityRoutines.SecKeychainItemCopyAccess(curItem, access);
					if (myRetVal != 0)
						throw new InternalError("Could not copy access, error = "+myRetVal);
					
					SecACLRef [] acls = access.getACLs();
					logger.debug("Checking "+acls.length+" acls");
					for (int curACLNum = 0; curACLNum < acls.length; curACLNum++)
					{
						SecACLRef curACL = acls[curACLNum];
						// ACLs that do not grant decryption are left alone.
						if (!checkACLForDecryptTag(curACL))
						{
							logger.debug("Can't decrypt this one");
							continue;
						}
						
						boolean appAuthorized = checkAppAuthorized(curACL, resolveAliasApp);
						
						// An ACL that does not yet list resolveAliasApp gets both apps added. If
						// storing that fails, the next search ref is tried and this item is not
						// written back.
						if (!appAuthorized)
						{
							SecACLContents contents = new SecACLContents();
							securityRoutines.SecACLCopySimpleContents(curACL, contents);
							logger.debug("Adding app to trusted list");
							contents.addTrustedApplication(resolveAliasApp);
							contents.addTrustedApplication(executorResolveAliasApp);
							retVal = securityRoutines.SecACLSetSimpleContents(curACL, contents);
							if (retVal != 0)
								continue searchLoop;	// Give up on this item, try the next search
						}
						else
							logger.debug("Already authorized for this server");
					}
					// The modified access object is written back once, after all of the item's
					// ACLs have been processed.
					retVal = securityRoutines.SecKeychainItemSetAccess(curItem, access);
					if (retVal != 0)
						throw new InternalError("Couldn't update item, error = "+retVal);
					
					return 0;
				}														

			}
			
		} catch (MacOSXMacErrorException e) {
			logger.error("Couldn't retrieve from keychain, error number = "+e.getErrorNum());
		}
		// Reached when no search ref yielded an item or a search could not be created.
		logger.debug("Couldn't find it in keychain, needs a password");
		return 1;
	}

	/**
	 * True if any authorization tag of the ACL equals 24; a null or empty tag list gives false.
	 * Every tag is logged, so the scan does not stop at the first match.
	 */
	private boolean checkACLForDecryptTag(SecACLRef checkACL)
	{
		boolean decryptTagFound = false;
		int [] tags = securityRoutines.SecACLGetAuthorizations(checkACL);
		if (tags == null)
			logger.debug("Couldn't retrieve tags");
		else if (tags.length == 0)
			logger.debug("No tags...");
		else
		{
			for (int curTagNum = 0; curTagNum < tags.length; curTagNum++)
			{
				if (tags[curTagNum] == 24)	// decrypt authorization tag
					decryptTagFound = true;
				logger.debug("Tag ["+curTagNum+"] = "+tags[curTagNum]);
			}
		}
		return decryptTagFound;
	}

	/**
	 * Builds keychain searches for a network volume. afpfs gets three in the
	 * kSecAppleSharePasswordItemClass class, by server, address and volume name; smbfs or cifs
	 * gets one in the internet password class. Any other fs type returns null. A failure to create
	 * a search throws MacOSXMacErrorException.
	 */
	private SecKeychainSearchRef[] createSearchRefForVolume(MacOSXVolume checkVolume, String fsType)
			throws MacOSXMacErrorException
	{
		SecKeychainAttribute [] attributes = null;
		SecKeychainSearchRef [] returnRefs = null;
		int flags = 0;
		if (fsType.equals("afpfs"))
		{
			String server = nativeAliasManager.GetAliasInfo(checkVolume.volumeAlias, MacOSXNativeAliasManagerRoutines.asiServerName);
			// A null or empty server name from GetAliasInfo is retried with
			// IntelBugFixGetAliasInfo. For the volume name below, only null triggers the retry.
			if (server == null || server.equals(""))
				server = nativeAliasManager.IntelBugFixGetAliasInfo(checkVolume.volumeAlias, MacOSXNativeAliasManagerRoutines.asiServerName);
			attributes = new SecKeychainAttribute[1];
			attributes[0] = new SecKeychainAttribute(MacOSXNativeSecurityRoutines.kSecServerItemAttr, server);

			flags = MacOSXNativeSecurityRoutines.kSecAppleSharePasswordItemClass;
			
			returnRefs = new SecKeychainSearchRef[3];
			SecKeychainSearchRef searchRef = new SecKeychainSearchRef();
			int retVal = securityRoutines.SecKeychainSearchCreateFromAttributes(0, flags, attributes, searchRef);
			if (retVal != 0)
				throw new MacOSXMacErrorException(retVal, "Could not create keychain search obj");
			returnRefs[0] = searchRef;
			searchRef = new SecKeychainSearchRef();

			attributes = new SecKeychainAttribute[1];
			// The same server string is also searched as the address attribute.
			attributes[0] = new SecKeychainAttribute(MacOSXNativeSecurityRoutines.kSecAddressItemAttr, server);

			retVal = securityRoutines.SecKeychainSearchCreateFromAttributes(0, flags, attributes, searchRef);
			if (retVal != 0)
				throw new MacOSXMacErrorException(retVal, "Could not create keychain search obj");
			returnRefs[1] = searchRef;

			String volume = nativeAliasManager.GetAliasInfo(checkVolume.volumeAlias, MacOSXNativeAliasManagerRoutines.asiVolumeName);
			if (volume == null)
				volume = nativeAliasManager.IntelBugFixGetAliasInfo(checkVolume.volumeAlias, MacOSXNativeAliasManagerRoutines.asiVolumeName);

			searchRef = new SecKeychainSearchRef();
			
			attributes = new SecKeychainAttribute[1];
			attributes[0] = new SecKeychainAttribute(MacOSXNativeSecurityRoutines.kSecVolumeItemAttr, volume);

			retVal = securityRoutines.SecKeychainSearchCreateFromAttributes(0, flags, attributes, searchRef);
			if (retVal != 0)
				throw new MacOSXMacErrorException(retVal, "Could not create keychain search obj");
			returnRefs[2] = searchRef;
		}
		if (fsType.equals("smbfs") || fsType.equals("cifs"))
		{
			
			// The device name is parsed into server and optional user. For example,
			// //user@host/share loses its leading slashes, is cut at the next slash to user@host,
			// then split at @ into user and host.
			String server = checkVolume.getDeviceName();
			String user = null;
			while(server.startsWith("/"))
			{
				server = server.substring(1);
			}
			if (server.indexOf('/') > 0)
				server = server.substring(0, server.indexOf('/'));
			if (server.indexOf('@') >= 0)
			{
				user = server.substring(0, server.indexOf('@'));
				server = server.substring(server.indexOf('@')+1);
			}
			// The account attribute is added only when a user was found; otherwise the search is
			// by server alone.
			if (user != null)
				attributes = new SecKeychainAttribute[2];
			else
				attributes = new SecKeychainAttribute[1];
			attributes[0] = new SecKeychainAttribute(MacOSXNativeSecurityRoutines.kSecServerItemAttr, server);
			if (user != null)
				attributes[1] = new SecKeychainAttribute(MacOSXNativeSecurityRoutines.kSecAccountItemAttr, user);
			flags = MacOSXNativeSecurityRoutines.kSecInternetPasswordItemClass;
			SecKeychainSearchRef searchRef = new SecKeychainSearchRef();
			int retVal = securityRoutines.SecKeychainSearchCreateFromAttributes(0, flags, attributes, searchRef);
			if (retVal != 0)
				throw new MacOSXMacErrorException(retVal, "Could not create keychain search obj");
			returnRefs = new SecKeychainSearchRef[1];
			returnRefs[0] = searchRef;
			
		}
		return returnRefs;
	}

	/**
	 * True if any application in the ACL's simple contents whose data can be copied equals the
	 * given app; a null app list gives false. The parameter shadows the field of the same name.
	 */
	private boolean checkAppAuthorized(SecACLRef curACL,
			SecTrustedApplication resolveAliasApp)
	{
		boolean appAuthorized = false;
		SecACLContents contents = new SecACLContents();
		securityRoutines.SecACLCopySimpleContents(curACL, contents);
		logger.debug("Description = "+contents.description);
		SecTrustedApplication [] apps = contents.getApplications();
		if (apps != null)
		{
			for (int curAppNum = 0; curAppNum < apps.length; curAppNum++)
			{
				byte[] appBytes = securityRoutines.SecTrustedApplicationCopyData(apps[curAppNum]);
				if (appBytes != null)
				{
					if (apps[curAppNum].equals(resolveAliasApp))
					{
						appAuthorized = true;
					}
				}
			}
		}
		return appAuthorized;
	}

	public void setDispatcher(CheckCorrectDispatchThread inDispatcher)
	{
		super.setDispatcher(inDispatcher);
		// diskArbClient is still null if this runs before the constructor assigns it, and then
		// only the superclass is updated.
		if (diskArbClient != null)
			diskArbClient.setDispatcher(inDispatcher);
	}

	/**
	 * Same two-pass lookup as getVolumeForDevID, matching on the last component of each core's
	 * mount-from path; for example, disk1s2 matches /dev/disk1s2.
	 */
	public Volume getVolumeForBSDDevName(String bsdDevName)
	{
		for(int numRuns = 0; numRuns < 2; numRuns++)
		{
			waitForVolumes();
			synchronized(volumeCores)
			{
				for (int curVolumeNum = 0; curVolumeNum < volumeCores.size(); curVolumeNum++)
				{
					VolumeCoreHolder curHolder = volumeCores.get(curVolumeNum);
					FilePath devNamePath = FilePath.getFilePath(curHolder.getCore().volumeInfo.getF_mntfromname());
					if (devNamePath.getName().equals(bsdDevName))
					{
						return curHolder.getCachedVolume();
					}
				}
			}
			if (volumePollRunning && numRuns == 0)
			{
				synchronized(this)
				{
					waitingForPoll = true;
					while(waitingForPoll)
					{
						notifyAll();
						try {
							wait(1000);
						} catch (InterruptedException e) {
							Logger logger = Logger.getLogger(getClass());
							logger.error("Caught exception InterruptedException", e);
						}
					}
				}
			}
		}
		return null;	// We couldn't find it
	}
}
