/*
 * Helpers for backing up to a local destination using macOS file metadata.
 * shouldCompressDestination decides whether a regular file is compressed, and
 * handleExistingDestinationFile moves aside or deletes whatever already sits at the destination
 * path. deleteTree removes a directory recursively, and logCopy records a copied item according to
 * its file type.
 */
package com.qualatia.indelible.client.macos.macosx;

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

public abstract class MacOSXLocalBackupServerUtils 
{
	/**
	 * Compression needs both the destination option and a regular file, and the data and resource
	 * forks must each be under 4294967296 bytes (2^32, the 4GB in the warning). A
	 * 5,000,000,000-byte data fork logs the warning and returns false, so the file is left
	 * uncompressed.
	 */
	protected static boolean shouldCompressDestination(MacOSXClientFile sourceFile, MacOSXFileMetaData sourceMD, BackupDest destination, Logger logger)
	{
		boolean compress = false;
		if (destination.getOptions().isCompressed() && sourceMD.getFileType() == MacOSXFileMetaData.kRegularFileType)
		{
			if (sourceMD.getDataLength() < 4294967296L && sourceMD.getResourceLength() < 4294967296L)
				compress = true;
			else
				logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}", new Serializable[]{sourceFile.getAbsolutePath()}));
		}
		return compress;
	}
	
	/**
	 * With a versioned destination, an existing item is renamed into the modified directory that
	 * the local destination supplies for its parent, and a fresh handle is fetched for the now
	 * vacant path. Otherwise an existing file is deleted, and an existing directory is deleted
	 * only when deleteExistingDirectory is true. Returns the handle the caller should use for the
	 * destination path.
	 */
	protected static MacOSXClientFile handleExistingDestinationFile(BackupDest destination, MacOSXClientFile destFile, FilePath destinationPath, Logger logger, 
			Volume rootVolume, ClientFile root, boolean deleteExistingDirectory, BackupServerProgressIndicator progress) throws IOException
	{
		if (destination.getOptions().isVersioned() && destFile.exists())
		{
			// The cast means a versioned destination reaching this method must be a
			// LocalFSBackupDest.
			ClientFile modifiedDir = ((LocalFSBackupDest)destination).getModifiedDirForDirectory(destFile.getParentClientFile());
			File modifiedDestFile = new File(modifiedDir, destFile.getName());
	
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.8", new Serializable []{destFile.getAbsolutePath(), modifiedDestFile.getAbsolutePath()}));
			// A failed rename stops here with an IOException instead of continuing with the old
			// item still at the destination path.
			if (!destFile.renameTo(modifiedDestFile))
				throw new IOException("Could not move "+destFile.getAbsolutePath()+" to "+modifiedDestFile.getAbsolutePath());
			// renaming changes the files path so redo the destFile retrieval
			destFile = (MacOSXClientFile) rootVolume.getClientFile(root, destinationPath.getPath());	// BUG - need to validate the file exists correctly
		}
		else
		{
			if (destFile.exists())
			{
				MacOSXClientFile deleteFile = destFile;
				if (deleteFile.isDirectory())
				{
					// When this is false, the existing directory is kept and returned unchanged.
					if (deleteExistingDirectory)
					{
						logger.info(new InfoLogMessage("Deleting directory {0} before replacing", new Serializable []{deleteFile.getAbsolutePath()}));
						deleteTree(deleteFile);
					}
				}
				else
				{
					logger.info(new InfoLogMessage("Deleting file {0} before replacing", new Serializable []{deleteFile.getAbsolutePath()}));
					deleteFile.delete();
				}
			}
		}
		return destFile;
	}

	/**
	 * Tries a single delete first, which succeeds for a plain file or an empty directory.
	 * Otherwise it empties the directory, recursing into subdirectories, and then deletes it
	 * again. Results of the individual deletes are ignored, and nothing tells the caller whether
	 * the tree is gone.
	 */
	public static void deleteTree(File directoryToDelete) throws IOException
	{
		if (directoryToDelete.delete())
			return;
		
		File [] filesToDelete = directoryToDelete.listFiles();
		// listFiles returns null when the path cannot be listed as a directory, and then only the
		// final delete is attempted.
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

	protected static void logCopy(Logger logger,
			MacOSXClientFile sourceFile, MacOSXClientFile destFile,
			MacOSXFileMetaData sourceMD) 
	{
		// Only regular files and symbolic links have backed-up log messages, and the symlink
		// message also receives the metadata.
		switch(sourceMD.getFileType())
		{
		case MacOSXFileMetaData.kRegularFileType:
			logger.info(new RegularFileBackedUp(sourceFile, destFile));
			break;
		case MacOSXFileMetaData.kSymbolicLinkType:
			logger.info(new SymLinkBackedUp(sourceFile, sourceMD, destFile));
			break;
		// Other types are logged as an error rather than as a backed-up item.
		default:
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.11", new Serializable[]{destFile.getAbsolutePath()}));
		
		}
	}


}
