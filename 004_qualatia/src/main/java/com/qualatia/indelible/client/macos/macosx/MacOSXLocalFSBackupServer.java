/*
 * Backs up Mac OS X source files and directories into a local file-system destination, building on
 * LocalFSBackupServer. backupRequired compares each source item with its counterpart under the
 * destination root: file type, symlink target, modify time rounded to 1 s or 2 s, and directory
 * contents. backupFile and backupEncryptedFile write the copy, optionally compressed or encrypted,
 * using name suffixes that getCheckName strips off again. backupDirectory creates the destination
 * directory and prunes entries whose source is gone, and postProcessDirectory later stamps the
 * source metadata onto it. The notPresentPath field carries state between backupRequired calls.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalFSBackupServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.macos.MacOSFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXFileMetaDataParseHandler;
import com.qualatia.util.macos.macosx.MacOSXFileMetaDataSerializeHandler;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class MacOSXLocalFSBackupServer extends LocalFSBackupServer {
	/**
	 * Absolute source path of the last directory that backupRequired found absent at the
	 * destination. Later calls for that path or anything below it return true without looking at
	 * the destination.
	 */
	String notPresentPath = null;
    
	/**
	 * Copier from SystemInfo; backupFile locks on it for the duration of each copy.
	 */
	FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
	/**
	 * When true, directories and the file-list file get access mask 0777 before their metadata is
	 * written.
	 */
	boolean isAFPVolume = false;

	public MacOSXLocalFSBackupServer(LocalFSBackupDest inDestination,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			iGeekLogger inLogger, BackupServerProgressIndicator inProgress,
            boolean inReadOnly) throws IOException, KeysDontMatchException
	{
		// Unless the server is read-only, the destination info is written at construction time. A
		// failure is logged as fatal and rethrown, so no server object is returned.
		super(inDestination, versionTime, incrementalLevel, trashCanOwner,
				inLogger, inProgress, inReadOnly);
        try
        {
            if (!readOnly)
                inDestination.writeInfo();
        } catch (IOException e)
        {
            logger.fatal(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.1"), e);
            throw e;
        }
	}
    
    /**
     * Answers whether the source item must be copied again. The destination counterpart is found
     * by adding the same suffix the writers use. Then, in order: a missing-ancestor shortcut,
     * delegation for incremental destinations, a symlink-target check, an existence check, a
     * file-type check, a modify-time check and, for directories, a name-by-name listing
     * comparison.
     */
    public boolean backupRequired(BackupSrc source, ClientFile sourceFileCF)
    	throws IOException
    {
    	MacOSXClientFile sourceFile = (MacOSXClientFile)sourceFileCF;
    	MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)sourceFileCF.getMetaData();
    	// Rules:
    	// If the destination directory is not present, always backup
        // If versioned or compressed, then we need to find the file in the directory by name
        // Otherwise, use the modified time of the source and destination files and the file type
        FilePath path = sourceFile.getBackupPartialPath();
        // Only one suffix is added here: when the destination is also password protected, the
        // compressed extension is already the combined ".as.gz.enc". The path
        // must match the name backupFile and backupEncryptedFile write, or every file looks
        // missing.
        if (sourceFile.isFile() && ((LocalBackupDest)destination).getOptions().isCompressed())
        {
            path = path.addSuffix(((LocalFSBackupDest)destination).getCompressedFileExtension());
        }
        else
        	if (sourceFile.isFile() && ((LocalBackupDest)destination).getOptions().isPasswordProtected())
        	{
        		path = path.addSuffix(((LocalFSBackupDest)destination).getEncryptedFileExtension());
        	}
        if (logger.isDebugEnabled())
            logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.2",
               new Serializable[]{sourceFile.getAbsolutePath(), root.getFilePath().getChild(path).toString()}));
        // The separator check keeps a sibling from matching: with notPresentPath "/a/b", "/a/b/c"
        // matches but "/a/bc" does not.
        if (notPresentPath != null && (sourceFile.getAbsolutePath().equals(notPresentPath) || sourceFile.getAbsolutePath().startsWith(notPresentPath + File.separator)))
        {
        	if (logger.isDebugEnabled())
        		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.4",
        				new Serializable[]{sourceFile.getAbsolutePath(), notPresentPath}));
        	return true;	// An ancestor isn't present, so this always needs backup
        }
        // Looked up before the incremental branch so that shouldBackupForIncremental also receives
        // the destination file.
        MacOSXClientFile destFile = (MacOSXClientFile)rootVolume.getClientFile(root, path.getPath());
        
		if (destination.getOptions().isIncremental())
		{
			return shouldBackupForIncremental(source, sourceFile, sourceMD, destFile, logger);
		}
		
		
        
        // Type 5 is handled as a symbolic link: the links match only if the destination is also
        // type 5 with an equal target string. Unreadable destination metadata counts as needing
        // backup.
        if (sourceMD.getFileType() == 5)	// Symbolic link
        {
        	MacOSXFileMetaData destMD;
			try {
				destMD = (MacOSXFileMetaData)destFile.getMetaData();
			} catch (IOException e)
			{
				return true;
			}
        	if (destMD.getFileType() == 5 &&
        			sourceMD.getSymlinkTarget().equals(destMD.getSymlinkTarget()))
        		return false;
        	else
        		return true;
        }
        else
        {
        	// Also records a missing directory in notPresentPath, so its whole subtree is answered
        	// by the shortcut above instead of one lookup per child.
        	if (destFile == null || (!destFile.exists()))
        	{
        		if (logger.isDebugEnabled())
        			logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.5",
        					new Serializable[]{sourceFile.getAbsolutePath(), destFile != null ? destFile.getAbsolutePath() : root.getFilePath().getChild(path).toString()}));
        		// If the file doesn't exist in the destination, then backup is required
        		if (sourceFile.isDirectory())
        			notPresentPath = sourceFile.getAbsolutePath();
        		return true;
        	}
        	
        	// Check the file type
        	MacOSXFileMetaData destMD = (MacOSXFileMetaData)destFile.getMetaData();
            
            // A change of type, for example from file to directory, always forces a backup before
            // times are compared.
            if (sourceMD.getFileType() != destMD.getFileType())
            	return true;
            
            // Times are compared after integer division into buckets, not within a tolerance. With
            // 2000 ms buckets, 2000 and 3999 both give 1 and count as equal, while 1999 and 2000
            // give 0 and 1 and still differ. The 2 s granularity applies if either side is on an
            // smb or msdos volume.
            int timeGranularity = 1000;	// 1 second granularity on normal file systems
            if (sourceFileCF.getVolume().getFsType().equals("smb") || sourceFileCF.getVolume().getFsType().equals("msdos"))
            	timeGranularity = 2000;	// 2 second granularity on smb or dos file systems
            if (destFile.getVolume().getFsType().equals("smb") || destFile.getVolume().getFsType().equals("msdos"))
            	timeGranularity = 2000;	// 2 second granularity on smb or dos file systems
            // Check the file's modify time
            if (sourceMD.getModifyTime().getTime() / timeGranularity !=
                destMD.getModifyTime().getTime() / timeGranularity)
            {
            	if (logger.isDebugEnabled())
            		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.6",
            				new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
                return true;
            }
            
            // A directory whose time matches can still have gained or lost entries, so both
            // listings are compared with the Indelible directories filtered out.
            if (sourceFile.isDirectory())
            {
            	// If something's been added or deleted, then we need to back up
            	String [] sourceFiles = sourceFile.list(new ExcludeIndelibleDirs((LocalBackupDest)destination));	// List without the excluded files
            	// An unreadable source listing is an error, but an unreadable destination listing
            	// simply means backup is required.
            	if (sourceFiles == null)
            		throw new IOException("Could not get file listing from "+sourceFile.getAbsolutePath());
            	String [] destFilesOrig = destFile.list(new ExcludeIndelibleDirs((LocalBackupDest)destination));
            	if (destFilesOrig == null || sourceFiles.length != destFilesOrig.length)
            		return true;
            	
            	// Destination names carry storage suffixes, for example "a.txt.as.gz". They are
            	// stripped into a copy before sorting so they can be matched against the plain
            	// source names. The loop bound is safe because the lengths were checked as equal.
            	String [] destFiles = new String[destFilesOrig.length];
            	// Strip off the suffixes 
            	for (int curFileNum = 0; curFileNum < sourceFiles.length; curFileNum++)
            	{
            		destFiles[curFileNum] = getCheckName(destFilesOrig[curFileNum]);
            	}
            	// After sorting, equal sets of names line up index by index, so the first mismatch
            	// is enough to require a backup.
            	Arrays.sort(sourceFiles);
            	Arrays.sort(destFiles);
            	for (int curFileNum = 0; curFileNum < sourceFiles.length; curFileNum++)
            	{
            		if (!sourceFiles[curFileNum].equals(destFiles[curFileNum]))
            			return true;
            	}
            }
            if (logger.isInfoEnabled())
                logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.7",
                		new Serializable[]{sourceFile.getAbsolutePath()}));
            return false;	// Looks like it's up to date
        }
    }   

	/**
	 * Copies one item to its destination path, with or without compression as decided by
	 * MacOSXLocalBackupServerUtils. It then records the item for incremental tracking and logs the
	 * copy.
	 */
	public void backupFile(BackupSrc source, ClientFile sourceFileCF, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException
	{
		MacOSXClientFile sourceFile = (MacOSXClientFile)sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)sourceFile.getMetaData();
		boolean compress = MacOSXLocalBackupServerUtils.shouldCompressDestination(sourceFile, sourceMD, destination, logger);

		FilePath destinationPath = getDestinationPath(sourceFile, compress);
		
		MacOSXClientFile destFile = (MacOSXClientFile)rootVolume.getClientFile(root, destinationPath.getPath());	// Need to create the file because some of the parent dirs in the path may not exist yet
		
		// The helper may move or remove what already sits at the destination. It returns the file
		// object to write to, which replaces the earlier lookup.
		destFile = MacOSXLocalBackupServerUtils.handleExistingDestinationFile(destination, destFile, destinationPath, logger, rootVolume, root, true, progress);
		
		progress.setProgressFile(sourceFile);
		synchronized(fileCopier)	// We're switching context here, don't let anyone else come in
		{
			fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
		}
		// Runs only after the copy succeeds. An exception or abort from copyFile skips the
		// incremental record.
		handleIncremental(destination, sourceFile, sourceMD);
		MacOSXLocalBackupServerUtils.logCopy(logger, sourceFile, destFile, sourceMD);
	}

	/**
	 * Makes sure the destination directory exists as a directory, then removes or disposes of
	 * destination entries whose source no longer exists. The list of entries to check comes from
	 * the last incremental inventory when one applies, and from the real destination listing
	 * otherwise.
	 */
	public void backupDirectory(BackupSrc source, ClientFile sourceDirCF,
			PauserControlleeIF pauser) throws IOException,
			AbortedException
	{
		// Checked first so an abort stops before anything is created at the destination.
		pauser.checkPauseAndAbort();
        // Create the directory in the client
		// Directories may be particularly tricky on some filesystems because they may exist in the destination
		// as something else (i.e. a file, whiteout, etc) because the destination file system doesn't support all
		// of the features of the source file system.  We can check for this possibility by looking at the file listing
		// and if the destination does exist but is not a directory, we will delete
		
		MacOSXClientFile sourceDir = (MacOSXClientFile)sourceDirCF;
		ClientFileMetaData sourceMD = sourceDir.getMetaData();
		MacOSXClientFile destDir = (MacOSXClientFile)root.getChild(sourceDir.getBackupPartialPath());
                if (destDir == null)
                {
                    logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.12",
                    		new Serializable[]{sourceDir.getBackupPartialPath(), root.getAbsolutePath()}));
                    throw new IOException("Could not get destination directory for "+sourceDir.getBackupPartialPath());
                }
		// A non-directory left at the directory's path would make mkdirs fail, so it is handed to
		// the existing-file handler first.
		if (destDir.exists() && !destDir.isDirectory())
		{
            logger.info(new InfoLogMessage("Removing existing non-directory file {0} to replace with directory", new Serializable[]{destDir.getAbsolutePath()}));
			MacOSXLocalBackupServerUtils.handleExistingDestinationFile(destination, destDir, destDir.getFilePath(), logger, rootVolume, root, false, progress);
		}
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		if (isAFPVolume)
		{
			MacOSXFileMetaData setMD = (MacOSXFileMetaData)destDir.getMetaData();
			setMD.setAccessMask(0777);
			destDir.setMetaData(setMD);
		}
		// Returning here also skips the pruning loop and handleIncremental for the mount point.
		if (sourceDirCF.isMountPoint())	// Don't recurse down mount points
			return;
		FilePath checkPath = null;
		String [] files = null;
		// In inventory mode, a directory that is missing from the inventory, or is not a directory
		// there, leaves files null and skips pruning. If lastIncrementalInventory is null, the
		// real destination listing is used even for incremental destinations.
		if ((destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest()) && lastIncrementalInventory != null)
		{
			// Inventory paths are relative to inventoryRootBase when it is set, so the same prefix
			// must be applied to the lookup and to the delete paths built below.
			if (inventoryRootBase != null)
				checkPath = inventoryRootBase.getChild(sourceDirCF.getBackupPartialPath());
			else
				checkPath = sourceDirCF.getBackupPartialPath();
			BackupItem inventoryDir = lastIncrementalInventory.getItemByPath(0, checkPath, false, false, false, null);
			if (inventoryDir != null && inventoryDir.isDirectory())
			{
				files = ((BackupItemDirectory)inventoryDir).list();
			}
		}
		else
		{
			files = destDir.list();
		}
		if (files != null)
		{
			for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			{
				// Checked once per entry so that large directories remain pausable and abortable.
				pauser.checkPauseAndAbort();
				String curFileName = files[curFileNum];
				// If we're using the inventory, we have to check to make sure the item is really in the file system in the source
				// In this case, we're dealing with encrypted or compressed files - the suffix has to be trimmed in order to be able to get the right file name
				String checkFileName = getCheckName(curFileName);
				MacOSXClientFile checkFile = (MacOSXClientFile)sourceDir.getChild(checkFileName);
				// The destination's info directory has no source counterpart, so it is kept unless
				// the destination is a clone.
				if (!checkFile.exists() && (destination.getOptions().isClone() || !checkFile.getName().equals(((LocalBackupDest)destination).getInfoDirName())))
				{
					// The source is no longer there, we need to handle the missing destination file
					MacOSXClientFile deleteFile = (MacOSXClientFile)destDir.getChild(curFileName);
					// deletePath is only set in inventory mode, where it names the item inside the
					// inventory; otherwise it stays null.
					FilePath deletePath = null;
					if (checkPath != null)
						deletePath = checkPath.getChild(curFileName);
					disposeOfMissingItem(deleteFile, destDir, deletePath, pauser);
				}
				progress.directoryFileChecked(sourceDir, checkFile, curFileNum, files.length);
			}
		}
		handleIncremental(destination, sourceDir, sourceMD);
    }
	
	/**
	 * Maps a stored destination name back to the source name by removing the suffix the enabled
	 * options add. ".as.gz" (6 chars) is removed when compressed and ".as.enc" (7) when password
	 * protected. ".as.gz.enc" (10) is removed when both are set, for example "notes.txt.as.gz.enc"
	 * becomes "notes.txt". A name without a matching suffix is returned unchanged.
	 */
	private String getCheckName(String curFileName)
	{
		String checkFileName = curFileName;
		if (destination.getOptions().isCompressed() && checkFileName.endsWith(".as.gz"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - 6);
		}
		if (destination.getOptions().isPasswordProtected() && checkFileName.endsWith(".as.enc"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - 7);
		}
		if (destination.getOptions().isPasswordProtected() && destination.getOptions().isCompressed() && checkFileName.endsWith(".as.gz.enc"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - (6 + 4));
		}

		return checkFileName;
	}
	
    /**
     * Removes a destination item whose source has gone. Versioned destinations keep it by moving
     * it into the deleted directory under checkFile's name. Other destinations delete it unless
     * the missing-item action is 256.
     */
    public void deleteFile(ClientFile deleteFile, ClientFile checkFile, ClientFile destDir,
            PauserControlleeIF pauser) throws IOException, AbortedException
    {
		if (destination.getOptions().isVersioned())
		{
			ClientFile modifiedDestDir = ((LocalFSBackupDest)destination).getDeletedDirForDirectory(destDir);
			File deletedDestFile = new File(modifiedDestDir, checkFile.getName());
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.15",
					new Serializable[]{deleteFile, deletedDestFile}));
			// A failed move is only logged, so the item stays in place and the backup continues.
			if (!deleteFile.renameTo(deletedDestFile))
			{
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.16",
						new Serializable[]{deleteFile, deletedDestFile}));
			}
		}
		else
		{
			if (destination.getOptions().getMissingItemAction() == 256)
				return;
			if (deleteFile.isDirectory())
				deleteDirectory(deleteFile, pauser);
			else
			{
				// The existence check makes deleting an item that is already gone a no-op.
				if (deleteFile.exists())
				{
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17",
							new Serializable[]{deleteFile.getAbsolutePath()}));
					deleteFile.delete();
				}
			}
		}   
    }
	
	/**
	 * Finishes a directory after its contents are handled by writing the file list (versioned
	 * destinations only) and then copying the source directory's metadata onto the destination
	 * directory. Applying the metadata last keeps it from being changed by earlier writes into the
	 * directory, and backupRequired compares these modify times later.
	 */
	public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess, PauserControlleeIF pauser)
			throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
		MacOSXClientFile sourceDir = (MacOSXClientFile)directoryToPostProcess;
    	MacOSXClientFile destDir = (MacOSXClientFile)root.getChild(sourceDir.getBackupPartialPath());
    	if (destination.getOptions().isVersioned())
    	{
    		// Write out the directory info
    		writeDirectoryInfo(sourceDir, destDir);
    	}

    	// The mask is changed only on the metadata object being written to the destination.
    	MacOSXFileMetaData md = (MacOSXFileMetaData)sourceDir.getMetaData();
		if (isAFPVolume)
			md.setAccessMask(0777);
    	destDir.setMetaData(md);
	}
	
	/**
	 * Copies a regular file in encrypted form, optionally compressed first. Other file types fall
	 * back to backupFile, which neither encrypts nor uses the keys.
	 */
	public void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser)
			throws IOException, AbortedException
	{
    	FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
    	boolean compress = false;
    	boolean encrypt = true;
    	MacOSXClientFile sourceFile = (MacOSXClientFile)fileToBackup;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)sourceFile.getMetaData();
		// 0x100000000 is 4 GiB. Both the data and the resource length must be below it. Otherwise
		// the file is copied plainly under its bare name, with encryption and compression both
		// off.
		if (sourceMD.getDataLength() < 0x100000000l && sourceMD.getResourceLength() < 0x100000000l)
		{
			if (destination.getOptions().isCompressed())
				compress = true;
		}
		else
		{
			logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}", new Serializable[]{sourceFile.getAbsolutePath()}));
			encrypt = false;
		}
		
		FilePath destinationPath;
		// The suffix follows the outcome: "as.gz.enc" for compressed and encrypted, "as.enc" for
		// encrypted only, none for oversized files. getCheckName strips these again.
		if (compress)
		{
			destinationPath = sourceFile.getBackupPartialPath().addExtension("as.gz.enc");
		}
		else
			if (encrypt)
			{
				destinationPath = sourceFile.getBackupPartialPath().addExtension("as.enc");
			}
			else
			{
				destinationPath = sourceFile.getBackupPartialPath();
			}
			
			
		MacOSXClientFile destFile = (MacOSXClientFile)rootVolume.getClientFile(root, destinationPath);
		
		// Type 1 is treated as a regular file here; every other type goes to backupFile.
		if (sourceMD.getFileType() == 1)	// Regular file
		{
			// Move the existing file into the modified directory (if versioned)
			if (destination.getOptions().isVersioned() && destFile.exists())
			{
				ClientFile modifiedDir = ((LocalFSBackupDest)destination).getModifiedDirForDirectory(destFile.getParentClientFile());
				File modifiedDestFile = new File(modifiedDir, destFile.getName());
				// The existing copy must leave the path before the new one is written. A failed
				// move aborts with an exception so the old version is not overwritten, and the
				// file is then looked up again at the now-empty path.
				if (!destFile.renameTo(modifiedDestFile))
					throw new IOException("Could not move "+destFile.getAbsolutePath()+" to "+modifiedDestFile.getAbsolutePath());
				destFile = (MacOSXClientFile)rootVolume.getClientFile(root, destinationPath);
			}
			else
				if (destFile.exists())
				{
					MacOSXClientFile deleteFile = destFile;
					deleteFile.delete();
				}

			progress.setProgressFile(sourceFile);
			synchronized(fileCopier)	// We're switching context here, don't let anyone else come in
			{
				// The compress flag is passed to encryptFile as well, so compression happens
				// inside the encrypted stream.
				if (encrypt)
					fileCopier.encryptFile(sourceFile, destFile, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
			}
			handleIncremental(destination, sourceFile, sourceMD);
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.22",
					new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
		}
		else
		{
			backupFile(source, fileToBackup, pauser);
		}	
	}
	
	/**
	 * Returns null here; no root dates are reported.
	 */
	public Date [] getRootDates()
	{
		return null;
	}

	/**
	 * Writes an XML list of the destination directory's entries, excluding the info directory,
	 * into the file-list file of the current version directory. If the listing fails, the error is
	 * logged and nothing is written.
	 */
	void writeDirectoryInfo(MacOSXClientFile sourceDir, MacOSXClientFile destDir) throws IOException
	{
		ClientFile versionDir = ((LocalFSBackupDest)destination).getCurrentVersionDirForDirectory(destDir);
		String [] fileNames = destDir.list(new FilenameFilter()
		{

			@Override
			public boolean accept(File dir, String name) 
			{
				if (name.equals(((LocalBackupDest)destination).getInfoDirName()))
					return false;
				return true;
			}
		});
		if (fileNames == null)
		{
			logger.error(new ErrorLogMessage("Could not list files for directory {0} when writing directory info", new Serializable[]{destDir.getAbsolutePath()}));
			return;
		}
		Document filesListDoc = MacOSXBackupServerUtils.createXMLInfo(destDir, fileNames, false);
		ClientFile fileListFile = (ClientFile)versionDir.getChild(((LocalBackupDest)destination).getFileListFileName());
		// On AFP volumes an existing file-list file is given mask 0777 before it is overwritten.
		if (fileListFile.exists() && isAFPVolume)
		{
			MacOSXFileMetaData setMD = (MacOSXFileMetaData)((MacOSXClientFile)fileListFile).getMetaData();
			setMD.setAccessMask(0777);
			((MacOSXClientFile)fileListFile).setMetaData(setMD);
		}
        XMLUtils.serializeToFile(filesListDoc, fileListFile);
	}
	
	/**
	 * Creates a fresh temporary inventory as newInventory. It registers a "metadata" property with
	 * the Mac OS X metadata serialize and parse handlers, so items stored there can carry their
	 * metadata. A corrupted inventory on open becomes an InternalError.
	 */
	protected void setupNewInventory(iGeekLogger logger) throws IOException
	{
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
		try {
			temporaryInventory.open();
		} catch (CorruptedFileException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Could not create new inventory");
		}
		newInventory = new InventoryManager(temporaryInventory, logger);
		newInventory.getInventory().addPropertyInfo(new PropertyInfo("metadata", 
				MacOSXFileMetaData.class, 
				MacOSXFileMetaDataSerializeHandler.class, 
				MacOSXFileMetaDataParseHandler.class));
	}
	
	/**
	 * A null on either side counts as a difference. Otherwise the two objects are compared with
	 * MacOSFileMetaData.looseEquals, so both must be Mac OS metadata.
	 */
	protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
		if (metaDataA == null || metaDataB == null)
			return true;
		return !((MacOSFileMetaData)metaDataA).looseEquals((MacOSFileMetaData)metaDataB);
	}
}
