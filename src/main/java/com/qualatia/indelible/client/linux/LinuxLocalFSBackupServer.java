package com.qualatia.indelible.client.linux;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.macos.macosx.logmessages.RegularFileBackedUp;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.BackupItemDirectory;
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
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.iGeekLogger;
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

import org.w3c.dom.Document;

/**
 * Backs up to and restores from a folder on a Linux volume, in plain Java. Files are copied with
 * their owner, permissions and times; symbolic links are recreated as links.
 */
public class LinuxLocalFSBackupServer extends LocalFSBackupServer
{
	String notPresentPath = null;    // backupRequired() is faster if we keep track of the last directory we didn't have (and the kids won't be there so we do not have to copy)
	FileCopy fileCopier = SystemInfo.getSystemInfo().getFileCopy();
	
	public LinuxLocalFSBackupServer(LocalFSBackupDest inDestination, Date versionTime, int incrementalLevel,
			User trashCanOwner, iGeekLogger inLogger, BackupServerProgressIndicator inProgress, boolean inReadOnly) throws IOException, KeysDontMatchException
	{
		super(inDestination, versionTime, incrementalLevel, trashCanOwner, inLogger, inProgress, inReadOnly);
		boolean succeeded = false;
		try
		{
			// A read-only server never writes the destination info.
			if (!readOnly)
				inDestination.writeInfo();
			succeeded = true;
		}
		finally
		{
			if (!succeeded)
				close();
		}
	}

	@Override
	public boolean backupRequired(BackupSrc source, ClientFile sourceFile) throws IOException
	{
		ClientFileMetaData sourceMD = sourceFile.getMetaData();
		FilePath path = sourceFile.getBackupPartialPath();
		if (sourceMD.isRegularFile() && destination.getOptions().isCompressed())
			path = path.addSuffix(((LocalFSBackupDest)destination).getCompressedFileExtension());
		else
			if (sourceMD.isRegularFile() && destination.getOptions().isPasswordProtected())
				path = path.addSuffix(((LocalFSBackupDest)destination).getEncryptedFileExtension());
		
		// Everything below the last source directory found missing at the destination needs
		// backing up without looking at the destination.
		if (notPresentPath != null && sourceFile.getAbsolutePath().startsWith(notPresentPath + File.separator))
			return true;
		ClientFile destFile = rootVolume.getClientFile(root, path);
		
		if (destination.getOptions().isIncremental())
			return shouldBackupForIncremental(source, sourceFile, sourceMD, destFile, logger);
		
		if (!destFile.exists() && !(sourceMD.isSymlink() && isSymlink(destFile)))
		{
			if (logger.isDebugEnabled())
				logger.debug(new DebugLogMessage("{0} not present at destination {1}", new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()}));
			if (sourceMD.isDirectory())
				notPresentPath = sourceFile.getAbsolutePath();
			return true;
		}
		ClientFileMetaData destMD = destFile.getMetaData();
		if (sourceMD.getFileType() != destMD.getFileType())
			return true;
		// Symbolic links are compared by their target only.
		if (sourceMD.isSymlink())
			return !sourceMD.getSymlinkTarget().equals(destMD.getSymlinkTarget());
		
		// FAT and SMB file systems only keep modify times to 2 second granularity
		int timeGranularity = 1000;
		if (isTwoSecondFileSystem(sourceFile) || isTwoSecondFileSystem(destFile))
			timeGranularity = 2000;
		if (sourceMD.getModifyTime().getTime() / timeGranularity != destMD.getModifyTime().getTime() / timeGranularity)
			return true;
		
		if (sourceMD.isDirectory())
		{
			// For a directory, make sure that the files in the source directory match the files in the dest directory
			FilenameFilter excludeInfoDir = new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return !name.equals(((LocalBackupDest)destination).getInfoDirName());
				}
			};
			String [] sourceFiles = sourceFile.list(excludeInfoDir);
			if (sourceFiles == null)
				throw new IOException("Could not get file listing from "+sourceFile.getAbsolutePath());
			String [] destFilesOrig = destFile.list(excludeInfoDir);
			if (destFilesOrig == null || sourceFiles.length != destFilesOrig.length)
				return true;	// Any difference in number of files guarantees that something is different
			String destFiles[] = new String[destFilesOrig.length];
			for (int curFileNum = 0; curFileNum < destFilesOrig.length; curFileNum++)
				destFiles[curFileNum] = getCheckName(destFilesOrig[curFileNum]);
			Arrays.sort(sourceFiles);
			Arrays.sort(destFiles);
			for (int curFileNum = 0; curFileNum < sourceFiles.length; curFileNum++)
			{
				if (!sourceFiles[curFileNum].equals(destFiles[curFileNum]))
					return true;
			}
		}
		else
		{
			// A stored copy that is neither compressed nor encrypted has the source's length
			if (!destination.getOptions().isCompressed() && !destination.getOptions().isPasswordProtected() &&
					sourceMD.getFileLength() != destMD.getFileLength())
				return true;
		}
		if (logger.isInfoEnabled())
			logger.info(new InfoLogMessage("{0} has not changed", new Serializable[]{sourceFile.getAbsolutePath()}));
		return false;
	}

	@Override
	public void backupFile(BackupSrc source, ClientFile sourceFile, PauserControlleeIF pauser) throws FileNotFoundException, IOException,
			AbortedException
	{
		ClientFileMetaData sourceMD = sourceFile.getMetaData();
		boolean compress = destination.getOptions().isCompressed() && sourceMD.isRegularFile();
		FilePath destinationPath = getDestinationPath(sourceFile, compress);
		ClientFile destFile = rootVolume.getClientFile(root, destinationPath);
		destFile = handleExistingDestinationFile(destFile, destinationPath, true, pauser);
		progress.setProgressFile(sourceFile);
		// Copies through the shared copier are done one at a time.
		synchronized(fileCopier)
		{
			fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
		}
		handleIncremental(destination, sourceFile, sourceMD);
		logCopy(sourceFile, destFile, sourceMD);
	}

	@Override
	public void backupDirectory(BackupSrc source, ClientFile sourceDir, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
		ClientFileMetaData sourceMD = sourceDir.getMetaData();
		ClientFile destDir = root.getChild(sourceDir.getBackupPartialPath());
		// A plain file sitting where a directory belongs is handed off first, so the mkdirs below
		// can create the directory.
		if ((destDir.exists() || isSymlink(destDir)) && !destDir.isDirectory())
		{
			logger.info(new InfoLogMessage("Removing existing non-directory file {0} to replace with directory",
					new Serializable[]{destDir.getAbsolutePath()}));
			handleExistingDestinationFile(destDir, destDir.getFilePath(), false, pauser);
		}
		if (!destDir.exists())
			destDir.mkdirs();
		// Mount points are treated just like ordinary directories, except that we don't actually
		// do anything below the mount point
		if (sourceDir.isMountPoint())
			return;
		
		String [] files = null;
		FilePath checkPath = null;
		// The names to check against the source come from the destination directory itself, unless
		// the destination is incremental or versioned-removable and a previous inventory exists.
		if ((!destination.getOptions().isIncremental() && !destination.getOptions().isVersionedRemovableDest()) || lastIncrementalInventory == null)
		{
			files = destDir.list();
		}
		else
		{
			if (inventoryRootBase != null)
				checkPath = inventoryRootBase.getChild(sourceDir.getBackupPartialPath());
			else
				checkPath = sourceDir.getBackupPartialPath();
			BackupItem inventoryDir = lastIncrementalInventory.getItemByPath(0, checkPath, false, false, false, null);
			if (inventoryDir != null && inventoryDir.isDirectory())
				files = ((BackupItemDirectory)inventoryDir).list();
		}
		if (files != null)
		{
			for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
			{
				pauser.checkPauseAndAbort();
				String curFileName = files[curFileNum];
				ClientFile checkFile = sourceDir.getChild(getCheckName(curFileName));
				// An item missing from the source is disposed of, except for the info dir on a
				// non-clone destination, which is never removed.
				if (!checkFile.exists() && !isSymlink(checkFile) && 
						(destination.getOptions().isClone() || !curFileName.equals(((LocalBackupDest)destination).getInfoDirName())))
				{
					ClientFile deleteFile = destDir.getChild(curFileName);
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

	@Override
	public void postProcessDirectory(BackupSrc source, ClientFile sourceDir, PauserControlleeIF pauser) throws IOException,
			AbortedException
	{
		pauser.checkPauseAndAbort();
		ClientFile destDir = root.getChild(sourceDir.getBackupPartialPath());
		if (destination.getOptions().isVersioned())
			writeDirectoryInfo(destDir, pauser);
		// The metadata goes on last, since writing into the directory changes its times.
		destDir.setMetaData(sourceDir.getMetaData());
	}

	@Override
	public void backupEncryptedFile(BackupSrc source, ClientFile sourceFile, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		ClientFileMetaData sourceMD = sourceFile.getMetaData();
		// Only regular files are encrypted; anything else is stored as backupFile stores it.
		if (!sourceMD.isRegularFile())
		{
			backupFile(source, sourceFile, pauser);
			return;
		}
		boolean compress = destination.getOptions().isCompressed();
		FilePath destinationPath;
		if (compress)
			destinationPath = sourceFile.getBackupPartialPath().addSuffix(((LocalFSBackupDest)destination).getCompressedFileExtension());
		else
			destinationPath = sourceFile.getBackupPartialPath().addSuffix(((LocalFSBackupDest)destination).getEncryptedFileExtension());
		ClientFile destFile = rootVolume.getClientFile(root, destinationPath);
		destFile = handleExistingDestinationFile(destFile, destinationPath, true, pauser);
		progress.setProgressFile(sourceFile);
		synchronized(fileCopier)
		{
			fileCopier.encryptFile(sourceFile, destFile, publicKey, fileKey, compress, true, pauser, progress);
		}
		handleIncremental(destination, sourceFile, sourceMD);
		logCopy(sourceFile, destFile, sourceMD);
	}

	/**
	 * The versions kept at the destination (just the time of the last backup for a destination
	 * that is not versioned).
	 */
	@Override
	public Date[] getRootDates()
	{
		return ((LocalFSBackupDest)destination).getAvailableVersions();
	}

	@Override
	protected void setupNewInventory(iGeekLogger logger) throws IOException
	{
		setupNewInventory(logger, LinuxLocalBackupServerUtils.getMetadataPropertyInfo());
	}

	@Override
	protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
		return LinuxLocalBackupServerUtils.metadataDiffers(metaDataA, metaDataB);
	}
	
	/**
	 * Strips the stored suffix from a destination name so it can be compared with a source name,
	 * e.g. "report.pdf.gz" becomes "report.pdf" on a compressed destination.
	 */
	private String getCheckName(String curFileName)
	{
		LocalFSBackupDest fsDestination = (LocalFSBackupDest)destination;
		if (destination.getOptions().isCompressed() && curFileName.endsWith(fsDestination.getCompressedFileExtension()))
			return curFileName.substring(0, curFileName.length() - fsDestination.getCompressedFileExtension().length());
		if (destination.getOptions().isPasswordProtected() && curFileName.endsWith(fsDestination.getEncryptedFileExtension()))
			return curFileName.substring(0, curFileName.length() - fsDestination.getEncryptedFileExtension().length());
		return curFileName;
	}
	
	/**
	 * On a versioned destination an existing entry is moved into the current version's modified
	 * folder, and the handle fetched again. Otherwise an existing file is deleted, and an existing
	 * directory only when deleteExistingDirectory is set. Callers must use the returned handle.
	 */
	private ClientFile handleExistingDestinationFile(ClientFile destFile, FilePath destinationPath, boolean deleteExistingDirectory,
			PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (!destFile.exists() && !isSymlink(destFile))
			return destFile;
		if (destination.getOptions().isVersioned())
		{
			ClientFile modifiedDir = ((LocalFSBackupDest)destination).getModifiedDirForDirectory(destFile.getParentClientFile());
			File modifiedDestFile = new File(modifiedDir, destFile.getName());
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.8", new Serializable []{destFile.getAbsolutePath(), modifiedDestFile.getAbsolutePath()}));
			if (!destFile.renameTo(modifiedDestFile))
				throw new IOException("Could not move "+destFile.getAbsolutePath()+" to "+modifiedDestFile.getAbsolutePath());
			// renaming changes the files path so redo the destFile retrieval
			destFile = rootVolume.getClientFile(root, destinationPath);
		}
		else
		{
			if (destFile.isDirectory() && !isSymlink(destFile))
			{
				if (deleteExistingDirectory)
				{
					logger.info(new InfoLogMessage("Deleting directory {0} before replacing", new Serializable []{destFile.getAbsolutePath()}));
					deleteDirectory(destFile, pauser);
				}
			}
			else
			{
				logger.info(new InfoLogMessage("Deleting file {0} before replacing", new Serializable []{destFile.getAbsolutePath()}));
				destFile.delete();
			}
		}
		return destFile;
	}

	/**
	 * Writes the "files" list of a destination directory into its info folder for the current
	 * version.
	 */
	void writeDirectoryInfo(ClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		ClientFile versionDir = ((LocalFSBackupDest)destination).getCurrentVersionDirForDirectory(destDir);
		Document filesListDoc = LinuxLocalBackupServerUtils.getFilesList(destDir, ((LocalBackupDest)destination).getInfoDirName(), logger, pauser);
		if (filesListDoc == null)
			return;
		ClientFile fileListFile = versionDir.getChild(((LocalBackupDest)destination).getFileListFileName());
		XMLUtils.serializeToFile(filesListDoc, fileListFile);
	}
	
	private void logCopy(ClientFile sourceFile, ClientFile destFile, ClientFileMetaData sourceMD)
	{
		if (sourceMD.isSymlink())
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.9",
					new Serializable[]{sourceFile.getAbsolutePath(), sourceMD.getSymlinkTarget(), destFile.getAbsolutePath()}));
		else
			logger.info(new RegularFileBackedUp(sourceFile, destFile));
	}
	
	private static boolean isSymlink(ClientFile checkFile)
	{
		return java.nio.file.Files.isSymbolicLink(checkFile.toPath());
	}
	
	private static boolean isTwoSecondFileSystem(ClientFile checkFile)
	{
		String fsType = checkFile.getVolume().getFsType();
		return fsType.equals("vfat") || fsType.equals("msdos") || fsType.equals("cifs");
	}
}
