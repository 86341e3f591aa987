/*
 * Mac OS X version of a CD/DVD backup server that writes each backed-up directory and file into
 * the current burn volume and records it in the disc inventory under the current volume number.
 * When a file does not fit on the loaded disc, the disc is burned and the next one started, or the
 * file is split into segments across discs. Directories are mirrored in a staging directory, and
 * after their contents are handled an XML listing is written into an info directory on both
 * staging and disc. The class also sets up a new inventory with handlers for Mac metadata,
 * compares metadata for incremental runs, and walks the IORegistry to find HFS volumes mounted
 * from a burn device. Each backup method creates missing parent directories first and calls
 * handleIncremental last.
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
import com.qualatia.util.XMLUtils;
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
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class MacOSXLocalCDDVDBackupServer extends LocalCDDVDBackupServer
{
	/**
	 * Class objects for the inventory's "metadata" property, shared by all instances; each is null
	 * until setupNewInventory first resolves it through classForName, then reused.
	 */
	static Class fileMetaDataClass, fileMetaDataSerializeHandlerClass, fileMetaDataParseHandlerClass;
	public MacOSXLocalCDDVDBackupServer(LocalBackupDest inDestination,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			iGeekLogger inLogger, BackupServerProgressIndicator inProgress, boolean inReadOnly)
			throws IOException, KeysDontMatchException
	{
		super(inDestination, versionTime, incrementalLevel, trashCanOwner, inLogger, inProgress, inReadOnly);
	}

	/**
	 * A destination that is neither incremental nor versioned removable backs up every file;
	 * otherwise the decision goes to shouldBackupForIncremental with the file's Mac metadata and
	 * null as the fourth argument. The casts require Mac OS X client files and metadata.
	 */
	public boolean backupRequired(BackupSrc source,
			ClientFile fileToCheck) throws IOException
	{
		if (!destination.getOptions().isIncremental() && !destination.getOptions().isVersionedRemovableDest())
			return true;
		
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)fileToCheck.getMetaData();
		return shouldBackupForIncremental(source,(MacOSXClientFile)fileToCheck, sourceMD, null, logger);
	}

	public FileCopyQueue restoreFiles(RestoreDescription filesToRestore,
			PauserControllerIF pauser) throws IOException, AbortedException
	{
		return null;
	}

	/**
	 * Stores the totals and passes them to the progress indicator, so later progress updates have
	 * a whole to measure against.
	 */
	public void setOverallBackupStats(int inTotalFiles, long inTotalBytes)
	{
		totalFiles = inTotalFiles;
		totalBytes = inTotalBytes;
		progress.setTotalFilesToBeBackedup(totalFiles);
		progress.setTotalBytesToBeBackedup(totalBytes);
	}

	public boolean supportsSegmentCheck()
	{
		return false;
	}

	/**
	 * Gives a source directory a staging mirror, a directory entry on the burn volume and an
	 * inventory entry, in that order, and then hands it to handleIncremental.
	 */
	public void backupDirectory(BackupSrc source, ClientFile sourceDirCF, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		FilePath backupPartialPath = sourceDirCF.getBackupPartialPath();
		FilePath dirPath = currentRootPath.getChild(backupPartialPath);
		createParentDirectoryIfNeeded(sourceDirCF);
		// A partial path with zero components is the root of the source; it only gets an inventory
		// entry, with no staging mirror, burn entry or incremental handling.
		if (backupPartialPath.getNumComponents() == 0)
		{
			discInventory.addDirectory(volumeNumber, dirPath, 0, null);
			return;	// We don't need to backup the root
		}
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceDirCF.getMetaData();
		
		// The staging mirror is what postProcessDirectory later lists to write the info directory;
		// metadata is copied only when the mirror is newly made, so an existing mirror keeps its
		// own.
		ClientFile prestagingDir = currentStagingDir.getChild(dirPath);
		if (!prestagingDir.exists())
		{
			prestagingDir.mkdir();
			prestagingDir.setMetaData(sourceDirCF.getMetaData());
		}
		
		burnVolume.createDirectory(dirPath, sourceMD);
		discInventory.addDirectory(volumeNumber, dirPath, 0, null);
		
		handleIncremental(destination, sourceDirCF, sourceMD);
	}
	
	/**
	 * Prestaging depends only on the alwaysPrestage flag; the file and metadata arguments are not
	 * consulted here, though a subclass may override this.
	 */
	protected boolean shouldPrestageFile(MacOSXClientFile sourceFile, MacOSXFileMetaData sourceMD)
	{
		if(alwaysPrestage)
			return true;
		
		return false;
	}
	
	/**
	 * Places one unencrypted file on disc: either whole on the current or next volume, burned from
	 * the source or from a staged copy, or split into segments across volumes.
	 */
	public void backupFile(BackupSrc source, ClientFile sourceFileCF, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException
	{
		boolean splitFile = false;
		MacOSXClientFile sourceFile = (MacOSXClientFile) sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFile.getMetaData();

		createParentDirectoryIfNeeded(sourceFileCF);
    
    	// The compression choice feeds the staged file name; filePath, in contrast, is the file's
    	// path on disc under the current root.
    	boolean compress = MacOSXLocalBackupServerUtils.shouldCompressDestination(sourceFile, sourceMD, destination, logger);
		FilePath destinationPath = getDestinationPath(sourceFile, compress, false);
    	progress.setProgressFile(sourceFile);
    	FilePath filePath = currentRootPath.getChild(sourceFileCF.getBackupPartialPath());
    	
    	// The file overflows the disc when used plus length reaches the space left. Example: 650
    	// MB used, 700 MB available, a 60 MB file gives 710 >= 700, so this branch runs.
    	if (burnVolume.getSpaceUsed()+sourceMD.getFileLength() >= currentSpaceAvailable)
    	{
    		MediaType loadedMedia = burnDevice.getMediaType();
    		long minSizeToSplit = 0;
    		// Minimum split sizes apply only when no MaxSessionSize preference is set; other media
    		// types, or a set preference, leave the minimum at 0, so any size qualifies.
    		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.MaxSessionSize") == null)
    		{
    			if (loadedMedia.equals(MediaType.kMediaTypeCDR) || loadedMedia.equals(MediaType.kMediaTypeCDRW))
    				minSizeToSplit = 60L*1024*1024;
    			if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusR) || loadedMedia.equals(MediaType.kMediaTypeDVDPlusRW))
    				minSizeToSplit = 400L*1024*1024;
    			if (loadedMedia.equals(MediaType.kMediaTypeDVDPlusRDoubleLayer))
    				minSizeToSplit = 800L*1024*1024;
    		}
    		if (((LocalCDDVDBackupDest)destination).isSplitLargeFiles())
    		{

        		// Splitting starts on the current disc only if more than 10 MB is still free there
        		// and the file is above the minimum. Example: a CD-R with 40 MB free and a 100 MB
        		// file (over 60 MB) is split; a 50 MB file is not.
        		if (currentSpaceAvailable - burnVolume.getSpaceUsed() > 10*1024*1024 && sourceMD.getFileLength() > minSizeToSplit)
        		{
            		splitFile = true;    			
        		}
    		}
    		else
    		{
    			// With splitting off, a file larger than a whole disc can never fit, so it fails
    			// with an IOException before the current disc is burned.
    			if (sourceMD.getFileLength() > totalSpaceAvailable)
    			{
    				logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFileCF.getAbsolutePath()}));
    				throw new IOException("File too large for disc and spliiting disabled");
    			}

    		}
    		if (!splitFile)
    		{
    			// Burns the current disc and moves to the next volume, so the checks after this
    			// measure the file against an empty disc.
    			burnAndAdvanceToNextVolume(pauser, sourceFileCF);

    			// This is also reached when splitting is enabled but declined; a file larger than a
    			// whole disc is then split from the new disc on.
    			if (sourceMD.getFileLength() > totalSpaceAvailable && ((LocalCDDVDBackupDest)destination).isSplitLargeFiles())
    				splitFile = true;
    			else if (sourceMD.getFileLength() > totalSpaceAvailable)
    			{
    				logger.error(new ErrorLogMessage("{0} is larger than space available on disc and splitting is disabled, skipping", new Serializable[]{sourceFileCF.getAbsolutePath()}));
    				throw new IOException("File too large for disc and spliiting disabled");
    			}
    		}
    	}

    	if (splitFile)
    	{
    		// The split descriptor is given this server and the pauser; the copier writes segments
    		// through it instead of into a single staged file.
    		LocalCDDVDSplitFileDescriptor sfDesc = new LocalCDDVDSplitFileDescriptor(sourceFile, this, pauser);
    	     
    	    // Copies go through the shared fileCopier one at a time by locking on it.
    	    synchronized(fileCopier)
    	    {
    	    	fileCopier.copyFile(sourceFile, false, sfDesc, compress, true, pauser, progress);
    	    }

        	// Segment details are converted to SegmentInfo and stored as "splitFileInfo" on one
        	// inventory entry, filed under the volume of segment 0; this expects at least one
        	// segment.
        	SplitFileSegmentInfo [] segmentInfo = sfDesc.getSegmentInfo();
        	SegmentInfo [] simpleSegmentInfo = new SegmentInfo[segmentInfo.length];
        	for (int curSegmentNum = 0; curSegmentNum < segmentInfo.length; curSegmentNum++)
        		simpleSegmentInfo[curSegmentNum] = new SegmentInfo((MultiVolumeSplitFileSegmentInfo)segmentInfo[curSegmentNum]);
        	int firstVolumeNum = ((MultiVolumeSplitFileSegmentInfo)segmentInfo[0]).getVolumeNum();
        	discInventory.addFile(firstVolumeNum, filePath, 0, null).setProperty("splitFileInfo", simpleSegmentInfo);
    	}
    	else
    	{
			MacOSXClientFile destFile;
			// No space issues, copy the file to the temp
			if (shouldPrestageFile(sourceFile, sourceMD))
			{
				// The staged copy goes under the staging directory at the destination path, which
				// reflects the compression choice.
				destFile = (MacOSXClientFile) currentStagingDir.getChild(destinationPath);
			  
				synchronized(fileCopier)
				{
					fileCopier.copyFile(sourceFile, false, destFile, compress, true, pauser, progress);
				}
			}
			else
			{
				// Without prestaging the source itself is burned, so progress is advanced here by
				// its full length because no copy reported it.
				destFile = sourceFile;
				progress.updateProgress(sourceFile.totalLength());	// Don't double count if it was just copied
			}
	
			MacOSXLocalBackupServerUtils.logCopy(logger, sourceFile, destFile, sourceMD);
			
			FilePath parentPath = filePath.getParent();
			burnVolume.createFile(parentPath, destFile);
			discInventory.addFile(volumeNumber, filePath, 0, null);
    	}
    	
		// Runs for both whole and split files, after the inventory entry is added.
		handleIncremental(destination, sourceFile, sourceMD);
	}

	/**
	 * Lets the superclass open the next segment, then logs the copy into that segment file using
	 * the source's metadata; both files must be Mac OS X client files.
	 */
	@Override
	public SplitFileSegmentInfo advanceSegmentFile(ClientFile sourceFile,
			int segmentNum, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		SplitFileSegmentInfo returnInfo = super.advanceSegmentFile(sourceFile, segmentNum, pauser);
		MacOSXLocalBackupServerUtils.logCopy(logger, (MacOSXClientFile)sourceFile, (MacOSXClientFile)returnInfo.getSegmentFile(), (MacOSXFileMetaData)sourceFile.getMetaData());
		return returnInfo;
	}

	public void deleteDirectory(ClientFile directoryToDelete, PauserControlleeIF pauser) throws IOException, AbortedException
	{
	}

	/**
	 * Nothing is removed; the inventory and burn volume are left unchanged.
	 */
	public void deleteFile(ClientFile deleteFile, ClientFile checkFile, ClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// Files are never deleted from this destination
	}

	public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess, PauserControlleeIF pauser) throws IOException, AbortedException
    {
		if (destination.getOptions().isClone())
		{
			return; // Clone backups don't get directory info
		}
    	// May throw AbortedException, in which case no directory info is written.
    	pauser.checkPauseAndAbort();
    	MacOSXClientFile sourceDir = (MacOSXClientFile)directoryToPostProcess;
    	// Finds the staging mirror made by backupDirectory for this source directory.
    	MacOSXClientFile destDir = (MacOSXClientFile)currentStagingDir.getChild(currentRootPath.getChild(sourceDir.getBackupPartialPath()));
    	writeDirectoryInfo(sourceDir, destDir);
    }

	/**
	 * Builds an XML list of the staging mirror's entries, saves it into an info directory inside
	 * the mirror, and adds both the info directory and the list file to the burn volume. The
	 * directory is created on the burn volume before the file is placed under it. The listing
	 * comes from the staging mirror, not from the source directory.
	 */
	void writeDirectoryInfo(final MacOSXClientFile sourceDir, MacOSXClientFile destDir)
	throws IOException
	{
		String[] fileNames = destDir.list(new FilenameFilter(){

			public boolean accept(File dir, String name)
			{
				if (name.equals(((LocalBackupDest)destination).getInfoDirName()))
					return false;
				return true;
			}});

		// The info dir itself is left out of the listing
		if (fileNames == null)
		{
			// A null listing is logged and the method returns without writing info or throwing.
			logger.error(new ErrorLogMessage("Could not list files for directory {0} when writing directory info", new Serializable[]{destDir.getAbsolutePath()}));
			return;
		}
		Document filesListDoc = MacOSXBackupServerUtils.createXMLInfo(destDir, fileNames, true);
		ClientFile infoDir = destDir.getChild(((LocalBackupDest)destination).getInfoDirName());
		// The mkdir result is not checked; an info directory that already exists is simply reused.
		infoDir.mkdir();   
		FilePath backupPartialPath = sourceDir.getBackupPartialPath();
		FilePath infoDirPath = currentRootPath.getChild(backupPartialPath).getChild(((LocalBackupDest)destination).getInfoDirName());
		
		burnVolume.createDirectory(infoDirPath, infoDir.getMetaData());
		ClientFile fileListFile = infoDir.getChild(((LocalBackupDest)destination).getFileListFileName());
		
		XMLUtils.serializeToFile(filesListDoc, fileListFile);
		burnVolume.createFile(infoDirPath, fileListFile);
	}
	
	/**
	 * Command debugging to file is on only when the preference is exactly "Y"; a missing
	 * preference defaults to "N". A new writer is built on each call.
	 */
	protected DiscBurning getDiscBurning() throws IOException
	{
		boolean debugToFile = false;
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.debugCDDVDCommandsToFile", "N").equals("Y"))
			debugToFile = true;
		return new MacOSXCDDVDWriter(logger, null, debugToFile);
	}
	
	/**
	 * Returns a new Mac OS X copier on each call.
	 */
	protected FileCopy getFileCopier()
	{
		return new MacOSXFileCopy();
	}

	/**
	 * Creates and opens a temporary inventory, tags it with the generation number when the
	 * destination is versioned removable, wraps it in an InventoryManager, and registers how Mac
	 * metadata is stored in it.
	 */
	protected void setupNewInventory(iGeekLogger logger)
	throws IOException
	{
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
		try
		{
			temporaryInventory.open();
		} catch (CorruptedFileException e)
		{
			// Logged through log4j for this class rather than through the logger passed in.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			// For a new temporary inventory, this should never happen
			throw new InternalError("Could not open inventory");
		}
		if (destination.getOptions().isVersionedRemovableDest())
			temporaryInventory.setProperty("versionedRemovableGenerationNum", new Integer(generationNum));
		
		newInventory = new InventoryManager(temporaryInventory, logger);
		// Each handler class is resolved by name on first use and cached in its static field; a
		// missing class ends this with NoClassDefFoundError.
		newInventory.getInventory().addPropertyInfo(new PropertyInfo("metadata", 
				fileMetaDataClass != null ? fileMetaDataClass : (fileMetaDataClass = classForName("com.qualatia.util.macos.macosx.MacOSXFileMetaData")), 
				fileMetaDataSerializeHandlerClass != null ? fileMetaDataSerializeHandlerClass : (fileMetaDataSerializeHandlerClass = classForName("com.qualatia.util.macos.macosx.xmlserial.serializers.MacOSXFileMetaDataSerializeHandler")), 
				fileMetaDataParseHandlerClass != null ? fileMetaDataParseHandlerClass : (fileMetaDataParseHandlerClass = classForName("com.qualatia.util.macos.macosx.xmlserial.parsehandlers.MacOSXFileMetaDataParseHandler"))));
	}
	
    /**
     * With both sides present they match only if modify time, data fork length and resource fork
     * length are all equal. With one side missing, a directory on the other side counts as
     * unchanged and a file as changed; with both missing the result is true. Example: A is a
     * directory and B is null, giving false.
     */
    protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB)
    {
        MacOSFileMetaData macOSFileMetaDataA = (MacOSFileMetaData)metaDataA;
        MacOSFileMetaData macOSFileMetaDataB = (MacOSFileMetaData)metaDataB;
        if (macOSFileMetaDataA != null && macOSFileMetaDataB != null)
        {
            if (macOSFileMetaDataA.getModifyTime().equals(macOSFileMetaDataB.getModifyTime()) 
            		&& macOSFileMetaDataA.getDataLength() == macOSFileMetaDataB.getDataLength()
            		&& macOSFileMetaDataA.getResourceLength() == macOSFileMetaDataB.getResourceLength())
                return false;
            return true;	// Only modify time and fork lengths are compared
        }
        if (macOSFileMetaDataA != null)
        {
            if (macOSFileMetaDataA.isDirectory())
                return false;
        }
        
        if (macOSFileMetaDataB != null)
        {
            if (macOSFileMetaDataB.isDirectory())
                return false;
        }
        return true;
    }
    
    /**
     * Walks the IORegistry below the burn device: its DVD block storage driver, or else its CD
     * driver, then that driver's single child, then Apple partition schemes, collecting mounted
     * volumes for HFS partitions. Returns an empty array when no driver is found or the driver
     * does not have exactly one child.
     */
    protected Volume[] getVolumesForMountedMedia(BurnDevice curBurnDevice)
    {
    	ArrayList<Volume> returnList = new ArrayList<Volume>();
    	
    	String ioRegPath = ((MacOSXCDDVDDevice)curBurnDevice).getIORegPath();
    	IORegistryEntry burnDeviceEntry = IORegistry.getIORegistry().lookupByIORegPath(ioRegPath);
    	
    	IORegistryEntry blockStorageDriverEntry = burnDeviceEntry.getChildByName("IOService", "IODVDBlockStorageDriver");
    	if (blockStorageDriverEntry == null)
    		blockStorageDriverEntry = burnDeviceEntry.getChildByName("IOService", "IOCDBlockStorageDriver");
    	if (blockStorageDriverEntry == null)
    		return new Volume[0];
    	
    	IORegistryEntry [] driverChildren = blockStorageDriverEntry.getChildren("IOService");
    	// Zero or several children under the driver leave no single media entry to follow, so an
    	// empty array is returned.
    	if (driverChildren == null || driverChildren.length != 1)
    		return new Volume[0];
    	IORegistryEntry deviceEntry = driverChildren[0];
    	
    	if (deviceEntry != null)
    	{
    		int curPartitionMapEntryNum = 0;
    		IORegistryEntry [] partitionMapEntries = null;
    		// An Apple partition scheme directly under the media is used as the only map;
    		// otherwise each child of a CD partition scheme is checked for its own Apple scheme.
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
    				IORegistryEntry [] cdPartitionSchemeChildren = cdPartitionSchemeEntry.getChildren();
    				partitionMapEntries = new IORegistryEntry[cdPartitionSchemeChildren.length];
    				for (int curPartitionMapNum = 0; curPartitionMapNum < cdPartitionSchemeChildren.length; curPartitionMapNum++)
    					partitionMapEntries[curPartitionMapNum] = cdPartitionSchemeChildren[curPartitionMapNum]. getChildByName("IOService", "IOApplePartitionScheme");
    			}
    		}
    		if (partitionMapEntries != null)
    		{
    			for (curPartitionMapEntryNum = 0; curPartitionMapEntryNum < partitionMapEntries.length; curPartitionMapEntryNum++)
    			{
	    			if (partitionMapEntries[curPartitionMapEntryNum] == null)
	    				continue;	// Track without an Apple partition scheme
	    			IORegistryEntry [] partitionEntries =partitionMapEntries[curPartitionMapEntryNum].getChildren("IOService");
	    			for (int curPartitionEntryNum = 0; curPartitionEntryNum < partitionEntries.length; curPartitionEntryNum++)
	    			{
	    				IORegistryEntry curPartitionEntry = partitionEntries[curPartitionEntryNum];
	    				String contentString = curPartitionEntry.getProperty("Content");
	    				// Only partitions whose Content is exactly "Apple_HFS" are considered; all
	    				// others are ignored.
	    				if (contentString != null && contentString.equals("Apple_HFS"))
	    				{
	    					String bsdDevName = curPartitionEntry.getProperty("BSD Name");
	    					if (bsdDevName != null)
	    					{
		    					// Maps the partition's BSD device name to a mounted volume;
		    					// partitions with no mounted volume are left out.
		    					Volume mountedVolume = ((MacOSXVolumeManager)SystemInfo.getSystemInfo().getVolumeManager()).getVolumeForBSDDevName(bsdDevName);
		    					if (mountedVolume != null)
		    						returnList.add(mountedVolume);
	    					}
	    				}
	    			}
    			}
    		}
    	}
    	
		Volume[] returnSet = new Volume[returnList.size()];
		returnSet = returnList.toArray(returnSet);
    	return returnSet;
    }

	/**
	 * Like backupFile, but the file is always staged and, when allowed, encrypted with the given
	 * keys before being burned or split.
	 */
	@Override
	public void backupEncryptedFile(BackupSrc source, ClientFile sourceFileCF,
									PublicKey publicKey, Key fileKey, PauserControlleeIF pauser)
			throws IOException, AbortedException
	{
		boolean splitFile = false;
		MacOSXClientFile sourceFile = (MacOSXClientFile) sourceFileCF;
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData) sourceFile.getMetaData();

		createParentDirectoryIfNeeded(sourceFileCF);

		boolean compress = MacOSXLocalBackupServerUtils.shouldCompressDestination(sourceFile, sourceMD, destination, logger);
		boolean encrypt = true;
		// 1L<<32 is 4,294,967,296 bytes; a data or resource fork of that size or larger turns
		// encryption off for the file.
		if (sourceMD.getDataLength() >= 1L<<32 || sourceMD.getResourceLength() >= (1L<<32))
		{
			// Forks of 4GB or more are not encrypted
			logger.warn(new WarnLogMessage("Cannot compress or encrypt files larger than 4GB (file = {0}", new Serializable[]{sourceFile.getAbsolutePath()}));
			encrypt = false;
		}
		// Only regular files are encrypted; any other type is copied without encryption.
		if (sourceMD.getFileType() != MacOSXFileMetaData.kRegularFileType)
		{
			encrypt = false;
		}

		// The encryption choice is passed along with compression, so the staged name reflects
		// both.
		FilePath destinationPath = getDestinationPath(sourceFile, compress, encrypt);
		progress.setProgressFile(sourceFile);
		FilePath filePath = currentRootPath.getChild(sourceFileCF.getBackupPartialPath());

		// Same overflow test and media-based minimum split sizes as in backupFile.
		if (burnVolume.getSpaceUsed()+sourceMD.getFileLength() >= currentSpaceAvailable)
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

			// As in backupFile, splitting depends on isSplitLargeFiles: without it a file larger
			// than a whole disc fails before the disc is burned, with it such a file is split
			// from the next disc on.
			boolean splitLargeFiles = ((LocalCDDVDBackupDest)destination).isSplitLargeFiles();
			// Splitting enabled but declined (10 MB or less free, or file at or below the minimum)
			// falls to the burn branch. Example: DVD+R with a 300 MB file, under 400 MB, so the
			// disc is burned and the file placed whole on the next one.
			if (splitLargeFiles && currentSpaceAvailable - burnVolume.getSpaceUsed() > 10*1024*1024 && sourceMD.getFileLength() > minSizeToSplit)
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
				burnAndAdvanceToNextVolume(pauser, sourceFileCF);
				// After burning, only a file larger than a whole disc is split; with splitting
				// off, the earlier check has already rejected such a file.
				splitFile = sourceMD.getFileLength() > totalSpaceAvailable;
			}
		}

		if (splitFile)
		{
			LocalCDDVDSplitFileDescriptor sfDesc = new LocalCDDVDSplitFileDescriptor(sourceFile, this, pauser);

			synchronized(fileCopier)
			{
				// The descriptor receives encrypted or plain segments, depending on the flags set
				// above.
				if (encrypt)
					fileCopier.encryptFile(sourceFile, sfDesc, publicKey, fileKey, compress, true, pauser, progress);
				else
					fileCopier.copyFile(sourceFile, false, sfDesc, compress, true, pauser, progress);
			}

			SplitFileSegmentInfo [] segmentInfo = sfDesc.getSegmentInfo();
			SegmentInfo [] simpleSegmentInfo = new SegmentInfo[segmentInfo.length];
			for (int curSegmentNum = 0; curSegmentNum < segmentInfo.length; curSegmentNum++)
				simpleSegmentInfo[curSegmentNum] = new SegmentInfo((MultiVolumeSplitFileSegmentInfo)segmentInfo[curSegmentNum]);
			// The inventory entry for a split file is filed under the volume that holds its first
			// segment.
			int firstVolumeNum = ((MultiVolumeSplitFileSegmentInfo)segmentInfo[0]).getVolumeNum();
			discInventory.addFile(firstVolumeNum, filePath, 0, null).setProperty("splitFileInfo", simpleSegmentInfo);
		}
		else
		{
			MacOSXClientFile destFile;
			// No space issues, copy the file to the temp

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

		// Incremental handling follows placement on disc, as in backupFile.
		handleIncremental(destination, sourceFile, sourceMD);
	}

	/**
	 * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
	 * original as cause, so callers need not declare a checked exception.
	 */
	static Class classForName(String className)
	{
		Class returnClass;
		try {
			returnClass = Class.forName(className);
			return returnClass;
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
