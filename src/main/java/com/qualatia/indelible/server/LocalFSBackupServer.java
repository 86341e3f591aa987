/*
 * Provides the shared base for backup servers that write to a local file-system destination. It
 * resolves the destination root (or a named subfolder of it), keeps that volume from being
 * dismounted, and holds the keys and copy buffer that subclasses use for the actual file and
 * directory copies. During a backup, backupFileOrDirectory tracks the directory being entered so
 * postprocessTo can post-process each directory once traversal leaves it; when the destination is
 * full, it moves to the next volume of the set and retries. Missing items are moved to a versioned
 * deleted directory, recorded as deletions in the new inventory, deleted, or moved to a dated
 * trash folder. Restores must call restoreFiles first, then the preflight scan, then
 * scanForRestoreFiles with the returned restart point; loadInventory reads the previous
 * incremental inventory, which getDeletedFileNames then queries.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.LocalFSRestoreFileDescriptor;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionedLocalFSRestoreFileDescriptor;
import com.qualatia.indelible.client.executor.Executor;
import com.qualatia.indelible.client.executor.InventoryParseProgressIndicator;
import com.qualatia.indelible.client.executor.OldVersionCleanupScanner;
import com.qualatia.indelible.client.executor.RestoreScanner;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.mediasets.MediaSetExhaustedException;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.InventoryParseHandler;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.client.operationqueue.QueueFullException;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.ProgressIndicatingInputStream;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLDocParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.crypto.KeyGenerator;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Subclasses supply backupRequired, backupFile, backupDirectory and backupEncryptedFile, while
 * this class decides when each is called and handles full destinations, missing items and restores
 * around them.
 */
public abstract class LocalFSBackupServer extends BackupServerBase implements RestoreServer
{
    /**
     * Starts as the destination root, is replaced by its destinationFolderName child when a folder
     * name is set, and is recomputed on every call to setRootFromDestination.
     */
    protected ClientFile root;
    /**
     * Taken before the subfolder step, so it always names the destination root itself; trash paths
     * for missing items are made relative to it.
     */
    protected FilePath rootPath;
    /**
     * Its dismount is inhibited whenever the root is resolved, and released again by either close
     * method and by advanceToNextVolume.
     */
    protected Volume rootVolume;
    
    /**
     * Set through setEncryptKey and passed to backupEncryptedFile for each file on a
     * password-protected destination.
     */
    protected PublicKey encryptKey = null;
    protected PrivateKey decryptKey = null;
    
    /**
     * A dated "Missing Items" folder inside the volume's trash for the trash can owner; it stays
     * null when the volume has no trash directory, which makes disposeOfMissingItem delete
     * instead.
     */
    protected ClientFile trashDir;
    protected FilePath trashPath;
    
    /**
     * All copyFork calls on one instance share this single buffer, so two copies on the same
     * server must not overlap.
     */
    protected byte[] copyBuffer;	// Used for file copies to hold partial files
    /**
     * Exists only for password-protected destinations, and backupFileOrDirectory uses it only in
     * that case.
     */
    private KeyGenerator aesKeyGenerator;
    
    protected iGeekLogger logger;
    protected Date versionTime;
    /**
     * Created by restoreFiles; the preflight scan, the main scan and the restore counters all
     * dereference it, so they must run after restoreFiles.
     */
    protected RestoreScanner restoreScanner;
    
    protected BackupServerProgressIndicator progress;
    
    private FileOutputStream volumeRetainStream;
    
    /**
     * The directory most recently entered through handleDirectory, or null at the start of each
     * source; postprocessTo compares its path with the next directory to find the directories that
     * have been left.
     */
    protected ClientFile currentDirectory;
    protected FilePath	currentDirectoryPath;
    
    /**
     * When this is set, loadInventory retrieves the stored inventory by this ID instead of parsing
     * the inventory file.
     */
    protected InventoryID tempInventoryID;
    /**
     * The previous inventory, or null when none was found; getDeletedFileNames returns an empty
     * array while it is null.
     */
    protected InventoryManager tempInventory;
    
	/**
	 * The logger and readOnly flag are assigned before setRootFromDestination because that method
	 * uses them. The destination's version time and level are set before it reads the destination
	 * root.
	 */
	public LocalFSBackupServer(LocalBackupDest inDestination, Date versionTime, int incrementalLevel, User inTrashCanOwner, iGeekLogger inLogger, BackupServerProgressIndicator inProgress, boolean inReadOnly) throws IOException
	{
	    super(inDestination, inTrashCanOwner);
	    readOnly = inReadOnly;
	    destination = inDestination;
	    // One MiB (1,048,576 bytes) per read in copyFork.
	    copyBuffer =new byte[1024 * 1024];
	    logger = inLogger;
	    ((LocalFSBackupDest)destination).setVersionTime(versionTime, incrementalLevel);
	    setRootFromDestination();
	    this.progress = inProgress;
	    if (inDestination.getOptions().isPasswordProtected())
	    {
	        try
	        {
	            // Produces 128-bit Rijndael keys; a missing algorithm is turned into an
	            // InternalError rather than a checked exception.
	            aesKeyGenerator = KeyGenerator.getInstance("Rijndael");
	            aesKeyGenerator.init(128);
	        } catch (NoSuchAlgorithmException e)
	        {
	            throw new InternalError("Could not find key algorithm Rijndael - crypto libraries not loaded properly");
	        }	 
	    }
	}

	/**
	 * Hook with no work to do at this level.
	 */
	public void prepareToWriteFiles(PauserControlleeIF pauser) throws IOException
	{
	}
	
	/**
	 * Each source starts outside any directory of the source before it.
	 */
	public void prepareForBackup(BackupSrc curSrc, int incrementalLevel, iGeekLogger logger) throws IOException
	{
		// Clearing the tracked directory stops postprocessTo from post-processing the previous
		// source's directories against the new source's root.
		currentDirectoryPath = null;
		currentDirectory = null;
		super.prepareForBackup(curSrc, incrementalLevel, logger);
	}
	
	/**
	 * The new inventory, in a temporary inventory of the trash can's owner, keeps each item's
	 * metadata as metadataPropertyInfo says (the platform's metadata class and its handlers).
	 */
	protected void setupNewInventory(iGeekLogger logger, PropertyInfo metadataPropertyInfo) throws IOException
	{
		// The inventory is created for the trash can owner, and a corrupted one is logged and
		// turned into an InternalError, so callers never see CorruptedFileException.
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory(trashCanOwner);
		try
		{
			temporaryInventory.open();
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Could not create new inventory");
		}
		newInventory = new InventoryManager(temporaryInventory, logger);
		// Registering the property info lets each added item carry its metadata in the format that
		// metadataPropertyInfo describes.
		newInventory.getInventory().addPropertyInfo(metadataPropertyInfo);
	}
	
	/**
	 * A missing destination root is created only when its parent root exists, and an IOException
	 * is thrown otherwise. Because it runs again on a folder name change and on a volume change,
	 * each run inhibits dismount on the current volume and picks a fresh trash folder name.
	 */
	private void setRootFromDestination() throws IOException
	{
		root = ((LocalFSBackupDest)destination).getDestRoot();
	    if (!root.exists())
	    {
	    	if (!((LocalFSBackupDest)destination).getRoot().exists())
	    		throw new IOException("Destination root "+((LocalFSBackupDest)destination).getRoot()+" does not exist");
	    	if (logger != null)
	    		logger.warn(new WarnLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.creatingDestinationMsg", new Serializable[]{root.getAbsolutePath()}));
	    	root.mkdir();
	    }
	    
	    // Ownership goes to the trash can owner only when writing is allowed; if that fails, it is
	    // logged and the backup continues.
	    if (!readOnly && trashCanOwner != null)
	    {
		    ClientFileMetaData md = root.getMetaData();
		    try {
				md.setOwner(trashCanOwner);
				root.setMetaData(md);
			} catch (IOException e) 
			{
				if (logger != null)
					logger.info("Could not set ownership on "+root+" - continuing");
			}
	    }
	    
	    
	    rootPath = FilePath.getFilePath((File) root);
	    rootVolume = root.getVolume();
	    rootVolume.inhibitDismount();
	    // The trash folder is chosen only for the move-to-trash action; under other actions
	    // trashDir and trashPath keep their earlier values.
	    if (destination.getOptions().getMissingItemAction() == BackupDestOption.kMoveMissingItemsToTrash)
	    {
	    	ClientFile trashDirRoot = rootVolume.getTrashDirectory(trashCanOwner);
	    	if (trashDirRoot != null)
	    	{
		    	// The name includes the day, month, year and time to the second, so each
		    	// resolution gives a different folder unless two happen within the same second.
		    	// The folder itself is created later by mkdirs in disposeOfMissingItem.
		    	MessageFormat trashNameFormatter = new MessageFormat("Missing Items {0, date,d MMM yyyy HH:mm:ss}");
		    	trashDir = trashDirRoot.getChild(trashNameFormatter.format(new Object[]{new Date()}));
		    	trashPath = FilePath.getFilePath((File) trashDir);
	    	}
	    	else
	    	{
	    		trashDir = null;
	    		trashPath = null;
	    	}
	    }
	    // Only one level is created here, so the folder name is expected to be a single path
	    // component below the destination root.
	    if (destinationFolderName != null)
	    {
	    	root = root.getChild(destinationFolderName);
	    	if (!root.exists())
	    		root.mkdir();
	    }
	}
	
	/**
	 * For incremental or versioned removable destinations, the inventory is written into the info
	 * directory under the destination root, not the subfolder, before the base class finishes.
	 * This is the same file that loadInventory reads later. mkdir on an existing directory changes
	 * nothing.
	 */
	public void finalize(iGeekLogger logger, PauserControlleeIF pauser) throws IOException, AbortedException, KeysDontMatchException
	{
		if (destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest())
		{
			LocalFSBackupDest localDest = (LocalFSBackupDest)destination;
			ClientFile infoDirCF = localDest.getDestRoot().getChild(localDest.getInfoDirName());
			infoDirCF.mkdir();
			ClientFile inventoryFile = infoDirCF.getChild(localDest.getIncrementalInventoryFileName());
			writeIncrementalInventory(inventoryFile, logger, pauser);
		}
		super.finalize(logger, pauser);
	}
	
	/**
	 * Only releases the dismount inhibition; the discardSession flag and the pauser have no effect
	 * here.
	 */
	public void close(boolean discardSession, PauserControlleeIF pauser) throws IOException
	{
	    rootVolume.allowDismount();
	}
	
	public void close() throws IOException
	{
	    rootVolume.allowDismount();
	}

	public void setEncryptKey(PublicKey newEncryptKey)
	{
	    encryptKey = newEncryptKey;
	}
	
	public void setDecryptKey(PrivateKey newDecryptKey)
	{
	    decryptKey = newDecryptKey;
	}
	
	public boolean supportsSegmentCheck()
	{
	    return(false);
	}
	
	public abstract boolean backupRequired(BackupSrc source, ClientFile fileToBackup) throws IOException;
	
    /**
     * The left directories are post-processed before the current directory is updated, because
     * postprocessTo compares against the old current path; the new directory is backed up only
     * after that.
     */
    protected void handleDirectory(BackupSrc source, ClientFile directoryToBackup, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        FilePath backupDirPath = directoryToBackup.getFilePath();
        postprocessTo(backupDirPath, source, pauser);
        currentDirectoryPath = backupDirPath;
        currentDirectory = directoryToBackup;
        backupDirectory(source, directoryToBackup, pauser);
    }

    /**
     * Example: if the current directory is /src/a/b and the next one is /src/c, then /src/c does
     * not start with /src/a/b, so /src/a/b is post-processed, then /src/a, and the loop stops at
     * /src. Moving down into /src/a/b/d post-processes nothing. Each popped path is resolved
     * relative to the source root, and an IOException from one directory is logged so the others
     * are still processed.
     */
    protected void postprocessTo(FilePath directoryToExitTo, BackupSrc source, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        if (currentDirectoryPath != null)
        {
            ClientFile backupSrcDir = source.getBackupSrcRoot();
            FilePath backupSrcPath = backupSrcDir.getFilePath();
            if (!directoryToExitTo.startsWith(currentDirectoryPath))
            {
                // We're coming back from the directory we were in before, postprocess it and all above the new directory
                FilePath popPath = currentDirectoryPath;
                while(!directoryToExitTo.startsWith(popPath))
                {
                    FilePath sourcePartialPath = popPath.getPathRelativeTo(backupSrcPath);
                    ClientFile postProcessDirectory = backupSrcDir.getChild(sourcePartialPath);
                    try
                    {
                        postProcessDirectory(source, postProcessDirectory, pauser);
                    } catch (IOException e)
                    {
                        logger.error(new ErrorLogMessage("Caught exception"), e);
                    }
                    popPath = popPath.getParent();
                }
            }
        }
    }
    
    /**
     * Backs the directory up again without touching the current-directory tracking that
     * handleDirectory updates.
     */
    protected void recreateDirPath(FilePath dirPathToRecreate, BackupSrc source, PauserControlleeIF pauser) throws IOException, AbortedException
    {
    	ClientFile recreateDir = SystemInfo.getSystemInfo().getClientFileForPath(dirPathToRecreate);
    	backupDirectory(source, recreateDir, pauser);
    }
    
    /**
     * Retries the same item until it is copied or skipped. A file that vanished is logged and
     * skipped. A full destination triggers post-processing up to the source root, a move to the
     * next volume, and another pass that checks space again on the new volume.
     */
    public void backupFileOrDirectory(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser) throws IOException, AbortedException
    {
    	boolean copied = false;
		while (!copied)
    	{
    		try
    		{
    			if (fileToBackup.isDirectory())
    			{
    				handleDirectory(source, fileToBackup, pauser);
    			}
    			else
    			{
    				// Only files get the free-space check; directories go straight to
    				// handleDirectory.
    				checkSpace(fileToBackup);
    				if (destination.getOptions().isPasswordProtected())
    				{
    					// Each file gets its own newly generated key, and the key is handed to the
    					// subclass together with the public key.
    					Key fileKey = aesKeyGenerator.generateKey();
    					backupEncryptedFile(source, fileToBackup, encryptKey, fileKey, pauser);
    				}
    				else
    					backupFile(source, fileToBackup, pauser);
    			}
				copied = true;
    		}
        catch (FileNotFoundException e)
        {
            logger.error(new ErrorLogMessage("{0} was deleted before being backed up", new Serializable[]{fileToBackup.getFilePath()}));
            copied = true;	// Skip the file - it was deleted
        }	
    		catch (DestinationFullException e)
    		{
    			// Postprocess up to the current directory
    			FilePath sourcePath = null;
    	    // The post-processing target is the source directory, or else the source volume's
    	    // root; if neither is available, no directories are post-processed before switching
    	    // volumes.
    	    if (source.getSourceDirectory() != null)
    	    {
    	    	sourcePath = source.getSourceDirectory().getFilePath();
    	    }
    	    else if (source.getVolume() != null)
    	    {
    	    	sourcePath = source.getSourceVolume().getRoot().getFilePath();
    	    }
    	    if (sourcePath != null)
    	    	postprocessTo(sourcePath, source, pauser);
    			try {
						advanceToNextVolume();
						// A directory item was already handled before the failure. For a file, its
						// parent directory is backed up on the new volume so the retried copy has
						// somewhere to go.
						if (!fileToBackup.isDirectory())	// If the passed in file to backup was a directory we will have already made it
						{
						// If we advance to the next volume, we need to make sure we recreate the path leading down to the file we're trying
						// to backup.  Just recreate the directory it was in.
							handleDirectory(source, fileToBackup.getParentClientFile(), pauser);
						}
				} catch (MediaSetExhaustedException e1) 
				{
					throw e;
				}	
				catch(Throwable t)
				{
    				logger.error(new ErrorLogMessage("Caught an unexpected error advancing to the next volume in the set"), t);
    				throw new InternalError("Caught an unexpected error advancing to the next volume in the set");
				}
    		}

    	}
    }

    /**
     * The check passes when free space equals the file length. For example, with 100 bytes free, a
     * 100-byte file passes and a 101-byte file throws.
     */
    void checkSpace(ClientFile fileToCopy) throws DestinationFullException
    {
    	LocalFSBackupDest fsBackupDest = (LocalFSBackupDest)destination;
		if (fsBackupDest.getDestinationVolume().freeSpace() < fileToCopy.length())
    		throw new DestinationFullException();
    }
    
    public abstract void backupFile(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException;
    
    public abstract void backupDirectory(BackupSrc source, ClientFile directoryToBackup, PauserControlleeIF pauser) throws IOException, AbortedException;
    
    /**
     * A direct delete, which succeeds for an empty directory, is tried first. Otherwise children
     * are removed recursively with a pause/abort check before each one, and each removed file (not
     * directory) is reported to progress. A null listing skips the children, and the final
     * delete's result is not checked.
     */
    public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException, AbortedException
    {
	logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.18", new Serializable[]{directoryToDelete.getAbsolutePath()}));
	if (directoryToDelete.delete())
	    return;	// First, try to just wack the dir
	pauser.checkPauseAndAbort();
	String[] filesToDelete = directoryToDelete.list();
	if (filesToDelete != null)
	{
	    for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
	    {
		pauser.checkPauseAndAbort();
		ClientFile curFileToDelete = directoryToDelete.getChild(filesToDelete[curFileNum]);
		if (curFileToDelete.isDirectory())
		{
		    deleteDirectory(curFileToDelete, pauser);
		}
		else
		{
		    progress.fileRemoved(curFileToDelete);
		    logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.19", new Serializable[]{curFileToDelete.getAbsolutePath()}));
		    curFileToDelete.delete();
		}
	    }
	}
	directoryToDelete.delete();	    
    }
        
    /**
     * Reads up to the buffer size at a time and checks pause/abort before writing each chunk. A
     * read of zero ends the loop just as end of stream does. Both streams are closed only when the
     * loop ends normally, so after an abort or IOException closing them is left to the caller.
     */
    protected void copyFork(ClientFile sourceFile, InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser) throws IOException, AbortedException
    {
	int bytesRead = 0;
	int bytesWritten = 0;
	long progress = 0;
	
	
	while ((bytesRead = sourceStream.read(copyBuffer)) > 0)
	{
	    
	    pauser.checkPauseAndAbort();

	    destStream.write(copyBuffer, 0, bytesRead);
	    progress += bytesRead;
	}
	sourceStream.close();
	destStream.close();
    }

    /**
     * Each call creates a new scanner. Resolving the source root through getRoot also sets the
     * destination's version time to the requested version, which stays in effect for later calls.
     * The returned queue is filled only by the scans that follow.
     */
    public FileOperationQueueReader restoreFiles(RestoreDescription filesToRestore, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        logger.warn(new WarnLogMessage("Creating restore scanner"));
        restoreScanner = new RestoreScanner(logger, progress);
        logger.warn(new WarnLogMessage("setting restore description"));
        restoreScanner.setRestoreDescription(filesToRestore);
        logger.warn(new WarnLogMessage("setting source root"));
        restoreScanner.setSourceRoot(getRoot(filesToRestore.getVersion(), filesToRestore.getIncrementalLevel()));
        logger.warn(new WarnLogMessage("getting queue from restore scanner"));
        FileCopyQueue returnQueue = restoreScanner.getRestoreItems();
        logger.warn(new WarnLogMessage("return new queue"));
        return returnQueue;
    }

    /**
     * If the whole scan fits in the queue, the queue is marked finished and null is returned. If
     * the queue fills, the scan restarts from the full point in scan-only mode so counting can
     * finish, and that point is returned for scanForRestoreFiles. A null result therefore means no
     * second scan is needed, which scanForRestoreFiles would reject.
     */
    public ScannerRestartInfo preflightScanForRestoreFiles(PauseAbort pauser) throws AbortedException, IOException
    {
        logger.warn(new WarnLogMessage("Starting restore preflight scan"));
        restoreScanner.setUpdatePreflightScanning(true);
        ScannerRestartInfo restartInfo = null;
        try
        {
            restoreScanner.scan(false, pauser);
            restoreScanner.getRestoreItems().setFinished();
        } catch (QueueFullException e)
        {
            restartInfo = e.getPathQueueFullAt();
            restoreScanner.setStartPoint(restartInfo);
            restoreScanner.setScanOnly(true);
            restoreScanner.scan(true, pauser);
        }
        return restartInfo;
    }

    /**
     * Resumes from the point where the preflight queue filled, this time adding items rather than
     * only counting them, and marks the queue finished when done.
     */
    public void scanForRestoreFiles(ScannerRestartInfo restartInfo, PauseAbort pauser) throws AbortedException, IOException
    {
        if (restartInfo == null)
            throw new IllegalArgumentException("restartInfo must not be null");
        logger.warn(new WarnLogMessage("Starting restore scan"));
        restoreScanner.setUpdatePreflightScanning(false);
        restoreScanner.setScanOnly(false);
        restoreScanner.setStartPoint(restartInfo);
        restoreScanner.scan(pauser);
        restoreScanner.getRestoreItems().setFinished();
        logger.warn(new WarnLogMessage("Restore scan complete - {0} files scanned, {1} files selected", new Serializable[]{new Long(restoreScanner.getFilesScanned()), new Long(restoreScanner.getItemsToProcess())}));
    }

    public abstract void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup, PublicKey encryptKey,
            Key fileKey, PauserControlleeIF pauser) throws IOException, AbortedException;

    /**
     * Only versioned destinations are handled. The first element is taken as the oldest, so the
     * version list must be non-empty and ordered oldest first. The version's name is its time
     * formatted as 14 digits (year through seconds) in GMT; for example, exactly noon GMT gives a
     * name ending in 120000. The cleanup scanner removes that version under root.
     */
    public boolean deleteOldestVersion(PauseAbort pauser) throws AbortedException, IOException
    {
        if (((LocalBackupDest)destination).getOptions().isVersioned())
        {
            Date[] versions = ((LocalFSBackupDest)destination).getAvailableVersions();
            Date oldestVersion = versions[0];
            ((LocalFSBackupDest)destination).getRoot();
            OldVersionCleanupScanner scanner = new OldVersionCleanupScanner(logger, progress);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String versionName = dateFormatter.format(oldestVersion);
            logger.warn(new WarnLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.removingVersionMsg", new Serializable[]{oldestVersion, versionName}));
            scanner.setDirAndVersionToCleanUp(root, versionName);
            scanner.scan(pauser);
            logger.warn(new WarnLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.finishedRemovingVersionMsg", new Serializable[]{oldestVersion, versionName}));
            return true;
        }
        return false;
    }

    public long getBytesToRestore()
    {
        return restoreScanner.getBytesToProcess();
    }

    /**
     * The item count is cast to int, so counts above Integer.MAX_VALUE are truncated.
     */
    public int getObjectsToRestore()
    {
        return (int)restoreScanner.getItemsToProcess();
    }

	/**
	 * Chooses by destination type. A versioned destination renames the item into the deleted
	 * directory for its destination directory. Incremental or versioned removable destinations
	 * record a delete in the new inventory. Other destinations act on the missing-item option.
	 */
	protected void disposeOfMissingItem (ClientFile deleteFile, ClientFile destDir, FilePath deletePath, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (((LocalBackupDest)destination).getOptions().isVersioned())
    	{
    		ClientFile modifiedDestDir = ((LocalFSBackupDest)destination).getDeletedDirForDirectory(destDir);
    		File deletedDestFile = new File(modifiedDestDir, deleteFile.getName());
    		// Move the file down into a hidden do not track directory - this will move all the contents as well
    		logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.15", new Serializable[]{deleteFile, deletedDestFile}));
    		// A failed rename is only logged; the item stays where it was.
    		if (!deleteFile.renameTo(deletedDestFile))
    			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.16", new Serializable[]{deleteFile, deletedDestFile}));
    			
    	}
    	else	// not versioned
    	{
    		if (destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest())
    		{
    			// OK, we're deleting the object.  The object is not in our create inventory, so override the delete status
    			// of any object that might already be in the create inventory
    			if (deletePath.getNumComponents() > 1)	// If the number of components is 1, we're deleting something in the root dir
    			{
    				newInventory.getItemByPath(1, deletePath.getParent(), true, true, false, null);
    			}
    			// The delete record's kind, directory or file, follows what the item currently is
    			// on disk.
    			if (deleteFile.isDirectory())
    				newInventory.addDirectory(1, deletePath, BackupItem.kDeleteOperation, null);
    			else
    				newInventory.addFile(1, deletePath, BackupItem.kDeleteOperation, null);
    			progress.fileRemoved(deleteFile);
    			logger.info(new InfoLogMessage("Marking {0} as deleted in inventory", new Serializable[]{deleteFile}));
    		}
    		else	// Not incremental
    		{
    			// Only the delete and move-to-trash actions are handled; for any other action the
    			// item is left in place.
    			switch (((LocalBackupDest)destination).getOptions().getMissingItemAction())
    			{
    			case BackupDestOption.kDeleteMissingItems:
    				deleteFileOrDirectory(deleteFile, pauser);
    				break;
    			case BackupDestOption.kMoveMissingItemsToTrash:
    				if (trashPath == null)
    				{
    					deleteFileOrDirectory(deleteFile, pauser);
    					break;
    				}
    				// Example: with rootPath /Dest and the item at /Dest/F/a/b.txt, the relative
    				// path is F/a/b.txt, the item goes to that path under trashPath, and the trash
    				// subdirectories for F/a are created first.
    				FilePath deleteFilePath = FilePath.getFilePath((File) deleteFile);
					FilePath relPath = deleteFilePath.getPathRelativeTo(rootPath);
					FilePath destinationPath = trashPath.getChild(relPath);
					File destinationDir = new File(destinationPath.getParent().getPath());
    				try
    				{
    					destinationDir.mkdirs();
    					ClientFile destinationDirCF = SystemInfo.getSystemInfo().getClientFileForPath(destinationDir.getAbsolutePath());
    					ClientFile destinationFile = destinationDirCF.getChild(destinationPath.getName());
    					progress.fileRemoved(deleteFile);
    					logger.info(new InfoLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.movingFileToTrashMsg", new Serializable[]{deleteFile}));
    					// The rename result is not checked before ownership of the moved item is
    					// set to the trash can owner. Any IOException along the way is logged and
    					// the item is deleted instead.
    					deleteFile.renameTo(destinationFile);
    					ClientFileMetaData md = destinationFile.getMetaData();
    					md.setOwner(trashCanOwner);
    					destinationFile.setMetaData(md);
    				} catch (IOException e)
    				{
    					logger.error(new ErrorLogMessage("Caught I/OException moving {0} to trash dir {1} - deleting file", new Serializable[]{deleteFile, destinationPath}), e);
    					deleteFileOrDirectory(deleteFile, pauser);
    				}
    				
    				break;
    			}
    		}
    	}
	}
    /**
     * A file that no longer exists is skipped silently; directories are always passed to the
     * recursive delete.
     */
    protected void deleteFileOrDirectory(ClientFile deleteFile, PauserControlleeIF pauser) throws IOException, AbortedException
    {
		if (deleteFile.isDirectory())
		{
			deleteDirectory(deleteFile, pauser);
		}
		else
		{
			if (deleteFile.exists())
			{
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17", new Serializable[]{deleteFile.getAbsolutePath()}));
				deleteFile.delete();
			}
		}
    }
    
    /**
     * The destination moves on first, so setRootFromDestination can then resolve the root, inhibit
     * dismount and pick a trash folder on the new volume.
     */
    public void advanceToNextVolume() throws IOException, MediaSetExhaustedException
	{
		((LocalFSBackupDest)destination).advanceToNextVolume();
		rootVolume.allowDismount(); // Allow dismount so we don't leave the old volume mounted if another volume with the same name is coming along
		setRootFromDestination();
	}
	
	/**
	 * Sets the destination's version time and level as a lasting side effect. Versioned
	 * destinations get a versioned descriptor rooted at the destination root, shown as "/". Other
	 * destinations use the destination root as its own base. An IOException is logged and null is
	 * returned.
	 */
	public RestoreFileDescriptor getRoot(Date rootDate, int incrementalLevel)
	{
		try {
			((LocalFSBackupDest)destination).setVersionTime(rootDate, incrementalLevel);
			if (((LocalBackupDest)destination).getOptions().isVersioned())
			{
				return new VersionedLocalFSRestoreFileDescriptor((LocalFSBackupDest)destination, ((LocalFSBackupDest)destination).getDestRoot(), 
							((LocalFSBackupDest)destination).getDestRoot().getFilePath(), 
								FilePath.getFilePath("/"));
			}
			else
			{
				ClientFile sourceRoot = ((LocalFSBackupDest)destination).getDestRoot();
				sourceRoot.setBase(sourceRoot);
				return new LocalFSRestoreFileDescriptor(sourceRoot, "/");
			}
		} catch (IOException e) {
			logger.error(new IOExceptionLogMessage(), e);
			return null;
		}
	}
	
	/**
	 * Example: a backup partial path of a/b.txt with compression becomes a/b.txt followed by the
	 * destination's compressed file extension; without compression, the path is returned
	 * unchanged.
	 */
	protected FilePath getDestinationPath(ClientFile sourceFile, boolean compress)
	{
	    FilePath 	destinationPath;
	    if (compress)
		destinationPath = sourceFile.getBackupPartialPath().addSuffix(((LocalFSBackupDest)destination).getCompressedFileExtension());
	    else
		destinationPath = sourceFile.getBackupPartialPath();
	    
	    
	    return destinationPath;
	}
	
	/**
	 * The root is resolved again after the base class records the name, so root points at the new
	 * folder, which is created if needed.
	 */
	public void setDestinationFolderName(String destinationFolderName) throws IOException
	{
		super.setDestinationFolderName(destinationFolderName);
		setRootFromDestination();
	}
	
	/**
	 * Answers only when a previous inventory is loaded on an incremental or versioned removable
	 * destination. An unknown directory, or any other case, gives an empty array and never null.
	 */
	public String [] getDeletedFileNames(FilePath partialPath) throws IOException
	{
		if (tempInventory != null && (destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest()))
		{
            BackupItem dir = tempInventory.getItemByPath(1, partialPath, false, false, false, null);
            if (dir != null)
            	return getDeletedChildNames(dir);
		}
		return new String[0];
	}

	/**
	 * The children of a deletion record directory that are themselves marked deleted; the others
	 * are only the way down to deletions further below.
	 */
	static String [] getDeletedChildNames(BackupItem dir) throws IOException
	{
		String [] childNames = dir.list();
		ArrayList<String> deletedNames = new ArrayList<String>();
		// A null child listing gives an empty result. For example, children x (a delete record)
		// and y (any other operation) produce just x.
		for (int curChildNum = 0; childNames != null && curChildNum < childNames.length; curChildNum++)
		{
			BackupItem curChild = (BackupItem)dir.getChild(childNames[curChildNum]);
			if (curChild != null && curChild.getOperation() == BackupItem.kDeleteOperation)
				deletedNames.add(childNames[curChildNum]);
		}
		return deletedNames.toArray(new String[deletedNames.size()]);
	}

	/**
	 * Prefers the stored inventory by ID. Without an ID, incremental or versioned removable
	 * destinations parse the inventory file from the info directory once per session. If the file
	 * is absent, both fields are cleared, so getDeletedFileNames returns nothing. If an ID is set
	 * but retrieval yields null, no file is parsed.
	 */
	public void loadInventory(PauserControlleeIF pauser) throws IOException, AbortedException
	{
	    logger.warn(new WarnLogMessage("In loadInventory"));
		pauser.checkPauseAndAbort();
		tempInventory = null;
		if (tempInventoryID != null)
		{
		    logger.warn(new WarnLogMessage("Retrieving inventory"));
		    tempInventory = new InventoryManager((Inventory)ObjectStorage.getInventoryStorage().retrieveObject(tempInventoryID), logger);
		}
		if (tempInventory == null)
		{
		    logger.warn(new WarnLogMessage("Inventory cached file not found"));
		    if ((destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest()) && tempInventoryID == null)
		    {
		        // We haven't read the inventory yet in this session.  Go ahead and do it
		        ClientFile inventoryFile = ((LocalFSBackupDest)destination).getDestRoot().getChild(((LocalBackupDest)destination).getInfoDirName()).getChild(((LocalBackupDest)destination).getIncrementalInventoryFileName());
		        if (inventoryFile.exists())
		        {
		            tempInventory = new InventoryManager(ObjectStorage.getInventoryStorage().createTemporaryInventory(), logger);
		            InventoryParseHandler inventoryHandler = new InventoryParseHandler(tempInventory.getInventory());
		            XMLDocParser parser = new XMLDocParser("inventory", inventoryHandler);
		            InventoryParseProgressIndicator ippi = new InventoryParseProgressIndicator(Executor.runningExecutor.getExecutorControlImpl());
		            // The progress stream sits below decompression, so progress counts compressed
		            // bytes against the file's size on disk.
		            ippi.setTotalBytes(inventoryFile.length());
		            FileInputStream inventoryFileStream = new FileInputStream(inventoryFile);
		            try
		            {
		                GZIPInputStream inventoryStream = new GZIPInputStream(new ProgressIndicatingInputStream(inventoryFileStream, ippi));
		                parser.parse(new InputSource(inventoryStream), pauser);
		            } finally
		            {
		                // The file stream is closed even when parsing fails or is aborted.
		                inventoryFileStream.close();
		            }
		        }
		        else
		        {
		            tempInventory = null;
		            tempInventoryID = null;
		        }
		    }
		}
	}
}
