/*
 * Runs a backup from a source tree to a destination and, for incremental or versioned-removable
 * destinations, records each item's metadata in a new inventory, compared against the newest
 * earlier inventory. The call order is prepareForBackup, which sets newInventory and loads
 * lastIncrementalInventory, then processQueue, then finalize. processQueue walks the queue through
 * backupFileOrDirectory and postProcessDirectory and, at the end, queues the old and new inventory
 * pair for merging. During the backup, shouldBackupForIncremental reads the old inventory and
 * handleIncremental writes the new one, with both building paths from inventoryRootBase. finalize
 * merges each queued pair into a fresh persistent inventory.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.BackupFailedError;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.Localizable;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.executor.ExecutorStatus;
import com.qualatia.indelible.client.logging.DestinationFullFailureReason;
import com.qualatia.indelible.client.logging.InternalErrorReason;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.FileInventory;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.InventorySerializeHandler;
import com.qualatia.indelible.client.operationqueue.LocalBackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLDocSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public abstract class BackupServerBase implements BackupServer, InternalBackupServer 
{
	/**
	 * Inventory-level property holding an IncrementalInventoryID array; storage searches use it to
	 * find earlier inventories for a source, destination and level.
	 */
	public static final String	kIncrementalInventoryIDPropertyName = "incrementalInventoryID";
	/**
	 * Per-item property holding the ClientFileMetaData recorded at backup time;
	 * shouldBackupForIncremental compares it with the current metadata.
	 */
	public static final String	kMetadataPropertyName = "metadata";
	/**
	 * Inventory property whose stored value plus one becomes generationNum in
	 * shouldForceNewBaseline.
	 */
	public static final String	kVersionedRemovableGenerationNum = "versionedRemovableGenerationNum";
	protected boolean readOnly;
	protected InventoryManager lastIncrementalInventory;
	protected InventoryManager newInventory;
	/**
	 * Set only when getLastInventoryManager finds an earlier inventory: true when it came from the
	 * requested level itself; finalize hands it to every queued merge, which then deletes the old
	 * inventory.
	 */
	protected boolean deleteLastInventory;
	/**
	 * Set by shouldForceNewBaseline to the last inventory's stored generation plus one, or 0 when
	 * that property is absent.
	 */
	protected int generationNum = 0;
	protected BackupDest destination;
	protected User trashCanOwner;
	/**
	 * Filled by processQueue and drained in order by finalize; both lock on the list itself.
	 */
	protected ArrayList <InventoryToMerge> queuedInventoriesToMerge;
	
	protected String destinationFolderName;
	/**
	 * When non-null, inventory paths are an item's partial path taken as a child of this folder;
	 * when null, the partial path is used as is.
	 */
	protected FilePath inventoryRootBase;
	
	protected OperationSet executingSet;
	/**
	 * Starts with no destination folder, so inventoryRootBase is null until
	 * setDestinationFolderName is given a name.
	 */
	public BackupServerBase(BackupDest destination, User trashCanOwner) throws IOException
	{
		this.destination = destination;
		this.trashCanOwner = trashCanOwner;
		setDestinationFolderName(null);
		queuedInventoriesToMerge = new ArrayList<InventoryToMerge>();
	}
	
	public void setDestinationFolderName(String destinationFolderName) throws IOException
	{
		this.destinationFolderName = destinationFolderName;
		if (destinationFolderName != null)
			inventoryRootBase = FilePath.getFilePath(destinationFolderName);
		else
			inventoryRootBase = null;
	}
	
	public BackupSession startSession()
	{
		return createSession();
	}

	protected BackupSession createSession()
	{
		return new LocalBackupSession(this);
	}

	/**
	 * Does nothing for other destination kinds, leaving both inventory fields as they were. A
	 * level of 0 or below means a baseline with nothing to compare against; a higher level also
	 * sets deleteLastInventory as a side effect of the lookup.
	 */
	public void prepareForBackup(BackupSrc curSrc, int incrementalLevel, iGeekLogger logger) throws IOException
	{
		if (destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest())
		{
			setupNewInventory(logger);
			if (incrementalLevel > 0)
				lastIncrementalInventory = getLastInventoryManager(curSrc, incrementalLevel, destination);
			else
				lastIncrementalInventory = null;	
		}
	}

	protected int getStatusForBackingUp()
	{
		return ExecutorStatus.kBackupCopying;
	}
	
	public void processQueue(BackupSession session, BackupSrc curSrc, FileOperationQueueReader list, 
			long bytesToBackup, int objectsToBackup, int incrementalLevel, 
			iGeekLogger logger, ExecutionEnginePauseAbort pauser, BackupServerProgressIndicator progress) throws AbortedException, IOException
	{
		BackupItem curItem = null;
		boolean firstItem = true;
		long bytesBackedUp = 0;

		Vector<LocalBackupItemDirectory> directoryStack = new Vector<LocalBackupItemDirectory>();

		session.getEngine().setStatus(getStatusForBackingUp());
		ClientFile srcRoot = curSrc.getBackupSrcRoot();
		Volume volume = srcRoot.getVolume();
		// A non-directory root is not copied here; its parent becomes the base used to resolve
		// queue paths. A directory root is itself backed up before any queued item.
		if (!srcRoot.isDirectory())
		{
			try {
				srcRoot = srcRoot.getParentClientFile();
			} catch (IOException e1) {
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", 
						"BackupExecutionAction.12", new Serializable []{srcRoot}), e1);
				throw new BackupFailedError("Got IOException getting root's parent file", new InternalErrorReason());
			}
		}
		else
		{
			try
			{
			backupFileOrDirectory(curSrc, curSrc.getBackupSrcRoot(), pauser);
			}
			catch (FileNotFoundException fnfe)
			{
				logger.error(new ErrorLogMessage("{0} not found when backing up", 
						new Serializable []{curSrc}));
			}		
			catch (IOException e)
			{	
				logger.error("Caught exception IOException", e);
				session.incrementNumberOfErrors();
			}
		}

		// Totals are pushed to the progress indicator once, only if the queue yields at least one
		// item.
		while ((curItem = list.getNext(pauser)) != null)
		{
			if (firstItem)
			{
				progress.setTotalFilesToBeBackedup(objectsToBackup);
				progress.setTotalBytesToBeBackedup(bytesToBackup);
				firstItem = false;
			}
			pauser.checkPauseAndAbort();
			try
			{
				// Open directories form a stack, outermost first. A directory stays open while
				// later directory items fall under its path. Example: stack [/a, /a/b] and next
				// directory /c: /a/b is post-processed and popped, then /a, then /c is pushed.
				// Only directory items unwind the stack.
				if (curItem instanceof LocalBackupItemDirectory)
				{
					LocalBackupItemDirectory inProcessDir = null;
					if (directoryStack.size() > 0)
					{
						inProcessDir = directoryStack.get(directoryStack.size() - 1);
						try
						{
							while (directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDir.getFilePath()))
							{
								ClientFile curDirectory = volume.getClientFile(srcRoot, inProcessDir.getFilePath());
								
								if (curDirectory.exists())
								{
									postProcessDirectory(curSrc, curDirectory, pauser);
									logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", 
											"BackupExecutionAction.13", 
											new Serializable []{curDirectory.getAbsolutePath()}));
								}
								else
								{
									logger.error(new ErrorLogMessage("Directory {0} not found during post process", 
											new Serializable []{curDirectory.getAbsolutePath()}
											));
								}
								directoryStack.remove(directoryStack.size() - 1);
								inProcessDir.finished();
								if (directoryStack.size() > 0)
								{
									inProcessDir = directoryStack.get(directoryStack.size() - 1);
								}
								else
								{
									inProcessDir = null;
								}
							}
						} catch (IOException e)
						{
							logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", 
									"BackupExecutionAction.14", new Serializable []{curItem.getFilePath()}), e);
							session.incrementNumberOfErrors();
							while (directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDir.getFilePath()))
							{
								LocalBackupItemDirectory finishedDirectory = directoryStack.get(directoryStack.size() - 1);
								finishedDirectory.finished();
								directoryStack.remove(directoryStack.size() - 1);
								inProcessDir = directoryStack.size() > 0 ? directoryStack.get(directoryStack.size() - 1) : null;
							}
						}
						catch (NullPointerException e)
						{
							logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", 
									"BackupExecutionAction.14", new Serializable []{curItem.getFilePath()}), e);
							session.incrementNumberOfErrors();
							while (directoryStack.size() != 0 && !curItem.getFilePath().startsWith(inProcessDir.getFilePath()))
							{
								LocalBackupItemDirectory finishedDirectory = directoryStack.get(directoryStack.size() - 1);
								finishedDirectory.finished();
								directoryStack.remove(directoryStack.size() - 1);
								inProcessDir = directoryStack.size() > 0 ? directoryStack.get(directoryStack.size() - 1) : null;
							}
						}
					}
					// Pushed after unwinding so the top of the stack is always the innermost open
					// directory.
					directoryStack.add((LocalBackupItemDirectory) curItem);
				}
			
				// Directories are backed up on arrival like files; post-processing comes later,
				// when the stack unwinds. Each item's length is added to the running byte total.
				ClientFile curFile = volume.getClientFile(srcRoot, curItem.getFilePath().getPath());
				backupFileOrDirectory(curSrc, curFile, pauser);
				bytesBackedUp += curFile.length();
				progress.fileCopied(curFile, objectsToBackup, bytesToBackup,
						bytesBackedUp);
			} catch (DestinationFullException e)
			{
				logger.fatal(new FatalLogMessage(Localizable.getString("BackupExecutionAction.destinationFullError")), e);
				session.incrementNumberOfErrors();
				pauser.abort(2, new DestinationFullFailureReason());
			} catch (IOException e)
			{
				session.incrementNumberOfErrors();
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", 
						"BackupExecutionAction.17", new Serializable []{curItem.getFilePath()}), e);
			}
			catch (NullPointerException e)
			{
				session.incrementNumberOfErrors();
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", 
						"BackupExecutionAction.17", new Serializable []{curItem.getFilePath()}), e);
			}
			// Files are finished right after their attempt, even a failed one; directories are
			// finished only when popped from the stack.
			if (!(curItem instanceof LocalBackupItemDirectory))
			{		
				curItem.finished();
			}
		}
		// Once the queue is empty, every still-open directory is post-processed, innermost first,
		// and srcRoot last. An IOException stops this sweep; inProcessDir then tells which path to
		// report, or srcRoot once the stack is empty.
		LocalBackupItemDirectory inProcessDir = null;
		try
		{
			while (directoryStack.size() != 0)
			{
				inProcessDir = directoryStack.get(directoryStack.size() - 1);
				directoryStack.remove(directoryStack.size() - 1);
				
				ClientFile curDirectory = volume.getClientFile(srcRoot, inProcessDir.getFilePath().getPath());
				postProcessDirectory(curSrc, curDirectory, pauser);
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", 
						"BackupExecutionAction.20", 
						new Serializable []{curDirectory.getAbsolutePath()}));
				inProcessDir.finished();
			}
			inProcessDir = null;
			postProcessDirectory(curSrc, srcRoot, pauser);
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", 
					"BackupExecutionAction.20", 
					new Serializable []{srcRoot.getAbsolutePath()}));
		} catch (IOException e)
		{
			session.incrementNumberOfErrors();
			String pathName;
			if (inProcessDir != null)
				pathName = inProcessDir.getFilePath().getPath();
			else
				pathName = srcRoot.getPath();
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", 
					"BackupExecutionAction.14", new Serializable []{pathName}), e);
		}
		// A merge is queued only when prepareForBackup created a new inventory.
		if (newInventory != null)
		{
			queueInventoryToMerge(curSrc, destination, lastIncrementalInventory, newInventory, incrementalLevel);
		}
	}

	protected abstract void setupNewInventory(iGeekLogger logger) throws IOException;

	/**
	 * Searches from the requested level down to 0 and keeps the inventory with the latest
	 * timestamp. Levels above 0 match summary IDs only. Example: level 2 requested, level 2's
	 * newest has timestamp 100 and level 1's has 150: level 1 wins and deleteLastInventory becomes
	 * false. Returns null when dest is null, when the destination kind yields no ID, when nothing
	 * matches, or when the found inventory is corrupted, which is deleted so the caller falls back
	 * to a baseline.
	 */
	protected InventoryManager getLastInventoryManager(BackupSrc source, int incrementalLevel, BackupDest dest) throws RemoteException, IOException
	{
		if (dest == null)
			return null;
		FileInventory lastInventory = null;
		InventoryManager returnInventoryManager = null;;
		// We're going to check the last couple of incrementals in the hopes that a lower level incremental is more
		// recent than a higher level (i.e. a new base line has been done)
		for (int checkLevel = incrementalLevel; checkLevel >= 0; checkLevel--)
		{
			IncrementalInventoryID findID = createInventoryID(source, dest, checkLevel);
	
	
			if (findID == null)
				return null;
			if (checkLevel > 0)
				findID.setSummary(true);
			IndelibleObject [] foundObjects = ObjectStorage.getInventoryStorage().searchForPropertyMatches(kIncrementalInventoryIDPropertyName, new IncrementalInventoryMatcher(findID));
			if (foundObjects != null && foundObjects.length != 0)
			{
				// After sorting with the comparator, the last element is taken as the newest for
				// this level.
				Arrays.sort(foundObjects, new IncrementalInventoryComparator(findID));
				IndelibleObject lastForLevel = foundObjects[foundObjects.length - 1];
				if (lastInventory != null)
				{
					long lastInventoryTimestamp = getTimestamp(lastInventory, findID);
					long lastForLevelTimestamp = getTimestamp((FileInventory)lastForLevel, findID);
					if (lastForLevelTimestamp > lastInventoryTimestamp)
					{
						lastInventory = (FileInventory)lastForLevel;
						deleteLastInventory = false;
					}
				}
				else
				{
					// The old inventory is marked for deletion only when it comes from the
					// requested level. It is cleared again if a lower level turns out to be newer.
					lastInventory = (FileInventory)lastForLevel;
					deleteLastInventory = (checkLevel == incrementalLevel);
				}
			}
		}
		if (lastInventory != null)
		{
			try {
				// The inventory must be opened before InventoryManager wraps it; opening is where
				// corruption is detected.
				lastInventory.open();
				returnInventoryManager = new InventoryManager(lastInventory, Logger.getLogger(getClass()));
			} 
			catch (CorruptedFileException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Last inventory was corrupted, creating new base line"), e);
				ObjectStorage.getInventoryStorage().deleteObject(lastInventory.getOID());
			}
		}
		return returnInventoryManager;
	}			

	/**
	 * Runs the same newest-inventory search as getLastInventoryManager, fixed at level 1, with no
	 * deletion bookkeeping. Example: stored generation 30 gives generationNum 31, so a new
	 * baseline is forced; stored 29 gives 30 and returns false. With no earlier inventory it
	 * returns false and generationNum is left unchanged.
	 */
	public boolean shouldForceNewBaseline(BackupSrc src, BackupDest dest, iGeekLogger logger) throws IOException
	{	
		int incrementalLevel = 1;

		FileInventory lastInventory = null;
		// We're going to check the last couple of incrementals in the hopes that a lower level incremental is more
		// recent than a higher level (i.e. a new base line has been done)
		for (int checkLevel = incrementalLevel; checkLevel >= 0; checkLevel--)
		{
			IncrementalInventoryID findID = createInventoryID(src, dest, checkLevel);

			if (findID == null)
				return true;		// Couldn't find the source ID, definitely need a new baseline
			if (checkLevel > 0)
				findID.setSummary(true);
			IndelibleObject [] foundObjects = ObjectStorage.getInventoryStorage().searchForPropertyMatches(kIncrementalInventoryIDPropertyName, new IncrementalInventoryMatcher(findID));
			if (foundObjects != null && foundObjects.length != 0)
			{
				Arrays.sort(foundObjects, new IncrementalInventoryComparator(findID));
				IndelibleObject lastForLevel = foundObjects[foundObjects.length - 1];
				if (lastInventory != null)
				{
					long lastInventoryTimestamp = getTimestamp(lastInventory, findID);
					long lastForLevelTimestamp = getTimestamp((FileInventory)lastForLevel, findID);
					if (lastForLevelTimestamp > lastInventoryTimestamp)
						lastInventory = (FileInventory)lastForLevel;
				}
				else
					lastInventory = (FileInventory)lastForLevel;
			}
		}
		if (lastInventory != null)
		{
			Integer generationNumInteger = (Integer)lastInventory.getProperty(kVersionedRemovableGenerationNum);
			if (generationNumInteger != null)
				generationNum = generationNumInteger + 1;
			else
				generationNum = 0;
			if (generationNum > 30)
				return true;
		}
		return false;
	}

	/**
	 * Reads the inventory's ID array and returns the timestamp of the entry matching findID's
	 * source and destination.
	 */
	private long getTimestamp(FileInventory inventory, IncrementalInventoryID findID) 
	{
		IncrementalInventoryID[] incInventoryIDProperties = null;
		incInventoryIDProperties = (IncrementalInventoryID[]) inventory.getProperty(kIncrementalInventoryIDPropertyName);
		IncrementalInventoryID matchingID = IncrementalInventoryID.getMatchingIDForSourceDestination(findID, incInventoryIDProperties);
		return matchingID.timestamp;
	}

	/**
	 * A local file-system destination is keyed by volume, path and version time, a CD/DVD
	 * destination by its media set and version time. Any other destination kind yields null, which
	 * callers treat as having no earlier inventory.
	 */
	private static IncrementalInventoryID createInventoryID(BackupSrc source,
			BackupDest dest, int checkLevel) throws RemoteException, IOException 
	{
		IncrementalInventoryID newID = null;
		if (dest instanceof LocalFSBackupDest)
		{
			newID = new IncrementalInventoryID(source, ((LocalFSBackupDest)dest).getDestinationVolume(), checkLevel, ((LocalFSBackupDest)dest).getPath(), ((LocalFSBackupDest)dest).getVersionTime().getTime());
		}	
		if (dest instanceof LocalCDDVDBackupDest)
		{
			MediaSet findSet = ((LocalCDDVDBackupDest) dest).getMediaSet();
			newID = new IncrementalInventoryID(source,  checkLevel, findSet, ((LocalCDDVDBackupDest)dest).getVersionTime().getTime());
		}	
		return newID;
	}

	/**
	 * Merges every queued pair in queue order while holding the queue lock. Each merge uses the
	 * current deleteLastInventory value, and the queue is not emptied here.
	 */
	public void finalize(iGeekLogger logger, PauserControlleeIF pauser) throws IOException, AbortedException, KeysDontMatchException 
	{
		synchronized(queuedInventoriesToMerge)
		{
			Iterator <InventoryToMerge> mergeInventoriesIterator = queuedInventoriesToMerge.iterator();
			while (mergeInventoriesIterator.hasNext())
			{
				InventoryToMerge curMergeInfo = mergeInventoriesIterator.next();
				mergeIncrementalInventories(curMergeInfo.oldInventory, curMergeInfo.newInventory,
						curMergeInfo.src, curMergeInfo.dest, curMergeInfo.incrementalLevel, deleteLastInventory, logger);
			}
		}
	}
	
	@Override
	public boolean supportsSegmentCheck() 
	{
		return false;
	}
	
	/**
	 * One pending merge, recorded by queueInventoryToMerge and consumed by finalize.
	 */
	class InventoryToMerge
	{	BackupSrc src;
		BackupDest dest;
		int incrementalLevel;
		InventoryManager oldInventory;
		InventoryManager newInventory;
	}

	protected void queueInventoryToMerge(BackupSrc src, BackupDest destination, InventoryManager oldInventory, InventoryManager newInventory, int incrementalLevel)
	{
		synchronized(queuedInventoriesToMerge)
		{
			InventoryToMerge mergeInfo = new InventoryToMerge();
			mergeInfo.src = src;
			mergeInfo.dest = destination;
			mergeInfo.incrementalLevel = incrementalLevel;
			mergeInfo.oldInventory = oldInventory;
			mergeInfo.newInventory = newInventory;
			
			queuedInventoriesToMerge.add(mergeInfo);
		}
	}

	/**
	 * Builds a fresh persistent inventory. It copies the new inventory's property info, then adds
	 * old root-0 entries except those marked deleted under the new inventory's root 1, then adds
	 * the new root-0 entries after them. The old inventory's IDs are kept; if it has none, an ID
	 * is created for this level, marked as summary above 0. If the fresh inventory fails to open,
	 * the method returns without touching either input. Otherwise the new inventory is closed and
	 * deleted, and the old one is deleted only when deleteLastInventory is set.
	 */
	protected static void mergeIncrementalInventories(InventoryManager oldInventory, InventoryManager newInventory,
			BackupSrc src, BackupDest destination, int incrementalLevel, boolean deleteLastInventory, iGeekLogger logger) throws IOException
	{
		PropertyInfo [] propertyInfo = newInventory.getInventory().getPropertyInfo();
		Inventory backingInventory = ObjectStorage.getInventoryStorage().createPersistentInventory();
		try 
		{
			backingInventory.open();
		} 
		catch (CorruptedFileException e) 
		{
			// Really can't do anything with a corrupted newly created inventory
			Logger.getLogger(BackupServerBase.class).error(new ErrorLogMessage("Caught exception"), e);
			return;
		}
		InventoryManager mergedInventory = new InventoryManager(backingInventory, logger);
		for (int curPropertyInfoNum = 0; curPropertyInfoNum < propertyInfo.length; curPropertyInfoNum++)
			mergedInventory.getInventory().addPropertyInfo(propertyInfo[curPropertyInfoNum]);
		BackupItemDirectory newRoot = newInventory.getRoot(0);
		IncrementalInventoryID [] inventoryIDs = null;
		if (oldInventory != null)
		{
			BackupItemDirectory oldRoot = oldInventory.getRoot(0);
			BackupItemDirectory deletedRoot = newInventory.getRoot(1);
		
			mergeDir (oldRoot, deletedRoot, mergedInventory);
			inventoryIDs = (IncrementalInventoryID[])oldInventory.getInventory().getProperty(kIncrementalInventoryIDPropertyName);
			oldInventory.close();
			if (deleteLastInventory)
				ObjectStorage.getInventoryStorage().deleteObject(oldInventory.getInventory().getOID());
		}
		if (inventoryIDs == null || inventoryIDs.length == 0)
		{
			IncrementalInventoryID newID = createInventoryID(src, destination, incrementalLevel);
			if (incrementalLevel > 0)
				newID.setSummary(true);
			
			inventoryIDs = new IncrementalInventoryID [] {newID};
		}

		if (newRoot != null)
			mergeDir(newRoot, null, mergedInventory);
			
		mergedInventory.setProperty(kIncrementalInventoryIDPropertyName, inventoryIDs);
		// The generation number comes from the new inventory, so the merged one carries the count
		// this run recorded.
		Serializable generationNumProperty = newInventory.getInventory().getProperty(kVersionedRemovableGenerationNum);
		if (generationNumProperty != null)
			mergedInventory.setProperty(kVersionedRemovableGenerationNum, generationNumProperty);
		mergedInventory.close();
		newInventory.close();
		ObjectStorage.getInventoryStorage().deleteObject(newInventory.getInventory().getOID());
	}

	/**
	 * Walks sourceDir recursively, re-adding each entry at root 0 as a copy operation under its
	 * partial path. deletedDir is the matching subtree of deletion markers, or null for none. A
	 * child is skipped when the marker of the same name has the delete operation. A subdirectory
	 * recurses with its marker subtree only when that marker is itself a directory, and its
	 * properties are copied after its children.
	 */
	static void mergeDir(BackupItemDirectory sourceDir, BackupItemDirectory deletedDir, InventoryManager mergeIntoInventory) throws IOException
	{
		String [] sourceChildNames = sourceDir.list();
		for (int curSourceChildNum = 0; curSourceChildNum < sourceChildNames.length; curSourceChildNum++)
		{
			String curSourceChildName = sourceChildNames[curSourceChildNum];
			BackupItem sourceItem = (BackupItem) sourceDir.getChild(curSourceChildName);
			
			BackupItem deletedItem = null;
			if (deletedDir != null)
			{
				deletedItem = (BackupItem) deletedDir.getChild(curSourceChildName);
			
				if (deletedItem != null && deletedItem.getOperation() == BackupItem.kDeleteOperation)
				{
					// This item was deleted, ignore it
					continue;
				}
			}
			if (sourceItem instanceof BackupItemDirectory)
			{
				BackupItemDirectory deletedSubDir = null;
				if (deletedItem instanceof BackupItemDirectory)
					deletedSubDir = (BackupItemDirectory)deletedItem;
				
				BackupItemDirectory mergeItem = mergeIntoInventory.addDirectory(0, 
						sourceItem.getBackupPartialPath(), BackupItem.kCopyOperation, null);
				mergeDir((BackupItemDirectory)sourceItem, deletedSubDir, mergeIntoInventory);
				copyProperties(sourceItem, mergeItem);
			}
			else
			{
				BackupItem mergeItem = mergeIntoInventory.addFile(0, sourceItem.getBackupPartialPath(), 
						BackupItem.kCopyOperation, null);
				copyProperties(sourceItem, mergeItem);
			}
		}
	}

	/**
	 * Copies each named property value onto destItem; a null name list copies nothing.
	 */
	static void copyProperties(BackupItem sourceItem, BackupItem destItem) throws IOException
	{
		String [] propertyNames = sourceItem.getPropertyNames();
		if (propertyNames != null)
		{
			for (int curPropertyNum = 0; curPropertyNum < propertyNames.length; curPropertyNum++)
			{
				String curPropertyName = propertyNames[curPropertyNum];
				Serializable property = sourceItem.getProperty(curPropertyName);
				destItem.setProperty(curPropertyName, property);
			}
		}
	}
	
	/**
	 * Returns false only when the earlier inventory holds an item at the same inventory path and
	 * metadataDiffers reports no change. With no earlier inventory, or no item at that path, the
	 * file is backed up.
	 */
	public boolean shouldBackupForIncremental(BackupSrc source, ClientFile sourceFile, ClientFileMetaData sourceMD, ClientFile destFile, Logger logger) throws IOException
	{
		if (lastIncrementalInventory != null)
		{
			FilePath checkPath;
			if (inventoryRootBase != null)
				checkPath = inventoryRootBase.getChild(sourceFile.getBackupPartialPath());
			else
				checkPath = sourceFile.getBackupPartialPath();
			BackupItem checkItem = lastIncrementalInventory.getItemByPath(0, 
					checkPath, false, false, false, null);
			if (checkItem != null)
			{
				ClientFileMetaData md = (ClientFileMetaData) checkItem.getProperty(kMetadataPropertyName);
				if (!metadataDiffers(md, sourceMD))
					return(false);
			}
		}
		return(true);
	}

	/**
	 * Records the item in the new inventory with no operation, attaching its metadata for the next
	 * run's comparison; does nothing when no new inventory was set up.
	 */
	public void handleIncremental(BackupDest destination, ClientFile sourceFile, ClientFileMetaData sourceMD) throws IOException
	{
		if (newInventory != null)
		{
			BackupItem newItem;
			FilePath addPath;
			if (inventoryRootBase != null)
				addPath = inventoryRootBase.getChild(sourceFile.getBackupPartialPath());
			else
				addPath = sourceFile.getBackupPartialPath();
			if (sourceFile.isDirectory())
			{
				
				newItem = newInventory.addDirectory(0, 
						addPath, BackupItem.kNoOperation, null);
			}
			else
			{
				newItem = newInventory.addFile(0, addPath, 
						BackupItem.kNoOperation, null);
			}
			
			if (newItem != null)
			{
				newItem.setProperty(kMetadataPropertyName, sourceMD);
			}
		}
	}
	
	protected abstract boolean metadataDiffers(ClientFileMetaData destMD,
			ClientFileMetaData sourceMD);

	/**
	 * The inventory is flushed first so pending entries reach the serialized form, then it is
	 * written as gzip-compressed XML. SAX errors are logged rather than thrown, and the stream is
	 * closed in every case.
	 */
	protected void writeIncrementalInventory(ClientFile inventoryFile, iGeekLogger logger, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException 
	{
		GZIPOutputStream outStream = new GZIPOutputStream(new FileOutputStream(inventoryFile));
		XMLDocSerializer serializer = new XMLDocSerializer("inventory", new InventorySerializeHandler());
		try {
			newInventory.flush();
			serializer.serialize(outStream, newInventory.getInventory(), pauser);
		} catch (SAXException e) {
			logger.error(new ErrorLogMessage("Got a SAXException outputing inventory file"), e);
		} finally {
			outStream.close();
		}
	}	
	
	@Override
	public void setExecutingOperationSet(OperationSet executingSet) 
	{
		this.executingSet = executingSet;
	}
}
