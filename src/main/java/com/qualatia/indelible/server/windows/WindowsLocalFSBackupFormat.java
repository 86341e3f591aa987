/*
 * Implements a Windows backup format that keeps one mirror of each source tree as plain files and
 * folders on a local or network volume, and serves restores from that same tree. A backup runs in
 * this order: initBackupSession mounts the destination and calls setRootFromDestination, which
 * fills the inherited rootPath, trashDir and trashPath fields and pins the volume against
 * dismount. Next, prepareForBackup fixes the session's working root, and backupRequired,
 * backupFile, backupDirectory and postProcessDirectory are then applied per item. Finally,
 * finalize releases the volume. Destination items with no source counterpart are deleted or moved
 * to a dated trash folder. A restore reads the tree and, for incremental or versioned removable
 * destinations, a gzipped XML inventory.
 */
package com.qualatia.indelible.server.windows;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.executor.BackupLoggerPhases;
import com.qualatia.indelible.client.executor.Executor;
import com.qualatia.indelible.client.executor.InventoryParseProgressIndicator;
import com.qualatia.indelible.client.executor.RestoreLoggerPhases;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.LoggerGroup;
import com.qualatia.indelible.client.mediasets.MediaSetExhaustedException;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.InventoryParseHandler;
import com.qualatia.indelible.client.windows.WindowsLocalFSRestoreFileDescriptor;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicatorIF;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.ExcludeIndelibleDirs;
import com.qualatia.indelible.server.FileBackupStatus;
import com.qualatia.indelible.server.LocalBackupSession;
import com.qualatia.indelible.server.LocalFSBackupFormat;
import com.qualatia.indelible.server.LocalFSBackupServer;
import com.qualatia.indelible.server.LocalFSVolumeUtils;
import com.qualatia.indelible.server.LocalRestoreSession;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.indelible.server.RestoreSession;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePackage;
import com.qualatia.util.FilePath;
import com.qualatia.util.ProgressIndicatingInputStream;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.windows.WindowsClientFile;
import com.qualatia.util.windows.WindowsFileMetaData;
import com.qualatia.util.xmlserial.XMLDocParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.Key;
import java.security.PublicKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Backup format that copies files directly onto a local or mounted Windows file system.
 */
public class WindowsLocalFSBackupFormat extends LocalFSBackupFormat
{
	private FilePath notPresentPath;

    public WindowsLocalFSBackupFormat(LocalBackupDest backupDest, LocalFSVolumeUtils volumeUtils)
    {
        super(backupDest, volumeUtils);
    }

    /**
     * Wraps the shared destination in a new backup session; the server given to setServer must be
     * a LocalFSBackupServer, or the cast throws ClassCastException.
     */
    @Override
	public LocalBackupSession createSession(LoggerGroup<BackupLoggerPhases> loggerGroup, User trashCanOwner)
	{
		return new LocalBackupSession((LocalFSBackupServer)server, destination, loggerGroup, trashCanOwner);
	}
	
	/**
     * Create/verify the necessary files on the backup destination
     * @param sessionToInit - session to init
     * @throws IOException
     */
	@Override
	public void initBackupSession(LocalBackupSession sessionToInit) throws IOException, AbortedException
	{
		BackupDest curBackupDest = sessionToInit.getDestination();
		// Only non-CD/DVD local file system destinations are mounted and rooted here; any other
		// destination leaves the session's root unset by this method.
		if (curBackupDest instanceof LocalFSBackupDest && !(curBackupDest instanceof LocalCDDVDBackupDest))
		{
			// Mounting must come first, because setRootFromDestination checks and may create
			// folders on the destination volume.
			CheckAndMountDriveBackup(sessionToInit);
			setRootFromDestination(sessionToInit);
		}
	}
	
	/**
	 * The server must be a RestoreServer for this cast to succeed.
	 */
	@Override
	public RestoreSession createRestoreSession(LoggerGroup<RestoreLoggerPhases> loggerGroup)
	{
		return new LocalRestoreSession((RestoreServer)server, destination, loggerGroup);
	}

	/**
	 * Does nothing; restore sessions need no preparation in this format.
	 */
	@Override
	public void initRestoreSession(LocalRestoreSession returnSession) throws AbortedException {
		
		
	}

    /**
     * Mounts the destination volume as the backup set user. A nonzero mount status is logged as
     * fatal and returns false, and a missing destination root throws AbortedException. It returns
     * true when both succeed, and also for destination types it does not handle.
     */
    public boolean CheckAndMountDriveBackup(LocalBackupSession sessionToInit) throws AbortedException
    {
    	LoggerGroup<BackupLoggerPhases>loggerGroup = sessionToInit.getLoggerGroup();
        iGeekLogger preflightLogger = loggerGroup.getLoggerForPhase(BackupLoggerPhases.kPreflightPhase);
		BackupDest curBackupDest = sessionToInit.getDestination();
        VolumeManager curVolumeManager = SystemInfo.getSystemInfo().getVolumeManager();
        
        if (curBackupDest instanceof LocalFSBackupDest && !(curBackupDest instanceof LocalCDDVDBackupDest))
        {
        	LocalFSBackupDest curLocalFSBackupDest = (LocalFSBackupDest)curBackupDest;
        	Volume destVolume = curLocalFSBackupDest.getDestinationVolume();
        	int mountStatus = curVolumeManager.mountVolume(curLocalFSBackupDest.getBackupSetUser(), destVolume, 10000L, false);
        	// Only a status of 0 counts as a successful mount.
        	if (mountStatus != 0)
        	{
        		FatalLogMessage completionMessage = new FatalLogMessage("Could not mount volume {0} for destination {1}",
        				destVolume, curBackupDest);
        		preflightLogger.fatal(completionMessage);
        		return false;
        	}
        	ClientFile destRootDir = curLocalFSBackupDest.getRoot();
        	// A missing root aborts the whole backup instead of returning false, so the caller
        	// cannot carry on against an absent folder.
        	if (destRootDir.exists(curLocalFSBackupDest.getBackupSetUser()) == false)
        	{
        		preflightLogger.error(new ErrorLogMessage("Destination root {0} does not exists - aborting", destRootDir.getAbsolutePath()));
        		throw new AbortedException("Destination root "+destRootDir.getAbsolutePath()+" does not exists");
        	}
        }
        return true;
    }
    
    /**
     * Does nothing: this format keeps one mirror, and getAvailableVersions reports no versions.
     */
    @Override
    public void setVersionTime(LocalBackupSession session, Date newVersionTime, int incrementalLevel) throws IOException
    {
    }
    
    /**
     * Points the session at the destination's dest root and creates it if needed. On a local drive
     * root it sets the ownership, then records rootPath and the root volume and blocks dismount
     * until allowDismount runs. When missing items go to the trash, it also computes a timestamped
     * trash folder.
     */
    @Override
    public void setRootFromDestination(LocalBackupSession session) throws IOException
    {
        ClientFile baseRoot = destination.getDestRoot();
        session.setDestinationRoot(baseRoot);
        if (baseRoot.exists(destination.getBackupSetUser()) == false)
        {
            // Only the throw belongs to this if. When the dest root is missing but its parent root
            // exists, the warning and the mkdir below both run.
            if (destination.getRoot().exists(destination.getBackupSetUser()) == false)
                throw new IOException("Destination root "+destination.getRoot()+" does not exist");
            	if (session.getLoggerGroup() != null)
				{
					session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kPreflightPhase).warn(new WarnLogMessage("Creating destination {0}", baseRoot.getAbsolutePath()));
				}
                baseRoot.mkdir(destination.getBackupSetUser());
        }
		// Ownership is adjusted only for writable formats with a backup set user, and only on
		// non-remote volumes.
		if (readOnly == false && destination.getBackupSetUser() != null)
		{
			if (!baseRoot.getVolume().isRemote())
			{
				// A path of three characters or fewer, such as "E:\", is a drive root; deeper
				// folders keep their existing owner.
				if (baseRoot.getAbsolutePath().length() <= 3)	// We're at the top of a local drive - fix up permissions
				{
					ClientFileMetaData md = baseRoot.getMetaData(destination.getBackupSetUser());
					try {
						md.setOwner(destination.getBackupSetUser());
						baseRoot.setMetaData(destination.getBackupSetUser(), md);
					} catch (UserNotFoundException e) {
						throw new IOException("Could not find user "+destination.getBackupSetUser()+" when trying to set owner on destination root");
					} catch (IOException e)
					{
						if (session.getLoggerGroup() != null)
						{
							session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kPreflightPhase).info(new InfoLogMessage("Could not set ownership on {0} - continuing", baseRoot.getAbsolutePath()));
						}
					}
					
				}
			}
		}
        // rootPath is the base that disposeOfMissingItem uses to compute paths relative to the
        // destination when it moves items into the trash.
        rootPath = FilePath.getFilePath((File)baseRoot);
        session.setRootVolume(baseRoot.getVolume());
        // This pins the volume; allowDismount, finalize and advanceToNextVolume release it again.
        session.getRootVolume().inhibitDismount();
        if (destination.getOptions().getMissingItemAction() == 1024)	// Move missing items to the trash
        {
			// The true argument asks for the trash directory to be created; null means it could
			// neither be found nor created, and the backup setup fails.
			ClientFile trashDirRoot = session.getRootVolume().getTrashDirectory(getTrashCanOwner(session), true);
			if (trashDirRoot == null)
				throw new IOException("Could not find/create trash directory for "+getTrashCanOwner(session));
			MessageFormat trashNameFormatter = new MessageFormat(Internationalization.__("Missing Items {0, date,d MMM yyyy HH:mm:ss}"));
			// Colons in the formatted time are replaced with dots because Windows file names
			// cannot hold ':', so "12:30:45" becomes "12.30.45". The folder itself is created
			// later by the mkdirs call in disposeOfMissingItem.
			trashDir = trashDirRoot.getChild(trashNameFormatter.format(new Object [] {new Date()}).replace(':', '.'));
			trashPath = FilePath.getFilePath((File)trashDir);
        }
    }

	/**
	 * Acts on a destination item that has no source counterpart, according to the destination's
	 * missing-item action. Any action value other than the two handled cases leaves the item where
	 * it is.
	 */
	@Override
	public void disposeOfMissingItem(LocalBackupSession session,
			ClientFile deleteFile, ClientFile destDir, FilePath deletePath,
			PauserControlleeIF pauser,
			BackupServerProgressIndicatorIF progress) throws IOException,
			AbortedException
	{
		switch (destination.getOptions().getMissingItemAction())
		{
		case 512:	// Delete the missing item
			deleteFileOrDirectory(session, deleteFile, pauser, progress);
			break;
		case 1024:	// Move the missing item to the trash
			// The item's path is made relative to rootPath and then placed under trashPath, so the
			// trash keeps the same folder layout as the destination.
			FilePath deleteFilePath = FilePath.getFilePath((File)deleteFile);
			FilePath relPath = deleteFilePath.getPathRelativeTo(rootPath);
			FilePath destinationPath = trashPath.getChild(relPath);
			File destinationDir = new File(destinationPath.getParent().getPath());
			try
			{
				// mkdirs creates the dated trash folder and every intermediate folder in one call.
				destinationDir.mkdirs();
				ClientFile destinationDirCF = SystemInfo.getSystemInfo().getClientFileForPath(destinationDir.getAbsolutePath());
				ClientFile destinationFile = destinationDirCF.getChild(destinationPath.getName());
				progress.fileRemoved(deleteFile);
				session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).info(new InfoLogMessage("Moving file {0} to trash", deleteFile));
				deleteFile.renameTo(destinationFile);
				// After the move, the trash can owner is set on the moved item's metadata, applied
				// as the backup set user.
				ClientFileMetaData md = destinationFile.getMetaData();
				md.setOwner(getTrashCanOwner(session));
				destinationFile.setMetaData(getBackupSetUser(), md);
			} catch (IOException e)
			{
				session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).error(new ErrorLogMessage("Caught I/OException moving {0} to trash dir {1} - deleting file", deleteFile, destinationPath), e);
				deleteFileOrDirectory(session, deleteFile, pauser, progress);
			} catch (UserNotFoundException e)
			{
				session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).error(new ErrorLogMessage("Caught UserNotFoundException moving {0} to trash dir {1} user = {2} - deleting file", deleteFile, destinationPath, getTrashCanOwner(session)), e);
				deleteFileOrDirectory(session, deleteFile, pauser, progress);
			}
			break;
		}
	}

    /**
     * Directories go through the recursive deleteDirectory. A file is deleted only if it exists,
     * so a missing non-directory is a no-op. All checks run as the backup set user.
     */
    @Override
	public void deleteFileOrDirectory(LocalBackupSession session, ClientFile deleteFile, PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress) throws IOException, AbortedException
	{
        if (deleteFile.isDirectory(getBackupSetUser()))
            deleteDirectory(session, deleteFile, pauser, progress);
        else
        {
            if (deleteFile.exists(getBackupSetUser()))
            {
				session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).info(new InfoLogMessage("Deleting file {0} from destination", deleteFile.getAbsolutePath()));
				deleteFile.delete(getBackupSetUser());
            }
        }
	}
	
	
	/**
	 * First tries to delete the directory directly, which works when it is empty. Otherwise it
	 * deletes each child, recursing into subdirectories and reporting each removed file to
	 * progress, and then deletes the emptied directory. Pause and abort are checked before the
	 * listing and before each child.
	 */
	@Override
	public void deleteDirectory(LocalBackupSession session, ClientFile directoryToDelete, PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress) throws IOException, AbortedException
	{
		session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).info(new InfoLogMessage("Deleting directory {0} from destination", directoryToDelete.getAbsolutePath()));
        if (directoryToDelete.delete(getBackupSetUser()))
            return;
        else // Need to recursively delete
        {
            pauser.checkPauseAndAbort();
            String [] filesToDelete = directoryToDelete.list(getBackupSetUser());
            // A null listing skips the loop and goes straight to the final delete attempt.
            if (filesToDelete != null)
            {
                for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
                {
                    pauser.checkPauseAndAbort();
                    ClientFile curFileToDelete = directoryToDelete.getChild(getBackupSetUser(), filesToDelete[curFileNum]);
                    if (curFileToDelete.isDirectory(getBackupSetUser()))
                        deleteDirectory(session, curFileToDelete, pauser, progress);
                    else
                    {
                    	progress.fileRemoved(curFileToDelete);
                        session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).info(new InfoLogMessage("Deleting file {0} from destination", curFileToDelete.getAbsolutePath()));
                    	curFileToDelete.delete(getBackupSetUser());
                    }
                }
            }
            directoryToDelete.delete(getBackupSetUser());
        }
	}

	/**
	 * Releases the dismount block placed by setRootFromDestination on the session's current root
	 * volume.
	 */
	@Override
    public void allowDismount(LocalBackupSession session) throws IOException
    {
        session.getRootVolume().allowDismount();
    }

	/**
	 * Always returns false without touching the destination.
	 */
	@Override
	public boolean deleteOldestVersion(LocalBackupSession session, PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress) throws AbortedException,
    IOException, UserNotFoundException
    {
    	// We don't do this for local backup dest
    	return false;
    }

	/**
	 * Takes the file's path and metadata and applies the same free-space test as the overload
	 * below.
	 */
	@Override
	protected void checkSpace(ClientFile fileToCopy) throws IOException
	{
		checkSpace(fileToCopy.getFilePath(), fileToCopy.getMetaData());
	}
	
	/**
	 * Throws if the file's full length is greater than the destination volume's current free
	 * space. For example, with 100 bytes free, a 101-byte file throws and a 100-byte file passes.
	 */
	@Override
	protected void checkSpace(FilePath copyPath, ClientFileMetaData fileToCopyMD) throws DestinationFullException
	{
		long fileCopyLength = fileToCopyMD.getFileLength();
		long freeSpace = destination.getDestinationVolume().freeSpace();
		if (freeSpace < fileCopyLength)
			throw new DestinationFullException("Out of space copying file "+copyPath.toString()+" length = "+fileCopyLength+" available = "+freeSpace);
	}
	

    /**
     * Fills the session's temporary inventory. It first retrieves the cached inventory by ID. If
     * there is no ID and the destination is incremental or versioned removable, it parses the
     * gzipped XML inventory file stored in the source root. If that file is absent, both the
     * inventory and its ID are cleared.
     */
    @Override
	public void loadInventory(RestoreSession session) throws IOException, AbortedException
	{
    	
		LoggerGroup<RestoreLoggerPhases> loggerGroup = session.getLoggerGroup();
		loggerGroup.getLoggerForPhase(RestoreLoggerPhases.kPreflightPhase).warn(new WarnLogMessage("In loadInventory"));
		session.getPauser().checkPauseAndAbort();
		// Clearing the inventory first means a result from an earlier call can never be reused by
		// mistake.
		session.setTempInventory(null);
		if (session.getTempInventoryID() != null)
		{
			loggerGroup.getLoggerForPhase(RestoreLoggerPhases.kPreflightPhase).warn(new WarnLogMessage("Retrieving inventory"));
			session.setTempInventory(new InventoryManager((Inventory) ObjectStorage.getInventoryStorage().retrieveObject(session.getTempInventoryID()), loggerGroup.getDefaultLogger()));
		}
		if (session.getTempInventory() == null)	// Either we didn't have a cache file or it wasn't readable
		{
			loggerGroup.getLoggerForPhase(RestoreLoggerPhases.kPreflightPhase).warn(new WarnLogMessage("Inventory cached file not found"));
			// The file fallback runs only when no cache ID exists, and only for incremental or
			// versioned removable destinations.
			if ((destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest()) && session.getTempInventoryID() == null)
			{
				ClientFile inventoryFile = getSourceRoot(session).getChild(destination.getIncrementalInventoryFileName());
				if (inventoryFile.exists())
				{		
					
					Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
					try
					{
						temporaryInventory.open();
					} catch (CorruptedFileException e)
					{
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
						// A fresh temporary inventory that fails to open is treated as an internal
						// error, thrown as an unchecked Error.
						throw new InternalError("Could not create new temporary inventory");
					}
					session.setTempInventory(new InventoryManager(temporaryInventory, loggerGroup.getDefaultLogger()));
					InventoryParseHandler inventoryHandler = new InventoryParseHandler(session.getTempInventory().getInventory());
					XMLDocParser<Inventory> parser = new XMLDocParser<Inventory>("inventory", inventoryHandler);
					InventoryParseProgressIndicator ippi = new InventoryParseProgressIndicator(Executor.runningExecutor.getExecutorControlImpl());
					// The progress stream sits beneath the GZIP stream, so it counts compressed
					// bytes, and the total is set to the compressed file's length to match.
					ippi.setTotalBytes(inventoryFile.length());
					GZIPInputStream inventoryStream = new GZIPInputStream(new ProgressIndicatingInputStream(new FileInputStream(inventoryFile), ippi));
					try
					{
						// The parser fills the temporary inventory through the handler, and the
						// session's pauser lets a long parse be paused or aborted. The finally
						// block closes the stream on success, failure or abort.
						parser.parse(new InputSource(inventoryStream), session.getPauser());
					}
					finally
					{
						inventoryStream.close();
					}
				}
				else
				{
					session.setTempInventory(null);
					// The ID is cleared because, without the file, no later call could produce
					// that inventory.
					session.setTempInventoryID(null);	// Invalidate it because it'll never be present
				}
			}
		}
	}

    /**
     * Returns the child names that the loaded inventory records for the directory at partialPath.
     * The result is an empty array when there is no inventory, when the destination is neither
     * incremental nor versioned removable, or when the path is not found.
     */
    @Override
    public String[] getDeletedFileNames(RestoreSession session, FilePath partialPath) throws IOException
    {
		if (session.getTempInventory() != null && (destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest()))
		{
			BackupItem dir = session.getTempInventory().getItemByPath(1, partialPath, false, false, false, null);
			if (dir != null)
			{
				return dir.list();
			}
		}
		return new String[0]; // No dir, no files
    }
    
    /**
     * Moves to the destination's next volume. The old root volume is released before
     * setRootFromDestination replaces the session's root volume and pins the new one; in the other
     * order, the old volume would stay pinned.
     */
    @Override
    public void advanceToNextVolume(LocalBackupSession session) throws IOException, MediaSetExhaustedException
    {
    	destination.advanceToNextVolume();
		session.getRootVolume().allowDismount();
    	setRootFromDestination(session);
    }

	/**
	 * Copies one file to its mirrored path. volumeUtils decides compression, which changes the
	 * file name suffix. Any existing item at that path is cleared first, including a directory,
	 * because of the true flag. Encryption is never applied on this path.
	 */
	@Override
	public void backupFile(LocalBackupSession session, FilePath sourcePath, FilePackage sourceFilePackage,
			PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress, FileBackupStatus status) throws IOException, AbortedException, RemoteException
	{
		IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase);
		ClientFileMetaData sourceMD = sourceFilePackage.getMetaData();
		boolean compress = volumeUtils.shouldCompressDestination(sourcePath, sourceMD, destination, logger);
		FilePath destinationPath = getDestinationPath(session, sourcePath, compress, false);
		ClientFile destFile = session.getRootVolume().getClientFile(session.getWorkingRoot(), destinationPath.getPath());
		destFile = handleExistingDestinationFile(session, destFile, destinationPath, logger, session.getRootVolume(), session.getWorkingRoot(), true, progress);

		// Every copy goes through the single fileCopier instance under its lock, so concurrent
		// callers copy one at a time.
		synchronized(fileCopier)
		{
			fileCopier.copyFile(session.getTrashCanOwner(), sourceFilePackage, false, destFile, compress, true, pauser, progress);
		}
		volumeUtils.logCopy(logger, sourcePath, destFile, sourceMD);
	}
	
	/**
	 * Maps a source path to its destination path under the working root. Compression takes
	 * precedence: when both flags are true, only the compressed extension is added. For example,
	 * "docs\a.txt" with compress set becomes "docs\a.txt" plus the compressed file extension.
	 */
	@Override
	protected FilePath getDestinationPath(LocalBackupSession session,
			FilePath sourcePath, boolean compress, boolean encrypt)
	{
		FilePath destinationPath;
		FilePath backupPartialPath = session.getBackupPartialPath(sourcePath);
		if (compress)
			destinationPath = backupPartialPath.addSuffix(destination.getCompressedFileExtension());
		else
		if (encrypt)
			destinationPath = backupPartialPath.addSuffix(destination.getEncryptedFileExtension());
		else
			destinationPath = backupPartialPath;
		return destinationPath;
	}

	@Override
	public RestoreFileDescriptor getRoot(RestoreSession session)	throws IOException
	{
		return getRootForSource(session, session.getRestoreSource());
	}


	/**
	 * Describes a source's root for restore. Its single modify time comes from the root folder
	 * when it exists, and is the current time otherwise.
	 */
	@Override
	public RestoreFileDescriptor getRootForSource(RestoreSession session,
			BackupSrc source) throws IOException
	{
		WindowsClientFile sourceRoot = null;
		Date [] lastModifyTime = null;
		sourceRoot = (WindowsClientFile) getSourceRoot(session, source);
		if (sourceRoot.exists(session.getTrashCanOwner()))
		{
			lastModifyTime = new Date[]{sourceRoot.getMetaData(session.getTrashCanOwner()).getModifyTime()};
		}
		if (lastModifyTime == null)
			lastModifyTime = new Date [] {new Date()};
		return new WindowsLocalFSRestoreFileDescriptor(source.getBackupSetUser(), (WindowsClientFile)sourceRoot, sourceRoot.getName(), lastModifyTime);
	}
	private ClientFile getSourceRoot(RestoreSession session) throws IOException
	{
		return getSourceRoot(session, session.getRestoreSource());
	}
	
	/**
	 * A null source means the whole dest root of the restore destination; otherwise it is that
	 * source's own root. The restore destination must be a LocalFSBackupDest.
	 */
	private ClientFile getSourceRoot(RestoreSession session, BackupSrc source) throws IOException
	{
		WindowsClientFile sourceRoot;
		if (source != null)
		{
			sourceRoot = (WindowsClientFile) ((LocalFSBackupDest)session.getRestoreFromDest()).getDestRootForSource(source);
		}
		else
			sourceRoot = (WindowsClientFile) ((LocalFSBackupDest)session.getRestoreFromDest()).getDestRoot();
		sourceRoot.setBase(sourceRoot);
		return sourceRoot;
	}
	
	/**
	 * Decides whether an item needs copying. The order of checks is: below a folder already found
	 * missing (new); a volume-specific verdict; then, if the destination item exists, type, then
	 * modify time, then, for directories, child names (changed on any mismatch, otherwise no
	 * backup). A missing destination means a new item.
	 */
	@Override
	public FileBackupStatus backupRequired(LocalBackupSession session, FilePath checkPath,
			ClientFileMetaData sourceMD, boolean isDirectory, String[] sourceDirectoryList)
			throws IOException
	{
		// Directories are never compressed or encrypted, so their destination name carries no
		// suffix.
		boolean compress = isDirectory ? false : destination.getOptions().isCompressed();
		boolean encrypt = isDirectory ? false : destination.getOptions().isPasswordProtected();
		FilePath path = getDestinationPath(session, checkPath, compress, encrypt);
		IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kScanningPhase);
		if (logger.isDebugEnabled())
			logger.debug(new DebugLogMessage(Internationalization.__("Checking backup required for file {0}, destination = {1}"), checkPath.toString(), session.getWorkingRoot().getFilePath().getChild(path).toString()));
		FileBackupStatus notPresentStatus = checkNotPresentPath(session, checkPath);
		if (notPresentStatus != null)
			return notPresentStatus;
		ClientFile destFile = session.getRootVolume().getClientFile(session.getWorkingRoot(), path.getPath());
		
		FileBackupStatus volumeSpecificCheckStatus = volumeUtils.checkVolumeSpecific(checkPath, sourceMD, destFile);
		if (volumeSpecificCheckStatus != null)
			return volumeSpecificCheckStatus;
		
		if (destFile != null && destFile.exists(session.getTrashCanOwner()))
		{
			ClientFileMetaData destMD = destFile.getMetaData(session.getTrashCanOwner());
			if (sourceMD.getFileType() != destMD.getFileType())
				return FileBackupStatus.kBackupChangedFile;
			int granularity = volumeUtils.getTimeGranularity(checkPath, destFile);
			// Both times are in milliseconds, the unit of Date.getTime. With granularity 2000 and
			// times of 10000 and 11500, the delta of 1500 matches; with 12500 instead, the delta
			// of 2500 means the item changed.
			long timeDelta = Math.abs(sourceMD.getModifyTime().getTime() - destMD.getModifyTime().getTime()); 
			if (timeDelta > granularity)
			{
				if (logger.isDebugEnabled())
					logger.debug(new DebugLogMessage("Backup required for file {0} ({2}), destination {1} ({3}) modification time does not match, granularity = {4}", checkPath.toString(), destFile.getAbsolutePath(), sourceMD.getModifyTime().getTime(), destMD.getModifyTime().getTime(), granularity));
				return FileBackupStatus.kBackupChangedFile;
			}
			
			if (sourceMD.isDirectory())
			{
				// A directory check needs the caller's list of source names; without it, the
				// method fails rather than guessing.
				if (sourceDirectoryList == null)
					throw new IOException("No file list provided for "+checkPath);
				String[] destFilesOrig = destFile.list(session.getTrashCanOwner(), new ExcludeIndelibleDirs(destination));
				// A different number of entries, or an unreadable destination folder, already
				// means the directory changed, so no names are compared.
				if (destFilesOrig == null || sourceDirectoryList.length != destFilesOrig.length)	// Number of files doesn't match
					return FileBackupStatus.kBackupChangedFile;
				String[]  destFiles = new String[destFilesOrig.length];
				for (int curFileNum = 0; curFileNum < sourceDirectoryList.length; curFileNum++)
				{
					// Each destination name is passed through getCheckName before it is compared
					// with the source names.
					destFiles[curFileNum] = volumeUtils.getCheckName(destination, destFilesOrig[curFileNum]);
				}
				// Sorting both arrays makes the comparison independent of listing order. Note that
				// the caller's sourceDirectoryList is sorted in place.
				Arrays.sort(sourceDirectoryList);
				Arrays.sort(destFiles);
				for (int curFileNum = 0; curFileNum < sourceDirectoryList.length; curFileNum++)
				{
					if (!sourceDirectoryList[curFileNum].equals(destFiles[curFileNum]))
						return FileBackupStatus.kBackupChangedFile;
				}
			}
			if (logger.isInfoEnabled())
				logger.info(new InfoLogMessage("Skipping {0}", checkPath.toString()));
			return FileBackupStatus.kNoBackup;	// If we got here we must match
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug(new DebugLogMessage("Backup required for file {0} destination {1} does not exist", checkPath.toString(), destFile.getAbsolutePath()));
			// Recording the missing directory lets checkNotPresentPath mark every item under it as
			// new without reading the disk.
			if (sourceMD.isDirectory())
				session.setNotPresentPath(checkPath);
			return FileBackupStatus.kBackupNewFile;
		}
	}

	/**
	 * Returns a new-file status for any path under the session's recorded missing directory, and
	 * null to mean the check gives no answer.
	 */
	@Override
	protected FileBackupStatus checkNotPresentPath(LocalBackupSession session,
			FilePath checkPath) {
		if (session.getNotPresentPath() != null && checkPath.startsWith(session.getNotPresentPath()))
		{
			IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kScanningPhase);
			if (logger.isDebugEnabled())
				logger.debug(new DebugLogMessage("File {0} is child of non-existant dest directory {1} backup required", checkPath.toString(), session.getNotPresentPath()));
			return FileBackupStatus.kBackupNewFile;
		}
		return null;
	}
	
	/**
	 * Creates and opens a temporary inventory owned by the trash can owner and stores it on the
	 * session, then adds OS-specific properties. A failure to open it is treated as an internal
	 * error.
	 */
	@Override
	public void setupNewInventory(LocalBackupSession session,
			iGeekLogger logger) throws IOException {
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory(getTrashCanOwner(session));
		try {
			temporaryInventory.open();
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Could not create new inventory");
		}
		session.setNewInventory(new InventoryManager(temporaryInventory, logger));
		volumeUtils.addOSSpecificPropertyInfoToInventory(session.getNewInventory());
		
	}

	@Override
	public boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
		return volumeUtils.metadataDiffers(metaDataA, metaDataB);
	}

	/**
	 * Does nothing for this format.
	 */
	@Override
	public void finalizeSource(LocalBackupSession localBackupSession) throws IOException, AbortedException
	{
		
	}

	/**
	 * Only releases the root volume's dismount block; no other finishing work is done here.
	 */
	@Override
	public void finalize(LocalBackupSession session, boolean discardSession, iGeekLogger logger,
			PauserControlleeIF pauser) throws IOException, AbortedException, KeysDontMatchException
	{
		allowDismount(session);
	}

	/**
	 * Ensures the base root and the working root exist as directories and records the working root
	 * on the session. Every later path lookup in backupRequired, backupFile and backupDirectory
	 * resolves against that working root. On remote volumes, the source root's metadata is copied
	 * onto the created folders.
	 */
	@Override
	public void prepareForBackup(LocalBackupSession session, BackupSrc curSrc, int incrementalLevel,
			iGeekLogger logger) throws IOException
	{
		// Make sure our baseRoot exists
		ClientFile baseRoot = session.getBaseRoot();
        if (!baseRoot.exists(session.getTrashCanOwner()))
        {
        	if (!baseRoot.mkdir(session.getTrashCanOwner()))
        		throw new IOException("Could not create backup destination directory "+baseRoot.getAbsolutePath());
        }
        else
    	{
    		if (!baseRoot.isDirectory(session.getTrashCanOwner()))
    			throw new IOException(baseRoot.getAbsolutePath()+" is not a directory");
    	}
        
        if (baseRoot.getVolume().isRemote())
        {
        	// Metadata is copied only below the volume root, such as a path longer than "E:\".
        	if (baseRoot.getAbsolutePath().length() > 3)// We're not at the root of the volume
        	{
        		WindowsFileMetaData md = (WindowsFileMetaData) ((WindowsClientFile)session.getCurrentSource().getBackupSrcRoot()).getMetaData();
        		baseRoot.setMetaData(session.getTrashCanOwner(), md);
        	}
        }
        
		String destinationFolderName = session.getDestinationFolderName();
		ClientFile workingRoot = baseRoot;
		// A null folder name means files go straight into the base root.
		if (destinationFolderName != null)
			workingRoot = workingRoot.getChild(getTrashCanOwner(session), destinationFolderName);
        if (!workingRoot.exists(getTrashCanOwner(session)))
        {
        	if (!workingRoot.mkdir(getTrashCanOwner(session)))
        		throw new IOException("Could not create backup destination directory "+workingRoot.getAbsolutePath());
        }
        else
    	{
    		if (!workingRoot.isDirectory(session.getTrashCanOwner()))
    			throw new IOException(workingRoot.getAbsolutePath()+" is not a directory");
    	}
		session.setWorkingRoot(workingRoot);
        
        if (workingRoot.getVolume().isRemote()) //If we're backing up to a remote you need to update the md
		{
        
        	WindowsClientFile srcRoot = (WindowsClientFile) session.getCurrentSource().getBackupSrcRoot();
        	WindowsFileMetaData md = (WindowsFileMetaData) srcRoot.getMetaData();
        	workingRoot.setMetaData(getBackupSetUser(), md);
		}
		
	}

	@Override
	public void close(PauserControlleeIF pauser) throws IOException
	{
		
		
	}

	@Override
	public void prepareToWriteFiles(LocalBackupSession session, PauserControlleeIF pauser)
			throws IOException, AbortedException {
		
		
	}

	/**
	 * Mirrors one source directory. It creates the destination folder, replacing a non-directory
	 * at that path, and copies the metadata. For a mount point it stops there. Otherwise it sends
	 * every destination entry with no same-named source entry to disposeOfMissingItem, and reports
	 * progress for each entry.
	 */
	@Override
	public void backupDirectory(LocalBackupSession session, ClientFile sourceDirCF, PauserControlleeIF pauser,
			BackupServerProgressIndicatorIF progress, FileBackupStatus status) throws IOException, AbortedException {
		pauser.checkPauseAndAbort();
		WindowsClientFile sourceDir = (WindowsClientFile)sourceDirCF;
		WindowsClientFile destDir = (WindowsClientFile) session.getWorkingRoot().getChild(getBackupSetUser(), sourceDir.getBackupPartialPath());
		IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase);
		if (destDir == null)
		{
			logger.error(new ErrorLogMessage("Got null back trying to retrieve child {0} of root {1}", sourceDir.getBackupPartialPath(), session.getWorkingRoot().getAbsolutePath()));
		}
		
		if (destDir.exists(getBackupSetUser()) && !destDir.isDirectory(getBackupSetUser()))
		{
			logger.info(new InfoLogMessage("Removing existing non-directory file {0} to replace with directory", destDir.getAbsolutePath()));
			// The false flag means an existing directory would be kept, but this branch only runs
			// for non-directories, which are always deleted.
			handleExistingDestinationFile(session, destDir, destDir.getFilePath(), logger, session.getRootVolume(), session.getWorkingRoot(), false, progress);
		}
		if (!destDir.mkdir(getBackupSetUser()))
		{
			// A failed mkdir is fatal unless the path is three characters or fewer, as with "E:\".
			if(destDir.toPath().toString().length() > 3) // Failing to create a drive root is not an error
				throw new IOException("Could not make Folder: "+destDir.getPath());
		}
		volumeUtils.fixMetaDataAfterDirectoryCreate(getBackupSetUser(), destDir, sourceDir.getFilePath());
		if (sourceDirCF.isMountPoint(getBackupSetUser()))
		{
			// Mount points are not descended into, only the directory is created
			return;
		}
		
		LocalFSBackupFormat.DirectoryPathAndFiles dirInfo = getFileListForDirectory(session, session.getBackupPartialPath(sourceDirCF.getFilePath()), destDir);
		String [] files = dirInfo.getFiles();
		FilePath checkPath = dirInfo.getCheckPath(); 
		if (files != null)
		{
			for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				String curFileName = files[curFileNum];
	            String checkFileName = volumeUtils.getCheckName(destination, curFileName);
                ClientFile checkFile = sourceDir.getChild(checkFileName);
	            // Entries missing from the source are removed. The destination's info folder is
	            // spared unless the destination is a clone.
	            if (!checkFile.exists() && (destination.getOptions().isClone() || checkFile.getName().equals(destination.getInfoDirName()) == false) )	// We didn't contain a file by the same name!
				{
	            	WindowsClientFile deleteFile = (WindowsClientFile) destDir.getChild(getBackupSetUser(), curFileName);
	            	FilePath deletePath = null;
	            	if (checkPath != null)
	            		deletePath = checkPath.getChild(curFileName);
	            	disposeOfMissingItem(session, deleteFile, destDir, deletePath, pauser, progress);
				}
	            progress.directoryFileChecked(sourceDir.getFilePath(), checkFile.getName(), curFileNum, files.length);
			}
		}
		
	}

	/**
	 * Works like the other backupDirectory, but takes the source's names from sourceList, which
	 * must not be null. A mount point becomes a link on the destination using the source link's
	 * target and hard flag, with no pruning of the folder's entries.
	 */
	@Override
	public void backupDirectory(LocalBackupSession session,	FilePath sourcePath, String[] sourceList, ClientFileMetaData sourceMD, boolean isMountPoint, 
			PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress, FileBackupStatus status)
			throws IOException, AbortedException {
		
		pauser.checkPauseAndAbort();
		FilePath backupPartialPath = session.getBackupPartialPath(sourcePath); 
		WindowsClientFile destDir = (WindowsClientFile) session.getWorkingRoot().getChild(session.getTrashCanOwner(), backupPartialPath);
		IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase);
		if (destDir == null)
		{
			logger.error(new ErrorLogMessage("Got null back trying to retrieve child {0} of root {1}", backupPartialPath, session.getWorkingRoot().getAbsolutePath()));
		}
		
		if (destDir.exists(getBackupSetUser()) && !destDir.isDirectory(getBackupSetUser()))
		{
			logger.info(new InfoLogMessage("Removing existing non-directory file {0} to replace with directory", destDir.getAbsolutePath()));
			handleExistingDestinationFile(session, destDir, destDir.getFilePath(), logger, session.getRootVolume(), session.getWorkingRoot(), false, progress);
		}
		if (isMountPoint)
		{
			WindowsClientFile srcClientFile = (WindowsClientFile)SystemInfo.getSystemInfo().getClientFileForPath(sourcePath);
			WindowsFileMetaData md = (WindowsFileMetaData)srcClientFile.getMetaData();
			destDir.mkSymlink(md.getSymlinkTarget(), true, md.isSymLinkHard(), session.getDestination().getOptions().isClone());
			return;
		}
		destDir.mkdir(getBackupSetUser());
		volumeUtils.fixMetaDataAfterDirectoryCreate(getBackupSetUser(), destDir, sourcePath);
		
		DirectoryPathAndFiles dirInfo = getFileListForDirectory(session, backupPartialPath, destDir);
		String [] files = dirInfo.getFiles();
		FilePath checkPath = dirInfo.getCheckPath(); 
		// A HashSet keeps each name lookup at constant time while scanning a large destination
		// folder.
		HashSet<String> fileMap = new HashSet<String>(sourceList.length);
		for (String curSourceFileName:sourceList)
		{
			fileMap.add(curSourceFileName);
		}
		
		
		if (files != null)
		{
			for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				String curFileName = files[curFileNum];
	            String checkFileName = volumeUtils.getCheckName(destination, curFileName);
	            if (!fileMap.contains(checkFileName) && (destination.getOptions().isClone() || checkFileName.equals(destination.getInfoDirName()) == false) )	// We didn't contain a file by the same name!
				{
	            	WindowsClientFile deleteFile = (WindowsClientFile) destDir.getChild(getBackupSetUser(), curFileName);
	            	FilePath deletePath = null;
	            	if (checkPath != null)
	            		deletePath = checkPath.getChild(curFileName);
	            	disposeOfMissingItem(session, deleteFile, destDir, deletePath, pauser, progress);
				}
	            progress.directoryFileChecked(sourcePath, checkFileName, curFileNum, files.length);
			}
		}
		
	}


	/**
	 * Applies the source directory's metadata to its destination folder after the folder's
	 * contents have been written, so writing the children does not change the times set here.
	 * Remote destinations are skipped entirely.
	 */
	@Override
	public void postProcessDirectory(LocalBackupSession session, FilePath directoryToPostProcess, ClientFileMetaData sourceMD, 
			PauserControlleeIF pauser) throws AbortedException, IOException {

		pauser.checkPauseAndAbort();
		if (session.getDestination() instanceof LocalFSBackupDest && !(session.getDestination() instanceof LocalCDDVDBackupDest))
		{
			boolean isRemote = ((LocalFSBackupDest) session.getDestination()).getDestinationVolume().isRemote();
			if (isRemote)
				return; // Metadata is not reset on remote destinations here
		}
		FilePath backupPartialPath = session.getBackupPartialPath(directoryToPostProcess);
		ClientFile destDir = session.getWorkingRoot().getChild(backupPartialPath);
		WindowsFileMetaData md = (WindowsFileMetaData) destDir.getMetaData(getBackupSetUser());
		// For a soft link whose target exists, the target's metadata is saved first and restored
		// afterwards. Any change that reaches the target through the link is therefore undone.
		if (md.isSymlink() && !md.isSymLinkHard())
		{
			ClientFile targetFile = SystemInfo.getSystemInfo().getClientFileForPath(md.getSymlinkTarget());
			if (targetFile.exists(getBackupSetUser()))
			{
				ClientFileMetaData targetMd;
				targetMd = targetFile.getMetaData(getBackupSetUser());
				volumeUtils.fixMetaDataAfterDirectoryCreate(getBackupSetUser(), destDir, sourceMD);	// Reset flags and times, keeping the link target's metadata
				destDir.setMetaData(getBackupSetUser(), sourceMD);
				targetFile.setMetaData(getBackupSetUser(), targetMd);
				return;
			}
		}
		volumeUtils.fixMetaDataAfterDirectoryCreate(getBackupSetUser(), destDir, sourceMD);	// Reset flags and times
		destDir.setMetaData(getBackupSetUser(), sourceMD);
		
	}

	/**
	 * Encrypts regular files that are small enough, and compresses them too when the options ask
	 * for it. Files above the compression limit are copied without compression or encryption.
	 * Items that are not regular files go to backupFile. When both compression and encryption
	 * apply, the destination name gets only the compressed extension.
	 */
	@Override
	public void backupEncryptedFile(LocalBackupSession session, FilePath sourcePath,
			FilePackage sourceFilePackage, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser,
			BackupServerProgressIndicatorIF progress, FileBackupStatus status) throws IOException, AbortedException
	{
		boolean compress = false;
		boolean encrypt = true;
		IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase);
		ClientFileMetaData sourceMD = sourceFilePackage.getMetaData();
		if (volumeUtils.isFileSmallerThanCompressionMax(sourceMD))
		{
			if (destination.getOptions().isCompressed())
				compress = true;
		}
		else
		{
			logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0})", sourcePath));
			encrypt = false;
		}
		FilePath destinationPath = getDestinationPath(session, sourcePath, compress, encrypt);
		ClientFile destFile = session.getRootVolume().getClientFile(session.getWorkingRoot(), destinationPath);
		if (volumeUtils.isRegularFile(sourceMD))
		{
			destFile = checkAndHandleExistingFile(session, destFile, destinationPath);
			synchronized(fileCopier)
			{
				if (encrypt)
					fileCopier.encryptFile(session.getTrashCanOwner(), sourcePath.getName(), sourceFilePackage, destFile, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(session.getTrashCanOwner(), sourceFilePackage, false, destFile, compress, true, pauser, progress);
			}
			logger.info(new InfoLogMessage("{0} backed up to {1}", sourcePath, destFile.getAbsolutePath()));
		}
		else
			backupFile(session, sourcePath, sourceFilePackage, pauser, progress, status);
	}

	/**
	 * Deletes whatever exists at the destination, without checking its type, and returns the same
	 * handle for writing.
	 */
	@Override
	protected ClientFile checkAndHandleExistingFile(LocalBackupSession session, ClientFile destFile, FilePath destinationPath)
			throws IOException {
		if (destFile.exists(session.getTrashCanOwner()))
		{
			destFile.delete(session.getTrashCanOwner());
		}
		return destFile;
	}
	
	
	/**
	 * Lists the destination folder as the trash can owner; a null listing is passed through, and
	 * callers treat it as having no entries.
	 */
	@Override
	protected LocalFSBackupFormat.DirectoryPathAndFiles getFileListForDirectory(LocalBackupSession session, FilePath sourceDirPath, ClientFile destDir) throws IOException
	{
		String[] files;
		files = destDir.list(session.getTrashCanOwner());
		return new LocalFSBackupFormat.DirectoryPathAndFiles(files);
	}

	/**
	 * Clears the way for a new item. An existing file is always deleted; an existing directory is
	 * removed recursively only when deleteExistingDirectory is true and is otherwise left in
	 * place. The same handle is returned.
	 */
	@Override
	public ClientFile handleExistingDestinationFile(LocalBackupSession session, ClientFile destFile, FilePath destinationPath, Logger logger, Volume rootVolume, ClientFile root, boolean deleteExistingDirectory, BackupServerProgressIndicatorIF progress) throws IOException
	{
		if (destFile.exists(session.getTrashCanOwner()))
		{
			WindowsClientFile deleteFile = (WindowsClientFile) destFile;
			if (deleteFile.isDirectory(session.getTrashCanOwner()))
			{
				if (deleteExistingDirectory)
				{
					logger.info(new InfoLogMessage("Deleting directory {0} before replacing", deleteFile.getAbsolutePath()));
					deleteTree(session.getTrashCanOwner(), deleteFile);
				}
			}
			else
			{
				logger.info(new InfoLogMessage("Deleting file {0} before replacing", deleteFile.getAbsolutePath()));
				deleteFile.delete(session.getTrashCanOwner());
			}
		}
		return destFile;
	}


	/**
	 * Deletes a tree with java.io.File calls under the process's own identity. It tries a direct
	 * delete first, then recurses into subfolders, deletes the files, and retries the emptied
	 * folder.
	 */
	public void deleteTree(User owner, File directoryToDelete) throws IOException {
		if (directoryToDelete.delete())
		{
			return;
		}
		File[] filesToDelete = directoryToDelete.listFiles();
		if (filesToDelete != null) {
			for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++) {
				File curFileToDelete = filesToDelete[curFileNum];
				if (curFileToDelete.isDirectory())
					deleteTree(owner, curFileToDelete);
				else
					curFileToDelete.delete();
			}
		}
		directoryToDelete.delete();
	}

	@Override
	public BackupServer getServer() {
		return server;
	}

	@Override
	public void setServer(BackupServer server) {
		this.server = server;
	}

	/**
	 * Does nothing; prepareForBackup reads the folder name from the session instead.
	 */
	@Override
	public void setDestinationFolderName(LocalBackupSession session,
			String destinationFolderName) throws IOException
	{

		
	}
	
	/**
	 * Returns the names of the non-dot subfolders under the destination root when new folders are
	 * created per source, and an empty array otherwise. On a remote volume without impersonation,
	 * the listing runs as the backup set user between SetSecurityTokens and RevertToSelf.
	 */
	public String [] getSourceNames()
	{
		// If we are not impersonating a user and we are backing up to a remote then we need different logic, since our current user token will not have access to the remote
		boolean isRemote = !SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser() && destination.getDestinationVolume().isRemote();
		if (destination.getOptions().createNewFolders())
		{
			if (isRemote) 
			{
				String [] retValue = null;
		        SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
		        SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());	//Make sure we can access the network
		        retValue = destination.getRoot().list(new FilenameFilter() {
					
					@Override
					public boolean accept(File file, String fileName) {
						if (!fileName.startsWith(".") && new File(file, fileName).isDirectory())	// We don't list .DS_Store and other hidden files
							return true;
						return false;
					}
				});
		        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		        return retValue;
	        }
	        else
	        {
	          return destination.getRoot().list(new FilenameFilter() {
	  			
	  			@Override
	  			public boolean accept(File file, String fileName) {
	  				if (!fileName.startsWith(".") && new File(file, fileName).isDirectory())	// We don't list .DS_Store and other hidden files
	  						return true;
	  				return false;
	  			}
	  		});
	        }
		}
		return new String[0];
	}
	
	/**
	 * Returns null when no destination has been set.
	 */
	protected User getBackupSetUser()
	{
		if (destination != null)
			return destination.getBackupSetUser();
		return null;
	}
	
	@Override
	protected void setTrashCanOwner(LocalBackupSession session, User trashCanOwner)
	{
		session.setTrashCanOwner(trashCanOwner);

	}
	
	
	/**
	 * Builds one restore source per path recorded for the destination. The copy on the destination
	 * volume is preferred, falling back to the original path. Sources for which both lookups throw
	 * IOException are silently left out.
	 */
	@Override
	public BackupSrc[] listSources() 
	{
		ArrayList <BackupSrc> returnList = new ArrayList<BackupSrc>();
		FilePath [] sourceNames = destination.getSrcPathList();
		BackupSrc [] returnSources;
		if (sourceNames != null && sourceNames.length != 0)
		{
			for (FilePath curSourceName:sourceNames)
			{
				// Look for the source on the destination volume first, then fall back to the source path itself
				BackupSrc curSrc = null;
				try {
					String strPath = destination.getDestinationVolume().getVolumeName();
					// For "D:\data", substring(2) gives "\data". The existence check joins this
					// directly to the volume name, while the stored path puts File.separator
					// between them.
					String path = curSourceName.getPath().substring(2);// Drop the leading two characters of the source path
					ClientFile sourceOnDestVolume = SystemInfo.getSystemInfo().getClientFileForPath(destination.getDestinationVolume().getVolumeName() + path);
					if(sourceOnDestVolume.exists(destination.getBackupSetUser()))
					{
						strPath = strPath + File.separator + path;
						curSrc = new BackupSrc(FilePath.getFilePath(strPath), destination.getBackupSetUser());
						returnList.add(curSrc);
						// Skipping the fallback here ensures each recorded path adds at most one
						// source.
						continue;//We don't want an additional src if there is for some reason a duplicate backupsrc
					}
				} catch (IOException e) {
				}
				if (curSrc == null)
				{
					try {
						ClientFile fsPath = SystemInfo.getSystemInfo().getClientFileForPath(curSourceName);
						returnList.add(new BackupSrc(fsPath));
					} catch (IOException e) {
					}
				}
			}
			returnSources = returnList.toArray(new BackupSrc[0]);
		}
		else
		{
			returnSources = new BackupSrc[0];
		}
		
		return returnSources;
	}

	@Override
	public VersionInfo [] getAvailableVersions(BackupSrc source) throws IOException
	{
		return new VersionInfo[0];	// No versioning supported
	}

	/**
	 * Always reports the item as present, because a single mirror has only one version.
	 */
	@Override
	public VersionInfo.VersionStatus getVersionStatus(LocalRestoreSession session, BackupSrc source, FilePath path, Date checkVersion) throws IOException {
		return VersionInfo.VersionStatus.kPresentInVersion;
	}
	
	/**
	 * Checks local paths with java.io.File under the process's own identity. Remote paths are
	 * checked through WindowsClientFile as the session's trash can owner, and the session is used
	 * only to find that owner.
	 */
	public boolean checkExists(LocalBackupSession session, String path)
	{
		if (!destination.getDestinationVolume().isRemote())
		{

			File file = new File(path);
			return file.exists();
		}
		else
		{

			WindowsClientFile clientFile = new WindowsClientFile(path, path);
			return clientFile.exists(getTrashCanOwner(session));
		}
	}

	

}
