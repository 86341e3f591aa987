/*
 * Keeps, for each backup set and each eligible source, a persistent queue of file changes that a
 * filesystem event listener fills, and hands that queue to callers through
 * getFastStartQueueForSetAndSrc. The one instance registers itself in the constructor, which
 * reloads queues left by a previous run, rebuilds their listeners, and only then starts the event
 * processor. All shared state sits in fastStartQueues, a map from operation set OID to source key
 * to queue ID and listener, and each queue carries properties: its set, source, generation number
 * and a clean or dirty state. Queues are marked dirty while live and clean only by shutdown, so a
 * queue still dirty at startup is deleted. Subclasses supply the listener and the handling of
 * dropped events.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.BackupSetFSEventListener;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueue;
import com.qualatia.indelible.client.operationqueue.LocalFileOperationQueue;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.fsevents.FSEvent;
import com.qualatia.util.fsevents.FSEventsProcessor;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.rules.Rule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Abstract: subclasses decide what listener records changes and what happens when events are lost;
 * all queue bookkeeping is done here.
 */
public abstract class FastStartManager
{
	/**
	 * These names are stored as properties on each persisted queue; reloadInfo finds a previous
	 * run's queues by searching for the operation set ID property.
	 */
	private static final String			kFastStartSourcePropertyName = "faststart.source";
	private static final String			kFastStartOperationSetIDPropertyName = "faststart.operationSetID";
	private static final String			kFastStartGenerationNumPropertyName = "faststart.generationNum";
	/**
	 * The state is dirty from the moment a queue is created or reopened, and becomes clean only
	 * after shutdown closes it.
	 */
	private static final String 		kFastStartQueueStatePropertyName = "faststart.queueState";
	private static final String			kCleanQueueState = "clean";
	private static final String			kDirtyQueueState = "dirty";
	
	protected	FSEventsProcessor	eventsProcessor;
	/**
	 * Outer key is the operation set OID; inner key is the volume-name=relative-path string from
	 * getKeyForSource, one entry per source that has a queue.
	 */
	protected	HashMap<ObjectID, HashMap<String, QueueListenerInfo>>	fastStartQueues;
	protected   FileOperationQueueStorage queueStorage;
	protected	Logger				logger;
	/**
	 * Absolute paths whose components may be "*"; getFastStartQueueForSetAndSrc expands them and
	 * adds the matches to each queue it returns.
	 */
	protected	ArrayList<FilePath>	forcedScanFiles;
	/**
	 * Set by the constructor, so the most recently constructed subclass instance is the one
	 * returned.
	 */
	private static FastStartManager		manager;
	/**
	 * Values for the queueDisposition argument of getFastStartQueueForSetAndSrc; any other value
	 * is treated like kNoQueueChange.
	 */
	public static final int kNoQueueChange = 0, kStopQueuingEvents = 1, kQueueEventsToNewQueue = 2;
	
	private OperationSetStorage operationSetStorage;
	
	
	/**
	 * Throws until some subclass has been constructed, so callers can treat its absence as the
	 * feature being unavailable.
	 */
	public static FastStartManager getFastStartManager() throws FeatureNotSupportedException
	{
		if (manager == null)
			throw new FeatureNotSupportedException();
		return manager;
	}
	
	public FastStartManager() throws FeatureNotSupportedException
	{
		logger = Logger.getLogger(getClass());
		eventsProcessor = SystemInfo.getSystemInfo().getFSEventsProcessor();
		queueStorage = ObjectStorage.getFileOperationQueueStorage();
		fastStartQueues = new HashMap<ObjectID, HashMap<String, QueueListenerInfo>>();
		operationSetStorage = LocalObjectStorage.getOperationSetStorage();
		// Registered before reloadInfo runs, and the event processor is started only after
		// reloadInfo has re-added the listeners for restored queues.
		manager = this;
		loadForcedScanFiles();
		reloadInfo();	// Load the previous queues and retrieve the info
		eventsProcessor.start();
	}

	/**
	 * Builds the list from one built-in wildcard path plus lines read from a "forcedScanFiles"
	 * file in the global preferences directory; a missing file leaves just the built-in entry.
	 */
	private void loadForcedScanFiles()
	{
		forcedScanFiles = new ArrayList<FilePath>();
		forcedScanFiles.add(FilePath.getFilePath("/Users/*/Documents/Microsoft User Data/Office 2004 Identities/*/database"));
		
		
		File preferencesDir = SystemInfo.getSystemInfo().getGlobalPreferencesDirectory();
		File indeliblePreferencesDir = new File(preferencesDir, IndelibleClientPreferences.kPreferencesDirName);
		File forcedScanFilesListFile = new File(indeliblePreferencesDir, "forcedScanFiles");

		if (forcedScanFilesListFile.exists())
		{
			BufferedReader readStream = null;
			try
			{
				readStream = new BufferedReader(new InputStreamReader(new FileInputStream(forcedScanFilesListFile)));
				String curLine = null;
				while ((curLine = readStream.readLine()) != null)
				{
					// Each remaining line must parse as an absolute path; relative paths and lines
					// that FilePath rejects with InternalError are logged and skipped without
					// stopping the read.
					if (curLine.length() == 0 || curLine.charAt(0) == '#')	// Blank line or comment
						continue;
					try
					{
						FilePath curForcedPath = FilePath.getFilePath(curLine);
						if (!curForcedPath.isAbsolute())
						{
							Logger.getLogger(getClass()).error(new ErrorLogMessage("Forced scan path '" + curLine + "' is not absolute, skipping"));
							continue;
						}
						forcedScanFiles.add(curForcedPath);
					}
					catch (InternalError e)
					{
						// Probably a bad path, log error and continue
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Forced scan path '" + curLine + "' is bad, skipping"));
					}
				}
			} catch (IOException e)
			{
				// A read error ends reading, but the entries already added stay in the list.
				Logger.getLogger(getClass()).error(
						new ErrorLogMessage("Caught exception"), e);
				// Couldn't read list of forced directories
			}
			finally
			{
				if (readStream != null)
				{
					try
					{
						readStream.close();
					} catch (IOException e)
					{
						Logger.getLogger(getClass()).error(
								new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
		}
	}

	/**
	 * Runs in two passes: first it sorts the stored queues by operation set, keeping clean ones
	 * and deleting dirty ones; then it keeps queues only for sets that still exist in operation
	 * set storage. Storage errors are logged, and any queues not yet handled stay as they were.
	 */
	private void reloadInfo()
	{
		try
		{
			// The matcher accepts any value, so every queue that carries the operation set ID
			// property is returned.
			IndelibleObject[] oldFastStartQueues = queueStorage.searchForPropertyMatches(kFastStartOperationSetIDPropertyName, new PropertyMatcher(){

				@Override
				public boolean propertyObjectMatches(Object objectToCheck)
				{							
					return true;
				}});
			if (oldFastStartQueues != null && oldFastStartQueues.length > 0)
			{
				// First, let's go through the old queues and delete any that don't have a clean state
				// The ones in a good state, we put into arraylists by operation set
				
				Hashtable<OperationSetID, ArrayList<FileCopyQueue>>queuesForOperationSets = new Hashtable<OperationSetID, ArrayList<FileCopyQueue>>();
				for (int curQueueNum = 0; curQueueNum < oldFastStartQueues.length; curQueueNum++)
				{
					OperationSetID curOperationSetID = (OperationSetID) oldFastStartQueues[curQueueNum].getProperty(kFastStartOperationSetIDPropertyName);
					ArrayList<FileCopyQueue> queuesForSetList = queuesForOperationSets.get(curOperationSetID);
					if (queuesForSetList == null)
					{
						queuesForSetList = new ArrayList<FileCopyQueue>();
					}
					
					FileCopyQueue curFileCopyQueue= new FileCopyQueue((LocalFileOperationQueue) oldFastStartQueues[curQueueNum]);
					String curQueueState = (String) curFileCopyQueue.getProperty(kFastStartQueueStatePropertyName);
					// A missing state is treated like dirty, so the queue is deleted.
					if (curQueueState != null && curQueueState.equals(kCleanQueueState))	// The queue was closed cleanly
					{
						curFileCopyQueue.open();
						queuesForSetList.add(curFileCopyQueue);
						// The list is stored only when a clean queue is added, so a set whose
						// queues were all dirty gets no entry at all.
						queuesForOperationSets.put(curOperationSetID, queuesForSetList);
						// Marked dirty and persisted at once, so if the process ends without
						// shutdown, the next startup deletes this queue.
						curFileCopyQueue.setProperty(kFastStartQueueStatePropertyName, kDirtyQueueState);
						queueStorage.updateQueue(curFileCopyQueue);
					}
					else	// The queue was not closed cleanly, might be corrupted, delete it
					{
						queueStorage.deleteQueue((FileOperationQueueID) oldFastStartQueues[curQueueNum].getOID());
						logger.error(new ErrorLogMessage("Deleting possibly corrupted queue {0}", new Serializable[] { oldFastStartQueues[curQueueNum].getOID() }));
					}
				}
				Iterator<OperationSetID> keyIterator = queuesForOperationSets.keySet().iterator();
				while(keyIterator.hasNext())
				{
					OperationSetID curOpSetID = keyIterator.next();
					
					OperationSet checkSet = operationSetStorage.retrieveOperationSet(curOpSetID);
					// A set that is gone from storage has its queues deleted in the else branch.
					if (checkSet != null)	// If there is no OperationSet left associated with the queues, there's no reason to keep them around
					{
						ArrayList<FileCopyQueue> queues = queuesForOperationSets.get(curOpSetID);
						
						Iterator<FileCopyQueue> useIterator = queues.iterator();
						HashMap<String, QueueListenerInfo> queuesForSources = new HashMap<String, QueueListenerInfo>();
						while(useIterator.hasNext())
						{
							FileCopyQueue curQueueToUse = useIterator.next();
							BackupSrc curSource = (BackupSrc) curQueueToUse.getProperty(kFastStartSourcePropertyName);
							
							// Only BackupSet sets get a listener and a map entry; for other set
							// types the queues are opened but stay out of the map, which is still
							// stored, empty.
							if (checkSet instanceof BackupSet)
							{
								BackupSetFSEventListener listener = setupFSEventsListenerForSet((BackupSet)checkSet, curSource, curQueueToUse);
								QueueListenerInfo info = new QueueListenerInfo((FileOperationQueueID)curQueueToUse.getOID(), listener);
								// If two queues give the same source key, the later one replaces
								// the earlier one in the map.
								String sourceKey = getKeyForSource(curSource);
								queuesForSources.put(sourceKey, info);
							}
						}
						fastStartQueues.put(curOpSetID, queuesForSources);
					}
					else
					{
						ArrayList<FileCopyQueue> queues = queuesForOperationSets.get(curOpSetID);
						Iterator<FileCopyQueue> whackIterator = queues.iterator();
						
						while(whackIterator.hasNext())
						{
							IndelibleObject curQueueToWhack = whackIterator.next();
							queueStorage.deleteObject(curQueueToWhack.getOID());
						}
					}
				}
			}
		} catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(
					new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) 
		{
			Logger.getLogger(getClass()).error(
					new ErrorLogMessage("Caught exception"), e);
		}
		
	}

	/**
	 * Turns on Fast Start for this operation set.
	 * @param setToEnable
	 * @return true if Fast Start was already enabled and the existing queues are kept, false if new queues were created
	 * @throws IOException 
	 */
	public synchronized boolean enableFastStart(OperationSet setToEnable) throws IOException
	{
		if (!(setToEnable instanceof BackupSet))
			throw new IllegalArgumentException("Fast start can only be used on Backup sets");
		BackupSet backupSet = (BackupSet)setToEnable;
		ObjectID enableSetOID = setToEnable.getOID();
		if (enableSetOID == null)
			throw new IllegalArgumentException("OperationSet OID must not be null");
		
		HashMap<String, QueueListenerInfo> oldFastStartQueues = fastStartQueues.get(setToEnable.getOID());
		if (oldFastStartQueues != null)
		{
			// Check whether we should re-use the queues
			boolean dontUseOldQueues = false;
			Iterator<QueueListenerInfo> oldQueuesIterator = oldFastStartQueues.values().iterator();
			while(oldQueuesIterator.hasNext())
			{
				QueueListenerInfo curInfo = oldQueuesIterator.next();
				FileOperationQueueID queueOID = curInfo.getQueueID();
				// Each queue is read back from storage, because its generation number is only held
				// as a stored property.
				FileCopyQueue checkQueue = new FileCopyQueue((FileOperationQueue) queueStorage.retrieveObject(queueOID));
				int generationNum = getGenerationNumber(checkQueue);
				if (stopQueuingAtThisGeneration(generationNum))
				{
					dontUseOldQueues = true;
				}
			}
			if (!dontUseOldQueues)
			{
				logger.debug(new DebugLogMessage("Fast Start already enabled for operation set {0}", new Serializable[]{setToEnable.getName()}));
				return true;
			}
			logger.warn(new WarnLogMessage("Skipping old fast start info"));
			disableFastStart(enableSetOID);
		}
		
		BackupSrc[] sources = backupSet.getBackupSrcs();
		HashMap<String, QueueListenerInfo> queuesForSources = new HashMap<String, QueueListenerInfo>();
		// Explicit file lists and remote volumes are skipped; if no source qualifies, the set
		// still gets an empty map, and later calls report fast start as already enabled.
		for (int curSrcNum = 0; curSrcNum < sources.length; curSrcNum++)
		{
			BackupSrc curSrc = sources[curSrcNum];
			if (curSrc.getFileList() != null)	// Sorry, I can't fast start an explicit file list (no filesystem events)
				continue;
			if (curSrc.getBackupSrcRoot().getVolume().isRemote())	// Only local volumes can get fsevents
				continue;
			
			String sourceKey = getKeyForSource(curSrc);
			FileCopyQueue curSourceQueue = null;
			try
			{
				curSourceQueue = queueStorage.createPersistentFileCopyQueue();
				curSourceQueue.open();
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(
						new ErrorLogMessage("Caught exception"), e);
			}
			// An IOException from creating or opening the queue is only logged; a null queue then
			// ends the call with InternalError, leaving queues already created for earlier sources
			// in storage.
			if (curSourceQueue == null)
				throw new InternalError("Could not create persistent queue");
			// These properties let reloadInfo regroup the queue by set and source after a restart;
			// the generation starts at 0 and the state is dirty until shutdown.
			curSourceQueue.setProperty(kFastStartOperationSetIDPropertyName, enableSetOID);
			curSourceQueue.setProperty(kFastStartSourcePropertyName, curSrc);
			curSourceQueue.setProperty(kFastStartGenerationNumPropertyName, new Integer(0));
			curSourceQueue.setProperty(kFastStartQueueStatePropertyName, kDirtyQueueState);
			queueStorage.updateQueue(curSourceQueue);
			
			// The listener is null if setup failed; the null is stored, and the disable and
			// shutdown paths check for it.
			BackupSetFSEventListener listener = setupFSEventsListenerForSet(backupSet, curSrc,
					curSourceQueue);
			
			QueueListenerInfo info = new QueueListenerInfo((FileOperationQueueID)curSourceQueue.getOID(), listener);
			queuesForSources.put(sourceKey, info);
		}
		fastStartQueues.put(enableSetOID, queuesForSources);
		logger.warn(new WarnLogMessage("Enabling Fast Start for operation set {0}", new Serializable[]{setToEnable.getName()}));
		return false;
	}

	/**
	 * For example, a source on volume "Data" with relative path "/Users/a" gets the key
	 * "Data=/Users/a"; this key links a source to its queue in fastStartQueues.
	 */
	private String getKeyForSource(BackupSrc curSrc)
	{
		return curSrc.getBackupSrcRoot().getVolume().getVolumeName()+"="+curSrc.getBackupSrcRoot().getVolumeRelativePath();
	}

	/**
	 * The subclass creates the listener, which is registered for the source volume and path using
	 * the set's include and exclude rules. Any Throwable is logged and null is returned instead of
	 * being thrown.
	 */
	private BackupSetFSEventListener setupFSEventsListenerForSet(
			BackupSet backupSet, BackupSrc curBackupSrc,
			FileCopyQueue fileOpQueue)
	{
		try
		{
			Rule [] includeRules = backupSet.getIncludeRules();
			Rule [] excludeRules = backupSet.getExcludeRules();

			Volume sourceVolume = curBackupSrc.getVolume();	
			String sourcePathStr = curBackupSrc.getPath();
			FilePath sourcePath;
			// With no source path, null is passed to both the subclass and the event processor.
			if (sourcePathStr != null)
				sourcePath = FilePath.getFilePath(sourcePathStr);
			else
				sourcePath = null;
			BackupSetFSEventListener returnListener = getListenerForBackupSet(backupSet, fileOpQueue, sourceVolume, sourcePath);
			eventsProcessor.addFSEventListener(sourceVolume, sourcePath, includeRules, excludeRules, returnListener);
			return returnListener;
		} catch (Throwable t)
		{
			logger.error(new ErrorLogMessage("Caught exception setting up events listeners"), t);
			return null;
		}
	}
	
	/**
	 * Removes this set's queues and then, for an incremental or versioned removable destination,
	 * also removes those of every higher level set that uses a matching destination. An OID of
	 * null does nothing.
	 */
	public synchronized void disableFastStart(OperationSet setToDisable)
	{
		ObjectID setToDisableOID = setToDisable.getOID();
		if (setToDisableOID == null)
			return;
		
		disableFastStart(setToDisableOID);
		
		if (setToDisable instanceof BackupSet)
		{
			BackupSet backupSetToDisable = (BackupSet)setToDisable;
			// Only the first destination of each set is compared.
			BackupDest disableDest = backupSetToDisable.getBackupDestinations()[0]; // TODO - Support multiple backup destinations
			BackupDestOption options = disableDest.getOptions();
			if (options.isIncremental() || options.isVersionedRemovableDest())
			{	// If we are incremental, go through our sources and kill all queue-dependent sets at a higher incremental level that use the same destination
				// For example, if we have a snapshot, delta1, delta2 chain with a faststart queue each, disabling fast start on snapshot will kill all three
				backupSetToDisable.getBackupSrcs();
				int disableIncrementalLevel = backupSetToDisable.getIncrementalLevel();
				try
				{
					IndelibleObject [] operationSets = ObjectStorage.operationSetStorage.getObjects();
					for (int checkOperationSetNum = 0; checkOperationSetNum < operationSets.length; checkOperationSetNum++)
					{
						OperationSet checkOperationSet = (OperationSet)operationSets[checkOperationSetNum];
						if (checkOperationSet instanceof BackupSet)
						{
							BackupSet checkBackupSet = (BackupSet)checkOperationSet;
							BackupDestOption checkOptions = checkBackupSet.getBackupDestinations()[0].getOptions();
							BackupDest checkDest = checkBackupSet.getBackupDestinations()[0];
							// A set is cascaded only if it has the same incremental and
							// versioned-removable flags, a higher incremental level and a matching
							// destination.
							if (checkOptions.isIncremental() == options.isIncremental() &&
									checkOptions.isVersionedRemovableDest() == options.isVersionedRemovableDest())
							{
								if (checkBackupSet.getIncrementalLevel() > disableIncrementalLevel)
								{
									boolean destMatches = false;
									// Any two CD/DVD destinations match; file system destinations
									// are compared by volume when both have one, otherwise by
									// destination root.
									if (disableDest instanceof LocalCDDVDBackupDest && checkDest instanceof LocalCDDVDBackupDest)
										destMatches = true;
									if (disableDest instanceof LocalFSBackupDest && checkDest instanceof LocalFSBackupDest)
									{
										LocalFSBackupDest ldd = (LocalFSBackupDest)disableDest;
										LocalFSBackupDest lcd = (LocalFSBackupDest)checkDest;
										if (ldd.getDestinationVolume() != null && lcd.getDestinationVolume() != null)
										{
											if (ldd.getDestinationVolume().equals(lcd.getDestinationVolume()))
												destMatches = true;
										}
										else if (ldd.getDestRoot().equals(lcd.getDestRoot()))
											destMatches = true;
									}
									if (destMatches)
									{
										// The OID overload does not cascade, so each matching set
										// is handled once without recursion.
										disableFastStart(checkOperationSet.oid);
									}
								}
							}
						}
					}
				} catch (RemoteException e)
				{
					Logger.getLogger(getClass()).error(
							new ErrorLogMessage("Caught exception"), e);
				} catch (IOException e)
				{
					Logger.getLogger(getClass()).error(
							new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
	}

	/**
	 * The set's entry is removed from the map first; then, for each source, the listener is
	 * unregistered, the live queue is closed and the stored queue is deleted. An OID with no entry
	 * does nothing, and an error on one queue is logged before the loop moves on to the next.
	 */
	public synchronized void disableFastStart(ObjectID setToDisableOID) throws InternalError
	{
		if (setToDisableOID == null)
			throw new IllegalArgumentException("OperationSet OID must not be null");

		HashMap<String, QueueListenerInfo> oldQueues = fastStartQueues.get(setToDisableOID);
		if (oldQueues != null)
		{
			fastStartQueues.remove(setToDisableOID);
			Iterator<Map.Entry<String, QueueListenerInfo>> queueIterator = oldQueues.entrySet().iterator();
			while (queueIterator.hasNext())
			{
				Map.Entry<String, QueueListenerInfo> curEntry = queueIterator.next();
				QueueListenerInfo curInfo = curEntry.getValue();
				if (curInfo.getListener() != null)
					eventsProcessor.removeFSEventListener(curInfo.getListener());
				try
				{
					if (curInfo.getListener() != null)
						curInfo.getListener().getFileOpQueue().close();
					queueStorage.deleteQueue(curInfo.getQueueID());
				} catch (RemoteException e)
				{
					logger.error(new ErrorLogMessage("Caught exception"), e);
				} catch (IOException e)
				{
					logger.error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
	}
	
	/**
	 * Called while setting up each source's listener; the returned listener must expose the queue
	 * it fills through getFileOpQueue and setFileOpQueue.
	 */
	public abstract BackupSetFSEventListener getListenerForBackupSet(
			BackupSet backupSet, FileCopyQueue fileOpQueue,
			Volume sourceVolume, FilePath sourcePath);

	/**
	 * Returns a queue for this operation set/source combination or null if no queue exists
	 * @param queueSet
	 * @param src
	 * @param queueDisposition - if a previous queue is returned, what state it should be set to.  If the generation # for the queue reaches the MaxFastStartGenerations preference then this will be ignored and the FastStartManager will stop queuing changes
	 * @return the queue for the set and source, or null
	 * @throws IOException 
	 */
	public synchronized FileCopyQueue getFastStartQueueForSetAndSrc(
			OperationSet queueSet, BackupSrc src, int queueDisposition) throws IOException
	{
		if (src.getFileList() != null)	// If there is an explicit file list, we won't do fast start
			return null;
		
		HashMap<String, QueueListenerInfo> queuesForSources = fastStartQueues.get(queueSet.getOID());
		FileCopyQueue returnQueue = null;
		
		if (queuesForSources != null)
		{
			String sourceKey = getKeyForSource(src);
			QueueListenerInfo info = queuesForSources.get(sourceKey);

			if (info != null)
			{
				FileOperationQueueID queueOID = info.getQueueID();
				// This is the stored queue, even under kQueueEventsToNewQueue: the new queue takes
				// over the listener, and the caller gets the old one with the changes collected so
				// far.
				returnQueue = new FileCopyQueue((FileOperationQueue) queueStorage.retrieveObject(queueOID));
				int generationNum = getGenerationNumber(returnQueue);
				// The limit overrides the caller's choice: with a maximum of 3, generations 0 and
				// 1 may rotate to 1 and 2, but generation 2 satisfies 2 >= 3 - 1 and stops.
				if (stopQueuingAtThisGeneration(generationNum))
				{
					queueDisposition = kStopQueuingEvents;
				}
				
				switch (queueDisposition)
				{
				case kStopQueuingEvents:
					// The listener is unregistered and the source is dropped from the map, so
					// later calls return null for it; the stored queue itself is not deleted here.
					eventsProcessor.removeFSEventListener(info.getListener());
					queuesForSources.remove(sourceKey);
					break;
				case kQueueEventsToNewQueue:
					FileCopyQueue newQueue = queueStorage.createPersistentFileCopyQueue();
					if (newQueue == null)
						throw new InternalError("Could not create persistent queue");
					newQueue.open();
					info.setQueueID((FileOperationQueueID) newQueue.getOID());
					if (info.getListener() != null)
						info.getListener().setFileOpQueue(newQueue);
					// Copying every property keeps the set ID and source on the new queue; the
					// generation is then raised by one and the state set to dirty.
					String [] oldPropertyNames = returnQueue.listPropertyNames();
					for (int curPropertyNum = 0; curPropertyNum < oldPropertyNames.length; curPropertyNum++)
					{
						newQueue.setProperty(oldPropertyNames[curPropertyNum], returnQueue.getProperty(oldPropertyNames[curPropertyNum]));
					}
					newQueue.setProperty(kFastStartGenerationNumPropertyName, new Integer(generationNum + 1));
					newQueue.setProperty(kFastStartQueueStatePropertyName, kDirtyQueueState);
					queueStorage.updateQueue(newQueue);
					break;
				case kNoQueueChange:
					break;
				default:
					break;
				}
			}
		}
		FilePath pathToInclude = src.getBackupSrcRoot().getFilePath();
		// Forced scan paths are only expanded when a queue is being returned and the source root
		// has a file path.
		if (returnQueue != null && pathToInclude != null && forcedScanFiles.size() > 0)
		{
			// Add forced scan items to the queue
			Rule [] includeRules = queueSet.getIncludeRules();
			Rule [] excludeRules = queueSet.getExcludeRules();
			Iterator<FilePath> forcedScanFilesIterator = forcedScanFiles.iterator();
			while (forcedScanFilesIterator.hasNext())
			{
				FilePath curForcedPath = forcedScanFilesIterator.next();
				// OK, we need to convert things with wildcards into their resulting paths
				// This is not easy
				// OK, we're going to have to go through the path one element at a time starting with the root
				ClientFile workCF = SystemInfo.getSystemInfo().getClientFileForPath("/");
				ArrayList<ClientFile>workClientFiles = new ArrayList<ClientFile>();	// We can have a file and all it's matching children on the next iteration
				workClientFiles.add(workCF);
				for (int curComponentNum = 1; curComponentNum < curForcedPath.getNumComponents(); curComponentNum++)
				{
					// OK, so this is going to be tricky...
					// First thing to do is to go through the workClientFiles arraylist and see which ones have the right name
					// AND / OR ones that are wildcards and expand them out into a list of files that we are also interested in
					ArrayList<ClientFile> newWorkClientFiles = new ArrayList<ClientFile>();
					
					Iterator<ClientFile> workCFIterator = workClientFiles.iterator();
					String curComponent = curForcedPath.getComponent(curComponentNum);
					while (workCFIterator.hasNext())
					{
						ClientFile curWorkCF = workCFIterator.next();
						if (curComponent.equals("*"))
						{
							if (!curWorkCF.exists() || !curWorkCF.isDirectory())
								continue;
							String [] expandedNames = curWorkCF.list();	// Note - this is not Java File.list but our lovely substituted list
							for (int curExpandedNameNum = 0; curExpandedNameNum < expandedNames.length; curExpandedNameNum++)
							{
								ClientFile curChild = curWorkCF.getChild(expandedNames[curExpandedNameNum]);
								if (curChild != null)
								{
									newWorkClientFiles.add(curChild);
									
								}
							}
						}
						else
						{
							if (!curWorkCF.isDirectory())
								continue;
							ClientFile newWorkCF = curWorkCF.getChild(curComponent);
							if (!newWorkCF.exists())
								continue;
							newWorkClientFiles.add(newWorkCF);
						}
					}
					workClientFiles = newWorkClientFiles;
					// Once nothing matches, the later components cannot match either, so the walk
					// stops early.
					if (workClientFiles.size() == 0)
						break;
				}
				Iterator<ClientFile> workClientFilesIterator = workClientFiles.iterator();
				while (workClientFilesIterator.hasNext())
				{
					ClientFile curWorkFile = workClientFilesIterator.next();
					// Only matches on the source's volume and under its root are considered.
					if (src.getVolume().equals(curWorkFile.getVolume()))
					{
						if (curWorkFile.getFilePath().startsWith(src.getBackupSrcRoot().getFilePath()))
						{
							// Make sure we can include the path
							boolean included = false;
	
							// Null or empty include rules include everything; otherwise any rule
							// whose matchesRule result is nonzero includes the file, and a nonzero
							// exclude result removes it.
							if (includeRules != null && includeRules.length > 0)
							{
								for (int curIncludeRule = 0; curIncludeRule < includeRules.length; curIncludeRule++)
									if (includeRules[curIncludeRule].matchesRule(curWorkFile) != 0)
									{
										included = true;
										break;
									}
							}
							else
								included = true;
							if (included)
							{	// Check the exclude rules
								boolean excluded = false;
	
								if (excludeRules != null && excludeRules.length > 0)
								{
									for (int curExcludeRule = 0; curExcludeRule < excludeRules.length; curExcludeRule++)
										if (excludeRules[curExcludeRule].matchesRule(curWorkFile) != 0)
										{
											excluded = true;
											break;
										}
								}
								if (!excluded)
								{
									// The base is set to the source root before the file is
									// queued.
									curWorkFile.setBase(src.getBackupSrcRoot());
									returnQueue.add(curWorkFile);
								}
							}
						}
					}
				}
			}
		}
		return returnQueue;
	}

	/**
	 * Reads the MaxFastStartGenerations preference on every call; a value that Integer.parseInt
	 * cannot read makes it throw NumberFormatException.
	 */
	private boolean stopQueuingAtThisGeneration(int generationNum) throws NumberFormatException
	{
		boolean stopQueuing = false;
		int maxFastStartGenerations = Integer.parseInt(IndelibleClientPreferences
				.getProperties().getProperty(
						"com.qualatia.indelible.client.MaxFastStartGenerations"));
		if (generationNum >= maxFastStartGenerations - 1)
		{
			stopQueuing = true;
		}
		return stopQueuing;
	}

	/**
	 * A queue without a generation property counts as generation 0.
	 */
	private int getGenerationNumber(FileCopyQueue queue)
	{
		Integer	generationNumInteger = (Integer) queue
				.getProperty(kFastStartGenerationNumPropertyName);
		int generationNum = 0;
		if (generationNumInteger != null)
			generationNum = generationNumInteger.intValue();
		return generationNum;
	}

	/**
	 * This method should be called when we are sure that we have not been tracking all of the changes.  This should result in all FastStart queues associated with the event's volume and path being dropped.
	 * @param event
	 */
	public abstract void eventsDropped(FSEvent event);
	
	/**
	 * The event processor is stopped before the queues are closed. Each live queue is then closed,
	 * marked clean and persisted, so reloadInfo can reuse it. Entries with a null listener are
	 * skipped, stay dirty and are deleted at the next startup.
	 */
	public void shutdown()
	{
		eventsProcessor.stop();
		synchronized(this)
		{
			Iterator<HashMap<String, QueueListenerInfo>>fsqIterator = fastStartQueues.values().iterator();
			while(fsqIterator.hasNext())
			{
				HashMap<String, QueueListenerInfo> queues = fsqIterator.next();
				Iterator<QueueListenerInfo> queueIterator = queues.values().iterator();
				while(queueIterator.hasNext())
				{
					QueueListenerInfo curQueueInfo = queueIterator.next();
					if (curQueueInfo.getListener() == null)
						continue;
					FileCopyQueue curQueue = curQueueInfo.getListener().getFileOpQueue();
					try
					{
						curQueue.close();
						curQueue.setProperty(kFastStartQueueStatePropertyName, kCleanQueueState);
						queueStorage.updateQueue(curQueue);
					} catch (IOException e)
					{
						Logger.getLogger(getClass()).error(
								new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
		}
	}
}
