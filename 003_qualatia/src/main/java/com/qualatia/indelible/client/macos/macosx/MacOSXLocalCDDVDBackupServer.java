/*
 * Backs up Mac OS X files and directories onto CD/DVD discs. Each directory and file is recorded
 * in the burn volume and in the disc inventory. A file is copied into a staging directory when it
 * must be transformed (compressed or encrypted) or when prestaging is forced; otherwise the source
 * itself goes to the burn volume. When a file would overflow the current disc, it is either split
 * across discs or the disc is burned and the next volume started. The backup methods share
 * inherited state (currentRootPath, currentStagingDir, burnVolume, discInventory, volumeNumber and
 * the space counters), and each ends with handleIncremental. postProcessDirectory then writes an
 * info listing of every staged directory.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalCDDVDBackupServer;
import com.qualatia.indelible.server.LocalCDDVDSplitFileDescriptor;
import com.qualatia.indelible.server.MultiVolumeSplitFileSegmentInfo;
import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.MediaType;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.macos.MacOSFileMetaData;
import com.qualatia.util.macos.macosx.IORegistry;
import com.qualatia.util.macos.macosx.IORegistryEntry;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileCopy;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXVolumeManager;
import com.qualatia.util.macos.macosx.cddvd.MacOSXCDDVDDevice;
import com.qualatia.util.macos.macosx.cddvd.MacOSXCDDVDWriter;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.pauseabort.PauserControllerIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Mac OS X subclass of LocalCDDVDBackupServer. The backup methods cast incoming ClientFile and
 * metadata objects to the MacOSX types, so other kinds of file fail with ClassCastException.
 */
public class MacOSXLocalCDDVDBackupServer extends LocalCDDVDBackupServer
{
    /**
     * Class objects for the inventory "metadata" property. They are resolved lazily by
     * setupNewInventory through classForName, and then reused by every instance because they are
     * static.
     */
    static Class fileMetaDataClass;
    static Class fileMetaDataSerializeHandlerClass;
    static Class fileMetaDataParseHandlerClass;
    

    public MacOSXLocalCDDVDBackupServer(LocalBackupDest inDestination, Date versionTime,
			int incrementalLevel, User trashCanOwner, iGeekLogger inLogger,
			BackupServerProgressIndicator inProgress, boolean inReadOnly) throws IOException, KeysDontMatchException
	{
		super(inDestination, versionTime, incrementalLevel, trashCanOwner, inLogger,
				inProgress, inReadOnly);
	}

	/**
	 * Full (non-incremental) backups to a non-versioned destination copy everything. Every other
	 * case is decided by shouldBackupForIncremental from the source metadata.
	 */
	@Override
    public boolean backupRequired(BackupSrc source, ClientFile fileToCheck) throws IOException
    {
        if ((destination.getOptions().isIncremental() == false ) && 
            (destination.getOptions().isVersionedRemovableDest() == false))
        {
            return true;
        }
        MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)fileToCheck.getMetaData();
        return shouldBackupForIncremental(source, (MacOSXClientFile)fileToCheck, sourceMD, null, logger);
    }


	@Override
	public FileCopyQueue restoreFiles(RestoreDescription filesToRestore, PauserControllerIF pauser) throws IOException,
	        AbortedException
    {
		return null;
    }

	/**
	 * Stores the totals in inherited fields and passes them to the progress indicator, so it has
	 * the overall file and byte counts before copying starts.
	 */
	@Override
    public void setOverallBackupStats(int inTotalFiles, long inTotalBytes)
    {
        totalFiles = inTotalFiles;
        totalBytes = inTotalBytes;
        progress.setTotalFilesToBeBackedup(totalFiles);
        progress.setTotalBytesToBeBackedup(totalBytes);
    }

	@Override
	public boolean supportsSegmentCheck()
	{
		return false;
	}

	/**
	 * Mirrors the directory in three places: the staging area, the burn volume and the disc
	 * inventory for the current volumeNumber. createParentDirectoryIfNeeded runs first, so the
	 * parent exists before the child is added.
	 */
	@Override
	public void backupDirectory(BackupSrc source, ClientFile sourceDirCF, PauserControlleeIF pauser) throws IOException, AbortedException
    {
		FilePath backupPartialPath = sourceDirCF.getBackupPartialPath();
		FilePath dirPath = currentRootPath.getChild(backupPartialPath);
		createParentDirectoryIfNeeded(sourceDirCF);
        // The backup root itself (a partial path with no components) only gets an inventory entry,
        // with no staging directory, burn-volume directory or incremental handling.
        if (backupPartialPath.getNumComponents() == 0)
        {
        	discInventory.addDirectory(volumeNumber, dirPath, 0, null);
            return;
        }
        MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceDirCF.getMetaData();
        // The staging path is built as currentRootPath plus the partial path, the same way
        // postProcessDirectory builds it, so the directory info is later written into this same
        // staging directory.
        ClientFile prestagingDir = (ClientFile) currentStagingDir.getChild(dirPath);
        if (!prestagingDir.exists())
        {
        	// Metadata is copied only when the staging directory is newly created; an existing
        	// staging directory keeps the metadata it already has.
        	prestagingDir.mkdir();
        	prestagingDir.setMetaData(sourceDirCF.getMetaData());
        }
        burnVolume.createDirectory(dirPath, sourceMD);
        discInventory.addDirectory(volumeNumber, dirPath, 0, null);

        handleIncremental(destination, sourceDirCF, sourceMD);

    }
	
	/**
	 * When this returns false, backupFile hands the source file itself to the burn volume instead
	 * of a staged copy.
	 */
	protected boolean shouldPrestageFile(MacOSXClientFile sourceFile, MacOSXFileMetaData sourceMD)
	{
		if (alwaysPrestage)
			return true;
		
		return false;
	}

	/**
	 * Chooses between splitting, burning and advancing to a new disc, or placing the file whole on
	 * the current disc, then records the result in the inventory.
	 */
	@Override
    public void backupFile(BackupSrc source, ClientFile sourceFileCF, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException
    {
		boolean splitFile = false;
		MacOSXClientFile sourceFile = (MacOSXClientFile)sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)sourceFile.getMetaData();
		createParentDirectoryIfNeeded(sourceFileCF);
		boolean compress = MacOSXLocalBackupServerUtils.shouldCompressDestination(sourceFile, sourceMD, destination, logger);
		FilePath destinationPath = getDestinationPath(sourceFile, compress, false);
		progress.setProgressFile(sourceFile);
		FilePath filePath = currentRootPath.getChild(sourceFileCF.getBackupPartialPath());

		// Only files that would fill or overflow the current disc enter this block; smaller files
		// go straight to the whole-file path below.
		if (burnVolume.getSpaceUsed() + sourceMD.getFileLength() >= currentSpaceAvailable)
		{
			MediaType loadedMedia = burnDevice.getMediaType();
			long minSizeToSplit = 0;
			// Only the presence of the MaxSessionSize preference matters here, not its value. When
			// it is set, minSizeToSplit stays 0 and every overflowing file is split if splitting
			// is enabled.
			boolean sessionSizeRestricted = (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.MaxSessionSize") != null);
			if (!sessionSizeRestricted)
			{
				if (loadedMedia.equals(MediaType.kMediaTypeCDR) || loadedMedia.equals(MediaType.kMediaTypeCDRW))
				{
					// The products are computed in int and fit: 60 * 1024 * 1024 = 62,914,560 and
					// 800 * 1024 * 1024 = 838,860,800. Media not listed keep a minimum of 0.
					minSizeToSplit = 60 * 1024 * 1024;	// 60MiB
				}
				if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusR) || loadedMedia.equals(MediaType.kMediaTypeDVDPlusRW))
				{
					minSizeToSplit = 400 * 1024 * 1024; // 400MiB
				}
				if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusRDoubleLayer))
				{
					minSizeToSplit = 800 * 1024 * 1024; // 800MiB
				}
			}

			if (((LocalCDDVDBackupDest)destination).isSplitLargeFiles())
			{
				// Example: a CD-R with 30MiB left and a 50MiB file. 30MiB is above 10MiB, but
				// 50MiB is not above 60MiB, so the file is not split now; the disc is burned below
				// instead.
				if (sessionSizeRestricted || 
					(((currentSpaceAvailable - burnVolume.getSpaceUsed()) > (10 * 1024 * 1024)) // We have at least 10MiB left
					&& ((sourceMD.getFileLength() > minSizeToSplit))))
				{
					splitFile = true;
				}
			}
			else
			{
				// With splitting off, the file is compared with a whole disc (totalSpaceAvailable)
				// rather than with the space remaining, so a file that fits on a fresh disc falls
				// through to burning.
				if (sourceMD.getFileLength() > totalSpaceAvailable)
				{
					logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFileCF.getAbsolutePath()}));
					throw new IOException("File too large for disc and spliiting disabled");
				}
			}
			if (!splitFile)
			{
				// The current disc is burned and a new volume started. totalSpaceAvailable is then
				// checked again, so a file larger than a whole disc is still split when splitting
				// is on, even if the first test rejected it.
				burnAndAdvanceToNextVolume(pauser, sourceFileCF);
				if (sourceMD.getFileLength() > totalSpaceAvailable)
				{
					if (((LocalCDDVDBackupDest)destination).isSplitLargeFiles())
					{
						splitFile = true;
					}
					else
					{
						logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFileCF.getAbsolutePath()}));
						throw new IOException("File too large for disc and spliiting disabled");
					}
				}
			}
		}
		if (splitFile)
		{
			// The split descriptor, rather than a staged file, receives the copy. It is given this
			// server and the pauser, and copies on the shared fileCopier are serialized by locking
			// it.
			LocalCDDVDSplitFileDescriptor sfDesc = new LocalCDDVDSplitFileDescriptor(sourceFile, compress, false, this, pauser);
			synchronized(fileCopier)
			{
				fileCopier.copyFile(sourceFile, false, sfDesc, compress, true, pauser, progress);
			}
			SplitFileSegmentInfo[] segmentInfo = (SplitFileSegmentInfo[]) sfDesc.getSegmentInfo();
			// A split copy must produce at least one segment; otherwise there is no first volume
			// to record.
			if (segmentInfo == null || segmentInfo.length == 0)
				throw new IOException("Segment info for "+sourceFile.getAbsolutePath()+" was 0 length or null");
			SegmentInfo[] simpleSegmentInfo = new SegmentInfo[segmentInfo.length];
			for (int curSegmentNum = 0; curSegmentNum < segmentInfo.length; curSegmentNum++)
				simpleSegmentInfo[curSegmentNum] = new SegmentInfo((MultiVolumeSplitFileSegmentInfo) segmentInfo[curSegmentNum]);
			int firstVolumeNum = ((MultiVolumeSplitFileSegmentInfo)segmentInfo[0]).getVolumeNum();
			// The file is recorded under the volume of its first segment, and the "splitFileInfo"
			// property holds every segment converted to SegmentInfo.
			discInventory.addFile(firstVolumeNum, filePath, 0, null).setProperty("splitFileInfo", simpleSegmentInfo);
		}
		else
		{
			MacOSXClientFile destFile;
			if (shouldPrestageFile(sourceFile, sourceMD))
			{
				// destinationPath reflects the compress flag, so a compressed copy lands in
				// staging under its compressed name.
				destFile = (MacOSXClientFile) currentStagingDir.getChild(destinationPath);
				synchronized(fileCopier)
				{
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
				}
			}
			else
			{
				// Without a staged copy no copier reports progress, so the whole length is added
				// here in one step.
				destFile = sourceFile;
				progress.updateProgress(sourceFile.totalLength());
			}
			MacOSXLocalBackupServerUtils.logCopy(logger, sourceFile, destFile, sourceMD);
			// Only an existing file is added to the burn volume and the inventory. A source or
			// copy that no longer exists leaves no entry, but handleIncremental below still runs.
			if (destFile.exists())
			{
				FilePath parentPath = filePath.getParent();
				burnVolume.createFile(parentPath, destFile);
				discInventory.addFile(volumeNumber, filePath, 0, null);
			}
		}
		handleIncremental(destination, sourceFile, sourceMD);
    }

	/**
	 * Delegates to the superclass, then logs each produced segment against the source's metadata.
	 * The casts require both the source and the segment file to be MacOSXClientFile objects.
	 */
	public SplitFileSegmentInfo advanceSegmentFile(ClientFile sourceFile, int segmentNum, boolean compress, boolean encrypt, 
			PauserControlleeIF pauser) throws IOException, AbortedException
	{
		SplitFileSegmentInfo returnInfo = super.advanceSegmentFile(sourceFile, segmentNum, compress, encrypt, pauser);
		MacOSXLocalBackupServerUtils.logCopy(logger, (MacOSXClientFile)sourceFile, (MacOSXClientFile) returnInfo.getSegmentFile(), (MacOSXFileMetaData)sourceFile.getMetaData());
		return returnInfo;
	}

	@Override
	public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException, AbortedException
    {
    }

	@Override
	public void deleteFile(ClientFile deleteFile, ClientFile checkFile,
	        ClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
    {
    }

	@Override
	public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess,
	        PauserControlleeIF pauser) throws IOException, AbortedException
    {
		// Nothing is written for clone destinations. The pause/abort check comes before any file
		// system or burn-volume work, so an abort leaves no partial info directory.
		if (destination.getOptions().isClone())
			return;
		pauser.checkPauseAndAbort();
		MacOSXClientFile sourceDir = (MacOSXClientFile)directoryToPostProcess;
		MacOSXClientFile destDir = (MacOSXClientFile) currentStagingDir.getChild(currentRootPath.getChild(sourceDir.getBackupPartialPath()));
        writeDirectoryInfo(sourceDir, destDir, pauser);
    }

	/**
	 * Lists the staging directory, creates the info directory in staging and on the burn volume,
	 * writes the XML file list into it, and adds that file to the burn volume. The listing is
	 * taken before infoDir is created, and the filter also drops an info directory left from an
	 * earlier pass.
	 */
	void writeDirectoryInfo(MacOSXClientFile sourceDir, MacOSXClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
    {
   		// Write the info directory with the list of files in the directory
        boolean recursive = true;

        String fileNames[] = destDir.list(new FilenameFilter(){

			public boolean accept(File dir, String name)
			{
				if (name.equals(((LocalBackupDest)destination).getInfoDirName())) // Don't include the existing info directory in the list
					return false;
				else
					return true;
			}});

        // File.list returns null when the path is not a readable directory. In that case the error
        // is logged and no info directory is created.
        if (fileNames == null)
        {
            logger.error(new ErrorLogMessage("Could not list files for directory {0} when writing directory info", new Serializable[]{destDir.getAbsolutePath()}));
            return;
        }
        ClientFile infoDir = (ClientFile) destDir.getChild(((LocalBackupDest)(destination)).getInfoDirName());
        infoDir.mkdir();
        FilePath backupPartialPath = sourceDir.getBackupPartialPath();
        FilePath infoDirPath = currentRootPath.getChild(backupPartialPath).getChild(((LocalBackupDest)(destination)).getInfoDirName());
        burnVolume.createDirectory(infoDirPath, infoDir.getMetaData());
        ClientFile fileListFile = (ClientFile) infoDir.getChild(((LocalBackupDest)(destination)).getFileListFileName());
        FileOutputStream outStream = new FileOutputStream(fileListFile);
        MacOSXBackupServerUtils.writeXMLInfo(destDir, fileNames, recursive, outStream, pauser);
        // The file is added to the burn volume only after writeXMLInfo has written its content
        // through outStream.
        burnVolume.createFile(infoDirPath, fileListFile);
    }

	@SuppressWarnings("deprecation")
	protected DiscBurning getDiscBurning() throws IOException
    {
		boolean debugToFile = false;
    	// Debug output is enabled only when the preference is exactly "Y"; a missing preference
    	// defaults to "N".
    	if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.debugCDDVDCommandsToFile", "N").equals("Y"))
    		debugToFile = true;
        MacOSXCDDVDWriter returnDiscBurning = new MacOSXCDDVDWriter(logger, null, debugToFile);
        return returnDiscBurning;
    }

	@Override
	protected FileCopy getFileCopier()
	{
		return new MacOSXFileCopy();
	}

	/**
	 * Builds the inventory for the new backup. A temporary inventory is created and opened, tagged
	 * with the generation number for versioned removable destinations, wrapped in an
	 * InventoryManager, and given a "metadata" property bound to the Mac OS X metadata class and
	 * its serialize and parse handlers.
	 */
	@Override
	protected void setupNewInventory(iGeekLogger logger) throws IOException
	{
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
		try
		{
			temporaryInventory.open();
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			// A corrupted temporary inventory is logged and then turned into an unchecked
			// InternalError, so backup setup stops here.
			throw new InternalError("Could not open inventory");
		}
		if (destination.getOptions().isVersionedRemovableDest())
			temporaryInventory.setProperty("versionedRemovableGenerationNum", new Integer(generationNum));
		newInventory = new InventoryManager(temporaryInventory, logger);
		newInventory.getInventory().addPropertyInfo(new PropertyInfo("metadata",
				fileMetaDataClass == null ? (fileMetaDataClass = classForName("com.qualatia.util.macos.macosx.MacOSXFileMetaData")) : fileMetaDataClass ,
						fileMetaDataSerializeHandlerClass == null ? (fileMetaDataSerializeHandlerClass = classForName("com.qualatia.util.macos.macosx.MacOSXFileMetaDataSerializeHandler")) : fileMetaDataSerializeHandlerClass,
								fileMetaDataParseHandlerClass == null ? (fileMetaDataParseHandlerClass = classForName("com.qualatia.util.macos.macosx.MacOSXFileMetaDataParseHandler")) : fileMetaDataParseHandlerClass));
	}

	/**
	 * Two metadata values differ when the modification times are not equal or either fork length
	 * differs. Example: equal times and data lengths, but resource forks of 0 and 512 bytes,
	 * returns true.
	 */
	@Override
	protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
	{
	  	MacOSFileMetaData macOSFileMetaDataA = (MacOSFileMetaData)metaDataA;
		MacOSFileMetaData macOSFileMetaDataB = (MacOSFileMetaData)metaDataB;
		// When either side is missing, the result is "differs" unless the side present is a
		// directory. Two nulls therefore count as differing.
		if (macOSFileMetaDataA == null || macOSFileMetaDataB == null)
		{
			if (macOSFileMetaDataA != null && macOSFileMetaDataA.isDirectory())	// On missing info, don't copy directories
				return false;
			if (macOSFileMetaDataB != null && macOSFileMetaDataB.isDirectory())
				return false;
			return true;
		}
		if (!macOSFileMetaDataA.getModifyTime().equals(macOSFileMetaDataB.getModifyTime())
				|| !(macOSFileMetaDataA.getDataLength() == macOSFileMetaDataB.getDataLength())
				|| !(macOSFileMetaDataA.getResourceLength() == macOSFileMetaDataB.getResourceLength()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Walks the IORegistry down from the burner's entry: the DVD block storage driver, or else the
	 * CD one, then its single device. The partitions are reached either through an Apple partition
	 * scheme directly under the device, or through the Apple partition scheme under each CD track.
	 * Every partition whose Content is Apple_HFS and that has a BSD name is mapped to its mounted
	 * Volume. Each missing step yields an empty array, never null.
	 */
	@Override
	protected Volume[] getVolumesForMountedMedia(BurnDevice curBurnDevice)
	{
		ArrayList <Volume>returnList = new ArrayList<Volume>();
		String ioRegPath = ((MacOSXCDDVDDevice)curBurnDevice).getIORegPath();
		IORegistryEntry burnDeviceEntry = IORegistry.getIORegistry().lookupByIORegPath(ioRegPath);
		IORegistryEntry blockStorageDriverEntry = burnDeviceEntry.getChildByName("IOService", "IODVDBlockStorageDriver");
		if (blockStorageDriverEntry == null)
			blockStorageDriverEntry = burnDeviceEntry.getChildByName("IOService", "IOCDBlockStorageDriver");
		if (blockStorageDriverEntry == null)
			return new Volume[0];
		IORegistryEntry driverChildren[] = blockStorageDriverEntry.getChildren("IOService");
		if (driverChildren == null || driverChildren.length != 1)
			return new Volume[0];	// No single device entry under the driver
		IORegistryEntry deviceEntry = driverChildren[0];
		if (deviceEntry != null)
		{
			IORegistryEntry partitionMapEntries[] = null;
			IORegistryEntry dvdPartionMapEntry = deviceEntry.getChildByName("IOService", "IOApplePartitionScheme");
			if (dvdPartionMapEntry != null)
			{
				partitionMapEntries = new IORegistryEntry[] {dvdPartionMapEntry};
			}
			else
			{
				IORegistryEntry cdPartitionSchemeEntry = deviceEntry.getChildByName("IOService", "IOCDPartitionScheme");
				if (cdPartitionSchemeEntry != null)
				{
					IORegistryEntry cdPartitionSchemeChildren[] = cdPartitionSchemeEntry.getChildren();
					// One slot per CD track; a track without an Apple partition scheme leaves its
					// slot null, and the loop below skips it.
					partitionMapEntries = new IORegistryEntry[cdPartitionSchemeChildren.length];
					for (int curPartitionMapNum = 0; curPartitionMapNum < cdPartitionSchemeChildren.length; curPartitionMapNum++)
					{
						partitionMapEntries[curPartitionMapNum] = cdPartitionSchemeChildren[curPartitionMapNum].getChildByName("IOService", "IOApplePartitionScheme");
					}
				}
			}
			if (partitionMapEntries != null)
			{
				for (int curPartitionMapEntryNum = 0; curPartitionMapEntryNum < partitionMapEntries.length; curPartitionMapEntryNum++)
				{
					if (partitionMapEntries[curPartitionMapEntryNum] == null)
						continue;	// Track without an Apple partition scheme
					IORegistryEntry partitionEntries[] = partitionMapEntries[curPartitionMapEntryNum].getChildren("IOService");
					for (int curPartitionEntryNum = 0; curPartitionEntryNum < partitionEntries.length; curPartitionEntryNum++)
					{
						IORegistryEntry curPartitionEntry = partitionEntries[curPartitionEntryNum]; 
						String contentString = (String)curPartitionEntry.getProperty("Content");
						if (contentString != null)
						{
							if (contentString.equals("Apple_HFS"))
							{
								String bsdDevName = (String)curPartitionEntry.getProperty("BSD Name");
								if (bsdDevName != null)
								{
									// Partitions that are not mounted return null from the volume
									// manager and are left out of the result.
									Volume mountedVolume = ((MacOSXVolumeManager)SystemInfo.getSystemInfo().getVolumeManager()).getVolumeForBSDDevName(bsdDevName);
									if (mountedVolume != null)
										returnList.add(mountedVolume);
								}
							}
						}
					}
				}
			}
		}
		Volume [] returnSet = new Volume[returnList.size()];
		returnSet = returnList.toArray(returnSet);
		return returnSet;
	}
	
	/**
	 * Unlike backupFile, this always stages a copy. As there, splitting depends on the
	 * split-large-files option, and without it a file larger than a whole disc is rejected.
	 */
	@Override
	public void backupEncryptedFile(BackupSrc source, ClientFile sourceFileCF, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser) throws IOException, AbortedException
    {
		boolean splitFile = false;
		MacOSXClientFile sourceFile = (MacOSXClientFile)sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)sourceFile.getMetaData();
		createParentDirectoryIfNeeded(sourceFileCF);
		boolean compress = MacOSXLocalBackupServerUtils.shouldCompressDestination(sourceFile, sourceMD, destination, logger);
		boolean encrypt = true;
		// 4L makes the limit a long. Computed in int, 4 * 1024 * 1024 * 1024 would overflow to 0
		// and every file would match.
		if (sourceMD.getDataLength() >= 4L * 1024 * 1024 * 1024 || sourceMD.getResourceLength() >= 4L * 1024 * 1024 * 1024)		// Forks of 4GiB or more are not encrypted
		{
			logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}", new Serializable[]{sourceFile.getAbsolutePath()}));
			encrypt = false;
		}
		if (sourceMD.getFileType() != 1)				// We only encrypt regular files
			encrypt = false;
		// The destination name depends on both compress and encrypt, so it is computed only after
		// both flags are final.
		FilePath destinationPath = getDestinationPath(sourceFile, compress, encrypt);
		progress.setProgressFile(sourceFile);
		FilePath filePath = currentRootPath.getChild(sourceFileCF.getBackupPartialPath());

		if (burnVolume.getSpaceUsed() + sourceMD.getFileLength() >= currentSpaceAvailable)
		{
			MediaType loadedMedia = burnDevice.getMediaType();
			long minSizeToSplit = 0;
			// Unlike backupFile, a set MaxSessionSize preference only leaves minSizeToSplit at 0;
			// splitting still needs more than 10MiB left on the disc.
			if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.MaxSessionSize") == null)
			{
				if (loadedMedia.equals(MediaType.kMediaTypeCDR) || loadedMedia.equals(MediaType.kMediaTypeCDRW))
				{
					minSizeToSplit = 60 * 1024 * 1024;	// 60MiB
				}
				if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusR) || loadedMedia.equals(MediaType.kMediaTypeDVDPlusRW))
				{
					minSizeToSplit = 400 * 1024 * 1024; // 400MiB
				}
				if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusRDoubleLayer))
				{
					minSizeToSplit = 800 * 1024 * 1024; // 800MiB
				}

			}

			// Example: with 8MiB left, any file goes to the next disc. With splitting on and 20MiB
			// left, a 100MiB file on a CD-R is split.
			boolean splitLargeFiles = ((LocalCDDVDBackupDest)destination).isSplitLargeFiles();
			if (splitLargeFiles && (((currentSpaceAvailable - burnVolume.getSpaceUsed()) > (10 * 1024 * 1024)) // We have at least 10MiB left
					&& ((sourceMD.getFileLength() > minSizeToSplit))))
			{
				splitFile = true;
			}
			else if (!splitLargeFiles && sourceMD.getFileLength() > totalSpaceAvailable)
			{
				logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFileCF.getAbsolutePath()}));
				throw new IOException("File too large for disc and spliiting disabled");
			}
			else
			{
				// Reached with splitting on but too little room, or too small a file, to split
				// here, or with splitting off and a file that fits a fresh disc. After the burn,
				// only a file larger than a whole disc is split; with splitting off that case has
				// already thrown above.
				burnAndAdvanceToNextVolume(pauser, sourceFileCF);
				splitFile = sourceMD.getFileLength() > totalSpaceAvailable;
			}
		}
		if (splitFile)
		{
			LocalCDDVDSplitFileDescriptor sfDesc = new LocalCDDVDSplitFileDescriptor(sourceFile, compress, encrypt, this, pauser);
			synchronized(fileCopier)
			{
				// The copier writes either encrypted or plain data into the split descriptor, so
				// the segments carry whatever form destinationPath was chosen for.
				if (encrypt)
					fileCopier.encryptFile(sourceFile, sfDesc, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, sfDesc, compress, true, pauser, progress);
			}
			SplitFileSegmentInfo[] segmentInfo = (SplitFileSegmentInfo[]) sfDesc.getSegmentInfo();
			SegmentInfo[] simpleSegmentInfo = new SegmentInfo[segmentInfo.length];
			for (int curSegmentNum = 0; curSegmentNum < segmentInfo.length; curSegmentNum++)
				simpleSegmentInfo[curSegmentNum] = new SegmentInfo((MultiVolumeSplitFileSegmentInfo) segmentInfo[curSegmentNum]);
			int firstVolumeNum = ((MultiVolumeSplitFileSegmentInfo)segmentInfo[0]).getVolumeNum();
			discInventory.addFile(firstVolumeNum, filePath, 0, null).setProperty("splitFileInfo", simpleSegmentInfo);
		}
		else
		{
			MacOSXClientFile destFile;
			// The file is always staged here, because the encrypted or compressed form must exist
			// as a file before it is added to the burn volume.
			destFile = (MacOSXClientFile) currentStagingDir.getChild(destinationPath);
			synchronized(fileCopier)
			{
				if (encrypt)
					fileCopier.encryptFile(sourceFile, destFile, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
			}
			MacOSXLocalBackupServerUtils.logCopy(logger, sourceFile, destFile, sourceMD);
			FilePath parentPath = filePath.getParent();
			burnVolume.createFile(parentPath, destFile);
			discInventory.addFile(volumeNumber, filePath, 0, null);
		}
		handleIncremental(destination, sourceFile, sourceMD);
    }
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * it as the cause. This lets the lookups sit inside the field-assigning expressions of
	 * setupNewInventory.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
