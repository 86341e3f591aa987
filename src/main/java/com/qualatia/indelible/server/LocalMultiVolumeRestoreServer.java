/*
 * Restores files from a backup set that spans several removable volumes, asking the user to insert
 * volumes as they are needed. loadInventory reads the disc info from the set's final volume and
 * then either reopens a stored temporary inventory or builds one by parsing the final volume's
 * inventory file. Each root of that inventory is one volume and is identified by its MediaID.
 * restoreFiles returns a MultiVolumeQueueReader, which preflightScanForRestoreFiles fills with one
 * queue per root. The reader asks getNextQueueToRead which root to read next, and getSegmentFile
 * finds the volume that holds a given root's data. loadInventory must run first, and restoreFiles
 * must run before the preflight scan.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.MultiVolumeRestoreDescriptor;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.executor.Executor;
import com.qualatia.indelible.client.executor.InventoryParseProgressIndicator;
import com.qualatia.indelible.client.executor.RestoreScanner;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.InventoryParseHandler;
import com.qualatia.indelible.client.operationqueue.LocalBackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.MultiVolumeQueueController;
import com.qualatia.indelible.client.operationqueue.MultiVolumeQueueReader;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.ProgressIndicatingInputStream;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLDocParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Handles restores when a backup spans multiple volumes.
 *
 */
public class LocalMultiVolumeRestoreServer implements RestoreServer, MultiVolumeQueueController
{
	/**
	 * Disc info of the final volume, set by loadInventory. Its own info together with
	 * getOtherVolumes is the list of volumes that the user can be asked to insert.
	 */
	private DiscInfo lastDiscInfo;
	private BackupServerProgressIndicator progress;
	private Logger logger;
	/**
	 * When non-null, loadInventory first tries to reopen this stored inventory instead of parsing
	 * the inventory file.
	 */
	private InventoryID tempInventoryID;
	/**
	 * Null until loadInventory runs. Root i holds the items of the volume whose MediaID string is
	 * getRootInfo(i).
	 */
	private InventoryManager tempInventory;
	private LocalFSBackupDest destToRestoreFrom;
	/**
	 * Created by restoreFiles. The preflight scan adds one finished queue per root and then marks
	 * the reader itself finished.
	 */
	private MultiVolumeQueueReader multiQueue;
	private RestoreDescription filesToRestore;
	private Hashtable volumesRead;	// Hashtable of MediaID's to Boolean true to keep track of the volumes already read
	/**
	 * Indexed by root number and filled at the end of loadInventory, so getRootNum and
	 * getSegmentFile need no string parsing.
	 */
	private MediaID [] mediaIDsForRoots;
	/**
	 * When false, the temporary inventory outlives close(), and its ID from getTempInventoryID can
	 * be passed to a later instance so that it skips parsing.
	 */
	private boolean deleteInventoryOnClose;
	
	
	/**
	 * Only stores its arguments and loads nothing. volumesRead starts empty, and nothing else
	 * works until loadInventory has been called.
	 */
	public LocalMultiVolumeRestoreServer(LocalFSBackupDest destToRestoreFrom,
			BackupServerProgressIndicator inProgress, iGeekLogger logger, InventoryID tempInventoryID,
			boolean deleteInventoryOnClose, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		this.destToRestoreFrom = destToRestoreFrom;
		this.progress = inProgress;
		volumesRead = new Hashtable();
		this.tempInventoryID = tempInventoryID;
		this.deleteInventoryOnClose = deleteInventoryOnClose;
		this.logger = logger;
	}


	public void close() throws IOException
	{
		// Nothing is deleted if loadInventory never set tempInventory.
		if (deleteInventoryOnClose && tempInventory != null)
			ObjectStorage.getInventoryStorage().deleteObject(tempInventory.getInventory().getOID());
	}

	public long getBytesToRestore()
	{
		return 0;
	}

	public int getObjectsToRestore()
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.RestoreServer#getRoot(java.util.Date, int)
	 */
	public RestoreFileDescriptor getRoot(Date rootDate, int incrementalLevel)
	{
		// rootDate and incrementalLevel are not used. All volume roots are merged into one
		// descriptor rooted at "/".
		LocalBackupItemDirectory [] roots = tempInventory.getRoots();
		try 
		{
			FilePath subdirOffset = getSelectedSubDirOffsetPath();
			if (subdirOffset != null)
				subdirOffset = FilePath.getFilePath("/").getChild(subdirOffset);	// Make it absolute
			MultiVolumeRestoreDescriptor returnRoot = new MultiVolumeRestoreDescriptor(roots, "/", subdirOffset);
			if (subdirOffset != null)
				returnRoot = (MultiVolumeRestoreDescriptor)returnRoot.getChild(subdirOffset);
			return returnRoot;
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		// Reached only after an IOException, which is logged.
		return null;
		
	}  

	private FilePath getSelectedSubDirOffsetPath() throws IOException
	{
		// Returns null when no subdirectory is selected. Otherwise, for a destination path
		// /Backups/set and a selected /Backups/set/photos, it returns the relative path "photos".
		ClientFile selectedSubDir = destToRestoreFrom.getSelectedSubDir(); 
		if (selectedSubDir == null)
			return null;
		
		FilePath basePath = destToRestoreFrom.getDestinationVolume().getRelativeClientFile(destToRestoreFrom.getPath()).getFilePath();
		return selectedSubDir.getFilePath().getPathRelativeTo(basePath);
	}

	public Date[] getRootDates()
	{
		return destToRestoreFrom.getAvailableVersions();
	}

	public ScannerRestartInfo preflightScanForRestoreFiles(
			PauseAbort pauser) throws AbortedException, IOException 
	{
		// We need to loop through the individual queues and do a preflight scan on each queue.  We will then collect the results
		// into our queue
		long totalFilesScanned = 0, totalFilesSelected = 0;
		// One scanner per root. Counters carry over between scanners, so totals add up: if root 0
		// scans 100 files and selects 40, the scanner for root 1 starts at 100 and 40.
		for (int curVolumeNum = 0; curVolumeNum < tempInventory.getNumRoots(); curVolumeNum++)
		{
			RestoreScanner curScanner = new RestoreScanner(logger, progress);
			curScanner.setRestoreDescription(filesToRestore);		
			FilePath subdirOffsetPath = getSelectedSubDirOffsetPath();
			FilePath basePath = null;
			LocalBackupItemDirectory root;
			if (subdirOffsetPath != null)
			{
				// With a selected subdirectory, each volume is scanned only from that child, and
				// basePath is the absolute form of the offset.
				root = (LocalBackupItemDirectory)tempInventory.getRoot(curVolumeNum).getChild(subdirOffsetPath);
				if (subdirOffsetPath.isAbsolute())
					basePath = subdirOffsetPath;
				else
					basePath = FilePath.getFilePath("/").getChild(subdirOffsetPath);
			}
			else
				root = tempInventory.getRoot(curVolumeNum);
			// A descriptor holding a single root keeps each queue limited to the items of one
			// volume, so the multi-volume reader can read the queues one volume at a time.
			LocalBackupItemDirectory [] localBackupItemDirectories = new LocalBackupItemDirectory[]{root};
			curScanner.setSourceRoot(new MultiVolumeRestoreDescriptor(localBackupItemDirectories, basePath));
			curScanner.setUpdatePreflightScanning(true);
			curScanner.setScanOnly(false);
			FileOperationQueueReader curQueue = curScanner.getRestoreItems();
			curScanner.setFilesScanned(totalFilesScanned);
			curScanner.setStartingFilesSelected(totalFilesSelected);
			curScanner.scan(false, pauser);
			// Each queue is marked finished once its scan is done, before it is handed to the
			// multi-volume reader.
			curQueue.setFinished();
			multiQueue.addQueue(curQueue);
			totalFilesScanned = curScanner.getFilesScanned();
			totalFilesSelected = curScanner.getItemsToProcess();
		}
		// Uses the reader made by restoreFiles, so restoreFiles must be called before this method.
		multiQueue.setFinished();
		return null;	// We can't restart
	}



	/**
	 * Does no scanning itself. It keeps the description for the preflight scan and returns a
	 * reader that pulls queues through this controller.
	 */
	public FileOperationQueueReader restoreFiles(
			RestoreDescription filesToRestore, PauserControlleeIF pauser)
	throws IOException, AbortedException
	{
		multiQueue = new MultiVolumeQueueReader(this);
		this.filesToRestore = filesToRestore;
		return multiQueue;
	}



	public void scanForRestoreFiles(ScannerRestartInfo startPath,
			PauseAbort pauser) throws AbortedException, IOException
	{
		// All scanning goes through preflightScanForRestoreFiles, so a call to this method always
		// throws.
		throw new IllegalArgumentException("Shouldn't be calling scanForRestoreFiles");
	}
	
	public void loadInventory(PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// Gives a pause or abort a chance to take effect before any disc access.
		pauser.checkPauseAndAbort();
		
		ClientFile masterInfoDir = destToRestoreFrom.getMasterInfoDir();
		
		DiscInfo checkInfo;
		// Any volume other than the last one is rejected with NotFinalDiscException before
		// anything is loaded, because lastDiscInfo must list the whole set.
		checkInfo = loadDiscInfo(destToRestoreFrom, pauser);
		if (checkInfo.isLastVolume() == false)
			throw new NotFinalDiscException();
		lastDiscInfo = checkInfo;
		
		tempInventory = null;
		// Reuse the stored temporary inventory if there is one, otherwise build it from the inventory file
		if (tempInventoryID != null)
		{
			Inventory backingInventory = (Inventory) ObjectStorage.getInventoryStorage().retrieveObject(tempInventoryID);
			try
			{
				// If the stored inventory is corrupted, the error is logged and tempInventory
				// stays null, so the code below rebuilds the inventory from the file.
				backingInventory.open();
				tempInventory = new InventoryManager(backingInventory, logger);
			} catch (CorruptedFileException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		if (tempInventory == null)
		{
			// The inventory file is gzip-compressed XML with the root element "inventory".
			// Progress counts compressed bytes read against the length of the file.
			ClientFile inventoryFile = masterInfoDir.getChild(destToRestoreFrom.getInventoryFileName());
			Inventory backingInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
			try
			{
				backingInventory.open();
			} catch (CorruptedFileException e)
			{
				// An InternalError is thrown here because a freshly created inventory should never
				// fail to open.
				throw new InternalError("New inventory file was corrupted already");
			}
			tempInventory = new InventoryManager(backingInventory, logger);
			InventoryParseHandler inventoryHandler = new InventoryParseHandler(tempInventory.getInventory());
			XMLDocParser parser = new XMLDocParser("inventory", inventoryHandler);
			InventoryParseProgressIndicator ippi = new InventoryParseProgressIndicator(Executor.runningExecutor.getExecutorControlImpl());
			ippi.setTotalBytes(inventoryFile.length());
			FileInputStream inventoryFileStream = new FileInputStream(inventoryFile);
			try
			{
				GZIPInputStream inventoryStream = new GZIPInputStream(new ProgressIndicatingInputStream(inventoryFileStream, ippi));
				parser.parse(new InputSource(inventoryStream), pauser);
			} finally
			{
				// Closing the file stream in finally releases the file even when parsing throws or
				// is aborted.
				inventoryFileStream.close();
			}
		}
		
		mediaIDsForRoots = new MediaID[tempInventory.getNumRoots()];
		for (int curRootNum = 0; curRootNum < tempInventory.getNumRoots(); curRootNum++)
		{
			String rootInfo = tempInventory.getRootInfo(curRootNum);
			// Each root's info string is reconstituted into the MediaID of the volume that root
			// came from.
			mediaIDsForRoots[curRootNum] = (MediaID)ObjectIDFactory.reconstituteFromString(rootInfo);
		}
	}


	@Override
	public int getNextQueueToRead(MultiVolumeQueueReader emptyReader, int emptyQueueNum, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// Records the media ID of the root whose queue just emptied, so neither the mounted-volume
		// check nor the prompt offers it again.
		if (emptyQueueNum >= 0)	// We'll get -1 if we're just starting up
		{
			MediaID finishedID = (MediaID) ObjectIDFactory.reconstituteFromString(tempInventory.getRootInfo(emptyQueueNum));
			volumesRead.put(finishedID, Boolean.TRUE);
		}
		// A return value of -1 tells the reader that no volumes are left to read.
		int nextVolumeNum = getNextVolumeToRead(pauser);
		return nextVolumeNum;
	}

	private int getNextVolumeToRead(PauserControlleeIF pauser) throws AbortedException, IOException
	{
		// Figure out if any mounted volumes are part of our backup set
		logger.debug(new DebugLogMessage("Getting next volume to read from"));
		// First pass: the first mounted volume that is an unread member of the set is used, and
		// the user is not asked.
		Volume [] volumes = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
		logger.debug("Checking online volumes for backup set members");
		for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
		{
			ClientFile curVolumeRoot = volumes[curVolumeNum].getRoot();
			int rootNum = shouldDirectoryBeUsed(curVolumeRoot, pauser);
			if (rootNum >= 0)
			{
				// Permissions are enabled on the chosen volume before its root number is returned.
				curVolumeRoot.getVolume().enablePermissions();
				return rootNum;
			}
		}
		// If none, tell the user to insert the next volume
		// Gather information on volumes we are collecting
		ArrayList unreadVolumeNames = new ArrayList();
		ArrayList unreadMediaIDs = new ArrayList();
		VolumeInfo[] otherVolumes = lastDiscInfo.getOtherVolumes();
		for (int curOtherVolumeNum = 0; curOtherVolumeNum < otherVolumes.length; curOtherVolumeNum++)
		{
			VolumeInfo curVolumeInfo = otherVolumes[curOtherVolumeNum];
			if (volumesRead.get(curVolumeInfo.getMediaID()) == null)
			{	// This is a volume that we don't have the inventory for yet
				unreadVolumeNames.add(curVolumeInfo.getMediaName());
				unreadMediaIDs.add(curVolumeInfo.getMediaID());
			}
		}
		if (volumesRead.get(lastDiscInfo.getInfo().getMediaID()) == null)
		{	// This is a volume that we don't have the inventory for yet
			unreadVolumeNames.add(lastDiscInfo.getInfo().getMediaName());
			unreadMediaIDs.add(lastDiscInfo.getInfo().getMediaID());
		}
		// Every volume has been read, so reading ends.
		if (unreadVolumeNames.size() == 0)
			return -1;	// No more volumes to read
		String [] volumeNames = new String[unreadVolumeNames.size()];
		MediaID [] validMediaIDs = new MediaID[unreadMediaIDs.size()];
		volumeNames = (String [])unreadVolumeNames.toArray(volumeNames);
		validMediaIDs = (MediaID [])unreadMediaIDs.toArray(validMediaIDs);
		// Asks the user to insert one of the unread volumes. A null answer, or a volume that
		// shouldDirectoryBeUsed rejects, makes this method return -1.
		ClientFile selectedFile = Executor.runningExecutor.getExecutorControlImpl().selectNextVolumeForRestore(volumeNames, validMediaIDs);
		int returnRootNum = -1;
		if (selectedFile != null)
		{
			returnRootNum = shouldDirectoryBeUsed(selectedFile, pauser);
			selectedFile.getVolume().enablePermissions();
		}
		return returnRootNum;
	}
	


	/**
	 * @param curVolumeRoot
	 * @return  -1 if this is not part of our backup set or has already been read, otherwise returns the root number for this volume
	 * @throws AbortedException 
	 * @throws IOException 
	 */
	int shouldDirectoryBeUsed(ClientFile curVolumeRoot, PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		// Reads the disc info at the volume root, then matches its media ID against each inventory
		// root's info. On a match it also points destToRestoreFrom at this volume. A disc info
		// that fails to parse gives -1, so that volume is skipped.
		LocalFSBackupDest curDest = LocalFSBackupDest.getLocalFSBackupDest(curVolumeRoot);
		ClientFile masterInfoDir = curVolumeRoot.getChild(curDest.getInfoDirName());		
		DiscInfo curInfo;							
		if (masterInfoDir.exists() && masterInfoDir.isDirectory())
		{
			ClientFile discInfoFile = masterInfoDir.getChild(curDest.getDiscInfoFileName());
			if (discInfoFile != null && discInfoFile.exists())
			{
				logger.debug(curVolumeRoot + " has disc info - checking to see if it is in our backup set");
				try
				{
					curInfo = loadDiscInfo(curDest, pauser);
				} catch (IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					return -1;
				}
				MediaID curMediaID = curInfo.getInfo().getMediaID();
				logger.debug(curVolumeRoot + " has media ID " + curMediaID);
				// Volumes already read are skipped here; this is the only difference in behavior
				// from getRootNum.
				if (volumesRead.get(curMediaID) == null)
				{
					// Does this volume have data we care about?
					for (int curRootNum = 0; curRootNum < tempInventory.getNumRoots(); curRootNum++)
					{
						String rootInfo = tempInventory.getRootInfo(curRootNum);
						MediaID checkMediaID = (MediaID) ObjectIDFactory.reconstituteFromString(rootInfo);								
						if (curMediaID.equals(checkMediaID))
						{
							logger.debug(curVolumeRoot+" is the next directory to restore from");
							destToRestoreFrom.setRoot(curVolumeRoot);
							return curRootNum;
						}
					}									
				}
				else
					logger.debug(curMediaID+" has already been processed");
			}
		}
		return -1;
	}

/**
 * Determines whether a particular volume is part of our backup set
 * @param curVolumeRoot
 * @return  -1 if it is not part of our backup set, otherwise returns the root number for this volume
 * @throws IOException
 * @throws AbortedException
 */
	int getRootNum(ClientFile curVolumeRoot, PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		// Works like shouldDirectoryBeUsed but ignores volumesRead and uses the cached
		// mediaIDsForRoots. This lets getSegmentFile find a volume again even after its queue was
		// read.
		LocalFSBackupDest curDest = LocalFSBackupDest.getLocalFSBackupDest(curVolumeRoot);
		ClientFile masterInfoDir = curVolumeRoot.getChild(curDest.getInfoDirName());		
		DiscInfo curInfo;							
		if (masterInfoDir.exists() && masterInfoDir.isDirectory())
		{
			ClientFile discInfoFile = masterInfoDir.getChild(curDest.getDiscInfoFileName());
			if (discInfoFile.exists())
			{
				logger.debug(curVolumeRoot + " has disc info - checking to see if it is in our backup set");
				try
				{
					curInfo = loadDiscInfo(curDest, pauser);
				} catch (IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					return -1;
				}
				MediaID curMediaID = curInfo.getInfo().getMediaID();
				logger.debug(curVolumeRoot + " has media ID " + curMediaID);

				for (int curRootNum = 0; curRootNum < tempInventory.getNumRoots(); curRootNum++)
				{
					MediaID checkMediaID = mediaIDsForRoots[curRootNum];								
					if (curMediaID.equals(checkMediaID))
					{
						logger.debug(curVolumeRoot+" is the next directory to restore from");
						// Side effect: getSegmentFile resolves its result against the root that is
						// set here.
						destToRestoreFrom.setRoot(curVolumeRoot);
						return curRootNum;
					}
				}									
			}
		}
		return -1;
	}
	
	/**
	 * Parses the XML discInfo file found in the given destination's master info directory. A
	 * missing file throws IOException with the directory path.
	 */
	DiscInfo loadDiscInfo(LocalFSBackupDest destToRestoreFrom, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		ClientFile masterInfoDir = destToRestoreFrom.getMasterInfoDir();
		// The file name comes from the destination, as in the callers' check.
		ClientFile discInfoFile = masterInfoDir.getChild(destToRestoreFrom.getDiscInfoFileName());
		if (!discInfoFile.exists())
			throw new IOException("Could not find discinfo file in " + masterInfoDir.getAbsolutePath());
		
		DiscInfoParseHandler discInfoParseHandler = new DiscInfoParseHandler();
		XMLDocParser parser = new XMLDocParser("discInfo", discInfoParseHandler);
		FileInputStream discInfoStream = new FileInputStream(discInfoFile);
		try
		{
			InputSource discInfoIS = new InputSource(discInfoStream);

			parser.parse(discInfoIS, pauser);
		} finally
		{
			// The stream is closed even when parsing throws or the pauser aborts.
			discInfoStream.close();
		}
		
		return discInfoParseHandler.getValue();
	}

	
	/**
	 * Finds the volume that holds root volumeNum and returns path resolved against it. It checks
	 * mounted volumes first and prompts only if none of them matches.
	 */
	public ClientFile getSegmentFile(int volumeNum, FilePath path, PauserControlleeIF pauser)
	throws IOException, AbortedException
	{
		logger.debug(new DebugLogMessage("Getting next volume to read from"));
		Volume [] volumes = SystemInfo.getSystemInfo().getVolumeManager().getVolumes();
		logger.debug("Checking online volumes for backup set members");
		ClientFile rootDir = null;
		for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
		{
			try
			{
				ClientFile curVolumeRoot = volumes[curVolumeNum].getRoot();
				int rootNum = getRootNum(curVolumeRoot, pauser);
				if (rootNum == volumeNum)
				{
					rootDir = volumes[curVolumeNum].getRoot();
					break;	// Stop here so the restore root stays on this volume
				}
			} catch (IOException e)
			{
				// An unreadable volume is logged and skipped, so one bad disc does not stop the
				// search.
				logger.error("Caught exception reading volume info for "+volumes[curVolumeNum].getVolumeName()+" - continuing");
			}
		}
		// Keeps prompting until the inserted volume matches volumeNum. A null answer or a wrong
		// volume starts another round, and only a match or an exception ends the loop.
		while (rootDir == null)
		{
			MediaID desiredMediaID = mediaIDsForRoots[volumeNum];

			VolumeInfo desiredVolume = null;
			// The wanted volume is either the final volume itself or one entry of its other-volume
			// list. If it is in neither, an IOException is thrown.
			if (!lastDiscInfo.getInfo().getMediaID().equals(desiredMediaID))
			{
				VolumeInfo [] otherVolumeInfo = lastDiscInfo.getOtherVolumes();

				for (int curVolumeNum = 0; curVolumeNum < otherVolumeInfo.length; curVolumeNum++)
				{
					VolumeInfo curVolumeInfo = otherVolumeInfo[curVolumeNum];
					if (curVolumeInfo.getMediaID().equals(desiredMediaID))
					{
						desiredVolume = curVolumeInfo;
						break;
					}
				}
			}
			else
			{
				desiredVolume = lastDiscInfo.getInfo();
			}
			if (desiredVolume == null)
				throw new IOException("Could not find volume info for volume number "+volumeNum);
			
			ClientFile selectedFile = Executor.runningExecutor.getExecutorControlImpl().loadSpecificVolume(desiredVolume);
			
			int selectedRootNum = -1;
			if (selectedFile != null)
			{
				selectedRootNum = getRootNum(selectedFile, pauser);
				if (selectedRootNum == volumeNum)
					rootDir = selectedFile;
			}
		}

		
		// destToRestoreFrom's root was set by getRootNum when the volume matched.
		return destToRestoreFrom.getRoot().getChild(path);
	}


	public InventoryID getTempInventoryID()
	{
		// Valid only after loadInventory has set tempInventory.
		return (InventoryID) tempInventory.getInventory().getOID();
	}


	/**
	 * Returns the list of file names for an inventory item that are marked as deleted
	 * 
	 */
	public String[] getDeletedFileNames(FilePath partialPath)
	throws IOException
	{
		// Deleted names are looked up only for incremental or versioned removable destinations. In
		// every other case, including an unknown path or no loaded inventory, the result is an
		// empty array.
		if (tempInventory != null && (destToRestoreFrom.getOptions().isIncremental() || destToRestoreFrom.getOptions().isVersionedRemovableDest()))
		{
			BackupItem dir = tempInventory.getItemByPath(1, partialPath, false, false, false, null);
			if (dir != null)
				return LocalFSBackupServer.getDeletedChildNames(dir);
		}
		return new String[0];
	}

	


}
