/*
 * Static helpers that the Mac OS X local backup servers use to copy one source item to a
 * destination. shouldCompressDestination decides whether the copy is compressed, using the
 * destination options, the source metadata and the length of the suffixed name.
 * handleExistingDestinationFile clears the destination path: on a versioned destination it moves
 * the old item into the modified directory, and otherwise it deletes the item, using deleteTree
 * for directories. logCopy then records the copy. Every method is static and the class keeps no
 * state.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.macos.macosx.logmessages.RegularFileBackedUp;
import com.qualatia.indelible.client.macos.macosx.logmessages.SymLinkBackedUp;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Provides some static utility methods for a Local Backup Server
 */
public abstract class MacOSXLocalBackupServerUtils
{

    /**
     * Returns true only when all these hold: the destination asks for compression, the source is a
     * regular file, both its data and resource forks are under 4GB, and the backup path with the
     * compressed-file suffix fits within 255 characters of name and 1023 of path. Each failed
     * check logs a warning.
     */
    protected static boolean shouldCompressDestination(MacOSXClientFile sourceFile,
            MacOSXFileMetaData sourceMD, BackupDest destination, Logger logger)
    {
        boolean compress = false;
        if (destination.getOptions().isCompressed())
        {
            if (sourceMD.getFileType() == 1)	// regular file
            {
                // The long cast on the first factor makes the product 4294967296. In int
                // arithmetic 4*1024*1024*1024 wraps to 0, so no file would pass. A fork of exactly
                // 4294967296 bytes is refused because the test is strictly less than.
                if (sourceMD.getDataLength() < (long) 4 * 1024 * 1024 * 1024
                        && sourceMD.getResourceLength() < (long) 4 * 1024 * 1024 * 1024)
                    compress = true;
                else
                    logger.warn(new WarnLogMessage(
                            "Cannot compress or encrypt files larger than 4GB (file = {0}",
                            new Serializable[] { sourceFile.getAbsolutePath() }));
                if (compress)
                {
                    FilePath checkPath = null;
                    if (destination instanceof LocalFSBackupDest)
                        checkPath = sourceFile.getBackupPartialPath().addSuffix(
                                ((LocalFSBackupDest)destination).getCompressedFileExtension());
                    if (destination instanceof LocalCDDVDBackupDest)
                        checkPath = sourceFile.getBackupPartialPath().addSuffix(
                                ((LocalCDDVDBackupDest)destination).getCompressedFileExtension());
                    // Both checks run on the suffixed path. A 252-character name with a
                    // four-character suffix (256) is refused even though the plain name would fit.
                    // If both limits are exceeded, two warnings are logged.
                    if (checkPath.getName().length() > 255)
                    {
                        logger.warn(new WarnLogMessage(
                                "Cannot compress - name + compression suffix > 255 characters {0}",
                                new Serializable[] { checkPath.getName() }));
                        compress = false;
                    }
                    if (checkPath.getPath().length() > 1023)
                    {
                        logger.warn(new WarnLogMessage(
                                "Cannot compress - path + compression suffix > 1023 characters {0}",
                                new Serializable[] { checkPath.getPath() }));
                        compress = false;
                    }
                }
            }
        }
        return compress;
    }


    /**
     * Clears destinationPath for a new copy and returns the handle to write to. When the item does
     * not exist, the given handle comes back untouched. On a versioned destination the existing
     * item is renamed into its parent's modified directory and a new handle is resolved. Otherwise
     * a file is deleted, while a directory is deleted only when deleteExistingDirectory is set,
     * and the same handle is returned.
     */
    protected static MacOSXClientFile handleExistingDestinationFile(BackupDest destination,
            MacOSXClientFile destFile, FilePath destinationPath, Logger logger, Volume rootVolume,
            ClientFile root, boolean deleteExistingDirectory, BackupServerProgressIndicator progress)
            throws IOException
    {
        if (destination.getOptions().isVersioned() && destFile.exists())
        {
            // This cast requires any versioned destination passed here to be a LocalFSBackupDest.
            ClientFile modifiedDir = ((LocalFSBackupDest)destination)
                    .getModifiedDirForDirectory(destFile.getParentClientFile());
            File modifiedDestFile = new File(modifiedDir, destFile.getName());
            logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages",
                    "MacOSXLocalFSBackupServer.8",
                    new Serializable[] { destFile.getAbsolutePath(), modifiedDestFile.getAbsolutePath() }));
            // A failed rename throws, so the previous version is not replaced while it still sits
            // at the destination path.
            if (!destFile.renameTo(modifiedDestFile))
                throw new IOException("Unable to move " + destFile.getAbsolutePath() + " to "
                        + modifiedDestFile.getAbsolutePath());
            // Resolves a new handle for the now vacant destination path through the root volume;
            // this is the handle the caller receives.
            destFile = (MacOSXClientFile)rootVolume.getClientFile(root, destinationPath.getPath());

        } else if (destFile.exists())
        {
            MacOSXClientFile deleteFile = (MacOSXClientFile)destFile;
            if (deleteFile.isDirectory())
            {
                // Without deleteExistingDirectory, an existing directory is left in place and
                // returned as is.
                if (deleteExistingDirectory)
                {
                    logger.info(new InfoLogMessage("Deleting directory {0} before replacing",
                            new Serializable[] { deleteFile.getAbsolutePath() }));
                    deleteTree(deleteFile);
                }
            } else
            {

                logger.info(new InfoLogMessage("Deleting file {0} before replacing",
                        new Serializable[] { deleteFile.getAbsolutePath() }));
                deleteFile.delete();
            }
        }
        return destFile;
    }

    /**
     * Deletes a file or directory tree bottom-up. One delete succeeds at once for a file or an
     * empty directory. Otherwise the children are removed, recursing into subdirectories, and the
     * emptied directory is deleted again.
     */
    public static void deleteTree(File directoryToDelete) throws IOException
    {
        if (directoryToDelete.delete())
            return;
        // We couldn't delete the directory, probably because it's not empty, let's descend
        // through its children
        File filesToDelete[] = directoryToDelete.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; then only the
        // final delete is tried.
        if (filesToDelete != null)
        {
            for (int curFileNum = 0; curFileNum < filesToDelete.length; curFileNum++)
            {
                File curFileToDelete = filesToDelete[curFileNum];
                if (curFileToDelete.isDirectory())
                    deleteTree(curFileToDelete);
                else
                    curFileToDelete.delete();
            }
        }
        directoryToDelete.delete();
    }

    /**
     * Logs one entry per copied item, chosen by source file type. Regular files and symbolic links
     * get their own message objects, types 3 and 4 share one message key, and types 6 and 7 share
     * another. Any other type is logged at error level.
     */
    protected static void logCopy(Logger logger, MacOSXClientFile sourceFile,
            MacOSXClientFile destFile, MacOSXFileMetaData sourceMD)
    {
        switch (sourceMD.getFileType())
        {
            case 1:	// regular file
                logger.info(new RegularFileBackedUp(sourceFile, destFile));
                break;
            case 3:
            case 4:
                logger.info(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.21", new Serializable[]{destFile.getAbsolutePath()}));
                break;
            case 5:	// symbolic link
                logger.info(new SymLinkBackedUp(sourceFile, sourceMD, destFile));
                break;
            case 6:
            case 7:
                logger.info(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.20", new Serializable[]{destFile.getAbsolutePath()}));
                break;
            default:

                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.11", new Serializable[]{destFile.getAbsolutePath()}));
        }
    }
}
