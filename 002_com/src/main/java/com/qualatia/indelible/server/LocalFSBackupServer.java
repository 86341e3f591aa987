/*
 * Base for backup servers that write to a local filesystem destination: it prepares the
 * destination root, an optional trash folder and an optional AES key generator. It then sends each
 * item to the subclass's directory, plain-file or encrypted-file copy. It also runs restores
 * through a RestoreScanner, prunes the oldest version and handles items missing from the source.
 * restoreFiles must be called before the restore scan methods and the restore totals, because it
 * creates the scanner they all use. The constructor stops the root volume from being dismounted
 * and close allows it again, so every instance should be closed.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.executor.OldVersionCleanupScanner;
import com.qualatia.indelible.client.executor.QueueFullException;
import com.qualatia.indelible.client.executor.RestoreScanner;
import com.qualatia.indelible.client.executor.ScannerRestartInfo;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.PauserControlleeIF;
import com.qualatia.util.PauserControllerIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.exceptions.AbortedException;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.KeyGenerator;

public abstract class LocalFSBackupServer implements BackupServer
{
	/**
	 * Starts as the destination's dest root and is replaced by the named subfolder when
	 * destinationFolderName is given, so later code works inside that subfolder.
	 */
	protected ClientFile root;
	/**
	 * Taken before root is replaced by the subfolder, so it points at the destination root, and
	 * trash paths are measured from there.
	 */
	protected FilePath rootPath;
	protected Volume rootVolume;
	/**
	 * Set only when the missing-item action is 1024 and the volume offers a trash directory; it is
	 * not created on disk here.
	 */
	protected ClientFile trashDir;
	protected FilePath trashPath;
	protected User trashCanOwner;
	/**
	 * One 1 MiB buffer reused by every copyFork call on this instance.
	 */
	protected byte []copyBuffer;
	protected IndelibleLogger logger;
	protected LocalFSBackupDest destination;
	protected Date versionTime;
	protected RestoreScanner restoreScanner;
	protected BackupServerProgressIndicator progress;
	protected int totalFiles;
	protected long totalBytes;
	protected PublicKey encryptKey = null;
	protected PrivateKey decryptKey = null;
	
	protected boolean readOnly;

	/**
	 * Created only for password-protected destinations, which is also the only case in which
	 * backupFileOrDirectory uses it.
	 */
	private KeyGenerator aesKeyGenerator;
	private FileOutputStream volumeRetainStream;

	/**
	 * Setup the backup server
	 * @param inDestination - target for the backup server
	 * @param destinationFolderName - folder name to use
	 * @param versionTime - version time to use
	 * @param incrementalLevel - level of incremental to use
	 * @param inTrashCanOwner - user who owns the trash directory
	 * @param inLogger - logger for error messages
	 * @param inProgress - progress indicator
	 * @param inReadOnly - if true, the ownership of the destination root is left unchanged
	 * @throws IOException
	 */
	public LocalFSBackupServer(LocalFSBackupDest inDestination, String destinationFolderName, Date versionTime,
									int incrementalLevel, User inTrashCanOwner, 
			IndelibleLogger inLogger, BackupServerProgressIndicator inProgress, boolean inReadOnly) throws IOException
	{
		readOnly = inReadOnly;
		destination = inDestination;
		copyBuffer = new byte[1024 * 1024];
		logger = inLogger;
		destination.setVersionTime(versionTime, incrementalLevel);
		
		root = destination.getDestRoot();
		
		// Only the last folder is created: if the destination's own root is missing, construction
		// fails instead.
		if (!root.exists())
		{
			if (!destination.getRoot().exists())
				throw new IOException("Destination root "+destination.getRoot()+" does not exist");
			if (logger != null)
				logger.warn(new WarnLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.creatingDestinationMsg", 
						new Object[]{root.getAbsolutePath()}));
			root.mkdir();
		}
		if (!readOnly)
		{
			if (inTrashCanOwner != null)
			{
				ClientFileMetaData md = root.getMetaData();
				// An unknown user is fatal and rethrown as IOException, but an IOException while
				// changing ownership is only logged and construction continues.
				try {
					md.setOwner(inTrashCanOwner);
					root.setMetaData(md);
				} catch (UserNotFoundException e1) {
					throw new IOException("Could not find user " + inTrashCanOwner + " when trying to set owner on destination root");
				} catch (IOException e)
				{
					if (logger != null)
						logger.info("Could not set ownership on "+root+" - continuing");
				}
				
			}
		}
		rootPath = FilePath.getFilePath(root);
		rootVolume = root.getVolume();
		// Balanced by allowDismount in close.
		rootVolume.inhibitDismount();
		trashCanOwner = inTrashCanOwner;
		// The same code selects the trash branch in disposeOfMissingItem.
		if (destination.getOptions().getMissingItemAction() == 1024)	// move missing items to the trash
		{

			ClientFile trashDirRoot = rootVolume.getTrashDirectory(trashCanOwner);
			if (trashDirRoot != null)
			{
				// Names the folder with the day, short month, year and 24-hour time at
				// construction, so servers built in different seconds use separate trash folders.
				MessageFormat trashNameFormatter = new MessageFormat("Missing Items {0, date,d MMM yyyy HH:mm:ss}");
				trashDir = (ClientFile)trashDirRoot.getChild(trashNameFormatter.format(new Object[]{new Date()}));
				trashPath = FilePath.getFilePath(trashDir);
			}
			else
			{
				// A null trashPath makes disposeOfMissingItem delete missing items outright.
				trashDir = null;
				trashPath = null;
			}
		}
		if (destinationFolderName != null)
		{
			root = (ClientFile)root.getChild(destinationFolderName);
			if (!root.exists())
				root.mkdir();
		}
		
		progress = inProgress;

		// Each generated key is 128 bits; a missing algorithm or provider is turned into an
		// InternalError, since encrypted backup cannot proceed without it.
		if (inDestination.getOptions().isPasswordProtected())
		{
			try {
				aesKeyGenerator = KeyGenerator.getInstance("Rijndael", "GarnonoCrypto");
				aesKeyGenerator.init(128);
			} catch (NoSuchAlgorithmException e) {
				throw new InternalError("Garnono not loaded properly");
			} catch (NoSuchProviderException e) {
				throw new InternalError("Garnono not loaded properly");
			}

		}
	}
	
	@Override
	public void close() throws IOException 
	{
		rootVolume.allowDismount();
	}

	public void setEncryptKey(PublicKey newEncryptKey)
	{
		encryptKey = newEncryptKey;
	}
	
	public void setDecryptKey(PrivateKey newDecryptKey)
	{
		decryptKey = newDecryptKey;
	}
	
	public boolean supportsSegmentCheck()
	{
		return false;
	}
	
	public abstract boolean backupRequired(BackupSrc source, ClientFile fileToBackup) throws IOException;
	
	/**
	 * progress must have been supplied to the constructor, or this fails.
	 */
	public void setOverallBackupStats(int inTotalFiles, long inTotalBytes)
	{
		this.totalFiles = inTotalFiles;
		this.totalBytes = inTotalBytes;
		progress.setTotalFiles(totalFiles);
		progress.setTotalBytes(totalBytes);
	}

	public void backupFileOrDirectory(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser) throws IOException, AbortedException
	{	
		if (fileToBackup.isDirectory())
			backupDirectory(source, fileToBackup, pauser);
		else
		{
			if (destination.getOptions().isPasswordProtected())
			{
				// A new key is generated for every file and handed over together with the public
				// encryptKey set through setEncryptKey.
				Key fileKey = aesKeyGenerator.generateKey();
				
				backupEncryptedFile(source, fileToBackup, encryptKey, fileKey, pauser);
			}
			else
			{	
				backupFile(source, fileToBackup, pauser);
			}
		}
	}
	
	public abstract void backupFile(BackupSrc source, ClientFile fileToBackup, PauserControlleeIF pauser) throws FileNotFoundException, IOException, AbortedException;
	
	public abstract void backupDirectory(BackupSrc source, ClientFile dirToBackup, PauserControlleeIF pauser) throws IOException, AbortedException;
	
	/**
	 * Copies in chunks of up to 1 MiB and checks for pause or abort before each write. A read
	 * result of zero or below ends the loop. After a complete copy both streams are closed here,
	 * so callers must not reuse them.
	 */
	protected void copyFork(ClientFile sourceFile, InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		int bytesRead = 0;
		int bytesWritten = 0;
		long progress = 0;

		while ((bytesRead = sourceStream.read(copyBuffer)) > 0)
		{
			pauser.checkPauseAndAbort();
			destStream.write(copyBuffer, 0, bytesRead);
			progress += bytesRead;
		}
		sourceStream.close();
		destStream.close();
	}
	
	/**
	 * Each call replaces any earlier scanner, and the later restore scan and total methods all
	 * read from this new one.
	 */
	public FileCopyQueue restoreFiles(RestoreDescription filesToRestore, PauserControllerIF pauser) throws IOException, AbortedException
	{
		restoreScanner = new RestoreScanner(logger, progress);
		restoreScanner.setRestoreDescription(filesToRestore, this);
		FileCopyQueue returnQueue = restoreScanner.getRestoreItems();
		return returnQueue;
	}
	
	/**
	 * Scans everything first. If the copy queue fills, it remembers where and resumes there in
	 * scan-only mode, so totals still cover the rest. The result is null when every item fit in
	 * the queue.
	 */
	public ScannerRestartInfo preflightScanForRestoreFiles(PauseAbort pauser) throws AbortedException, IOException
	{
		restoreScanner.setUpdatePreflightScanning(true);
		ScannerRestartInfo restartInfo = null;
		{
			try
			{
				restoreScanner.scan(false, pauser);
			} catch (QueueFullException e)
			{
				restartInfo = e.getPathQueueFullAt();
				// Queue is full - stop and switch to sizing only
				restoreScanner.setStartPoint(restartInfo);
				restoreScanner.setScanOnly(true);
				restoreScanner.scan(true, pauser);
			}
		}
		return restartInfo;
	}
	
	/**
	 * Needs the restart point returned by preflightScanForRestoreFiles, so it only applies after
	 * the queue filled. It clears the preflight and scan-only flags and resumes real processing
	 * from that point.
	 */
	public void scanForRestoreFiles(ScannerRestartInfo restartInfo, PauseAbort pauser) throws AbortedException, IOException
	{
		if (restartInfo == null)
			throw new IllegalArgumentException("restartInfo must not be null");
		restoreScanner.setUpdatePreflightScanning(false);
		restoreScanner.setScanOnly(false);
		restoreScanner.setStartPoint(restartInfo);
		restoreScanner.scan(pauser);	// Finish up after we've restored from the fileCopyQueue
	}
	
	public abstract void backupEncryptedFile(BackupSrc source, ClientFile fileToBackup, PublicKey keyEncryptKey, Key fileEncryptKey, PauserControlleeIF pauser) throws IOException, AbortedException;	
	
	public abstract void deleteDirectory(ClientFile directory, PauserControlleeIF pauser) throws IOException, AbortedException;
	
	/**
	 * Returns false without touching anything for unversioned destinations. The first entry of
	 * getAvailableVersions is taken as the oldest, so an empty array would throw here.
	 */
	public boolean deleteOldestVersion(PauseAbort pauser) throws AbortedException, IOException
	{
		if (!destination.getOptions().isVersioned())
			return false;
		Date [] versions = destination.getAvailableVersions();
		Date oldestVersion = versions[0];
		ClientFile destDir = destination.getRoot();
		OldVersionCleanupScanner scanner = new OldVersionCleanupScanner(logger, progress);
		// The version is named by a fourteen-digit stamp in GMT, year through seconds, so the name
		// does not depend on the local time zone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String versionName = dateFormatter.format(oldestVersion);
		logger.warn(new WarnLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.removingVersionMsg", 
				new Object[]{oldestVersion, versionName}));
		// The cleanup runs under root, which may be the destination subfolder, and not under
		// destDir.
		scanner.setDirAndVersionToCleanUp(root, versionName);
		scanner.scan(pauser);
		logger.warn(new WarnLogMessage("com.qualatia.indelible.server.logMessages", "LocalFSBackupServer.finishedRemovingVersionMsg", 
				new Object[]{oldestVersion, versionName}));
		return true;
	}
	
	public long getBytesToRestore()
	{
		return restoreScanner.getBytesToProcess();
	}
	
	public int getObjectsToRestore()
	{
		// The scanner's count is narrowed to int here.
		return (int)restoreScanner.getItemsToProcess();
	}
	
	
	/**
	 * Versioned destinations always move the item into the deleted-items directory for its folder,
	 * whatever the missing-item action, and a failed rename is only logged. For unversioned
	 * destinations 512 deletes, 1024 moves to trash, and any other value leaves the item in place.
	 */
	protected void disposeOfMissingItem(ClientFile deleteFile, ClientFile destDir, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		if (destination.getOptions().isVersioned())
		{
			ClientFile modifiedDestDir = destination.getDeletedDirForDirectory(destDir);
			File deletedDestFile = new File(modifiedDestDir, deleteFile.getName());
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.15",
					new Object[]{deleteFile, deletedDestFile}));
			if (!deleteFile.renameTo(deletedDestFile))
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.16",
						new Object[]{deleteFile, deletedDestFile}));
		}
		else
		{
			switch(destination.getOptions().getMissingItemAction())
			{
			case 512:	// delete missing items
				deleteFileOrDirectory(deleteFile, pauser);
				break;
			case 1024:	// move missing items to the trash
				if (trashPath == null)
				{
					deleteFileOrDirectory(deleteFile, pauser);
					break;
				}
				FilePath deleteFilePath = FilePath.getFilePath(deleteFile);
				// The item's path below rootPath is rebuilt under trashPath, so root/a/b.txt goes
				// to trashPath/a/b.txt, and the parent folders are created first.
				FilePath relPath = deleteFilePath.getPathRelativeTo(rootPath);
				FilePath destinationPath = trashPath.getChild(relPath);
				File destinationDir = new File(destinationPath.getParent().getPath());
				try {
					destinationDir.mkdirs();
					ClientFile destinationDirCF = SystemInfo.getSystemInfo().getClientFileForPath(destinationDir.getAbsolutePath());
					ClientFile destinationFile = (ClientFile)destinationDirCF.getChild(destinationPath.getName());
					// Progress is told the item was removed before the move, so this also holds if
					// the move falls back to deletion below.
					progress.fileRemoved(deleteFile);
					logger.info(new InfoLogMessage("com.qualatia.indelible.server.logMessages", 
							"LocalFSBackupServer.movingFileToTrashMsg", new Object[]{deleteFile}));
					deleteFile.renameTo(destinationFile);
					ClientFileMetaData md = destinationFile.getMetaData();
					// The moved item is given to the trash owner.
					md.setOwner(trashCanOwner);
					destinationFile.setMetaData(md);
				} catch (IOException e) {
					logger.error(new ErrorLogMessage("Caught I/OException moving {0} to trash dir {1} - deleting file", 
							new Object[]{deleteFile, destinationPath}), e);
					deleteFileOrDirectory(deleteFile, pauser);
				} catch (UserNotFoundException e) {
					logger.error(new ErrorLogMessage("Caught UserNotFoundException moving {0} to trash dir {1} user = {2} - deleting file", 
							new Object[]{deleteFile, destinationPath, trashCanOwner}), e);
					deleteFileOrDirectory(deleteFile, pauser);
				}

				break;
			}
		}
	}

	protected void deleteFileOrDirectory(ClientFile deleteFile, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// Directories go to the subclass's deleteDirectory, and plain files are deleted only if
		// they still exist.
		if (deleteFile.isDirectory())
			deleteDirectory(deleteFile, pauser);
		else
			if (deleteFile.exists())
			{
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.17",
						new Object[]{deleteFile.getAbsolutePath()}));
				deleteFile.delete();
			}
	}
	
	
}
