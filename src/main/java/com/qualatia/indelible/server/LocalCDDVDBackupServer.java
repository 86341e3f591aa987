/*
 * Backs up files to CD or DVD discs through a local burner by staging each disc's contents in a
 * prestaging directory, recording them in a burn volume, and burning that volume when it is full
 * or the backup ends. Construction opens the media set and checks that a burner exists.
 * `prepareToWriteFiles` then picks a device, creates the burn volume and gets a staging directory.
 * Subclasses copy files and directories into the staging directory through the abstract backup
 * methods. A file larger than the space left is split into segments, and each new segment burns
 * the current disc and moves to the next disc in the media set. `finalize` writes the info
 * directory, the disc inventory and the disc-info file, then burns the last disc.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.BackupFailedError;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.Executor;
import com.qualatia.indelible.client.executor.ExecutorStatus;
import com.qualatia.indelible.client.executor.NoSpaceForPrestagingError;
import com.qualatia.indelible.client.executor.PrestagingDirManager;
import com.qualatia.indelible.client.logging.UserAbortReason;
import com.qualatia.indelible.client.mediasets.MediaInfo;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.mediasets.MediaSetExhaustedException;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.BackupItem;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.client.operationqueue.InventorySerializeHandler;
import com.qualatia.indelible.client.operationqueue.PropertyInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.remote.RemoteDiscBurningImpl;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLDocParser;
import com.qualatia.util.xmlserial.XMLDocSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.crypto.KeyGenerator;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * A generic CDDVD backup server that will direct backups to a local 
 * CDDVD writer.
 * 
 */


public abstract class LocalCDDVDBackupServer extends BackupServerBase
{
	protected ExecutionEngine 						engine;
	protected ClientFile						currentStagingDir;
	protected Logger									logger;
	protected int											totalFiles;
	protected long										totalBytes;
	protected BackupServerProgressIndicator	progress;
	protected FileCopy								fileCopier;
	/**
	 * Bytes that may still go on the current disc, set by `selectBurnDevice` or by a limited
	 * prestaging area; it is the size asked for when getting a staging directory and the base of
	 * each segment's size limit.
	 */
	protected long										currentSpaceAvailable, totalSpaceAvailable;
	/**
	 * Index of the disc being filled, counted from 0 and raised by one each time the media set
	 * advances; it tags inventory entries and disc info.
	 */
	protected int											volumeNumber;
	/**
	 * When true, status reporting shows prestaging instead of the superclass's backing-up status.
	 */
	protected boolean										alwaysPrestage;
	public static final String				kDiscInfoRootNodeName = "discInfo";
	public static final String				kSplitFileInfo = "splitFileInfo";

	/**
	 * Root of this backup on the disc, including the destination folder name when one is set;
	 * `rootPath` keeps the bare destination root.
	 */
	public FilePath currentRootPath;

	public FilePath rootPath;

	protected FilePath curDirectory;

	protected BurnSetupProperties burnDeviceProperties; 
	protected BurnVolume burnVolume;
	protected DiscBurning discBurning;
	protected BurnDevice burnDevice;
	/**
	 * Media of the disc being filled, refreshed from the media set by `setBurnVolume`.
	 */
	private VolumeInfo curMediaInfo;
	/**
	 * Media of discs already burned in this run, written into each later disc's info so it can
	 * name the discs before it.
	 */
	private ArrayList otherMediaInfo;
	/**
	 * Inventory of the whole run across discs, held in temporary storage and written gzipped onto
	 * the info directory of the last disc by `finalize`.
	 */
	protected InventoryManager discInventory;
	/**
	 * Created only for password-protected destinations, where it makes a fresh 128-bit key for
	 * each file.
	 */
	private KeyGenerator aesKeyGenerator;

	/**
	 * Stays null until `setEncryptKey` is called; each encrypted file takes this key together with
	 * its own per-file key.
	 */
	protected PublicKey encryptKey = null;

	public LocalCDDVDBackupServer(LocalBackupDest inDestination, Date versionTime,
			int incrementalLevel,
			User trashCanOwner, iGeekLogger inLogger, BackupServerProgressIndicator inProgress,
			boolean inReadOnly) throws IOException, KeysDontMatchException 
			{
		super(inDestination, trashCanOwner);
		currentRootPath = getLocalCDDVDDest().getRootPath();
		rootPath = getLocalCDDVDDest().getRootPath();
		logger = inLogger;
		progress = inProgress;
		readOnly = inReadOnly;
		otherMediaInfo = new ArrayList();
		fileCopier = getFileCopier();
		discBurning = getDiscBurning();
		// The media set is opened before the current media is read, so `curMediaInfo` names the
		// disc this run starts on.
		getLocalCDDVDDest().getMediaSet().open();
		this.curMediaInfo = (VolumeInfo) getLocalCDDVDDest().getMediaSet().getCurrentMedia();

		// Without a burner nothing can be written. The burning service is closed here because the
		// constructor throws and `close` will never run.
		if (discBurning.getBurningDevices().length == 0)
		{
			discBurning.close();
			throw new IOException("No CD/DVD burn devices found");
		}
		BackupDestOption options = getLocalCDDVDDest().getOptions();
		String alwaysPrestageString = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.alwaysPrestage");
		// The preference matches any value starting with Y in either case, such as "yes" or "y".
		// Without it, prestaging follows the destination's setting and is also forced for
		// compressed or password-protected destinations.
		if (alwaysPrestageString != null && alwaysPrestageString.toUpperCase().startsWith("Y"))
			alwaysPrestage = true;
		else
			alwaysPrestage = getLocalCDDVDDest().isPrestage() || options.isCompressed() || options.isPasswordProtected();
		if (inDestination.getOptions().isPasswordProtected())
		{

			try {
				// "Rijndael" is the algorithm name the JCE also accepts for AES; a missing
				// provider is reported as an `InternalError` and not as a checked exception.
				aesKeyGenerator = KeyGenerator.getInstance("Rijndael");
				aesKeyGenerator.init(128);
			} catch (NoSuchAlgorithmException e) {
				throw new InternalError("Could not find key algorithm Rijndael - crypto libraries not loaded properly");
			}	
		}
	}

	public void prepareForBackup(BackupSrc curSrc, int incrementalLevel, iGeekLogger logger)
			throws IOException
			{
		// The disc inventory has to exist before the superclass prepares the backup, since later
		// steps add entries to it.
		setupDiscInventory(logger);
		super.prepareForBackup(curSrc, incrementalLevel, logger);
			}

	public void prepareToWriteFiles(PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		// The device and burn volume are chosen only once per server. Later discs get a device
		// from `burnAndAdvanceToNextVolume` and not from here.
		if (burnDevice == null)
		{
			try {
				selectBurnDevice(getLocalCDDVDDest().isUseMediaInDrive(), getLocalCDDVDDest().getMediaSet(), getLocalCDDVDDest().isMultipleSessions(), 0);
			} catch (AbortedException e1) {
				closeWriter();
				// A cancelled device choice is reported as its own exception. An abort while
				// creating the burn volume, below, is logged and passed on.
				throw new UserCancelledCDDVDWriterSelectionException();
			}
			try {
				setBurnVolume();
			} catch (AbortedException e) {
				closeWriter();
				logger.error(new ErrorLogMessage("Got AbortedException setting burn volume"), e);
				throw e;
			}
		}
		// A staging directory may already exist if `backupFileOrDirectory` ran first, and it is
		// not replaced.
		if (currentStagingDir == null)
		{
			setupPrestagingDir(pauser);
		}
	}

	public void setExecutionEngine(ExecutionEngine inExecEngine)
	{
		engine = inExecEngine;
	}

	public void advanceToNextVolume(PauserControlleeIF pauser, boolean prepareNextBurnVolume) throws IOException, MediaSetExhaustedException, AbortedException
	{
		// `advanceMedia` throws `MediaSetExhaustedException` before the counter changes, so on the
		// last disc of a set `volumeNumber` still names the disc just filled.
		getLocalCDDVDDest().getMediaSet().advanceMedia();
		volumeNumber++;
		// The root directory is recorded under the new volume number so every disc's part of the
		// inventory has its root entry.
		discInventory.addDirectory(volumeNumber, currentRootPath, BackupItem.kNoOperation, null);
		// When no further disc will be written, as from `finalize`, the old burn volume is only
		// closed and no new one is made.
		if (prepareNextBurnVolume)
			setBurnVolume();
		else
			if (burnVolume != null)
				burnVolume.close();
		// The staging directory is handed back but `currentStagingDir` still points at it.
		// `burnAndAdvanceToNextVolume` replaces it right away through `setupPrestagingDir`.
		PrestagingDirManager.getPrestagingDirManager().finishedWithPrestagingDir(currentStagingDir);
	}

	public void finalize(iGeekLogger logger, PauserControlleeIF pauser) throws IOException, AbortedException, KeysDontMatchException 
	{
		FilePath infoDirPath = FilePath.getFilePath("/").getChild(getLocalCDDVDDest().getInfoDirName());
		ClientFile infoDirCF = currentStagingDir.getChild(getLocalCDDVDDest().getInfoDirName());
		// Clone destinations skip the destination info files, but they still get the incremental
		// inventory and the disc inventory below.
		if (!destination.getOptions().isClone() )
		{
			if (!infoDirCF.exists())
				infoDirCF.mkdir();

			getLocalCDDVDDest().writeInfo(currentStagingDir);

			burnVolume.createDirectory(infoDirPath, infoDirCF.getMetaData());
			// `listClientFiles` can return null when the directory can't be read, and that is
			// turned into an `IOException` instead of burning a partial info directory.
			ClientFile []infoFiles = infoDirCF.listClientFiles();
			if (infoFiles == null)
				throw new IOException("Could not read children for "+infoDirCF.getAbsolutePath());
			for (int curInfoFile = 0; curInfoFile < infoFiles.length; curInfoFile++)
			{
				burnVolume.createFile(infoDirPath, infoFiles[curInfoFile]);
			}
		}
		// The incremental inventory goes into the same info directory. `createDirectory` is called
		// again here because the first block may have been skipped for a clone.
		if (destination.getOptions().isIncremental() || destination.getOptions().isVersionedRemovableDest())
		{
			if (!infoDirCF.exists())
				infoDirCF.mkdir();
			ClientFile inventoryFile = infoDirCF.getChild(getLocalCDDVDDest().getIncrementalInventoryFileName());
			writeIncrementalInventory(inventoryFile, logger, pauser);
			burnVolume.createDirectory(infoDirPath, infoDirCF.getMetaData());
			burnVolume.createFile(infoDirPath, inventoryFile);
		}
		finalizeDiscInventory(logger, pauser, progress);

		// A disc is burned only if something was added to the burn volume. Otherwise the run ends
		// without burning or advancing media.
		if (burnVolume.getNumberOfFilesAndDirectories() > 0)
		{
			burnVolume(burnDeviceProperties, true, pauser);
			try {
				// `advanceToNextVolume(pauser, false)` marks this media as used and closes the
				// burn volume. An exhausted media set is only logged, since nothing more needs
				// writing.
				advanceToNextVolume(pauser, false);
			} catch (MediaSetExhaustedException e) {
				logger.error(new ErrorLogMessage("Media set {0} has no more elements", new Serializable[]{getLocalCDDVDDest().getMediaSet().getName()}));
			}
		}
		super.finalize(logger, pauser);
	}

	protected void setupNewInventory(iGeekLogger logger) throws IOException
	{
	}

	public void backupFileOrDirectory(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser)
			throws IOException, AbortedException 
			{
		// Checked before each item so a pause or abort takes effect between files.
		pauser.checkPauseAndAbort();
		if (currentStagingDir == null)
		{
			setupPrestagingDir(pauser);
		}
		if (fileToBackup.isDirectory())
			backupDirectory(source, fileToBackup, pauser);
		else
		{
			// Each encrypted file gets its own symmetric key. The subclass receives that key
			// together with the destination's public key.
			if (destination.getOptions().isPasswordProtected())
			{
				// Generate a key for this file
				
				Key fileKey = aesKeyGenerator.generateKey();
				backupEncryptedFile(source, fileToBackup, encryptKey, fileKey, pauser);
			}
			else
			{
				backupFile(source, fileToBackup, pauser);
			}
		}
			}

	public abstract void backupDirectory(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser) throws IOException, AbortedException;

	public abstract void backupFile(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser)
			throws FileNotFoundException, IOException, AbortedException;

	public abstract void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup, PublicKey publicKey, Key fileKey, PauserControlleeIF pauser) throws IOException, AbortedException;

	public boolean backupRequired(BackupSrc source, ClientFile fileToCheck)
			throws IOException 
			{
		return false;
			}

	public void postProcessDirectory(BackupSrc source, ClientFile directoryToPostProcess,
			PauserControlleeIF pauser) throws IOException, AbortedException 
			{
	}

	public void close(boolean discardSession, PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		// The staging directory is handed back before the burner is closed. The media set is
		// closed last.
		if (currentStagingDir != null)
			PrestagingDirManager.getPrestagingDirManager().finishedWithPrestagingDir(currentStagingDir);
		closeWriter();
		this.getLocalCDDVDDest().getMediaSet().close();
	}

	public void setupPrestagingDir(PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		// Any previous directory is dropped first, so the loop always asks for space matching the
		// current `currentSpaceAvailable`.
		currentStagingDir = null;
		// Repeats until a directory is granted. Each pass checks for pause or abort, which is the
		// way out when the user stops the backup.
		while (currentStagingDir == null)
		{
			pauser.checkPauseAndAbort();
			try {
				currentStagingDir = PrestagingDirManager.getPrestagingDirManager().getPrestagingDir(currentSpaceAvailable, pauser);
			} catch (NoSpaceForPrestagingError e) {
				long prestagingSpaceAvailable = e.getSpaceAvailable();

				// The executor control returns an action code. 0 shrinks both space limits to what
				// the prestaging area can hold, so the next pass asks for less (for example
				// 2,000,000,000 becomes 800,000,000 if that is all there is). 1 rethrows the
				// error. 3 picks a burn device again with copy number 1, which resets the space
				// limits. Any other value just retries.
				int action = Executor.runningExecutor.getExecutorControlImpl().useLimitedPrestagingSpaceOK(currentSpaceAvailable, prestagingSpaceAvailable, e.getTotalSpaceAvailable(), trashCanOwner);
				switch (action)
				{
				case 0:
                    // OK, let's call back and see if we actually can use that
					totalSpaceAvailable = currentSpaceAvailable = e.getSpaceAvailable();
					break;
				case 1:
					throw e;
				case 3:
					// Here we want to select the burn device again
					LocalCDDVDBackupDest localCDDVDBackupDest = (LocalCDDVDBackupDest)destination;
					selectBurnDevice(false, localCDDVDBackupDest.getMediaSet(), localCDDVDBackupDest.isMultipleSessions(), 1);
					break;
				default:
					break;
				}
			}
		}
	}

	public void writeDiscInfo(DiscInfo discInfo, PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		FilePath infoDirPath = FilePath.getFilePath("/").getChild(getLocalCDDVDDest().getInfoDirName());
		ClientFile infoDirCF = currentStagingDir.getChild(getLocalCDDVDDest().getInfoDirName());
		ClientFile discInfoFile;

		// `mkdir` is called without checking its result, because the directory may already exist
		// from `finalize` or an earlier disc.
		infoDirCF.mkdir();
		discInfoFile = infoDirCF.getChild(getLocalCDDVDDest().getDiscInfoFileName());
		FileOutputStream outStream = new FileOutputStream(discInfoFile);
		XMLDocSerializer serializer = new XMLDocSerializer(kDiscInfoRootNodeName, new DiscInfoSerializeHandler());
		try {
			// A SAX failure is logged and reported as an IOException. The file is closed either way.
			serializer.serialize(outStream, discInfo, pauser);
		} catch (SAXException e) {
			logger.error(new ErrorLogMessage("Got SAXException writing discInfo file"), e);
			throw new IOException("Got SAXException writing discInfo file: " + e.getMessage());
		} finally {
			outStream.close();
		}
		burnVolume.createDirectory(infoDirPath, infoDirCF.getMetaData());
		burnVolume.createFile(infoDirPath, discInfoFile);
	}
	
	public DiscInfo readDiscInfo(PauserControlleeIF pauser) throws IOException, SAXException, AbortedException 
	{
		// Reads the copy in the staging directory and not the one on disc, so it only returns data
		// after `writeDiscInfo` has run for this staging directory.
		ClientFile infoDirCF = currentStagingDir.getChild(getLocalCDDVDDest().getInfoDirName());
		ClientFile discInfoFile = infoDirCF.getChild(getLocalCDDVDDest().getDiscInfoFileName());
		DiscInfoParseHandler discInfoParseHandler = new DiscInfoParseHandler();
		XMLDocParser parser = new XMLDocParser(kDiscInfoRootNodeName, discInfoParseHandler);
		FileInputStream inStream = new FileInputStream(discInfoFile);
		try {
			InputSource inSource = new InputSource(inStream);
			parser.parse(inSource, pauser);
		} finally {
			inStream.close();
		}
		return discInfoParseHandler.getValue();
	}
	
	public void setBurnVolume() throws IOException, AbortedException 
	{
		// The volume is named after the media that is current now, so call this after advancing
		// the media set and never before.
		curMediaInfo = (VolumeInfo) getLocalCDDVDDest().getMediaSet().getCurrentMedia();
		String mediaName = curMediaInfo.getMediaName();
		// Only one burn volume is open at a time; the previous one is closed before its
		// replacement is made.
		if (burnVolume != null)
			burnVolume.close();
		burnVolume = discBurning.createRecordableVolume(mediaName, null);
	}

	private void finalizeDiscInventory(iGeekLogger logger, PauserControlleeIF pauser, BackupServerProgressIndicator progress)throws IOException, FileNotFoundException, AbortedException
	{
		// Done again here so that the root info names the last disc even if no burn has happened
		// yet for it.
		discInventory.setRootInfo(volumeNumber, curMediaInfo.getMediaID().toString());
		FilePath infoDirPath = FilePath.getFilePath("/").getChild(getLocalCDDVDDest().getInfoDirName());
		ClientFile infoDirCF = currentStagingDir.getChild(getLocalCDDVDDest().getInfoDirName());
		infoDirCF.mkdir();
		ClientFile inventoryFile = infoDirCF.getChild(getLocalCDDVDDest().getInventoryFileName());
		GZIPOutputStream outStream = new GZIPOutputStream(new FileOutputStream(inventoryFile));
		XMLDocSerializer serializer = new XMLDocSerializer("inventory", new InventorySerializeHandler());
		// Pending inventory changes are flushed before the inventory is serialized, so the gzipped
		// XML includes them.
		discInventory.flush();
		try {
			serializer.serialize(outStream, discInventory.getInventory(), pauser);
		} catch (SAXException e) {
			logger.error(new ErrorLogMessage("Got a SAXException outputing inventory file"), e);
			throw new IOException("Got a SAXException outputing inventory file: " + e.getMessage());
		} finally {
			outStream.close();
		}
		// The inventory file is always written to staging, but it is added to the disc only if the
		// run backed up or removed at least one file.
		if (progress.getTotalFilesBackedUp() > 0 || progress.getTotalFilesRemoved() > 0)
		{
			burnVolume.createDirectory(infoDirPath, infoDirCF.getMetaData());
			burnVolume.createFile(infoDirPath, inventoryFile);
		}
	}

	private void setupDiscInventory(iGeekLogger logger) throws IOException
	{
		Inventory temporaryInventory = ObjectStorage.getInventoryStorage().createTemporaryInventory();
		try {
			temporaryInventory.open();
		} catch (CorruptedFileException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Could not create temporary inventory");
		}
		discInventory = new InventoryManager(temporaryInventory, logger);
		// Registers the property that segment records use, so split-file entries can be serialized
		// with the inventory.
		discInventory.getInventory().addPropertyInfo(new PropertyInfo(kSplitFileInfo, String.class, SplitFileInfoSerializeHandler.class, SplitFileInfoParseHandler.class));
	}

	public void setDecryptKey(PrivateKey newDecryptKey)
	{

	}

	public void setEncryptKey(PublicKey newEncryptKey)
	{
		encryptKey = newEncryptKey;
	}

	protected void selectBurnDevice(boolean useMediaInDrive, MediaSet currentMediaSet, boolean leaveAppendable, int copyNum) throws IOException, AbortedException
	{
		// Select a device
		burnDeviceProperties = null;
		if (useMediaInDrive)
		{
			// Search through devices that already hold media. Each blank disc is selected but the
			// search goes on, so a later match replaces it. An appendable disc is skipped if one
			// of its volumes has the current media's name. Otherwise it is selected, and if one of
			// its volumes belongs to this media set the search stops there. For example, with a
			// blank disc in drive A and a set member in drive B, drive B wins.
			BurnDevice[] burnDevices = discBurning.getBurningDevices();
			BurnDevice selectedDevice = null;
			Iterator mediaIterator = currentMediaSet.getUsedMediaIterator();
			// Names of media already used from this set, keyed by media name, so volumes can be
			// matched to the set.
			HashMap mediaHash = new HashMap();
			while (mediaIterator.hasNext())
			{
				MediaInfo addMediaInfo = (MediaInfo)mediaIterator.next();
				mediaHash.put(addMediaInfo.getMediaName(), addMediaInfo);
			}
			for (int curBurnDeviceNum = 0; curBurnDeviceNum < burnDevices.length; curBurnDeviceNum++)
			{
				BurnDevice curBurnDevice = burnDevices[curBurnDeviceNum];
				if (curBurnDevice.getMediaState() == MediaState.kPresentState)
				{
					if (curBurnDevice.getMediaStatus().isBlank())
					{
						selectedDevice = curBurnDevice;
					}
					else if (curBurnDevice.getMediaStatus().isAppendable())
					{
						Volume[] deviceVolumes = getVolumesForMountedMedia(curBurnDevice);
						boolean alreadyUsed = false;
						boolean sameMediaSet = false;
						for (int curDeviceVolumeNum = 0; curDeviceVolumeNum < deviceVolumes.length; curDeviceVolumeNum++)
						{
							String curVolumeName = deviceVolumes[curDeviceVolumeNum].getVolumeName();
							if (curVolumeName.equals(this.curMediaInfo.getMediaName()))
							{
								alreadyUsed = true;
								break;
							}
							else if (mediaHash.get(curVolumeName) != null)
								sameMediaSet = true;	// We search for the correct disc to append rather than the first one
						}
						if (!alreadyUsed)
						{
							selectedDevice = curBurnDevice;
							if (sameMediaSet)
								break;
						}
					}
				}
			}
			if (selectedDevice != null)
			{
				burnDeviceProperties = new BurnSetupProperties();
				burnDeviceProperties.setBurnDeviceID(selectedDevice.getID());
				burnDeviceProperties.setEjectAfterBurn(false);
				double []burnMultiples = selectedDevice.getAvailableSpeeds();
				// The last entry of the speed list is taken as the top speed.
				burnDeviceProperties.setBurnSpeedMax(burnMultiples[burnMultiples.length - 1]);
				burnDeviceProperties.setVerifyBurn(true);
			}
		}
		if (burnDeviceProperties == null)
		{
			// Asks the user through the executor control; a null result means the choice was
			// cancelled.
			burnDeviceProperties = Executor.runningExecutor.getExecutorControlImpl().selectBurnDevice(new RemoteDiscBurningImpl(discBurning), executingSet.getName(), curMediaInfo.getMediaName(), copyNum, trashCanOwner);
			if (burnDeviceProperties == null)
			{
				logger.error(new ErrorLogMessage("User cancelled selection of CD/DVD burn device"));
				throw new AbortedException("User cancelled selection of CD/DVD burn device");
			}
		}
		// The appendable flag is set after either path, so it always follows the destination
		// setting. `burnAndAdvanceToNextVolume` overrides it on a cloned copy.
		burnDeviceProperties.setLeaveDiscAppendable(getLocalCDDVDDest().isMultipleSessions());
		burnDevice = discBurning.getBurnDeviceForID(burnDeviceProperties.getBurnDeviceID());
		currentSpaceAvailable = burnDevice.getAvailableSpace();

		// The test-burn preference must be exactly "Y", unlike the prestage preference.
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.doTestBurns", "N").equals("Y"))
			burnDeviceProperties.setTestBurn(true);
		logger.info(new InfoLogMessage("New CD/DVD space available = {0}", new Serializable[]{new Long(currentSpaceAvailable)}));
		String maxSessionSizeStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.MaxSessionSize");
		if (maxSessionSizeStr != null)
		{
			try
			{
				// The session limit can only lower the space. For example, 4,700,000,000 bytes
				// free with a limit of 1,000,000,000 gives 1,000,000,000. A value that doesn't
				// parse is logged and ignored.
				long maxSessionSize = Long.parseLong(maxSessionSizeStr);
				if (maxSessionSize < currentSpaceAvailable)
				{
					currentSpaceAvailable = maxSessionSize;
					logger.error("Limiting session size to "+maxSessionSize + " bytes");
				}
			}
			catch(NumberFormatException e)
			{
				logger.error(new ErrorLogMessage("Max Session Size property "+maxSessionSizeStr+" did not parse properly - using spaceAvailable ("+currentSpaceAvailable+") instead"));
			}
		}
		// 10% of the space is kept in reserve: 1,000,000,000 becomes 900,000,000. Both limits are
		// reset to this value, undoing any smaller prestaging limit from before.
		currentSpaceAvailable = (long)(currentSpaceAvailable - (currentSpaceAvailable * 0.1));	/// Saving 10% is a total hack here.
		totalSpaceAvailable = currentSpaceAvailable;
	}

	protected boolean shouldUseDevice(BurnDevice curBurnDevice)
	{
		if (curBurnDevice.getMediaState() == MediaState.kPresentState)
		{
			if (curBurnDevice.getMediaStatus().isAppendable())
			{
				getVolumesForMountedMedia(curBurnDevice);
			}
		}
		return false;
	}

	protected abstract Volume[] getVolumesForMountedMedia(BurnDevice burnDevice);

	protected void burnVolume(BurnSetupProperties burnProperties, boolean lastVolume, PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		// Disc info is written before the current media joins `otherMediaInfo`, so each disc lists
		// only the discs burned before it. The third disc, for instance, lists the first two.
		writeDiscInfo(new DiscInfo(volumeNumber, curMediaInfo, lastVolume, otherMediaInfo), pauser);
		otherMediaInfo.add(curMediaInfo);
		discInventory.setRootInfo(volumeNumber, curMediaInfo.getMediaID().toString());
		int previousStatus = 0;
		// The engine may be null when no execution engine was set. The previous status is saved so
		// it can be restored in `finally`, even when the burn fails or is aborted.
		if (engine != null)
		{
			previousStatus = engine.getStatus();
			engine.setStatus(ExecutorStatus.kBurningDisc);
		}

		// Marks the burn as needing full disk bandwidth; the `finally` block clears it again on
		// every path.
		PrestagingDirManager.getPrestagingDirManager().fullDiskBandwidthNeeded();
		try
		{
			doVolumeBurnAndErrorHandling(burnProperties, 0, pauser);
			LocalCDDVDBackupDest localCDDVDBackupDest = getLocalCDDVDDest();
			// Copy 0 is burned above with the properties passed in. Each further copy picks a
			// device again and uses the freshly selected properties. With three copies, copies 1
			// and 2 are burned here.
			for (int secondaryBurnNum = 1; secondaryBurnNum < localCDDVDBackupDest.getNumberOfCopies(); secondaryBurnNum++)
			{
				logger.info(new InfoLogMessage("Writing copy {0}", new Serializable[]{new Integer(secondaryBurnNum)}));
				selectBurnDevice(localCDDVDBackupDest.isUseMediaInDrive(), localCDDVDBackupDest.getMediaSet(), localCDDVDBackupDest.isMultipleSessions(), secondaryBurnNum);
				doVolumeBurnAndErrorHandling(burnDeviceProperties, secondaryBurnNum, pauser);
			}

		}
		finally
		{
			PrestagingDirManager.getPrestagingDirManager().fullDiskBandwidthNotNeeded();
			if (engine != null)
				engine.setStatus(previousStatus);
		}
	}

	protected void doVolumeBurnAndErrorHandling(BurnSetupProperties burnProperties, int duplicateNumber, 
			PauserControlleeIF pauser) throws IOException,
			AbortedException 
	{
		boolean burnFinished = false;
		// The burn is retried until it succeeds or the user declines to continue. The device
		// reservation and exclusive access are released on every path, so a retry or another burn
		// can claim the device again.
		while (!burnFinished)
		{
			try
			{
				// On success the loop ends and the device is released. A `BurnFailedException`
				// asks the user whether to go on; if so, `selectBurnDevice` refreshes `burnDevice`
				// and the loop tries again with the same copy number.
				discBurning.burnVolume(burnDevice, burnVolume, burnProperties, progress, pauser);
				burnFinished = true;	// If we succeed, that's it
				burnDevice.releaseMediaReservation();
				burnDevice.releaseExclusiveAccess();
			}
			catch (BurnFailedException e)
			{
				burnDevice.releaseMediaReservation();
				burnDevice.releaseExclusiveAccess();
				logger.error(new ErrorLogMessage("Burn failed with error {0}", new Serializable[]{e.getMessage()}));
				if (!Executor.runningExecutor.getExecutorControlImpl().shouldContinueAfterError(e))
				{
					// Declining ends the backup with `BackupFailedError` and a user-abort reason,
					// not with `AbortedException`.
					throw new BackupFailedError("User chose to abort", new UserAbortReason());
				}
				selectBurnDevice(getLocalCDDVDDest().isUseMediaInDrive(), getLocalCDDVDDest().getMediaSet(), getLocalCDDVDDest().isMultipleSessions(), duplicateNumber);
			}
			catch (AbortedException e)
			{
				burnDevice.releaseMediaReservation();
				burnDevice.releaseExclusiveAccess();
				throw e;
			}
		}
	}

	private LocalCDDVDBackupDest getLocalCDDVDDest()
	{
		return (LocalCDDVDBackupDest)destination;
	}

	public void closeWriter() throws IOException
	{
		if (discBurning != null)
			discBurning.close();
	}

	protected abstract DiscBurning getDiscBurning() throws IOException;

	protected abstract FileCopy getFileCopier();

	protected void burnAndAdvanceToNextVolume(PauserControlleeIF pauser, ClientFile currentSourceFile) throws IOException, AbortedException, DestinationFullException
	{
		// Finish burning this volume
		BurnSetupProperties closingVolumeProperties;
		try {
			// The properties are cloned so the changes for closing this disc don't carry over to
			// the next disc's device settings.
			closingVolumeProperties = (BurnSetupProperties) this.burnDeviceProperties.clone();
		} catch (CloneNotSupportedException e1) {
			throw new InternalError("Couldn't clone the burn device properties");
		}
		// A disc that is being filled up and left for the next one is closed to further sessions,
		// and ejected when the drive's own media is used.
		closingVolumeProperties.setLeaveDiscAppendable(false);
		if (getLocalCDDVDDest().isUseMediaInDrive())
			closingVolumeProperties.setEjectAfterBurn(true);
		burnVolume(closingVolumeProperties, false, pauser);
		try {
			// Order matters: the media set advances and a new burn volume is made, then a device
			// is chosen for the new media, which sets the new space limits, and only then a
			// staging directory of that size is requested.
			advanceToNextVolume(pauser, true);
			selectBurnDevice(getLocalCDDVDDest().isUseMediaInDrive(), getLocalCDDVDDest().getMediaSet(), getLocalCDDVDDest().isMultipleSessions(), 0);
			setupPrestagingDir(pauser);
		} catch (MediaSetExhaustedException e) {
			logger.error(new ErrorLogMessage("No more elements in media set - aborting"));
			throw new DestinationFullException("No more elements in media set");
		}

		// The new disc starts empty, so the folders above the file being split are created again
		// on it.
		createParentDirectoryIfNeeded(currentSourceFile);
	}

	public SplitFileSegmentInfo advanceSegmentFile(ClientFile sourceFile, int segmentNum, PauserControlleeIF pauser)
	throws IOException, AbortedException 
	{
		FilePath destinationPath = this.getDestinationPath(sourceFile, false, false);
		// Segment 0 goes on the current disc. Every later segment first burns the current disc and
		// moves to a new one.
		if (segmentNum != 0)
		{
			burnAndAdvanceToNextVolume(pauser, sourceFile);
		}
		// Segment files sit beside the original name, so segment 2 of "data.bin" is named
		// "data.bin.2.spt".
		String segmentFileName = sourceFile.getName()+"."+segmentNum+".spt";
		FilePath parentPath = destinationPath.getParent();
		destinationPath = parentPath.getChild(segmentFileName);
		ClientFile destinationCF = this.currentStagingDir.getChild(destinationPath);
		// The segment may use the disc's remaining space less 5 MiB. For example, 900,000,000
		// limit minus 300,000,000 used minus 5,242,880 leaves 594,757,120 bytes.
		return new MultiVolumeSplitFileSegmentInfo(volumeNumber, currentSpaceAvailable - burnVolume.getSpaceUsed() - (5 * 1024 * 1024), destinationCF);
	}

	public void segmentFileSegmentFinished(ClientFile sourceFileCF, ClientFile finishedSegmentFile) throws IOException {

		// Add the finished segment file to the burn volume
		FilePath inventoryPath = currentRootPath.getChild(sourceFileCF.getBackupPartialPath());
		// The root directory is recorded for the current volume, so a disc that holds only a
		// segment still has its root in the inventory.
		discInventory.addDirectory(volumeNumber, currentRootPath, BackupItem.kNoOperation, null);
		FilePath parentPath = inventoryPath.getParent();
		finishedSegmentFile.setMetaData(sourceFileCF.getMetaData());	// a restore takes the file's metadata from its first segment
		burnVolume.createFile(parentPath, finishedSegmentFile);
	}

	protected FilePath getDestinationPath(ClientFile sourceFile, boolean compress, boolean encrypt)
	{
		FilePath destinationPath;
		if (encrypt)
		{
			// The destination's own suffixes: on a password-protected destination the compressed
			// suffix holds the encrypted one.
			if (compress)
				destinationPath = sourceFile.getBackupPartialPath().addSuffix(getLocalCDDVDDest().getCompressedFileExtension());
			else
				destinationPath = sourceFile.getBackupPartialPath().addSuffix(getLocalCDDVDDest().getEncryptedFileExtension());
		}
		else
		{
			if (compress)
				destinationPath = sourceFile.getBackupPartialPath().addSuffix(getLocalCDDVDDest().getCompressedFileExtension());
			else
				destinationPath = sourceFile.getBackupPartialPath();
		}
		// The result is relative to the disc, under `currentRootPath`, and includes any
		// destination folder.
		destinationPath = currentRootPath.getChild(destinationPath);
		return destinationPath;
	}
    //
    // We can't go deleting version of data on media once it's been written out
    //
	public boolean deleteOldestVersion(PauseAbort pauser) throws AbortedException,
			IOException {
		// Returning false means we can't free up space
		return false;
	}

	public void setDestinationFolderName(String destinationFolderName) throws IOException
	{
		super.setDestinationFolderName(destinationFolderName);
		// A null folder name puts the backup straight under the destination root.
		if (destinationFolderName != null)
			currentRootPath = getLocalCDDVDDest().getRootPath().getChild(destinationFolderName);
		else
			currentRootPath = getLocalCDDVDDest().getRootPath();
	}

	protected int getStatusForBackingUp()
	{
		if (this.alwaysPrestage)
			return ExecutorStatus.kPreStagingDisc;
		else
			return super.getStatusForBackingUp();
	}

	protected void createParentDirectoryIfNeeded(ClientFile sourceCF) throws IOException 
	{
		FilePath backupPartialPath = sourceCF.getBackupPartialPath();
		FilePath prestagingPath = currentRootPath;
		FilePath sourcePath = sourceCF.getBase();
		// The first time on a disc, the root folder is made in staging with the source base's
		// metadata. Each root path component from index 1 on is added to the burn volume, for
		// example "/Backups" and then "/Backups/Home".
		ClientFile currentRootDir = currentStagingDir.getChild(currentRootPath);
		if (!currentRootDir.exists())
		{
			currentRootDir.mkdirs();
			ClientFile sourceDirRoot = SystemInfo.getSystemInfo().getClientFileForPath(sourceCF.getBase());
			currentRootDir.setMetaData(sourceDirRoot.getMetaData());
			
			FilePath createRootPath = FilePath.getFilePath("/");
			for (int curComponentNum = 1; curComponentNum < currentRootPath.getNumComponents(); curComponentNum++)
			{
				createRootPath = createRootPath.getChild(currentRootPath.getComponent(curComponentNum));
				burnVolume.createDirectory(createRootPath, currentRootDir.getMetaData());
			}
		}
		// Walks every component except the last, which is the file itself. Empty components are
		// skipped. Each missing folder is created in staging, given its source folder's metadata,
		// and added to the burn volume.
		for (int curPathComponentNum = 0; curPathComponentNum < backupPartialPath.getNumComponents() - 1; curPathComponentNum++)
		{
			String curComponentName = backupPartialPath.getComponent(curPathComponentNum);
			if (curComponentName.equals(""))
				continue;
			
			prestagingPath = prestagingPath.getChild(curComponentName);

			sourcePath = sourcePath.getChild(curComponentName);
			ClientFile prestagingDir = currentStagingDir.getChild(prestagingPath);
			if (!prestagingDir.exists())
			{
				prestagingDir.mkdirs();
				ClientFile sourceMidDirCF = SystemInfo.getSystemInfo().getClientFileForPath(sourcePath);
				prestagingDir.setMetaData(sourceMidDirCF.getMetaData());
				burnVolume.createDirectory(prestagingPath, prestagingDir.getMetaData());
			}
		}
	}
}
