/*
 * Mirrors a macOS source tree onto a local-filesystem backup destination, extending the generic
 * local server with macOS file metadata. For each item the caller is expected to ask
 * backupRequired, then call backupFile, backupEncryptedFile or backupDirectory, and later
 * postProcessDirectory once a directory is done. Destination names carry compression or encryption
 * extensions that getCheckName strips, so destination entries can be matched against source names
 * when deciding what changed or what is missing. Versioned destinations keep replaced or removed
 * items by moving them into modified or deleted folders, while other destinations delete them
 * outright. Incremental runs write a backup time into the source's own metadata, which later
 * backupRequired calls compare against modify times.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.LocalFSRestoreFileDescriptor;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionedLocalFSRestoreFileDescriptor;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalFSBackupServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileCopy;
import com.qualatia.util.PauserControlleeIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.exceptions.AbortedException;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MacOSXLocalFSBackupServer extends LocalFSBackupServer {
	/**
	 * Absolute path of the last source directory found missing at the destination; backupRequired
	 * treats everything below it as needing backup without looking at the destination again.
	 */
	String notPresentPath = null;
	/**
	 * Copier shared by this server; copies are made inside a synchronized block on this object so
	 * that only one copy runs through it at a time.
	 */
	FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
	/**
	 * When true, destination directories and the version file list get access mask 0777; nothing
	 * shown here sets it to true.
	 */
	boolean isAFPVolume = false;
	public MacOSXLocalFSBackupServer(LocalFSBackupDest inDestination,
			String destinationFolderName, Date versionTime,
			int incrementalLevel, User trashCanOwner, IndelibleLogger inLogger,
			BackupServerProgressIndicator inProgress, boolean inReadOnly)
			throws IOException, KeysDontMatchException {
		// The superclass sets up destination, root, logger and progress fields before this
		// constructor touches the destination.
		super(inDestination, destinationFolderName, versionTime, incrementalLevel,
				trashCanOwner, inLogger, inProgress, inReadOnly);

        try
        {
        	// Read-only servers never write destination info; on a write failure the error is
        	// logged and the same exception is rethrown, so construction fails.
        	if (!readOnly)
        		inDestination.writeInfo();
        }
        catch(IOException writeE)
        {
            logger.fatal(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.1"), writeE);
            throw writeE;
        }
	}

	/**
	 * Decides whether a source item must be copied, either by incremental timestamps or by
	 * comparing it to its destination counterpart. Non-incremental runs also update
	 * notPresentPath, so calls should follow a parent-before-children walk for the
	 * missing-directory shortcut to apply.
	 */
	public boolean backupRequired(BackupSrc source, ClientFile sourceFileCF) throws IOException {
		boolean backupRequired = true;
		MacOSXClientFile sourceFile = (MacOSXClientFile)sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFileCF.getMetaData();
		String path = sourceFile.getBackupPartialPath();
	
		// Only regular files get an extension; when both options are on, only the compressed
		// extension is appended here.
		if (sourceFile.isFile() && destination.getOptions().isCompressed())
			path = path + destination.getCompressedFileExtension();
		else if (sourceFile.isFile() && destination.getOptions().isPasswordProtected())
				path = path + destination.getEncryptedFileExtension();
                
		MacOSXClientFile destFile = (MacOSXClientFile) rootVolume.getClientFile(root, path);
		if (logger.isDebugEnabled())
			logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.2", new Object [] {sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));

		if (destination.getOptions().isIncremental())
		{
	        // Skips the item when it was last modified at or before the previous backup and its
	        // own stored backup time is missing or not older than its modify time. Example:
	        // modified at 1000, last backup at 2000, stored backup time 1500 gives no backup;
	        // stored backup time 900 forces one.
	        if (sourceMD.getModifyTime().getTime() <= source.getLastBackupDate().getTime() && 
	        		(sourceMD.getBackupTime() == null || sourceMD.getBackupTime().getTime() >= sourceMD.getModifyTime().getTime()))
	        {
				if (logger.isInfoEnabled())
					logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.7", new Object [] {sourceFile.getAbsolutePath()}));
	        	return(false);
	        }
	        if (logger.isDebugEnabled())
				logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.3", new Object [] {sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
	        backupRequired = true;
		}
		else
		{
			// The separator is appended so a sibling such as "/a/bc" is not treated as lying under
			// a missing "/a/b".
			if (notPresentPath != null && sourceFile.getAbsolutePath().startsWith(notPresentPath + File.separator))
			{
				// we're below a directory that wasn't present
				if (logger.isDebugEnabled())
					logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.4", new Object [] {sourceFile.getAbsolutePath(), notPresentPath}));
				backupRequired = true;
			}
			else
			{
				if (destFile != null && destFile.exists())
				{
					// Starts as false; any difference found below flips it back to true.
					backupRequired = false;	// We'll change this to true if we find a difference					
					MacOSXFileMetaData destMD = (MacOSXFileMetaData)destFile.getMetaData();
					// A type change, such as a file replaced by a directory, always forces a
					// backup.
					if (sourceMD.getFileType() != destMD.getFileType())
						return(true);
					
					// Type 5 entries, written as symlinks in writeDirectoryInfo, are compared only
					// by link target and never by time.
					if (sourceMD.getFileType() == 5)
					{
						if (sourceMD.getSymlinkTarget().equals(destMD.getSymlinkTarget()))
							return(false);
						else
							return(true);
					}
					if (!sourceMD.getModifyTime().equals(destMD.getModifyTime()))
					{
						if (logger.isDebugEnabled())
							logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.6", new Object [] {sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
						backupRequired = true;
					}
					else if (sourceFile.isDirectory())
					{
						// Check to see if this directory has any files that were added or deleted
						// and force it to backup if it has
						
						String [] sourceFiles = sourceFile.list(new ExcludeIndelibleDirs(destination));
						// A null listing from the source is an error, but a null listing from the
						// destination just forces a backup.
						if (sourceFiles == null)
						{
							throw new IOException("Could not get file listing from "+sourceFile.getAbsolutePath());
						}
						String [] destFiles = destFile.list(new ExcludeIndelibleDirs(destination));
						// Different entry counts already show that something was added or removed,
						// so names are compared only when the counts match.
						if (destFiles == null || sourceFiles.length != destFiles.length)
						{
							backupRequired = true;
						}
						else
						{
							// Both lists are sorted so entries at the same index can be paired up;
							// destination names are sorted before their extensions are stripped.
							Arrays.sort(sourceFiles);
							Arrays.sort(destFiles);
							for (int curFileNum = 0; curFileNum < sourceFiles.length; curFileNum++)
							{
								// Example: with compression on, destination "notes.txt.as.gz"
								// becomes "notes.txt" and matches the source name.
								String checkName = getCheckName(destFiles[curFileNum]);
								if (!sourceFiles[curFileNum].equals(checkName))
								{
									backupRequired = true;
									break;
								}
							}
						}
					}
				}
				else
				{
					backupRequired = true;
					if (logger.isDebugEnabled())
						logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.5", new Object [] {sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
					
					// Remembering a missing directory lets its whole subtree skip destination
					// lookups on later calls.
					if (sourceFile.isDirectory())
						notPresentPath = sourceFile.getAbsolutePath();
				}
			}
		}
		if (!backupRequired)
		{
			if (logger.isInfoEnabled())
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.7", new Object [] {sourceFile.getAbsolutePath()}));
		}
		return(backupRequired);
	}

	/**
	 * Copies one item to the destination, first moving aside or removing whatever occupies its
	 * destination path, then stamps the source's backup time on incremental runs.
	 */
	public void backupFile(BackupSrc source, ClientFile sourceFileCF, PauserControlleeIF pauser) throws FileNotFoundException, IOException,
			AbortedException {
		boolean compress = false;

		MacOSXClientFile sourceFile = (MacOSXClientFile) sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFile.getMetaData();

		if (destination.getOptions().isCompressed())
		{
	    	// Compression is used only when both the data and resource lengths are below 2^32
	    	// bytes; larger items are copied uncompressed and a warning is logged.
	    	if (sourceMD.getDataLength() < 4294967296L && sourceMD.getResourceLength() < 4294967296L)
	    		compress = true;
	    	else
	    		logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}", new Object[] {sourceFile.getAbsolutePath()}));
		}
		String destinationPath;

		if (compress)
			destinationPath = sourceFile.getBackupPartialPath()+ destination.getCompressedFileExtension();
		else
			destinationPath = sourceFile.getBackupPartialPath();

		MacOSXClientFile destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath);
		// Versioned destinations keep the old copy by renaming it into the modified folder; the
		// ClientFile is then fetched again so destFile refers to the now-empty path.
		if (destination.getOptions().isVersioned() && destFile.exists())
		{
			ClientFile modifiedDir = destination.getModifiedDirForDirectory(destFile.getParentClientFile());
			File modifiedDestFile = new File(modifiedDir, destFile.getName());
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.8", new Object [] {destFile.getAbsolutePath(), modifiedDestFile.getAbsolutePath()}));
			if (!destFile.renameTo(modifiedDestFile))
				throw new IOException("Could not move "+destFile.getAbsolutePath()+" to "+modifiedDestFile.getAbsolutePath());
			destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath);
		}
		else
		{
			if (destFile.exists())
			{
				MacOSXClientFile deleteFile = destFile;
				// Existing non-directories are removed first; if flag bit 2 is set, the flags are
				// cleared and written before the delete is attempted.
				if (!deleteFile.isDirectory())
				{
					progress.fileRemoved(deleteFile);
	                MacOSXFileMetaData deleteFileMD = (MacOSXFileMetaData) deleteFile.getMetaData();
	                if ((deleteFileMD.getFlags() & 2) != 0)
	                {
	                	deleteFileMD.setFlags(0);
	                	deleteFile.setMetaData(deleteFileMD);
	                }
	                // The result of delete is not checked; copyFile then writes over whatever
	                // remains.
	                deleteFile.delete();

				}
                else if (((MacOSXFileMetaData)deleteFile.getMetaData()).getFileType() != sourceMD.getFileType())	// If destination is a directory but we are
                																								// putting something else on it, we'll have to delete the destination	
                	deleteDirectory(deleteFile, pauser);
			}
		}
		
		// Only the existing-directory case with a matching type falls through without removal, so
		// the copy lands on the existing directory.
		progress.setProgressFile(sourceFile);
        synchronized(fileCopier)
        {
        	logger.debug(sourceFile.getAbsolutePath()+" to "+destFile.getAbsolutePath());
        	logger.debug("sourceMD = "+sourceMD.toString());
        	fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
        }
		

		if (destination.getOptions().isIncremental())
		{
			Date oldDate = sourceMD.getBackupTime();
                        // Shift the backup time by a second depending on the parity of the old and current backup seconds
			long backupTime = System.currentTimeMillis();
			// Precedence makes this (old second odd and current second even) or (current second
			// odd). Example: current time 1001500 ms is second 1001, odd, so 1002500 is stored;
			// old time 3000 ms (second 3, odd) with current 1000500 ms (second 1000, even) gives
			// 1001500.
			if (oldDate != null && 
					(oldDate.getTime()/1000 & 1) != 0 && 
					(backupTime/1000 & 1) == 0 ||
					(backupTime/1000 & 1) == 1)
				backupTime += 1000;
                        // With flag 0x20000 set, the backup time is left untouched and only a
                        // warning is logged.
                        if ((sourceMD.getFlags() & 0x20000) != 0)
                            logger.warn(new WarnLogMessage("{0} has SF_IMMUTABLE bit set so backup time cannot be changed", new Object [] {sourceFile.getAbsolutePath()}));
                        else
                        {
                            boolean locked = false;
                            int flags = sourceMD.getFlags();
                            // Bit 2 is cleared and written out before the backup time is set, and
                            // the original flags are written back afterward, so the item ends up
                            // with the same flags it started with.
                            if ((flags & 2) != 0)
                            {
                                locked = true;
                                sourceMD.setFlags(flags & ~2);
                                sourceFile.setMetaData(sourceMD);
                            }
                            sourceMD.setBackupTime(new Date(backupTime));
                            sourceFile.setMetaData(sourceMD);
                            if (locked)
                            {
                            	sourceMD.setFlags(flags);
                                sourceFile.setMetaData(sourceMD);
                            }
                        }
		}
                // Type 1 and type 5 items log their own messages with source and destination; all
                // other types use a generic message naming only the destination.
                switch (sourceMD.getFileType())
                {
                    case 1:
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.10", new Object [] {sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
                        break;
                    case 5:
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.9", new Object [] {sourceFile.getAbsolutePath(), sourceMD.getSymlinkTarget(), destFile.getAbsolutePath()}));
                        break;
                    default:
                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.11", new Object [] {destFile.getAbsolutePath()}));
                        break;
                }
	}

	/**
	 * Creates the destination directory for a source directory and removes destination entries
	 * that no longer match the source; children are not copied here.
	 */
	public void backupDirectory(BackupSrc source, ClientFile sourceDirCF, PauserControlleeIF pauser) throws IOException,
			AbortedException {
		pauser.checkPauseAndAbort();
		MacOSXClientFile sourceDir = (MacOSXClientFile)sourceDirCF;
		// A null child means the partial path cannot be resolved under root, so the directory is
		// skipped after logging an error.
		MacOSXClientFile destDir = (MacOSXClientFile) root.getChild(sourceDir.getBackupPartialPath());
	    
		if (destDir == null)
	    {
	    	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.12", new Object [] {sourceDir.getBackupPartialPath(), root.getAbsolutePath()}));
	    	return;
	    }
		if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		
		if (isAFPVolume)	// On AFP volumes give everyone full access to the directory
		{
			MacOSXFileMetaData setMD = (MacOSXFileMetaData) destDir.getMetaData();
			setMD.setAccessMask(0777);
			destDir.setMetaData(setMD);
		}
		
		// Mount points get their destination directory, but no pruning and no backup time stamp,
		// because the method returns here.
		if (sourceDirCF.isMountPoint())
			return;		// Don't recurse on other volumes
		
		// The destination listing drives the loop: each entry is mapped back to a source name and
		// checked against the source.
		String[] files = ((MacOSXClientFile)destDir).list();
		if (files != null)
		{
			for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				
				String curFileName = files[curFileNum];
				
				// Strip any compressed/encrypted extensions to get the source name
				String checkFileName = getCheckName(curFileName);
				
				MacOSXClientFile checkFile = (MacOSXClientFile) sourceDir.getChild(checkFileName);
				
				
				MacOSXClientFile deleteFile = (MacOSXClientFile) destDir.getChild(curFileName);
				// An entry is disposed of when its source counterpart is missing or has a
				// different type; the destination info directory is kept even without a source
				// match unless the destination is a clone.
				if ((!checkFile.exists() || 
						(((MacOSXFileMetaData)checkFile.getMetaData()).getFileType() != ((MacOSXFileMetaData)deleteFile.getMetaData()).getFileType())) &&
						(destination.getOptions().isClone() || !(checkFile.getName().equals(destination.getInfoDirName()))))	// If the destination has a different type of file on it, we need to delete it.  We also
					// allow the info directory to exist even if it's not on the source
					disposeOfMissingItem(deleteFile, destDir, pauser);
			}
		}
		if (destination.getOptions().isIncremental())
		{
			MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceDir.getMetaData();
			Date oldDate = sourceMD.getBackupTime();
			long backupTime = System.currentTimeMillis();
			// Same one-second parity shift as in backupFile, but the source directory's flags are
			// neither checked nor cleared before its backup time is written.
			if (oldDate != null && 
					(oldDate.getTime()/1000 & 1) != 0 && 
					(backupTime/1000 & 1) == 0 ||
					(backupTime/1000 & 1) == 1)
				backupTime += 1000;
			sourceMD.setBackupTime(new Date(backupTime));
			sourceDir.setMetaData(sourceMD);
						
		}
	}

	/**
	 * Strips a backup extension so a destination name can be compared with its source name:
	 * ".as.gz" (6 characters) when compressed, ".as.enc" (7) when password protected, and
	 * ".as.gz.enc" (10) when both. Example: "a.txt.as.gz.enc" matches neither of the first two
	 * suffixes and becomes "a.txt" at the third check.
	 */
	private String getCheckName(String curFileName) 
	{
		String checkFileName = curFileName;
		if (destination.getOptions().isCompressed() && checkFileName.endsWith(".as.gz"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - 6);
		}
		if (destination.getOptions().isPasswordProtected()
				&& checkFileName.endsWith(".as.enc"))
		{
			checkFileName = checkFileName.substring(0, checkFileName.length() - 7);
		}
		if (destination.getOptions().isPasswordProtected() && destination.getOptions().isCompressed())
		{
			if (checkFileName.endsWith(".as.gz.enc"))
			{
				checkFileName = checkFileName.substring(0, checkFileName.length() - 10);
			}
		}
		return checkFileName;
	}

	/**
	 * Removes one destination item that has no source counterpart; in versioned mode the item is
	 * moved under checkFile's name instead of being deleted.
	 */
	public void deleteFile(ClientFile deleteFile, ClientFile checkFile, ClientFile destDir,
			PauserControlleeIF pauser) throws IOException, AbortedException {
		if (destination.getOptions().isVersioned())
		{
			ClientFile modifiedDestDir = destination.getDeletedDirForDirectory(destDir);
			File deletedDestFile = new File(modifiedDestDir, checkFile.getName());
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.15", new Object [] {deleteFile, deletedDestFile}));
			// A failed rename is only logged, so the caller continues as if the item had been
			// handled.
			if (!deleteFile.renameTo(deletedDestFile))
			{
				// rename failed, log it
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.16", new Object [] {deleteFile, deletedDestFile}));
			}
		}
		else
		{
			// When the missing-item action equals 256, non-versioned destinations keep the item.
			if (!(destination.getOptions().getMissingItemAction() == 256))
			{
				if (deleteFile.isDirectory())
					deleteDirectory(deleteFile, pauser);
				else
				{
					// Only existing files are deleted, which avoids log messages for items that
					// are already gone.
					if (deleteFile.exists())	// Prevent messages for deleting missing files
					{
						logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17", new Object [] {deleteFile.getAbsolutePath()}));
						deleteFile.delete();
					}
				}
			}		}
	}

	/**
	 * Deletes a directory tree depth-first: a single delete is tried first, and only if it fails
	 * are the children removed and the delete tried again.
	 */
	public void deleteDirectory(ClientFile directoryToDelete,
			PauserControlleeIF pauser) throws IOException, AbortedException {
		logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.18", new Object [] {directoryToDelete.getAbsolutePath()}));
		if (!directoryToDelete.delete())
		{
			pauser.checkPauseAndAbort();

			String[] filesToDelete = directoryToDelete.list();
			if (filesToDelete != null)
			{
				for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
				{
					pauser.checkPauseAndAbort();

					// Subdirectories recurse; files are reported to progress before each delete.
					MacOSXClientFile curFileToDelete = (MacOSXClientFile) directoryToDelete.getChild(filesToDelete[curFileNum]);
					if (curFileToDelete.isDirectory())
					{
						deleteDirectory(curFileToDelete, pauser);
					}
					else
					{
						progress.fileRemoved(curFileToDelete);
						logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.19", new Object [] {curFileToDelete.getAbsolutePath()}));
						curFileToDelete.delete();
					}
				}
			}
			// The result of this final delete is not checked, so a directory that still has
			// content remains without an error.
			directoryToDelete.delete();
		}
	}

	/**
	 * Finishes a destination directory by writing its versioned file list and then copying the
	 * source directory's metadata onto it; debug logging also records an ls listing of the result.
	 */
	public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess,
			PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		pauser.checkPauseAndAbort();
		MacOSXClientFile sourceDir = (MacOSXClientFile)directoryToPostProcess;
		MacOSXClientFile destDir = (MacOSXClientFile) root.getChild(sourceDir.getBackupPartialPath());
		// The file list is written before the directory metadata is set, so it reflects the
		// destination contents as they stand at this point.
		if (destination.getOptions().isVersioned())
		{
			writeDirectoryInfo(sourceDir, destDir);
		}
		
		// On AFP volumes the copied metadata gets access mask 0777 before it is applied.
		MacOSXFileMetaData md = (MacOSXFileMetaData) sourceDir.getMetaData();
		if (isAFPVolume)
		{
			md.setAccessMask(0777);
		}
        logger.debug("postprocess - setting md for "+ destDir.getAbsolutePath() +" to "+md);

		destDir.setMetaData(md);
		if (logger.isDebugEnabled())
		{
			String[] cmds = new String[3];
			cmds[0] = "/bin/ls";
			cmds[1] = "-ldn";
			cmds[2] = destDir.getAbsolutePath();
			// /bin/ls -ldn describes only the directory entry itself, with numeric owner and
			// group, so the applied ownership and mode can be checked in the log.
			Process execProc = Runtime.getRuntime().exec(cmds);
			try
            {
            	execProc.waitFor();
            }
            catch(InterruptedException e)
            {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InterruptedException", e);
            }
			// The output is read only after waitFor returns, and an interrupt is logged rather
			// than rethrown.
			BufferedReader lsReader = new BufferedReader(new InputStreamReader(execProc.getInputStream()));
	        String curLine;
	        while ((curLine = lsReader.readLine()) != null)
	        {
	        	logger.debug("ls returns "+curLine);
	        }
		}
	}

	/**
	 * Encrypts a regular file into the destination, optionally compressed; other file types are
	 * handed to backupFile without encryption.
	 */
	public void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup,
			PublicKey publicKey, Key fileKey, PauserControlleeIF pauser) throws IOException, AbortedException {
		// This local copier hides the field, so the synchronized block below locks whatever object
		// SystemInfo returns here.
		FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();			
		boolean compress = false;
		boolean encrypt = true;
		
		MacOSXClientFile sourceFile = (MacOSXClientFile) fileToBackup;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFile.getMetaData();

    	// Both forks must be under 2^32 bytes for encryption; otherwise the file is copied in
    	// plain form and compression is skipped too.
    	if (sourceMD.getDataLength() < 4294967296L && sourceMD.getResourceLength() < 4294967296L)
    	{
    		if (destination.getOptions().isCompressed())
    			compress = true;
    	}
    	else
    	{
    		logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}", new Object[] {sourceFile.getAbsolutePath()}));
    		encrypt = false; // Just copy
    	}

		String destinationPath;

		// Extensions chosen here match those getCheckName strips: ".as.gz.enc" when compressed,
		// ".as.enc" when only encrypted, and none for a plain copy.
		if (compress)
			destinationPath = sourceFile.getBackupPartialPath()+".as.gz.enc";
		else if (encrypt)
			destinationPath = sourceFile.getBackupPartialPath()+".as.enc";
		else
			destinationPath = sourceFile.getBackupPartialPath();

		MacOSXClientFile destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath);
		if (sourceMD.getFileType() == 1)
		{
			// Same versioned move-aside as backupFile, except a non-versioned existing file is
			// deleted without clearing flags or reporting progress.
			if (destination.getOptions().isVersioned() && destFile.exists())
			{
				ClientFile modifiedDir = destination.getModifiedDirForDirectory(destFile.getParentClientFile());
				File modifiedDestFile = new File(modifiedDir, destFile.getName());
				if (!destFile.renameTo(modifiedDestFile))
					throw new IOException("Could not move "+destFile.getAbsolutePath()+" to "+modifiedDestFile.getAbsolutePath());
				destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath);
			}
			else
			{
				if (destFile.exists())
				{
					MacOSXClientFile deleteFile = destFile;
					deleteFile.delete();
				}
			}
			progress.setProgressFile(sourceFile);
			synchronized(fileCopier)
			{
				if (encrypt)
					fileCopier.encryptFile(sourceFile, destFile, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
			}
		
			if (destination.getOptions().isIncremental())
			{
				Date oldDate = sourceMD.getBackupTime();
	            // Shift the backup time by a second depending on the parity of the old and current backup seconds
				long backupTime = System.currentTimeMillis();
				// Same one-second parity shift as backupFile, but no flag checks are made before
				// the source metadata is written.
				if (oldDate != null && 
						(oldDate.getTime()/1000 & 1) != 0 && 
						(backupTime/1000 & 1) == 0 ||
						(backupTime/1000 & 1) == 1)
					backupTime += 1000;
				sourceMD.setBackupTime(new Date(backupTime));
				sourceFile.setMetaData(sourceMD);
			}
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.22", new Object [] {sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
		}
		else	// Not a normal file - back it up without encryption
		{
			// Non-regular items such as directories or links take the unencrypted backupFile path.
			backupFile(source, fileToBackup, pauser);
		}
	}

	/**
	 * Builds the restore root for a version: the destination's version time is set first, then the
	 * root is wrapped in a versioned or plain descriptor depending on the options.
	 */
	public RestoreFileDescriptor getRoot(Date rootDate, int incrementalLevel) {
		try {
            destination.setVersionTime(rootDate, incrementalLevel);
            if (destination.getOptions().isVersioned())
            {
                return new VersionedLocalFSRestoreFileDescriptor(destination, destination.getDestRoot(), destination.getDestRoot().getAbsolutePath(), "/");
            }
            else
            {
                ClientFile sourceRoot = destination.getDestRoot();
                // The plain root is made its own base before being wrapped.
                sourceRoot.setBase(sourceRoot);
            	return new LocalFSRestoreFileDescriptor(sourceRoot);
            }
		} catch (IOException e) {
			// An IOException is logged and null is returned, so callers must handle a null root.
			logger.error(new IOExceptionLogMessage(), e);
		}
		return null;
	}

    /**
     * Always returns null.
     */
    public Date[] getRootDates() {
        return null;
    }

	/**
	 * Writes an XML list of the destination directory's entries into its current version folder,
	 * giving each entry's name and modify time in milliseconds.
	 */
	void writeDirectoryInfo(MacOSXClientFile sourceDir, MacOSXClientFile destDir) throws IOException
	{
		ClientFile versionDir = destination.getCurrentVersionDirForDirectory(destDir);
		String [] fileNames = destDir.list();
		Document filesListDoc = new DocumentImpl();
		Element filesElement = filesListDoc.createElement("files");
		filesListDoc.appendChild(filesElement);
		for (int curFileNum = 0; curFileNum < fileNames.length; curFileNum++)
		{
			String curFileName = fileNames[curFileNum];
			// The info directory is left out of the list.
			if (!curFileName.equals(destination.getInfoDirName()))
			{
				MacOSXClientFile curFile = (MacOSXClientFile)destDir.getChild(curFileName);
				Element curFileElem = null;
				MacOSXFileMetaData md = (MacOSXFileMetaData) curFile.getMetaData();
				// Type 2 is written as a directory, 1 as a file and 5 as a symlink; any other type
				// gets no element and is left out.
				switch(md.getFileType())
				{
					case 2:
						curFileElem = filesListDoc.createElement("directory");
						break;
					case 1:
						curFileElem = filesListDoc.createElement("file");
						break;
					case 5:
						curFileElem = filesListDoc.createElement("symlink");
						break;
				}
				if (curFileElem != null)
				{
					filesElement.appendChild(curFileElem);
					XMLUtils.appendSingleValElementEncoded(filesListDoc, curFileElem, "name", curFileName);
					XMLUtils.appendSingleValElement(filesListDoc, curFileElem, "modified", Long.toString(md.getModifyTime().getTime()));
				}
			}
		}
		// On AFP volumes an existing list file gets access mask 0777 before it is overwritten.
		ClientFile fileListFile = versionDir.getChild(destination.getFileListFileName());
		if (fileListFile.exists() && isAFPVolume)
		{
			MacOSXFileMetaData setMD = (MacOSXFileMetaData) ((MacOSXClientFile)fileListFile).getMetaData();
			setMD.setAccessMask(0777);
			((MacOSXClientFile)fileListFile).setMetaData(setMD);
		}
		// The file list is rewritten in full on every call, replacing the earlier list.
		XMLUtils.serializeToFile(filesListDoc, fileListFile);
	}
}
