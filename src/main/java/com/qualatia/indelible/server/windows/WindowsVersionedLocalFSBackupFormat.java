/*
 * Stores versioned backups on a Windows local or network filesystem: before a destination file is
 * overwritten or a source item disappears, the old copy is moved into a modified or deleted folder
 * under versions/<GMT timestamp> inside that directory's info folder. Each move and each new
 * folder is recorded in the session's version inventory, which finalizeSource writes out as
 * gzipped XML. Restore-side methods rebuild a file's state at a given version from these folders
 * and per-version file lists. deleteOldestVersion prunes the earliest version using its saved
 * inventory or a filesystem scan. On remote volumes, filesystem work is bracketed by
 * SetSecurityTokens/runAsUser and RevertToSelf.
 */
package com.qualatia.indelible.server.windows;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.VersionInfo.VersionStatus;
import com.qualatia.indelible.client.VersionedFileInfo;
import com.qualatia.indelible.client.executor.BackupLoggerPhases;
import com.qualatia.indelible.client.executor.Executor;
import com.qualatia.indelible.client.executor.InventoryParseProgressIndicator;
import com.qualatia.indelible.client.executor.OldVersionCleanupScanner;
import com.qualatia.indelible.client.executor.OldVersionInventoryCleanupScanner;
import com.qualatia.indelible.client.executor.RestoreLoggerPhases;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.LoggerGroup;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.BackupItemOperation;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.InventoryParseHandler;
import com.qualatia.indelible.client.operationqueue.InventorySerializeHandler;
import com.qualatia.indelible.client.windows.WindowsVersionedLocalFSRestoreFileDescriptor;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServerProgressIndicatorIF;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.InternalBackupServer;
import com.qualatia.indelible.server.LocalBackupSession;
import com.qualatia.indelible.server.LocalFSVolumeUtils;
import com.qualatia.indelible.server.LocalRestoreSession;
import com.qualatia.indelible.server.LocalVersionedBackupSession;
import com.qualatia.indelible.server.LocalVersionedRestoreSession;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.indelible.server.RestoreSession;
import com.qualatia.indelible.server.VersionedBackupRestoreSessionIF;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.ProgressIndicatingInputStream;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.windows.WindowsSecurityManager;
import com.qualatia.util.xmlserial.XMLDocParser;
import com.qualatia.util.xmlserial.XMLDocSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Adds per-version folders to the plain Windows local format; the shared dateFormatter turns
 * version times into directory names and back, so every name-to-time conversion below depends on
 * the same pattern and time zone.
 */
public class WindowsVersionedLocalFSBackupFormat extends WindowsLocalFSBackupFormat {

    /**
     * Created lazily by initDateFormatter and shared by all threads using this instance; because
     * SimpleDateFormat keeps mutable state, each format or parse call below locks on this object.
     */
    protected SimpleDateFormat dateFormatter; 
    
    public WindowsVersionedLocalFSBackupFormat(LocalBackupDest backupDest, LocalFSVolumeUtils volumeUtils)
    {
        super(backupDest, volumeUtils);

    }

    /**
     * Returns the versioned session subtype, which the backup methods below cast their session
     * parameter to.
     */
    @Override
    public LocalBackupSession createSession(LoggerGroup<BackupLoggerPhases> loggerGroup, User trashCanOwner) {
        return new LocalVersionedBackupSession((InternalBackupServer)server, destination, loggerGroup, trashCanOwner);
    }
    
    /**
     * Returns the versioned restore session subtype, which the restore lookups cast to in order to
     * read the requested version time.
     */
    @Override
    public RestoreSession createRestoreSession(LoggerGroup<RestoreLoggerPhases> loggerGroup)
    {
        return new LocalVersionedRestoreSession((RestoreServer)server, destination, loggerGroup);
    }

    /**
     * Mounts the destination, attaches a fresh temporary inventory as the session's current
     * version inventory, then sets the working root. Attaching the inventory here gives later
     * calls to addFileToVersionedInventory in this session an inventory to write to.
     */
    @Override
    public void initBackupSession(LocalBackupSession sessionToInit) throws IOException, AbortedException
    {
        BackupDest curBackupDest = sessionToInit.getDestination();

        // The impersonation path is taken only for a filesystem destination that is not a CD/DVD,
        // sits on a remote volume, and only when no impersonation is already active, so runAsUser
        // is never nested inside an existing one.
        if (((curBackupDest instanceof LocalFSBackupDest) && !(curBackupDest instanceof LocalCDDVDBackupDest)) && !SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser() && ((LocalFSBackupDest)curBackupDest).getDestinationVolume().isRemote())
        {
            // Mounting runs as the trash-can owner so the share is reached with that account;
            // RevertToSelf follows at once, and the owner is instead passed as an argument to
            // createTemporaryInventory.
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(sessionToInit.getTrashCanOwner());
            CheckAndMountDriveBackup(sessionToInit);
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
            // Tricky - create temporary inventory file as the owner of the trashcan
            
            Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory(getTrashCanOwner(sessionToInit));
            // Opening a brand-new inventory that reports corruption is treated as an internal
            // failure and ends session setup with an InternalError.
            try {
                temporaryInventory.open();
            } catch (CorruptedFileException e) {
                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                throw new InternalError("Could not create new temporary inventory");
            }
            ((LocalVersionedBackupSession)sessionToInit).setCurrentVersionInventory(new InventoryManager(temporaryInventory, sessionToInit.getLoggerGroup().getDefaultLogger()));
            
            // Impersonation is set up again just for setRootFromDestination, so the root lookup on
            // the share runs as the trash-can owner, and is dropped before returning.
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(sessionToInit.getTrashCanOwner());
            setRootFromDestination(sessionToInit);
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
            

        }
        else
        {
            // Local or already-impersonated case: the same steps in the same order, all under the
            // current identity.
            CheckAndMountDriveBackup(sessionToInit);
            Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory(getTrashCanOwner(sessionToInit));
            
			try {
				temporaryInventory.open();
			} catch (CorruptedFileException e) {
                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				throw new InternalError("Could not create new temporary inventory");
			}
            ((LocalVersionedBackupSession)sessionToInit).setCurrentVersionInventory(new InventoryManager(temporaryInventory, sessionToInit.getLoggerGroup().getDefaultLogger()));
            setRootFromDestination(sessionToInit);
        }
    }
    
	/**
	 * Only stores the new time on the session; version folder and inventory names are derived from
	 * it later through getVersionDirName, and incrementalLevel is not used. A null time is stored
	 * too, before the early return.
	 */
	@Override
    public void setVersionTime(LocalBackupSession session, Date newVersionTime, int incrementalLevel) throws IOException
    {
        LocalVersionedBackupSession versionedSession = (LocalVersionedBackupSession)session;
        versionedSession.setVersionTime(newVersionTime);
        if (newVersionTime == null)
            return;
    }

    /**
     * Double-checked lazy creation: the formatter is fully built in a local variable before being
     * published to the field, and the second null test inside the lock stops two threads that both
     * saw null from each building one.
     */
    protected void initDateFormatter()
    {
        if (dateFormatter == null)
        {
            synchronized(this)
            {
                if (dateFormatter == null)
                {
                    SimpleDateFormat newDateFormatter = createDateFormatter();
                    dateFormatter = newDateFormatter;
                }
            }
        }
    }
    /**
     * The pattern yyyyMMddHHmmss gives a fixed-width 14-digit name for four-digit years, so
     * sorting names as strings puts versions in time order; GMT keeps the name of a given instant
     * the same whatever the server's time zone or daylight saving.
     */
    public static SimpleDateFormat createDateFormatter() {
        SimpleDateFormat newDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        newDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return newDateFormatter;
    }

    /**
     * Handles a source item that no longer exists by renaming the destination copy into the
     * current version's deleted folder, so the last backed-up copy survives as an old version
     * rather than being removed.
     */
    @Override
    public void disposeOfMissingItem(LocalBackupSession session, ClientFile deleteFile, ClientFile destDir, FilePath deletePath, PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress) throws IOException, AbortedException
    {
        // Creates versions/<version>/deleted for the item's destination directory if needed,
        // recording any new folders in the version inventory.
        ClientFile modifiedDestDir = getDeletedDirForDirectory((LocalVersionedBackupSession)session, destDir);
        ClientFile deletedDestFile = modifiedDestDir.getChild(deleteFile.getName());
        IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase);
        logger.info(new InfoLogMessage("Moving deleted file {0} to {1} to save as old version", new Serializable[]{deleteFile, deletedDestFile}));
        // A failed rename is only logged; the item then stays in place and nothing is added to the
        // inventory.
        if (!deleteFile.renameTo(deletedDestFile))
        {
            logger.error(new ErrorLogMessage("Could not rename {0} to {1}", deleteFile, deletedDestFile));
        }
        else
        {
            // The recorded path is relative to the destination root and points at the item's new
            // location inside deleted; it goes through addFile with a delete operation whether or
            // not the item is a directory.
            FilePath markPath = deletedDestFile.getFilePath().getPathRelativeTo(destination.getRoot().getFilePath());
            ((LocalVersionedBackupSession)session).getCurrentVersionInventory().addFile(0, markPath, BackupItemOperation.kDeleteOperation, BackupItemOperation.kNoOperation, null);
        }
    }

    /**
     * Before a new copy is written at destFile, any existing copy is moved into the current
     * version's modified folder and recorded in the version inventory. Unlike
     * handleExistingDestinationFile, a failed rename here throws IOException instead of being
     * logged.
     */
    @Override
    protected ClientFile checkAndHandleExistingFile(LocalBackupSession session, ClientFile destFile, FilePath destinationPath) throws IOException
    {
        boolean dosExist = false;
        // Only the existence test runs as the trash-can owner on remote volumes; the folder
        // creation and rename below use whatever identity is active at that point.
        if (!SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser() && destFile.getVolume().isRemote())
        {
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(session.getTrashCanOwner());
            dosExist = destFile.exists();
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }
        else
        {
            dosExist = destFile.exists();
        }
        if (dosExist)
        {
            // File exists
            ClientFile modifiedDir = getModifiedDirForDirectory((LocalVersionedBackupSession)session, destFile.getParentClientFile());
            ClientFile modifiedDestFile = modifiedDir.getChild(destFile.getName());
            if (!destFile.renameTo(modifiedDestFile))
                throw new IOException("Could not rename " + destFile.getAbsolutePath() + " to " + modifiedDestFile.getAbsolutePath());
            addFileToVersionedInventory((LocalVersionedBackupSession)session, modifiedDestFile);
            
            // The returned handle is rebuilt from the working root and destinationPath, so the
            // caller writes to the original location, which the rename has just emptied.
            destFile = session.getRootVolume().getClientFile(session.getWorkingRoot(), destinationPath);   // Re-get the destFile under the new conditions
        }
        return destFile;
        
    }
    
    /**
     * The inventory name is the version folder name plus a fixed suffix: for a folder named D it
     * is D-versionfiles.xml.gz.
     */
    public String getVersionInventoryFileName(LocalBackupSession session)
    {
        return getVersionInventoryFileName(((LocalVersionedBackupSession)session).getVersionTime());
    }
    
    public String getVersionInventoryFileName(Date versionTime) 
    {
		return getVersionDirName(versionTime) + "-versionfiles.xml.gz";
	}
    
    /**
     * initDateFormatter runs first because this can be the first use of the field; formatting is
     * done under the formatter's lock since SimpleDateFormat is not thread-safe.
     */
    public String getVersionDirName(Date versionTime)
    {
        String versionDirName;
        initDateFormatter();
        synchronized(dateFormatter)
        {
            versionDirName = dateFormatter.format(versionTime);
        }
        return versionDirName;
    }
    
    public String getVersionDirName(LocalBackupSession session)
    {
        return getVersionDirName(((LocalVersionedBackupSession)session).getVersionTime());
    }
    
    /**
     * Uses the restore session's requested version time, so it names the folder a restore is
     * looking for rather than one being written.
     */
    public String getVersionDirName(LocalRestoreSession session)
    {
        return getVersionDirName(((LocalVersionedRestoreSession)session).getVersionTime());
    }
    
    /**
     * Writes the session's version inventory into the versions folder before the superclass
     * finalizes the source, then puts back the destination folder's metadata captured at the
     * start.
     */
    @Override
    public void finalizeSource(LocalBackupSession localBackupSession) throws IOException, AbortedException
    {
        LocalFSBackupDest localDest = (LocalFSBackupDest)destination;
    	ClientFile destDir = localDest.getDestRoot();
    	
    	// With a per-source destination folder name, the target is that child of the destination
    	// root, opened as the trash-can owner.
    	if (localBackupSession.getDestinationFolderName() != null)
    		destDir = destDir.getChild(((LocalBackupSession)localBackupSession).getTrashCanOwner(), ((LocalBackupSession)localBackupSession).getDestinationFolderName());
   
    	// Captured before anything is written, so creating the versions folder, writing the
    	// inventory and the superclass work do not leave the folder's stored metadata changed.
    	ClientFileMetaData origMD = destDir.getMetaData(((LocalBackupSession)localBackupSession).getTrashCanOwner());
        // makeDirs is true, so the versions folder is created, and recorded in the inventory, if
        // this version has not created it yet.
        ClientFile versionsDir = getVersionsDirForDirectory((LocalVersionedBackupSession) localBackupSession, destDir, true);
        ClientFile versionInventoryFile = versionsDir.getChild(localBackupSession.getTrashCanOwner(), getVersionInventoryFileName(localBackupSession));

        // The file name comes from the session's version time, so each version gets its own
        // D-versionfiles.xml.gz beside the version folders.
        writeVersionInventory(localBackupSession, versionInventoryFile);
        super.finalizeSource(localBackupSession);
        destDir.setMetaData(((LocalBackupSession)localBackupSession).getTrashCanOwner(), origMD);
    }
    
    /**
     * Builds a restore descriptor rooted at the source's destination folder, with the root path /
     * and an empty date array; an IOException from the lookup or InitUtils is logged in the
     * copying phase and null is returned instead of thrown.
     */
    @Override
    public RestoreFileDescriptor getRootForSource(RestoreSession session, BackupSrc source) throws IOException
    {
        RestoreFileDescriptor retValue = null;
        try {
			retValue = new WindowsVersionedLocalFSRestoreFileDescriptor((VersionedBackupRestoreSessionIF)session, 
					destination.getDestRootForSource(source), destination.getDestRootForSource(source).getFilePath(), FilePath.getFilePath("/"), new Date[]{});
			retValue.InitUtils();
			return retValue;
		} catch (IOException e) {
			session.getLoggerGroup().getLoggerForPhase(RestoreLoggerPhases.kCopyingPhase).error(new IOExceptionLogMessage(), e);
			return null;
		}
    }
    
	/**
	 * Removes the oldest version's saved copies. Returns false only when the destination is not
	 * versioned; otherwise true, including when no versions are found.
	 */
	@Override
	public boolean deleteOldestVersion(LocalBackupSession session, PauserControlleeIF pauser, BackupServerProgressIndicatorIF progress) throws AbortedException, IOException, UserNotFoundException
	{
		LocalFSBackupDest localBackupDest = (LocalFSBackupDest)destination;
		if (!localBackupDest.getOptions().isVersioned())
			return false;
		// Resets the working root to the base root so both cleanup scanners below start from the
		// base of the backup rather than a subfolder chosen earlier in the session.
		session.setWorkingRoot(session.getBaseRoot());
		// getAvailableVersions returns versions sorted ascending, so index 0 is the oldest.
		VersionInfo [] versions = getAvailableVersions((LocalVersionedBackupSession)session);
		if (versions != null && versions.length > 0)
		{
			VersionInfo oldestVersion = versions[0];
			String versionName = getVersionDirName(oldestVersion.getVersionDate());

			// The inventory path is built directly as root/<info
			// dir>/versions/<name>-versionfiles.xml.gz, using the per-source folder when the
			// session names one, rather than through getVersionsDirForDirectory.
			ClientFile root = localBackupDest.getDestRoot();
			if (((LocalVersionedBackupSession)session).getDestinationFolderName() != null)
			{
				root = root.getChild(((LocalVersionedBackupSession)session).getDestinationFolderName());
			}

			ClientFile infoDirCF = root.getChild(localBackupDest.getInfoDirName());
			infoDirCF.mkdir();
			ClientFile versionInventoryFile = infoDirCF.getChild("versions").getChild(getVersionInventoryFileName(oldestVersion.getVersionDate()));
			InventoryManager cleanInventory = null;
			IndelibleLogger logger = session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kPreflightPhase);
			// When the saved inventory exists it is parsed into a fresh temporary inventory; the
			// gzip stream wraps a progress stream whose total is the compressed file length, so
			// progress follows bytes read from disk.
			if (versionInventoryFile.exists())
			{
				Inventory temporaryInventory = null;
				temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
				try {
					temporaryInventory.open();
					cleanInventory = new InventoryManager(temporaryInventory, logger);
					InventoryParseHandler inventoryHandler = new InventoryParseHandler(temporaryInventory);
					XMLDocParser parser = new XMLDocParser("inventory", inventoryHandler);
					InventoryParseProgressIndicator ippi = new InventoryParseProgressIndicator(Executor.runningExecutor.getExecutorControlImpl());
					ippi.setTotalBytes(versionInventoryFile.length());
					GZIPInputStream inventoryStream = new GZIPInputStream(new ProgressIndicatingInputStream(new FileInputStream(versionInventoryFile), ippi));
					try {
						parser.parse(new InputSource(inventoryStream), pauser);
					} finally {
						inventoryStream.close();
					}
				} catch (CorruptedFileException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					cleanInventory = null;
				}
			}
			else
			{
				logger.error(new ErrorLogMessage("Version inventory file {0} not found, will scan for old files", versionInventoryFile.getAbsolutePath()));
			}

			logger.warn(new WarnLogMessage("Removing version {0, date} {0, time} (directory name {1})", oldestVersion.getVersionDate(), versionName));
			// Two strategies: the inventory scanner is given the parsed inventory root, while
			// OldVersionCleanupScanner is given only the version name and the working root. The
			// plain scan is the fallback when there is no usable inventory or it has no root.
			boolean scanFS = true;
			if (cleanInventory != null)
			{
				// Reads the level-0 root, the level at which addFileToVersionedInventory and
				// disposeOfMissingItem record their entries.
				BackupItemDirectory inventoryRoot = cleanInventory.getRoot(0);
				if (inventoryRoot != null)
				{
					OldVersionInventoryCleanupScanner scanner = new OldVersionInventoryCleanupScanner(logger, progress);
					scanner.setDirAndVersionToCleanUp(session.getWorkingRoot(), inventoryRoot, versionName);
					scanner.scan(pauser);
					scanFS = false;
				}
				else
				{
					logger.error(new ErrorLogMessage("No root found in inventory file {0} not found, will scan for old files", versionInventoryFile.getAbsolutePath()));
				}
			}
			if (scanFS)
			{
				OldVersionCleanupScanner scanner = new OldVersionCleanupScanner(logger, progress);
				scanner.setDirAndVersionToCleanUp(session.getWorkingRoot(), versionName);
				scanner.scan(pauser);
			}
			logger.warn(new WarnLogMessage("Finished removing version {0, date} {0, time} (directory name {1})", oldestVersion.getVersionDate(), versionName));
			// The saved inventory is cleaned up only when it was parsed: the .gz file is deleted,
			// and the temporary inventory's ID is read before closing so its storage object can be
			// deleted afterwards.
			if (cleanInventory != null)
			{
				versionInventoryFile.delete();
				ObjectID inventoryID = cleanInventory.getInventory().getOID();
				cleanInventory.close();
				ObjectStorage.getInventoryStorage().deleteObject(inventoryID);
			}
		}
		return true;
	}

    /**
     * Returns versions/<version>/deleted for destDir, creating it and recording it in the version
     * inventory on first use; the parent folders are created too because
     * getCurrentVersionDirForDirectory is called with makeDirs true.
     */
    public ClientFile getDeletedDirForDirectory(LocalVersionedBackupSession session, ClientFile destDir) throws IOException
    {
        ClientFile currentVersionDir = getCurrentVersionDirForDirectory(session, destDir);
        ClientFile currentDeletedDir = currentVersionDir.getChild("deleted");
        if (!currentDeletedDir.exists())
        {
            currentDeletedDir.mkdir();
            addFileToVersionedInventory(session, currentDeletedDir);
        }
        
        return currentDeletedDir;
    }
    
    /**
     * Accepts names that start and end with a digit and parse as a long, such as 14-digit version
     * names; 12a3 passes the first test but fails parseLong, and a name like versions fails at
     * once.
     */
    static FilenameFilter versionDirFilter = new FilenameFilter()
    {
        
        @Override
        public boolean accept(File parent, String curFileName)
        {
            if (Character.isDigit(curFileName.charAt(0)) && Character.isDigit(curFileName.charAt(curFileName.length() - 1)))
            {
                try
                {
                    // The value is discarded; parsing only confirms the whole name is digits
                    // within long range, which any 14-digit name is.
                    Long.parseLong(curFileName);
                    return true;
                } catch (NumberFormatException e)
                {
                    return false;
                }
            }
            return false;
        }
    };
    
    
    /**
     * Uses the current source's folder when the session has one, otherwise the destination folder
     * name, which may be null.
     */
    public VersionInfo [] getAvailableVersions(LocalVersionedBackupSession session) throws IOException
    {
        if (session.getCurrentSource() != null)
            return getAvailableVersions(session.getCurrentSource());
        else
            return getAvailableVersions(session.getDestinationFolderName());
    }
    
    /**
     * The source's root folder name is used as the per-source subfolder name under the destination
     * root.
     */
    @Override
    public VersionInfo [] getAvailableVersions(BackupSrc source) throws IOException
    {
        String sourceDirName = source.getBackupSrcRootPath().getName();
        return getAvailableVersions(sourceDirName);
    }
    
    /**
     * Lists version times for one destination folder, oldest first. Throws FileNotFoundException
     * if the folder is missing and IOException if it is not a directory.
     */
    private VersionInfo[] getAvailableVersions(String sourceDirName) throws IOException,
            FileNotFoundException
    {
        ClientFile root = destination.getRoot();
        // The per-source subfolder is used only when the name is non-empty and the destination
        // creates new folders; otherwise the destination root itself holds the versions.
        if (sourceDirName != null && sourceDirName.length() > 0 && destination.getOptions().createNewFolders())
        {
            root = root.getChild(destination.getBackupSetUser(), sourceDirName);
        }
        if (!root.exists(destination.getBackupSetUser()))
            throw new FileNotFoundException(root.getAbsolutePath() + " does not exist");
        if (!root.isDirectory(destination.getBackupSetUser()))
            throw new IOException(root.getAbsolutePath() + " is not a directory");
        VersionInfo []returnDates;
        // Non-versioned destinations report a single version, marked created and dated by the
        // folder's last-modified time.
        if (destination.getOptions().isVersioned())
        {
            initDateFormatter();
            String [] versionDirNames = null;
            try
            {
                // session is null and makeDirs false, so listing never creates folders or touches
                // an inventory; a missing versions folder gives null and then an empty list.
                ClientFile versionsDir = getVersionsDirForDirectory(null, root, false);
                if (versionsDir != null)
                    versionDirNames = versionsDir.list(destination.getBackupSetUser(), versionDirFilter);
                if (versionDirNames == null)
                    versionDirNames = new String[0];
            } catch (IOException e)
            {
                // A failing lookup is logged and treated as having no versions.
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ErrorLogMessage("Caught exception IOException"), e);
                versionDirNames = new String[0];
            }

            // Names are fixed-width digits, so this string sort is also a time sort, which the
            // created/present marking below relies on.
            Arrays.sort(versionDirNames);
            returnDates = new VersionInfo[versionDirNames.length];
            for(int curVersionDirNum = 0; curVersionDirNum < returnDates.length; curVersionDirNum++)
            {
                try
                {
                    VersionInfo.VersionStatus status;
                    // Only the first entry is marked as created, and the rest as present. The
                    // status follows list position, and the names were sorted oldest first.
                    if (curVersionDirNum == 0)
                        status = VersionStatus.kCreatedInVersion;
                    else
                        status = VersionStatus.kPresentInVersion;
                    // Parsing uses the shared formatter's lock; a name that fails to parse is
                    // logged and the loop stops there.
                    synchronized(dateFormatter)
                    {
                        returnDates[curVersionDirNum] = new VersionInfo(dateFormatter.parse(versionDirNames[curVersionDirNum]), status);
                    }
                } catch (ParseException e)
                {
                    Logger exceptionLogger = Logger.getLogger(getClass());
                    exceptionLogger.error(new ErrorLogMessage("Caught exception ParseException"), e);
                    break;
                }
            }
            Arrays.sort(returnDates);
        }
        else
        {
            returnDates = new VersionInfo[1];
            returnDates[0] = new VersionInfo(new Date(root.lastModified()),VersionStatus.kCreatedInVersion);
        }
        return returnDates;
    }

    /**
     * Returns <info dir>/versions for destDir. With makeDirs true a missing folder is created and
     * recorded in the session's inventory; with false a missing folder yields null.
     */
    public ClientFile getVersionsDirForDirectory(LocalVersionedBackupSession session, ClientFile destDir, boolean makeDirs) throws IOException
    {
        // isRemote ends up true only when no impersonation is active yet and the destination
        // volume is remote, so it also means this call started impersonating, and RevertToSelf is
        // called only then, on each return path.
        boolean isRemote = SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser();
        isRemote = !isRemote && destination.getDestinationVolume().isRemote();
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            // Runs as the backup-set user, not the trash-can owner used by the session-level
            // backup methods.
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(destination.getBackupSetUser());
        }
        // The info folder lookup passes true here, while the restore-side lookups further down
        // pass false.
        ClientFile infoDir = destination.getInfoDirForDirectory(destDir, true);
        ClientFile versionsDir = infoDir.getChild("versions");
        if (!versionsDir.exists())
        {
            if (makeDirs)
            {
                versionsDir.mkdir();
                // With makeDirs true the session must be non-null, since the new folder is
                // recorded in its inventory; getAvailableVersions passes null only together with
                // false.
                addFileToVersionedInventory(session, versionsDir);
            }
            else
            {
                if (isRemote)
                {
                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                }
                
                return null;
            }
        }
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }

        return versionsDir;
    }
    
    /**
     * Restore-side variant: no session, no creation and no existence check, so callers test
     * exists() themselves. An IOException from the info folder lookup is logged and null is
     * returned.
     */
    public ClientFile getVersionsDirForDirectory(ClientFile destDir) throws IOException
    {
        ClientFile versionsDir = null;
        boolean isRemote = SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser();
        isRemote = !isRemote && destination.getDestinationVolume().isRemote();
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(destination.getBackupSetUser());
        }
        try
        {
            ClientFile infoDir = destination.getInfoDirForDirectory(destDir, true);
            versionsDir = infoDir.getChild("versions");
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }

        return versionsDir;
    }
 
    /**
     * Backup shortcut that always creates missing folders.
     */
    public ClientFile getCurrentVersionDirForDirectory(LocalVersionedBackupSession session, ClientFile destDir) throws IOException
    {
        return getCurrentVersionDirForDirectory(session, destDir, true);
    }
    
    /**
     * Returns versions/<version folder name> for destDir, the name coming from the session's
     * version time. Missing folders are created and recorded when makeDirs is true; otherwise null
     * is returned.
     */
    public ClientFile getCurrentVersionDirForDirectory(LocalVersionedBackupSession session, ClientFile destDir, boolean makeDirs) throws IOException
    {
        ClientFile versionsDir = getVersionsDirForDirectory(session, destDir, makeDirs);
        if (versionsDir != null && getVersionDirName(session) != null)
        {
            // Impersonation is set up a second time here, after getVersionsDirForDirectory has
            // already reverted its own.
            boolean isRemote = SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser();
            isRemote = !isRemote && destination.getDestinationVolume().isRemote();
            if (isRemote)
            {
                SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                SystemInfo.getSystemInfo().getSecurityManager().runAsUser(destination.getBackupSetUser());
            }
            ClientFile currentVersionDir = versionsDir.getChild(getVersionDirName(session));
            if (!currentVersionDir.exists())
            {
                if (makeDirs)
                {
                    currentVersionDir.mkdir();
                    addFileToVersionedInventory(session, currentVersionDir);
                }
                else
                {
                    if (isRemote)
                    {
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                    }
                    return null;
                }
            }
            if (isRemote)
            {
                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
            }
            return currentVersionDir;
        }
        else
        {
            return null;
        }
    }

    
    /**
     * Restore lookup of the folder for exactly the session's requested version; it never creates
     * anything and returns null when either the versions folder or the version folder is absent.
     */
    public ClientFile getCurrentVersionDirForDirectory(LocalVersionedRestoreSession session, ClientFile destDir) throws IOException
    {
        ClientFile versionsDir = getVersionsDirForDirectory(destDir);
        
        // Impersonation starts before the null checks, so each of the three return paths below
        // reverts it.
        boolean isRemote = SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser();
        isRemote = !isRemote && destination.getDestinationVolume().isRemote();
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(destination.getBackupSetUser());
        }
        if (versionsDir != null && versionsDir.exists() && getVersionDirName(session) != null)
        {
            ClientFile currentVersionDir = versionsDir.getChild(getVersionDirName(session));
            if (!currentVersionDir.exists())
            {
                if (isRemote)
                {
                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                }
                return null;
            }
            if (isRemote)
            {
                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
            }

            return currentVersionDir;
        }
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }

        return null;
    }

    /**
     * Same exact lookup for an explicit date, run without impersonation.
     */
    public ClientFile getVersionDirForDirectory(ClientFile destDir, Date version) throws IOException
    {
        ClientFile versionsDir = getVersionsDirForDirectory(destDir);
        
        if (versionsDir != null && versionsDir.exists() && getVersionDirName(version) != null)
        {
            ClientFile currentVersionDir = versionsDir.getChild(getVersionDirName(version));
            if (!currentVersionDir.exists())
            {
                return null;
            }

            return currentVersionDir;
        }
        return null;
    }
    
    
    
    /**
     * Returns the folder for the requested version if it exists; otherwise the newest version
     * folder strictly older than the requested time, or null if there is none.
     */
    public ClientFile getClosestVersionDirForDirectory(LocalVersionedRestoreSession session, ClientFile destDir) throws IOException
    {
        boolean isRemote = SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser();
        isRemote = !isRemote && destination.getDestinationVolume().isRemote();

        ClientFile returnVersionDir = getCurrentVersionDirForDirectory(session, destDir);
        if (returnVersionDir == null)
        {
            ClientFile infoDir = destination.getInfoDirForDirectory(destDir, false);
            ClientFile versionsDir = infoDir.getChild("versions");
            
            // Times are compared in milliseconds, while names parsed back carry whole seconds
            // only; a request 250 ms past a version's second therefore still counts as later than
            // that version.
            long desiredVersion = session.getVersionTime().getTime();
            if (isRemote)
            {
                SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                SystemInfo.getSystemInfo().getSecurityManager().runAsUser(destination.getBackupSetUser());
            }
            if (versionsDir.exists())
            {
                String [] versionDirNames = versionsDir.list(versionDirFilter);
                if (versionDirNames != null && versionDirNames.length > 0)
                {
                    // Walks names from newest to oldest, so the first one older than the request
                    // is the closest. Example: folders for T1 < T3 and a request at T2 skip T3 and
                    // return T1.
                    Arrays.sort(versionDirNames);
                    for (int curVersionDirNum = versionDirNames.length - 1; curVersionDirNum >= 0; curVersionDirNum --)
                    {
                        String curVersionDirName = versionDirNames[curVersionDirNum];
                        long curVersionTime;
                        try
                        {
                            synchronized(dateFormatter)
                            {
                                curVersionTime = dateFormatter.parse(curVersionDirName).getTime();
                            }
                        } catch (ParseException e)
                        {
                            Logger exceptionLogger = Logger.getLogger(getClass());
                            exceptionLogger.error(new ErrorLogMessage("Caught exception ParseException"), e);
                            // An unparsable name is logged and skipped rather than ending the
                            // search.
                            continue;
                        }

                        // Strictly less: a folder whose name matches the request would already
                        // have been returned by the exact lookup above.
                        if (curVersionTime < desiredVersion)
                        {
                            if (isRemote)
                            {
                                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                            }
                            return versionsDir.getChild(curVersionDirName);
                        }
                    }
                }
            }
        }
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }
        return returnVersionDir;
    }
    
    /**
     * Session-free form of the search above for an explicit date, run without impersonation, with
     * the same exact-then-newest-older order.
     */
    public ClientFile getClosestVersionDirForDirectory(ClientFile destDir, Date desiredVersion) throws IOException
    {
        ClientFile returnVersionDir = getVersionDirForDirectory(destDir, desiredVersion);
        if (returnVersionDir == null)
        {
            ClientFile infoDir = destination.getInfoDirForDirectory(destDir, false);
            ClientFile versionsDir = infoDir.getChild("versions");
            
            if (versionsDir.exists())
            {
                String [] versionDirNames = versionsDir.list(versionDirFilter);
                if (versionDirNames != null && versionDirNames.length > 0)
                {
                    Arrays.sort(versionDirNames);
                    for (int curVersionDirNum = versionDirNames.length - 1; curVersionDirNum >= 0; curVersionDirNum --)
                    {
                        String curVersionDirName = versionDirNames[curVersionDirNum];
                        long curVersionTime;
                        try
                        {
                            synchronized(dateFormatter)
                            {
                                curVersionTime = dateFormatter.parse(curVersionDirName).getTime();
                            }
                        } catch (ParseException e)
                        {
                            Logger exceptionLogger = Logger.getLogger(getClass());
                            exceptionLogger.error(new ErrorLogMessage("Caught exception ParseException"), e);
                            continue;
                        }

                        if (curVersionTime < desiredVersion.getTime())
                        {
                            return versionsDir.getChild(curVersionDirName);
                        }
                    }
                }
            }
        }
        return returnVersionDir;
    }
    /**
     * Counterpart of getDeletedDirForDirectory for overwritten files: versions/<version>/modified,
     * created and recorded in the inventory on first use.
     */
    public ClientFile getModifiedDirForDirectory(LocalVersionedBackupSession session, ClientFile destDir) throws IOException
    {
        ClientFile currentVersionDir = getCurrentVersionDirForDirectory(session, destDir);
        ClientFile currentModifiedDir = currentVersionDir.getChild("modified");
        if (!currentModifiedDir.exists())
        {
            currentModifiedDir.mkdir();
            addFileToVersionedInventory(session, currentModifiedDir);
        }
        
        return currentModifiedDir;
    }
    
    /**
     * Writes the current version's file list for the finished directory, then lets the superclass
     * finish it.
     */
    @Override
    public void postProcessDirectory(LocalBackupSession session, FilePath directoryToPostProcess, ClientFileMetaData sourceMD, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        // Impersonates the trash-can owner only in the remote case with no active impersonation,
        // and reverts before calling super so the superclass runs under the original identity.
        boolean isRemote = !SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser() && destination.getDestinationVolume().isRemote();
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(session.getTrashCanOwner());
        }
        // Pause and abort are checked before any write, so an aborted backup writes no file list
        // for this directory.
        pauser.checkPauseAndAbort();
        // The destination folder is the working root plus the directory's path within the backup.
        ClientFile destDir = session.getWorkingRoot().getChild(session.getBackupPartialPath(directoryToPostProcess));
        
        writeDirectoryInfo((LocalVersionedBackupSession) session, destDir);
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }
        super.postProcessDirectory(session, directoryToPostProcess, sourceMD, pauser);
    }
    
    /**
     * Snapshots the names now in destDir into an XML file inside the current version folder,
     * creating that folder if needed.
     */
    void writeDirectoryInfo(LocalVersionedBackupSession session, ClientFile destDir) throws IOException
    {
        ClientFile versionDir = getCurrentVersionDirForDirectory(session, destDir);
        
        // The info folder is filtered out so the version bookkeeping never appears in its own
        // directory's list.
        String [] fileNames = destDir.list(new FilenameFilter() {
            
            @Override
            public boolean accept(File dir, String name)
            {
                if (name.equals(destination.getInfoDirName()))
                    return false;
                return true;
            }
        });
        // A failed listing (null) is logged in the copying phase and no file list is written; the
        // method returns without throwing.
        if (fileNames == null)
        {
            session.getLoggerGroup().getLoggerForPhase(BackupLoggerPhases.kCopyingPhase).error(new ErrorLogMessage("Could not list files for directory {0} when writing directory info", destDir.getAbsolutePath()));
            return;
        }
        // The XML built from the listed names is written to the version folder and then passed to
        // the volume utilities' post-process step.
        Document filesListDoc = volumeUtils.createXMLInfo(destDir, fileNames, false);
        ClientFile fileListFile = versionDir.getChild(destination.getFileListFileName());
        XMLUtils.serializeToFile(filesListDoc, fileListFile);
        volumeUtils.writeDirectoryInfoPostProcess(fileListFile);
    }
    
    /**
     * Moves an existing destination file aside into the current version's modified folder before
     * it is replaced, and returns a handle for destinationPath under root.
     */
    @Override
    public ClientFile handleExistingDestinationFile(LocalBackupSession session, ClientFile destFile, FilePath destinationPath, Logger logger, Volume rootVolume, ClientFile root, boolean deleteExistingDirectory, BackupServerProgressIndicatorIF progress) throws IOException
    {
        LocalVersionedBackupSession versionedSession = (LocalVersionedBackupSession)session;
        boolean isRemote = !SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser() && destination.getDestinationVolume().isRemote();
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
            SystemInfo.getSystemInfo().getSecurityManager().runAsUser(session.getTrashCanOwner());
        }
        // When no file exists yet nothing is moved and the original handle is returned.
        if (destFile.exists())
        {
            // File exists
            ClientFile modifiedDir = getModifiedDirForDirectory(versionedSession, destFile.getParentClientFile());
            ClientFile modifiedDestFile = modifiedDir.getChild(destFile.getName());
            logger.info(new InfoLogMessage("Moving {0} to {1} to save as old version", destFile.getAbsolutePath(), modifiedDestFile.getAbsolutePath()));
            // A failed rename is logged, not thrown, and no inventory entry is made; the old file
            // then stays where the new copy will go.
            if (!destFile.renameTo(modifiedDestFile))
            {
                if (isRemote)
                {
                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                }
                logger.error(new ErrorLogMessage("Could not rename {0} to {1}", destFile, modifiedDestFile));
            }
            else
            {
                addFileToVersionedInventory(versionedSession, modifiedDestFile);
            }
            
            // rootVolume and root come from the caller rather than the session, so the handle is
            // resolved against whatever root the caller is writing under.
            destFile = rootVolume.getClientFile(root, destinationPath.getPath());   // Re-get the destFile under the new conditions                    
        }
        if (isRemote)
        {
            SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        }

        return destFile;
    }
    
    /**
     * Records a path in the session's current version inventory at level 0: directories with no
     * operations, files with a delete operation. Callers pass the new location of a moved copy or
     * a newly made version folder.
     */
    public void addFileToVersionedInventory(LocalVersionedBackupSession session, ClientFile modifiedDestFile) throws IOException
    {
        // Paths are stored relative to the destination root; a file at R/x/y under root R is
        // recorded as x/y.
        FilePath markPath = modifiedDestFile.getFilePath().getPathRelativeTo(destination.getRoot().getFilePath());

        if (modifiedDestFile.isDirectory())
        {
            session.getCurrentVersionInventory().addDirectory(0, markPath, BackupItemOperation.kNoOperation, BackupItemOperation.kNoOperation, null);          
        }
        else
        {
            session.getCurrentVersionInventory().addFile(0, markPath, BackupItemOperation.kDeleteOperation, BackupItemOperation.kNoOperation, null);       	
        }
    }
    
    /**
     * Serializes the session's current version inventory as gzipped XML into inventoryFile. The
     * inventory manager is flushed first so entries it still holds reach the inventory being
     * serialized.
     */
    protected void writeVersionInventory(LocalBackupSession session,
			ClientFile inventoryFile) throws FileNotFoundException, IOException, AbortedException
	{
        // On a remote volume the whole write runs inside the WindowsSecurityManager.Sync lock, so
        // the impersonation set here does not interleave with other code holding that lock.
        if (inventoryFile.getVolume().isRemote())
        {
            synchronized(WindowsSecurityManager.Sync)
            {
                // Any impersonation already active is dropped first, so the following runAsUser
                // starts from the process's own identity.
                SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                
                SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                SystemInfo.getSystemInfo().getSecurityManager().runAsUser(session.getTrashCanOwner());
                try {
                    GZIPOutputStream outStream = new GZIPOutputStream(new FileOutputStream(inventoryFile));
                    try {
                        XMLDocSerializer<Inventory> serializer = new XMLDocSerializer("inventory", new InventorySerializeHandler());
                        ((LocalVersionedBackupSession)session).getCurrentVersionInventory().flush();
                        try {
                            // A SAXException is logged and the stream is still flushed and closed,
                            // so the file holds whatever was written before the failure.
                            serializer.serialize(outStream, ((LocalVersionedBackupSession)session).getCurrentVersionInventory().getInventory(), session.getPauser());
                        } catch (SAXException e) {
                            session.getLoggerGroup().getDefaultLogger().error(new ErrorLogMessage("Got a SAXException outputing inventory file"), e);
                        }
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                } finally {
                    // This finally block reverts even when opening or writing the file throws.
                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                }
            }
        }
        else
        {
            // Local case: the same sequence without impersonation or locking.
            GZIPOutputStream outStream = new GZIPOutputStream(new FileOutputStream(inventoryFile));
            try {
                XMLDocSerializer<Inventory> serializer = new XMLDocSerializer("inventory", new InventorySerializeHandler());
                ((LocalVersionedBackupSession)session).getCurrentVersionInventory().flush();
                try {
                    serializer.serialize(outStream, ((LocalVersionedBackupSession)session).getCurrentVersionInventory().getInventory(), session.getPauser());
                } catch (SAXException e) {
                    session.getLoggerGroup().getDefaultLogger().error(new ErrorLogMessage("Got a SAXException outputing inventory file"), e);
                }
                outStream.flush();
            } finally {
                outStream.close();
            }
        }
	}
    
    
    /**
     * Classifies path at checkVersion by walking it through the versioned folders, then by
     * comparing with the previous version. Component 0 is skipped; the walk starts at the source's
     * destination root.
     */
    @Override
    public VersionStatus getVersionStatus(LocalRestoreSession session, BackupSrc source, FilePath path, Date checkVersion) throws IOException
    {
        ClientFile root = destination.getDestRootForSource(source);
    
        ClientFile curCheckFile = root;
        for(int curComponentNum = 1; curComponentNum < path.getNumComponents(); curComponentNum++)
        {
            
            if (curCheckFile.isDirectory())
            {
                String curComponent = path.getComponent(curComponentNum);
                
                // Each step resolves the child as it stood at checkVersion, from a later version's
                // folders or the live tree; null means the name was absent in that version.
                ClientFile nextFile = getFileForVersion(curCheckFile, curComponent, checkVersion);
                if (nextFile == null)
                    return VersionStatus.kNotPresentInVersion;
                curCheckFile = nextFile;
            }
            else
            {
                // Meeting a file before the last component means the rest of the path cannot
                // exist, so the item is absent.
                if (curComponentNum < path.getNumComponents() - 1)
                {
                    return VersionStatus.kNotPresentInVersion;
                }
            }
        }
        // A resolved file whose parent folder is named modified is reported as changed;
        // directories and deleted or live copies fall through to the checks below.
        if (curCheckFile.isFile() && (curCheckFile.getFilePath().getParent().getName().equals("modified")))
        {
            return VersionStatus.kChangedInVersion;
        }
        
        // Still need to check to see if this is the version it was created in
        VersionInfo [] allVersions = getAvailableVersions(source);
        
        // Example: versions V1 < V2 < V3 and checkVersion V2: V2 is not V1, so it is found at
        // index 1 and the path is rechecked at V1; absent there gives created, otherwise present.
        // Checking V1 itself returns created directly.
        if (allVersions[0].getVersionDate().equals(checkVersion))
            return VersionStatus.kCreatedInVersion;
        
        // Each recursive call moves one version earlier, so recursion depth is at most the number
        // of versions.
        for(int allVersionsNum = 1; allVersionsNum < allVersions.length; allVersionsNum++)
        {
            if (allVersions[allVersionsNum].getVersionDate().equals(checkVersion))
            {
                VersionStatus previousVersionStatus = getVersionStatus(session, source, path, allVersions[allVersionsNum - 1].getVersionDate());
                if (previousVersionStatus == VersionStatus.kNotPresentInVersion)
                    return VersionStatus.kCreatedInVersion;
            }
        }
        
        return VersionStatus.kPresentInVersion;
    }
    
    /**
     * Returns the copy of name file under parent that was current at version, or null if that
     * version's file list lacks it. A later version's deleted or modified copy is preferred;
     * otherwise the live file under parent is used.
     */
    public ClientFile getFileForVersion(ClientFile parent, String file, Date version) throws IOException
    {
        // The info folder lookup passes false; if no versions folder exists the method goes
        // straight to the live file.
        ClientFile infoDir = destination.getInfoDirForDirectory(parent, false);
        ClientFile versionsDir = infoDir.getChild("versions");
        
        if (versionsDir.exists())
        {
            String desiredVersionDirName = getVersionDirName(version);
            ClientFile desiredVersionDir = versionsDir.getChild(desiredVersionDirName);
            // When the requested version has no folder here, the file list and history checks are
            // skipped and the live file is returned if it exists.
            if (desiredVersionDir.exists())
            {
                // Use the desired version's file list to see if the file is present
                VersionedFileInfo[] versionedFileInfo = readFilesInfo(desiredVersionDir);
                
                boolean present = false;
                for (VersionedFileInfo checkFileInfo:versionedFileInfo)
                {
                    if (checkFileInfo.name.equals(file))
                    {
                        present = true;
                        break;
                    }
                }
                if (!present)
                {
                    return null;
                }
            
                // Scans version folders oldest first and returns from the first later version
                // whose deleted or modified folder holds the name, since that copy was moved aside
                // then and so was in place at the requested version. Example: versions T1 < T2 <
                // T3, request T1, copy only in T3/modified: T2 has none, so T3/modified/file is
                // returned.
                String [] versionDirNames = versionsDir.list(versionDirFilter);
                if (versionDirNames != null && versionDirNames.length > 0)
                {
                    Arrays.sort(versionDirNames);
                    for (int curVersionDirNum = 0; curVersionDirNum < versionDirNames.length; curVersionDirNum ++)
                    {
                        String curVersionDirName = versionDirNames[curVersionDirNum];
                        long curVersionTime;
                        try
                        {
                            synchronized(dateFormatter)
                            {
                                curVersionTime = dateFormatter.parse(curVersionDirName).getTime();
                            }
                        } catch (ParseException e)
                        {
                            Logger exceptionLogger = Logger.getLogger(getClass());
                            exceptionLogger.error(new ErrorLogMessage("Caught exception ParseException"), e);
                            continue;
                        }

                        if (curVersionTime > version.getTime())     // We want the file that was valid at the version, find the oldest newer version
                        {
                            ClientFile curVersionDir = versionsDir.getChild(curVersionDirName);
                            ClientFile checkFile;
                            if (curVersionDir != null && curVersionDir.exists())
                            {
                                // Within one version folder, deleted is checked before modified.
                                ClientFile deletedDir = curVersionDir.getChild("deleted");
                                if (deletedDir != null && deletedDir.exists())
                                {
                                    checkFile = deletedDir.getChild(file);
                                    if (checkFile != null && checkFile.exists())
                                        return checkFile;
                                }
                                ClientFile modifiedDir = curVersionDir.getChild("modified");
                                if (modifiedDir != null && modifiedDir.exists())
                                {
                                    checkFile = modifiedDir.getChild(file);
                                    if (checkFile != null && checkFile.exists())
                                        return checkFile;
                                }
                            }
                        }
                    }
                }
            }
        }
        // No later version moved the file aside, so the copy in the live tree is the one valid at
        // the requested version.
        ClientFile checkFile = parent.getChild(file);
        if (checkFile != null && checkFile.exists())
            return checkFile;
        return null;
    }

    /**
     * Reads the XML list named files in versionDir into VersionedFileInfo entries; a missing list,
     * or an open or parse failure, gives an empty array, and the stream is closed in each case.
     */
    public VersionedFileInfo[] readFilesInfo(ClientFile versionDir) throws IOException
    {
        ClientFile fileListFile = versionDir.getChild("files");
        if (fileListFile != null && fileListFile.exists())
        {        
            FileInputStream filesInputStream = null;
            Document filesDocument;
            try {
                filesInputStream = new FileInputStream(fileListFile);
                filesDocument = XMLUtils.getDocument(filesInputStream);
            } catch (FileNotFoundException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ErrorLogMessage("Caught exception FileNotFoundException"), e);
                return new VersionedFileInfo[0];
            } catch (SAXException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ErrorLogMessage("Caught exception SAXException"), e);
                return new VersionedFileInfo[0];
            } catch (IOException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ErrorLogMessage("Caught exception IOException"), e);
                return new VersionedFileInfo[0];
            }
            finally
            {
                if (filesInputStream != null)
                    filesInputStream.close();
            }
            // Only element children become entries; whitespace text and other nodes between them
            // are skipped.
            NodeList children = filesDocument.getDocumentElement().getChildNodes();
            ArrayList<VersionedFileInfo> newInfo = new ArrayList<VersionedFileInfo>();
            for (int curChildNum = 0; curChildNum < children.getLength(); curChildNum++)
            {
                Node curChildNode = children.item(curChildNum);
                if (curChildNode instanceof Element)
                {
                    VersionedFileInfo curNewInfo = new VersionedFileInfo();
                    newInfo.add(curNewInfo);
                    Element curChildElem = (Element)curChildNode;

                    // The element name sets the type: file 0, directory 1, symlink 2; any other
                    // element keeps its constructor's type but is still added.
                    String nodeTypeStr = curChildElem.getNodeName();
                    if (nodeTypeStr.equals("file"))
                        curNewInfo.setType(0);
                    if (nodeTypeStr.equals("directory"))
                        curNewInfo.setType(1);
                    if (nodeTypeStr.equals("symlink"))
                        curNewInfo.setType(2);
                    
                    curNewInfo.name = XMLUtils.getNodeValue(curChildElem, "name");
                    
                    String modifiedStr = XMLUtils.getNodeValue(curChildElem, "modified");
                    // modified must hold a decimal long; Long.parseLong throws
                    // NumberFormatException otherwise, and it is not caught here.
                    curNewInfo.modifiedTime = Long.parseLong(modifiedStr);
                    // actualFile is left null; within this class only name is read from these
                    // entries.
                    curNewInfo.actualFile = null;
                    
                }
            }
            
            return (VersionedFileInfo[]) newInfo.toArray(new VersionedFileInfo[newInfo.size()]);
        }
        else
            return new VersionedFileInfo[0];
    }
}
