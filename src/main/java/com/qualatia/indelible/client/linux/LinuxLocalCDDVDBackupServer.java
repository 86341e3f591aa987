/*
 * Burns a backup onto one or more discs. Each directory and file is added to burnVolume and
 * recorded in discInventory under the current volumeNumber; a file that does not fit in the space
 * left is either split across discs or the current disc is burned and the next one started. Copies
 * are written into the staging tree first when prestaging is on, and always for encrypted files,
 * and postProcessDirectory lists that staging tree into each directory's info folder. Every item
 * ends with handleIncremental, and all copies go through the shared fileCopier one at a time.
 */
package com.qualatia.indelible.client.linux;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.macos.macosx.logmessages.RegularFileBackedUp;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalCDDVDBackupServer;
import com.qualatia.indelible.server.LocalCDDVDSplitFileDescriptor;
import com.qualatia.indelible.server.MultiVolumeSplitFileSegmentInfo;
import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.MediaType;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;
import com.qualatia.util.linux.cddvd.LinuxCDDVDDevice;
import com.qualatia.util.linux.cddvd.LinuxCDDVDWriter;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.PublicKey;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Linux backup server that writes to CD/DVD. It builds each disc in a burn volume, staging copies
 * first when asked, and records every entry in the disc inventory.
 */
public class LinuxLocalCDDVDBackupServer extends LocalCDDVDBackupServer
{
	public LinuxLocalCDDVDBackupServer(LocalBackupDest inDestination,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			iGeekLogger inLogger, BackupServerProgressIndicator inProgress, boolean inReadOnly)
			throws IOException, KeysDontMatchException
	{
		super(inDestination, versionTime, incrementalLevel, trashCanOwner, inLogger, inProgress, inReadOnly);
	}

	/**
	 * Backups that are neither incremental nor versioned-removable copy every file.
	 */
	public boolean backupRequired(BackupSrc source, ClientFile fileToCheck) throws IOException
	{
		// Otherwise the incremental check gets no destination file, because nothing already on a
		// disc can be compared.
		if (!destination.getOptions().isIncremental() && !destination.getOptions().isVersionedRemovableDest())
			return true;
		return shouldBackupForIncremental(source, fileToCheck, fileToCheck.getMetaData(), null, logger);
	}

	public void backupDirectory(BackupSrc source, ClientFile sourceDirCF, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		FilePath backupPartialPath = sourceDirCF.getBackupPartialPath();
		FilePath dirPath = currentRootPath.getChild(backupPartialPath);
		// Parents are created before this directory so that the burn tree and inventory always
		// hold the full path.
		createParentDirectoryIfNeeded(sourceDirCF);
		// The backup root is recorded in the inventory only
		if (backupPartialPath.getNumComponents() == 0)
		{
			// The root gets neither a staging directory nor a burn entry.
			discInventory.addDirectory(volumeNumber, dirPath, 0, null);
			return;
		}
		ClientFileMetaData sourceMD = sourceDirCF.getMetaData();
		ClientFile prestagingDir = currentStagingDir.getChild(dirPath);
		// The staging directory is made and given the source metadata only once; a directory
		// already staged keeps what it has.
		if (!prestagingDir.exists())
		{
			prestagingDir.mkdir();
			prestagingDir.setMetaData(sourceMD);
		}
		burnVolume.createDirectory(dirPath, sourceMD);
		discInventory.addDirectory(volumeNumber, dirPath, 0, null);
		handleIncremental(destination, sourceDirCF, sourceMD);
	}

	/**
	 * The smallest file that is split over discs rather than moved whole to the next disc, by the
	 * kind of disc loaded; 0 when a MaxSessionSize preference sets the session size.
	 */
	private long getMinSizeToSplit()
	{
		MediaType loadedMedia = burnDevice.getMediaType();
		long minSizeToSplit = 0;
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.MaxSessionSize") == null)
		{
			if (loadedMedia.equals(MediaType.kMediaTypeCDR) || loadedMedia.equals(MediaType.kMediaTypeCDRW))
				minSizeToSplit = 60L*1024*1024;
			if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusR) || loadedMedia.equals(MediaType.kMediaTypeDVDPlusRW))
				minSizeToSplit = 400L*1024*1024;
			if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusRDoubleLayer))
				minSizeToSplit = 800L*1024*1024;
		}
		return minSizeToSplit;
	}

	public void backupFile(BackupSrc source, ClientFile sourceFile, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException
	{
		boolean splitFile = false;
		ClientFileMetaData sourceMD = sourceFile.getMetaData();
		createParentDirectoryIfNeeded(sourceFile);
		boolean compress = destination.getOptions().isCompressed() && sourceMD.isRegularFile();
		FilePath destinationPath = getDestinationPath(sourceFile, compress, false);
		progress.setProgressFile(sourceFile);
		FilePath filePath = currentRootPath.getChild(sourceFile.getBackupPartialPath());

		// ">=" means a file that would exactly fill the rest of the disc is also treated as not
		// fitting. Example: 690 MB used of 700 MB, with a 10 MB file, gives 700 >= 700.
		if (burnVolume.getSpaceUsed()+sourceMD.getFileLength() >= currentSpaceAvailable)
		{
			long minSizeToSplit = getMinSizeToSplit();
			if (((LocalCDDVDBackupDest)destination).isSplitLargeFiles())
			{
				// Splitting needs more than 10 MB left on the current disc
				if (currentSpaceAvailable - burnVolume.getSpaceUsed() > 10*1024*1024 && sourceMD.getFileLength() > minSizeToSplit)
					splitFile = true;
			}
			else
			{
				// Without splitting, a file bigger than a whole blank disc fails here before the
				// current disc is burned.
				if (sourceMD.getFileLength() > totalSpaceAvailable)
				{
					logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFile.getAbsolutePath()}));
					throw new IOException("File too large for disc and splitting disabled");
				}
			}
			if (!splitFile)
			{
				// The current disc is burned first, then the file is measured against a blank
				// disc's full capacity.
				burnAndAdvanceToNextVolume(pauser, sourceFile);
				if (sourceMD.getFileLength() > totalSpaceAvailable && ((LocalCDDVDBackupDest)destination).isSplitLargeFiles())
					splitFile = true;
				else if (sourceMD.getFileLength() > totalSpaceAvailable)
				{
					logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFile.getAbsolutePath()}));
					throw new IOException("File too large for disc and splitting disabled");
				}
			}
		}

		if (splitFile)
		{
			// The descriptor takes the copier's output and spreads it over as many discs as it
			// needs.
			LocalCDDVDSplitFileDescriptor sfDesc = new LocalCDDVDSplitFileDescriptor(sourceFile, this, pauser);
			synchronized(fileCopier)
			{
				fileCopier.copyFile(sourceFile, false, sfDesc, compress, true, pauser, progress);
			}
			recordSplitFile(filePath, sfDesc);
		}
		else
		{
			ClientFile destFile;
			if (alwaysPrestage)
			{
				// With prestaging, the staged copy is compressed when asked for and carries the
				// stored suffix from getDestinationPath.
				destFile = currentStagingDir.getChild(destinationPath);
				synchronized(fileCopier)
				{
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
				}
			}
			else
			{
				// Burned straight from the source
				destFile = sourceFile;
				// The source goes to the burn as it is, so progress moves by its whole length at
				// once.
				progress.updateProgress(sourceFile.totalLength());
			}
			logger.info(new RegularFileBackedUp(sourceFile, destFile));
			// The inventory records the source's path, not the suffixed staging name.
			burnVolume.createFile(filePath.getParent(), destFile);
			discInventory.addFile(volumeNumber, filePath, 0, null);
		}
		// Runs for split and whole files alike, after the file is burned or recorded.
		handleIncremental(destination, sourceFile, sourceMD);
	}

	/**
	 * The inventory entry of a split file is on the volume of its first segment, and lists every
	 * segment.
	 */
	private void recordSplitFile(FilePath filePath, LocalCDDVDSplitFileDescriptor sfDesc) throws IOException
	{
		SplitFileSegmentInfo [] segmentInfo = sfDesc.getSegmentInfo();
		SegmentInfo [] simpleSegmentInfo = new SegmentInfo[segmentInfo.length];
		for (int curSegmentNum = 0; curSegmentNum < segmentInfo.length; curSegmentNum++)
			simpleSegmentInfo[curSegmentNum] = new SegmentInfo((MultiVolumeSplitFileSegmentInfo)segmentInfo[curSegmentNum]);
		// The segment array must hold at least one entry; the entry goes on the volume of segment
		// 0.
		int firstVolumeNum = ((MultiVolumeSplitFileSegmentInfo)segmentInfo[0]).getVolumeNum();
		discInventory.addFile(firstVolumeNum, filePath, 0, null).setProperty(kSplitFileInfo, simpleSegmentInfo);
	}

	public void backupEncryptedFile(BackupSrc source, ClientFile sourceFile, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser)
			throws IOException, AbortedException
	{
		boolean splitFile = false;
		ClientFileMetaData sourceMD = sourceFile.getMetaData();
		createParentDirectoryIfNeeded(sourceFile);
		boolean compress = destination.getOptions().isCompressed() && sourceMD.isRegularFile();
		// Only regular files are encrypted
		boolean encrypt = sourceMD.isRegularFile();
		FilePath destinationPath = getDestinationPath(sourceFile, compress, encrypt);
		progress.setProgressFile(sourceFile);
		FilePath filePath = currentRootPath.getChild(sourceFile.getBackupPartialPath());

		if (burnVolume.getSpaceUsed()+sourceMD.getFileLength() >= currentSpaceAvailable)
		{
			// The same space rules as backupFile, written as one chain: split when allowed, fail
			// when splitting is off and the file exceeds a blank disc, otherwise burn and advance.
			boolean splitLargeFiles = ((LocalCDDVDBackupDest)destination).isSplitLargeFiles();
			if (splitLargeFiles && currentSpaceAvailable - burnVolume.getSpaceUsed() > 10*1024*1024 && sourceMD.getFileLength() > getMinSizeToSplit())
				splitFile = true;
			else if (!splitLargeFiles && sourceMD.getFileLength() > totalSpaceAvailable)
			{
				logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFile.getAbsolutePath()}));
				throw new IOException("File too large for disc and splitting disabled");
			}
			else
			{
				burnAndAdvanceToNextVolume(pauser, sourceFile);
				// After advancing, splitting can only be chosen when splitting is on, because with
				// it off the oversized case already threw above.
				splitFile = sourceMD.getFileLength() > totalSpaceAvailable;
			}
		}

		if (splitFile)
		{
			LocalCDDVDSplitFileDescriptor sfDesc = new LocalCDDVDSplitFileDescriptor(sourceFile, this, pauser);
			synchronized(fileCopier)
			{
				if (encrypt)
					fileCopier.encryptFile(sourceFile, sfDesc, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, sfDesc, compress, true, pauser, progress);
			}
			recordSplitFile(filePath, sfDesc);
		}
		else
		{
			// Unlike backupFile, this always stages a copy, since the bytes burned must be the
			// encrypted output rather than the source.
			ClientFile destFile = currentStagingDir.getChild(destinationPath);
			synchronized(fileCopier)
			{
				if (encrypt)
					fileCopier.encryptFile(sourceFile, destFile, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
			}
			logger.info(new RegularFileBackedUp(sourceFile, destFile));
			burnVolume.createFile(filePath.getParent(), destFile);
			discInventory.addFile(volumeNumber, filePath, 0, null);
		}
		handleIncremental(destination, sourceFile, sourceMD);
	}

	public void postProcessDirectory(BackupSrc source, ClientFile sourceDir, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (destination.getOptions().isClone())
			return;	// Clone backups don't get directory info
		pauser.checkPauseAndAbort();
		// The list is built from the staging tree, which holds this directory's staged entries.
		ClientFile destDir = currentStagingDir.getChild(currentRootPath.getChild(sourceDir.getBackupPartialPath()));
		writeDirectoryInfo(sourceDir, destDir);
	}

	/**
	 * Writes the "files" list of a staged directory into its info folder, and puts both on the
	 * disc.
	 */
	void writeDirectoryInfo(ClientFile sourceDir, ClientFile destDir) throws IOException, AbortedException
	{
		String infoDirName = ((LocalBackupDest)destination).getInfoDirName();
		// The folder is listed before the info directory is made, and getFilesList skips the info
		// directory's name in any case.
		Document filesListDoc = LinuxLocalBackupServerUtils.getFilesList(destDir, infoDirName, logger, null);
		// When the folder can't be listed, the error is already logged and nothing goes on the
		// disc.
		if (filesListDoc == null)
			return;
		ClientFile infoDir = destDir.getChild(infoDirName);
		infoDir.mkdir();
		FilePath infoDirPath = currentRootPath.getChild(sourceDir.getBackupPartialPath()).getChild(infoDirName);
		// The info directory is added to the burn with its staging metadata, before the list file
		// is placed inside it.
		burnVolume.createDirectory(infoDirPath, infoDir.getMetaData());
		ClientFile fileListFile = infoDir.getChild(((LocalBackupDest)destination).getFileListFileName());
		XMLUtils.serializeToFile(filesListDoc, fileListFile);
		burnVolume.createFile(infoDirPath, fileListFile);
	}

	protected DiscBurning getDiscBurning() throws IOException
	{
		return new LinuxCDDVDWriter(logger);
	}

	protected FileCopy getFileCopier()
	{
		return SystemInfo.getSystemInfo().getFileCopy();
	}

	protected void setupNewInventory(iGeekLogger logger) throws IOException
	{
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
		try
		{
			temporaryInventory.open();
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			// A corrupt new temporary inventory is logged and turned into an InternalError, which
			// ends the backup.
			throw new InternalError("Could not open inventory");
		}
		if (destination.getOptions().isVersionedRemovableDest())
			temporaryInventory.setProperty(kVersionedRemovableGenerationNum, Integer.valueOf(generationNum));
		newInventory = new InventoryManager(temporaryInventory, logger);
		// Adding the metadata property makes the inventory keep Linux metadata for metadataDiffers
		// to compare.
		newInventory.getInventory().addPropertyInfo(LinuxLocalBackupServerUtils.getMetadataPropertyInfo());
	}

	protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
		return LinuxLocalBackupServerUtils.metadataDiffers(metaDataA, metaDataB);
	}

	/**
	 * The volume the disc in the drive is mounted as, if any.
	 */
	protected Volume[] getVolumesForMountedMedia(BurnDevice curBurnDevice)
	{
		// The device must be a LinuxCDDVDDevice, since only it reports a mount point.
		File mountPoint = ((LinuxCDDVDDevice)curBurnDevice).getMountPoint();
		if (mountPoint != null)
		{
			try
			{
				Volume mountedVolume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(mountPoint.getPath());
				// Requiring the volume's name to equal the mount point rejects a parent volume:
				// with no disc mounted at the mount point, the lookup would find "/" instead.
				if (mountedVolume != null && mountedVolume.getVolumeName().equals(mountPoint.getPath()))
					return new Volume[]{mountedVolume};
			} catch (IOException e)
			{
				logger.warn(new WarnLogMessage("Could not find the volume of {0}", new Serializable[]{mountPoint.getPath()}), e);
			}
		}
		// An empty array, never null, means no mounted disc was found.
		return new Volume[0];
	}
}
