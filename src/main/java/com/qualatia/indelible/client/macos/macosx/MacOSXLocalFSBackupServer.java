/*
 * Backs up a macOS source tree to a local file-system destination: it decides for each item
 * whether a copy is needed, copies or encrypts files, mirrors directories, and removes or moves
 * aside destination entries whose source is gone. backupRequired checks, in order, the destination
 * path with any compressed or encrypted suffix, the item type, the modify time and then either the
 * directory listing or the masked Finder flags. It remembers the last source directory found
 * missing so that every descendant is answered without a lookup. backupDirectory creates the
 * destination directory and prunes stale entries, and postProcessDirectory later writes the
 * version file list and applies the source metadata to the directory. The new inventory registers
 * a metadata property whose classes are loaded once and cached in static fields shared by every
 * instance.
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
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalFSBackupServer;
import com.qualatia.util.BitTwiddle;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.macos.MacOSFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Specializes the local file-system backup server with macOS metadata: file types, symlink
 * targets, Finder flags and access masks.
 */
public class MacOSXLocalFSBackupServer extends LocalFSBackupServer
{
    /**
     * Holds an absolute source path, set only in backupRequired when a source directory has no
     * destination counterpart. A later missing directory replaces it. The separator appended in
     * the prefix test keeps "/a/bc" from matching a stored "/a/b".
     */
    String notPresentPath = null;    // backupRequired() is faster if we keep track of the last directory we didn't have (and the kids won't be there so we do not have to copy)
    /**
     * backupFile locks on this object around each copy, so copies made through this FileCopy
     * object run one at a time.
     */
    FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
    /**
     * When true, backupDirectory, postProcessDirectory and writeDirectoryInfo force the
     * destination access mask to 0777.
     */
    boolean isAFPVolume = false;
    
    /**
     * These three static caches are null until the first setupNewInventory call fills them through
     * loadClass, and later calls reuse them.
     */
    static Class MetaDataClass = null;
    static Class MetaDataSerializeHandlerClass = null;
    static Class MetaDataParseHandlerClass = null;
    
    /**
     * Only Finder flag bits inside this mask are compared in backupRequired, so a change confined
     * to other bits does not trigger a backup.
     */
    private static final int kFinderFlagsCheckMask = 0x040E;

    /**
     * Writes destination info unless read-only. Because succeeded is set only after that step,
     * close() in the finally block runs on any exception, IOException or unchecked, so a
     * half-built server is shut down before the exception escapes.
     */
    public MacOSXLocalFSBackupServer(LocalFSBackupDest inDestination, Date versionTime, int incrementalLevel,
    		User trashCanOwner, iGeekLogger inLogger, BackupServerProgressIndicator inProgress, boolean inReadOnly) throws IOException, KeysDontMatchException
    {
        super(inDestination, versionTime, incrementalLevel, trashCanOwner, inLogger, inProgress, inReadOnly);
        boolean succeeded = false;
        try
        {
            if (!readOnly)
            	inDestination.writeInfo();
            succeeded = true;
        } catch (IOException e)
        {
            // The IOException is logged as fatal and then rethrown unchanged to the caller.
            logger.fatal(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.1"), e);
            throw e;
        }
        finally
        {
            if (!succeeded)
                close();
        }
    }

    /**
     * Returns true when the source item must be copied. Each check that finds a difference returns
     * at once, so later and costlier checks, such as directory listings, run only for items that
     * look unchanged.
     */
    @Override
    public boolean backupRequired(BackupSrc source, ClientFile sourceFileCF) throws IOException
    {
        MacOSXClientFile sourceFile = (MacOSXClientFile) sourceFileCF;
        MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFileCF.getMetaData();
        // This is the partial path below the destination root. For regular files it gets at most
        // one suffix added below, and directories keep it unchanged.
        FilePath path = sourceFile.getBackupPartialPath();
        
    	// Compression takes precedence: on a password-protected destination the compressed
    	// extension is already the combined ".as.gz.enc". Directories keep their plain path.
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
        // Everything below the last source directory found missing at the destination is
        // reported as needing backup without touching the destination.
        if (notPresentPath != null && sourceFile.getAbsolutePath().startsWith(notPresentPath + File.separator))
        {
            // This entire sub-directory needs backing up
            if (logger.isDebugEnabled())
                logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.4",
                        new Serializable[]{sourceFile.getAbsolutePath(), notPresentPath}));
            return true;
        }
        // The lookup happens before the incremental branch because shouldBackupForIncremental also
        // takes the destination file. It may return null, which the existence check below treats
        // as missing.
        MacOSXClientFile destFile = (MacOSXClientFile) rootVolume.getClientFile(root, path.getPath());
        
        // Incremental destinations skip every comparison below. Only the notPresentPath shortcut
        // runs before the helper decides.
        if (destination.getOptions().isIncremental())
        {
            return shouldBackupForIncremental(source, sourceFile, sourceMD, destFile, logger);
        }
        
        // Symbolic links are compared only by type and symlink target. If the destination metadata
        // cannot be read, a backup is required.
        if (sourceMD.getFileType() == MacOSXFileMetaData.kSymbolicLinkType)
        {
            MacOSXFileMetaData destMD;
            try
            {
                destMD = (MacOSXFileMetaData) destFile.getMetaData();
            }
            catch (IOException e)
            {
                return true;
            }
            if (destMD.getFileType() != MacOSXFileMetaData.kSymbolicLinkType || !sourceMD.getSymlinkTarget().equals(destMD.getSymlinkTarget()))
                return true;
            else
                return false;
        }
        // Only directories update notPresentPath. A missing file returns true without affecting
        // how its siblings are checked.
        if (destFile == null || !destFile.exists())
        {
            if (logger.isDebugEnabled())
                logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.5",
                        new Serializable[]{sourceFile.getAbsolutePath(), destFile == null ? root.getFilePath().getChild(path).toString() : destFile.getAbsolutePath()}));
            if (sourceFile.isDirectory())
                notPresentPath = sourceFile.getAbsolutePath();
            return true;
        }
        
        // A file replaced by a directory, or the reverse, differs in type, so it is copied without
        // comparing times.
        MacOSXFileMetaData destMD = (MacOSXFileMetaData) destFile.getMetaData();
        if (sourceMD.getFileType() != destMD.getFileType())
            return true;
        
        // Check the modify times - smb and msdos file systems only keep them to 2 second granularity
        int timeGranularity = 1000;
        // Either side being on smb or msdos is enough to widen the granularity to 2000 ms for the
        // comparison.
        if (sourceFileCF.getVolume().getFsType().equals("smb") ||
        	sourceFileCF.getVolume().getFsType().equals("msdos"))
        	timeGranularity = 2000;

        if (destFile.getVolume().getFsType().equals("smb") ||
        	destFile.getVolume().getFsType().equals("msdos"))
        	timeGranularity = 2000;
        
        // Times are compared after integer division, so they match only when both fall in the same
        // bucket. At 1000 ms, 10999 and 11000 give 10 and 11 and trigger a backup. At 2000 ms both
        // give 5 and match, yet 1999 and 2000 still give 0 and 1 even though they are 1 ms apart.
        if (sourceMD.getModifyTime().getTime() / timeGranularity != destMD.getModifyTime().getTime() / timeGranularity)
        {
            if (logger.isDebugEnabled())
                logger.debug(new DebugLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.6",
                        new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
            
            return true;
        }
        
        if (sourceFile.isDirectory())
        {
            // For a directory, make sure that the files in the source directory match the files in the dest directory
            String [] sourceFiles = sourceFile.list(new ExcludeIndelibleDirs((LocalBackupDest)destination));
            // A null source listing is an error, but a null destination listing just means a
            // backup is required.
            if (sourceFiles == null)
            	throw new IOException("Could not get file listing from "+sourceFile.getAbsolutePath());
            String [] destFilesOrig = destFile.list(new ExcludeIndelibleDirs((LocalBackupDest)destination));
            if (destFilesOrig == null || sourceFiles.length != destFilesOrig.length)
            {
            	return true;	// Any difference in number of files guarantees that something is different
            }
            // Destination names are stripped of their compressed or encrypted suffix so that
            // "x.as.gz" can match source "x". The loop can run to sourceFiles.length because the
            // lengths were just checked to be equal.
            String destFiles[] = new String[destFilesOrig.length];
            for (int curFileNum = 0; curFileNum < sourceFiles.length; curFileNum++)
            {
                destFiles[curFileNum] = getCheckName(destFilesOrig[curFileNum]);
            }
            // Sorting both arrays lets a pairwise walk detect any name present on only one side,
            // since the counts are equal.
            Arrays.sort(sourceFiles);
            Arrays.sort(destFiles);
            for (int curFileNum = 0; curFileNum < sourceFiles.length; curFileNum++)
            {
                if (!sourceFiles[curFileNum].equals(destFiles[curFileNum]))
                {
                    return true;
                }
            }
        }
        else
        {
            // Compare finder flags - if they're different, something was updated and we need to slurp the file again
            short sourceFinderFlags = BitTwiddle.andShortWithMask(sourceMD.getFinderFlags(), kFinderFlagsCheckMask);
            // Directories never reach this flag comparison, and files never reach the listing
            // comparison.
            short destFinderFlags = BitTwiddle.andShortWithMask(destMD.getFinderFlags(), kFinderFlagsCheckMask);
            if (sourceFinderFlags != destFinderFlags)
                return true;
        }
        if (logger.isInfoEnabled())
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.7",
                    new Serializable[]{sourceFile.getAbsolutePath()}));
        // Reached only when type, bucketed time and either the listing or the masked flags all
        // match.
        return false;
    }

    /**
     * Compression is decided per file by the helper before the path is built. The helper may move
     * or remove an existing destination and returns the file object the copy then writes to.
     */
    @Override
    public void backupFile(BackupSrc source, ClientFile sourceFileCF, PauserControlleeIF pauser) throws FileNotFoundException, IOException,
            AbortedException
    {
        MacOSXClientFile sourceFile = (MacOSXClientFile) sourceFileCF;
        MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFile.getMetaData();
        
        boolean compress = MacOSXLocalBackupServerUtils.shouldCompressDestination(sourceFile, sourceMD, destination, logger);
        
        FilePath destinationPath = getDestinationPath(sourceFile, compress);
        MacOSXClientFile destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath.getPath());
        // The returned object replaces destFile, so the copy targets whatever the helper settled
        // on rather than the first lookup.
        destFile = MacOSXLocalBackupServerUtils.handleExistingDestinationFile(destination, destFile, destinationPath,
                logger, rootVolume, root, true, progress);
        progress.setProgressFile(sourceFile);
        synchronized(fileCopier)
        {
            // The copy writes the destination in place. If it throws, including on abort,
            // handleIncremental and the log below are skipped.
            fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
        }

        // Runs only after a completed copy, so only successfully copied files are recorded.
        handleIncremental(destination, sourceFile, sourceMD);
        MacOSXLocalBackupServerUtils.logCopy(logger, sourceFile, destFile, sourceMD);
    }

    /**
     * Creates or repairs the destination directory and then deletes or moves aside destination
     * entries that no longer exist in the source. Content metadata is applied later, in
     * postProcessDirectory.
     */
    @Override
    public void backupDirectory(BackupSrc source, ClientFile sourceDirCF, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        // Checked before anything at the destination is touched, so an abort leaves this directory
        // unchanged.
        pauser.checkPauseAndAbort();
        MacOSXClientFile sourceDir = (MacOSXClientFile) sourceDirCF;
        ClientFileMetaData sourceMD = sourceDir.getMetaData();
        
        // A null child means the partial path could not be resolved under root. The directory is
        // skipped after logging, and nothing is created.
        MacOSXClientFile destDir = (MacOSXClientFile) root.getChild(sourceDir.getBackupPartialPath());
        FilePath checkPath = null;
        if (destDir == null)
        {
        	logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.12",
        	        new Serializable[]{sourceDir.getBackupPartialPath(), root.getAbsolutePath()}));
        	return;
        }
        if (destDir.exists() && !destDir.isDirectory())
        {
        	logger.info(new InfoLogMessage("Removing existing non-directory file {0} to replace with directory",
        	        new Serializable[]{destDir.getAbsolutePath()}));
        	// The helper's return value is ignored here. The code continues with the same destDir
        	// object and creates the directory at that path below.
        	MacOSXLocalBackupServerUtils.handleExistingDestinationFile(destination, destDir, destDir.getFilePath(),
        	        logger, rootVolume, root, false, progress);
        }
        
        // mkdirs also creates any missing parent directories.
        if (!destDir.exists())
            destDir.mkdirs();
        if (isAFPVolume)
        {
            // On AFP volumes, mkdir gives a hosed up permission set (fortunately, we can fix the permissions, but we have to re-write)
            MacOSXFileMetaData setMD = (MacOSXFileMetaData) destDir.getMetaData();
            setMD.setAccessMask(0777);
            destDir.setMetaData(setMD);
        }
        // A mount point still gets its destination directory and AFP mask, but no pruning and no
        // handleIncremental.
        if (sourceDirCF.isMountPoint())
        {
            // Mount points are treated just like ordinary directories, except that we don't actually do anything below the mount point
            return;
        }
        
        
        String [] files = null;
        // Plain non-incremental, non-versioned-removable destinations, and any run without a
        // previous incremental inventory, list the real destination directory. The others take
        // names from that inventory, so entries recorded there are pruned even if not on disk.
        if ((!destination.getOptions().isIncremental() && !destination.getOptions().isVersionedRemovableDest()) || lastIncrementalInventory == null)
        {
            files = destDir.list();
        }
        else
        {
            // checkPath locates this directory inside the inventory, prefixed by inventoryRootBase
            // when one is set. It stays null on the real-listing branch.
            if (inventoryRootBase != null)
                checkPath = inventoryRootBase.getChild(sourceDirCF.getBackupPartialPath());
            else
            	checkPath = sourceDirCF.getBackupPartialPath();
            BackupItem inventoryDir = lastIncrementalInventory.getItemByPath(0, checkPath, false, false, false, null);
            // If the inventory has no entry for this path, or the entry is not a directory, files
            // stays null and no pruning happens.
            if (inventoryDir != null && inventoryDir.isDirectory())
            	files = ((BackupItemDirectory)inventoryDir).list();
        }
        
        if (files != null)
        {
            for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
            {
                pauser.checkPauseAndAbort();
                String curFileName = files[curFileNum];
                // So if the source file is "foo.pdf.as" and we look up without checking the name, then we'll end up
                // with "foo.pdf.as.gz" in the destination and it won't be found in the source.
                String checkFileName = getCheckName(curFileName);
                MacOSXClientFile checkFile = (MacOSXClientFile)sourceDir.getChild(checkFileName);
                // An entry is pruned only when its source is missing. The destination's info
                // directory is pruned only on clone destinations, even when the source lacks it.
                if (!checkFile.exists() && (destination.getOptions().isClone() || !checkFile.getName().equals(((LocalBackupDest)destination).getInfoDirName()))) // Don't ever delete from a non-clone backup destination's info dir
                {
                    MacOSXClientFile deleteFile = (MacOSXClientFile)destDir.getChild(curFileName);
                    FilePath deletePath = null;
                    // deletePath stays null when the names came from the real directory listing,
                    // and is set only on the inventory branch.
                    if (checkPath != null)
                    	deletePath = checkPath.getChild(curFileName);
                    disposeOfMissingItem(deleteFile, destDir, deletePath, pauser);
                }
                // Progress is reported for every entry checked, whether or not it was disposed of.
                progress.directoryFileChecked(sourceDir, checkFile, curFileNum, files.length);
            }
        }
        
        // Runs last so the directory is recorded after its stale entries are handled.
        handleIncremental(destination, sourceDir, sourceMD);
    }
    
    /**
     * Maps a destination name back to its source name by cutting one recognized suffix, and only
     * when the matching destination option is on. With both options on, "a.as.gz.enc" becomes "a".
     * With only password protection on, it is left unchanged, since it ends neither in ".as.enc"
     * nor in a compressed-only suffix.
     */
    private String getCheckName(String curFileName)
    {
    	String checkFileName = curFileName;
        
    	if (destination.getOptions().isCompressed() && checkFileName.endsWith(".as.gz")) // Crop compressed file extension
        {
        	// The amounts cut, 6, 7 and 10, equal the lengths of ".as.gz", ".as.enc" and
        	// ".as.gz.enc".
        	checkFileName = checkFileName.substring(0, checkFileName.length() - 6);
        }
        if (destination.getOptions().isPasswordProtected() && 
        	checkFileName.endsWith(".as.enc")) // Crop encrypted file extension
        {
        	checkFileName = checkFileName.substring(0, checkFileName.length() - 7);
        }
        // The earlier checks cannot fire on a ".as.gz.enc" name, because its last 6 characters are
        // not ".as.gz" and its last 7 are not ".as.enc", so this case is reached unaltered.
        if (destination.getOptions().isPasswordProtected() && destination.getOptions().isCompressed() && 
            	checkFileName.endsWith(".as.gz.enc")) // Crop compressed plus encrypted file extension
        {
        	checkFileName = checkFileName.substring(0, checkFileName.length() - 10);
        }

    	return checkFileName;
    }


    /**
     * Called once a directory's contents have been processed. On versioned destinations it writes
     * the file list first, and in every case it then copies the source directory's metadata onto
     * the destination directory.
     */
    @Override
    public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess, PauserControlleeIF pauser) throws IOException,
            AbortedException
    {
        pauser.checkPauseAndAbort();
        MacOSXClientFile sourceDir = (MacOSXClientFile) directoryToPostProcess;
        MacOSXClientFile destDir = (MacOSXClientFile) root.getChild(sourceDir.getBackupPartialPath());
        
        if (destination.getOptions().isVersioned())
        {
            
            writeDirectoryInfo(sourceDir, destDir, pauser);
        }
        MacOSXFileMetaData md = (MacOSXFileMetaData) sourceDir.getMetaData();
        // Only the metadata object read from the source is changed. The source directory itself
        // keeps its own mask.
        if (isAFPVolume)
        {
            // On AFP volumes, open up the access mask on the destination directory
            md.setAccessMask(0777);
        }
        destDir.setMetaData(md);
    }
    
    /**
     * Regular files under 4 GB are encrypted, and also compressed when the destination is
     * compressed. Larger regular files are copied uncompressed and unencrypted. Other file types
     * are passed to backupFile.
     */
    @Override
    public void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser) throws IOException, AbortedException
    {

        // This local FileCopy shadows the field, so the lock below is taken on the object returned
        // by this call rather than on the field.
        FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
        boolean compress = false;
        boolean encrypt = true;
        MacOSXClientFile sourceFile = (MacOSXClientFile) fileToBackup;
        MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFile.getMetaData();
        // 0x100000000L is 2^32 bytes, so a data or resource fork of 4 GB or more in either field
        // disables both encryption and compression.
        if (sourceMD.getDataLength() >= 0x100000000L || sourceMD.getResourceLength() >= 0x100000000L)
        {
            // Can't compress - file too big
            logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}",
                    new Serializable[]{sourceFile.getAbsolutePath()}));
            encrypt = false;
        }
        else
        {
            if (destination.getOptions().isCompressed())
            {
                compress = true;
            }            
        }
        FilePath destinationPath;
        // The extension follows the two flags: compressed and encrypted gives "as.gz.enc",
        // encrypted only gives "as.enc", and neither leaves the path unchanged.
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
        MacOSXClientFile destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath);
        // Only regular files go through the encrypting path. Every other type falls back to backupFile,
        // which does not encrypt.
        if (sourceMD.getFileType() == MacOSXFileMetaData.kRegularFileType)
        {
            // On versioned destinations the previous copy is kept by renaming it into the modified
            // directory under the same name. A failed rename throws, so the old copy is never
            // overwritten.
            if (destination.getOptions().isVersioned() && destFile.exists())
            {
                ClientFile modifiedDir = ((LocalFSBackupDest)destination).getModifiedDirForDirectory(destFile.getParentClientFile());
                File modifiedDestFile = new File(modifiedDir, destFile.getName());
                if (!destFile.renameTo(modifiedDestFile))
                    throw new IOException("Could not move "+destFile.getAbsolutePath()+" to "+modifiedDestFile.getAbsolutePath());
                // A fresh client file is fetched for the path that the rename has just left
                // vacant.
                destFile = (MacOSXClientFile)rootVolume.getClientFile(root, destinationPath);
            }
            else
            {
                if (destFile.exists())
                {
                    // The result of delete is not checked.
                    destFile.delete();
                }
            }
            progress.setProgressFile(sourceFile);
            synchronized(fileCopier)
            {
                if (encrypt)
                {
                    fileCopier.encryptFile(sourceFile, destFile, publicKey, fileKey, compress, true, pauser, progress);
                }
                else
                {
                    fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
                }
            }

            handleIncremental(destination, sourceFile, sourceMD);
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.22",
                    new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
        }
        else
        {
            // The destination computed above is not used on this path. backupFile derives its own
            // destination and does not encrypt.
            backupFile(source, fileToBackup, pauser);
        }
    }
    @Override
    public Date[] getRootDates()
    {
        // Returns null rather than an array of dates.
        return null;
    }

    /**
     * Lists the destination directory, leaving out the info directory, and writes that list as XML
     * into the current version directory's file-list file. The output stream is closed in finally,
     * even if writing fails or is aborted.
     */
    void writeDirectoryInfo(final MacOSXClientFile sourceDir, MacOSXClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        // Write the xml "info" for the directory
        ClientFile versionDir = ((LocalFSBackupDest)destination).getCurrentVersionDirForDirectory(destDir);
        String [] fileNames = destDir.list(new  FilenameFilter(){

            public boolean accept(File dir, String name)
            {
                if (name.equals(((LocalBackupDest)destination).getInfoDirName()))
                    return false;
                return true;
            }});
        // A null listing logs an error and writes nothing, so any earlier file list stays in
        // place.
        if (fileNames == null)
        {
            logger.error(new ErrorLogMessage("Could not list files for directory {0} when writing directory info", 
                    new Serializable[]{destDir.getAbsolutePath()}));
            return;
        }
        ClientFile fileListFile = versionDir.getChild(((LocalBackupDest)destination).getFileListFileName());
        // On AFP volumes an existing file list gets mask 0777 before it is reopened for writing.
        if (fileListFile.exists() && isAFPVolume)
        {
            MacOSXFileMetaData setMD = (MacOSXFileMetaData) ((MacOSXClientFile) fileListFile).getMetaData();
            setMD.setAccessMask(0777);
            ((MacOSXClientFile) fileListFile).setMetaData(setMD);
        }
        FileOutputStream outStream = new FileOutputStream(fileListFile);
        try
        {
            MacOSXBackupServerUtils.writeXMLInfo(destDir, fileNames, false, outStream, pauser);
        }
        finally
        {
            outStream.close();
        }
    }
    
    /**
     * checkFile supplies only the name used inside the deleted directory, and destDir chooses
     * which deleted directory receives the item.
     */
    public void deleteFile(ClientFile deleteFile, ClientFile checkFile, ClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        // On a versioned destination the item is moved into the deleted dir under the check file's
        // name. A failed rename is only logged. Otherwise the item is removed unless the
        // missing-item action is kLeaveMissingItems. Directories go through deleteDirectory, and files are
        // deleted only if they exist.
        if (destination.getOptions().isVersioned())
        {
            ClientFile modifiedDestDir = ((LocalFSBackupDest)destination).getDeletedDirForDirectory(destDir);
            File deletedDestFile = new File(modifiedDestDir, checkFile.getName());
            // Logged before the rename, so this message appears even when the move then fails.
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.15",
                    new Serializable[]{deleteFile, deletedDestFile}));
            if (!deleteFile.renameTo(deletedDestFile))
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.16",
                        new Serializable[]{deleteFile, deletedDestFile}));
        }
        else if (destination.getOptions().getMissingItemAction() != BackupDestOption.kLeaveMissingItems)
        {
            // deleteDirectory is called only when the item is a directory. Anything else is
            // deleted only if it exists, so a path that is already gone is a no-op.
            if (deleteFile.isDirectory())
                deleteDirectory(deleteFile, pauser);
            else
                if (deleteFile.exists())
                {
                    logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17",
                            new Serializable[]{deleteFile.getAbsolutePath()}));
                    deleteFile.delete();
                }
        }
    }
    
    /**
     * Builds a temporary inventory owned by trashCanOwner, opens it, wraps it in an
     * InventoryManager assigned to newInventory, and registers the "metadata" property. A
     * CorruptedFileException on open is logged and turned into an InternalError, which is not an
     * IOException.
     */
    @Override
    protected void setupNewInventory(iGeekLogger logger) throws IOException
    {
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
    	// Each assignment inside a conditional loads its class only while the cache is null, and
    	// reuses it afterwards.
    	newInventory.getInventory().addPropertyInfo(new PropertyInfo("metadata", MetaDataClass == null ? MetaDataClass = loadClass("com.qualatia.util.macos.macosx.MacOSXFileMetaData") : MetaDataClass,
    			MetaDataSerializeHandlerClass == null ? MetaDataSerializeHandlerClass = loadClass("com.qualatia.util.macos.macosx.xmlserial.serializers.MacOSXFileMetaDataSerializeHandler") : MetaDataSerializeHandlerClass,
    			MetaDataParseHandlerClass == null ? MetaDataParseHandlerClass = loadClass("com.qualatia.util.macos.macosx.xmlserial.parsehandlers.MacOSXFileMetaDataParseHandler") : MetaDataParseHandlerClass));
	}
    
	/**
	 * If either argument is null the metadata is treated as different, even when both are null.
	 * Otherwise both must be MacOSFileMetaData instances, or the casts throw ClassCastException.
	 */
	@Override
	protected boolean metadataDiffers(ClientFileMetaData metaDataA,
			ClientFileMetaData metaDataB)
	{
		if (metaDataA == null || metaDataB == null)
			return true;
		return !((MacOSFileMetaData)metaDataA).looseEquals((MacOSFileMetaData)metaDataB);
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as its
	 * cause, so callers such as the static-field initializers in setupNewInventory need not
	 * declare it.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
			noClassDefFoundError.initCause(e);
			throw noClassDefFoundError;
		}
	}
   
}
