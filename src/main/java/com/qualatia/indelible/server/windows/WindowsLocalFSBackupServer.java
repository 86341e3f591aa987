/*
 * A local-filesystem backup server for Windows that hands most backup, version and restore work to
 * the inherited volumeFormat and restoreScanner. Restore scanning has two phases.
 * preflightScanForRestoreFiles runs a first scan, and if the restore item queue fills it returns
 * the point where that happened. scanForRestoreFiles then resumes collection from that point. The
 * backup-set owner comes from the destination, can be replaced through setBackupSetUser, and
 * decides which source names are listed. Version lists come from the format, and a per-path status
 * is added when a path below the root is asked for.
 */
package com.qualatia.indelible.server.windows;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.client.executor.BackupLoggerPhases;
import com.qualatia.indelible.client.logging.LoggerGroup;
import com.qualatia.indelible.client.mediasets.MediaSetExhaustedException;
import com.qualatia.indelible.client.operationqueue.QueueFullException;
import com.qualatia.indelible.server.BackupSession;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.FileBackupStatus;
import com.qualatia.indelible.server.LocalBackupSession;
import com.qualatia.indelible.server.LocalFSBackupFormat;
import com.qualatia.indelible.server.LocalFSBackupServer;
import com.qualatia.indelible.server.LocalRestoreSession;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.indelible.server.RestoreSession;
import com.qualatia.indelible.server.VersionedLocalFSBackupFormat;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.Date;

public class WindowsLocalFSBackupServer extends LocalFSBackupServer implements RestoreServer
{

	/**
	 * Owner passed to volumeFormat.getSourceNames; it starts as the destination's backup-set user
	 * and is replaced by setBackupSetUser.
	 */
	private User backupSetOwner;

	public WindowsLocalFSBackupServer(LocalFSBackupDest inDestination, LocalFSBackupFormat volumeFormat,
			boolean inReadOnly) throws IOException, KeysDontMatchException
	{
		super(inDestination, volumeFormat, inReadOnly);
		backupSetOwner = inDestination.getBackupSetUser();
	}

	protected BackupSession createBackupSession(LoggerGroup<BackupLoggerPhases> loggerGroup, User trashCanOwner) throws IOException, AbortedException
	{
		return super.createBackupSession(loggerGroup, trashCanOwner);
	}
	
	public void prepareToWriteFiles(LocalBackupSession session, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		super.prepareToWriteFiles(session, pauser);
	}

	public void setBackupSetUser(User backupsetowner)
	{
		this.backupSetOwner = backupsetowner;
	}

	protected void recreateDirPath(LocalBackupSession session, FilePath dirPathToRecreate, PauserControlleeIF pauser,
			FileBackupStatus status) throws IOException, AbortedException
	{
		// The path is turned into a client file through the system info singleton so the format
		// can write it as a directory entry, reporting into the session's progress and the given
		// status.
		ClientFile	recreateDir = SystemInfo.getSystemInfo().getClientFileForPath(dirPathToRecreate);
		volumeFormat.backupDirectory(session, recreateDir, pauser, session.getProgress(), status);
	}
	
	public ScannerRestartInfo preflightScanForRestoreFiles(RestoreSession localRestoreSession, PauseAbort pauser) throws AbortedException, IOException, UserNotFoundException 
	{
		localRestoreSession.getDefaultLogger().warn(new WarnLogMessage("Starting restore preflight scan"));
		// Preflight mode is switched on here and switched off again by scanForRestoreFiles, so the
		// two methods share the scanner's settings in sequence.
		restoreScanner.setUpdatePreflightScanning(true);
		restoreScanner.setSourceRoot(localRestoreSession.getRoot());
		ScannerRestartInfo restartInfo = null;
		try
		{
			restoreScanner.scan(false, pauser);
			// When the scan finishes without the queue filling, the items are marked finished and
			// restartInfo stays null, so there is no second phase to run.
			restoreScanner.getRestoreItems().setFinished();	// Got the whole dataset, do not return for restartInfo
		} catch (QueueFullException e)
		{
			// The queue filled, so the stop point is kept, the scanner is pointed at it, and it
			// scans again from there with scan-only set; the same point is returned for the later
			// resume.
			restartInfo = e.getPathQueueFullAt();
			restoreScanner.setStartPoint(restartInfo);
			restoreScanner.setScanOnly(true);
			restoreScanner.scan(true, pauser);
		}
		return restartInfo;
	}

	public void scanForRestoreFiles(ScannerRestartInfo restartInfo, BackupSession backupSession, PauseAbort pauser) throws AbortedException, IOException, UserNotFoundException 
	{
		// Only the queue-full outcome of the preflight yields a non-null point, so this method
		// follows that case and rejects null.
		if (restartInfo == null)
			throw new IllegalArgumentException("restartInfo must not be null");
		backupSession.getDefaultLogger().warn(new WarnLogMessage("Starting restore scan"));
		// Both flags the preflight may have set are cleared before the scan resumes from
		// restartInfo.
		restoreScanner.setUpdatePreflightScanning(false);
		restoreScanner.setScanOnly(false);
		restoreScanner.setStartPoint(restartInfo);
		restoreScanner.scan(pauser);
		// Marking the items finished here lets readers of the restore item list know that no more
		// will arrive.
		restoreScanner.getRestoreItems().setFinished();
		// The two counts are read from the scanner after this scan and boxed as Long for the
		// message arguments.
		backupSession.getDefaultLogger().warn(new WarnLogMessage("Restore scan complete - {0} files scanned, {1} files selected", new Long(restoreScanner.getFilesScanned()), new Long(restoreScanner.getItemsToProcess())));
	}

	public boolean deleteOldestVersion(LocalBackupSession session, PauserControlleeIF pauser) throws AbortedException, IOException, UserNotFoundException
	{
		// The format's boolean result is returned unchanged.
		return volumeFormat.deleteOldestVersion(session, pauser, session.getProgress());
	}

	public long getBytesToRestore()
	{
		return restoreScanner.getBytesToProcess();
	}

	public int getObjectsToRestore()
	{
		// The scanner's long count is cast to int, which keeps only the low 32 bits.
		return (int) restoreScanner.getItemsToProcess();
	}

	public void advanceToNextVolume(LocalBackupSession session) throws IOException, MediaSetExhaustedException 
	{
		volumeFormat.advanceToNextVolume(session);

	}

	public RestoreFileDescriptor getRootForSource(LocalRestoreSession session, BackupSrc source) throws IOException 
	{
		return volumeFormat.getRootForSource(session, source);
	}

	public String[] getDeletedFileNames(LocalRestoreSession session, FilePath partialPath) throws IOException 
	{
		return volumeFormat.getDeletedFileNames(session, partialPath);
	}

	public void loadInventory(RestoreSession session) throws IOException, AbortedException 
	{
		volumeFormat.loadInventory(session);
	}

	protected boolean metadataDiffers(ClientFileMetaData metaDataA, ClientFileMetaData metaDataB) 
	{
		return volumeFormat.metadataDiffers(metaDataA, metaDataB);
	}

	public Date[] getRootDates(BackupSrc source) throws IOException 
	{
		Date returnRootDates[];
		// Only a VersionedLocalFSBackupFormat can list versions; for any other format, or a null
		// one, an empty array is returned.
		if (volumeFormat != null && volumeFormat instanceof VersionedLocalFSBackupFormat)
		{
			VersionInfo[] versionInfo = ((VersionedLocalFSBackupFormat)volumeFormat).getAvailableVersions(source);
			returnRootDates = new Date[versionInfo.length];
			for (int curVersionInfoNum = 0; curVersionInfoNum < versionInfo.length; curVersionInfoNum++)
			{
				// Dates are copied in the order getAvailableVersions returns the versions.
				returnRootDates[curVersionInfoNum] = versionInfo[curVersionInfoNum].getVersionDate();
			}
		}
		else
		{
			returnRootDates = new Date[0];
		}
		return returnRootDates;
	}

	public void prepareForBackup(LocalBackupSession session, BackupSrc curSrc, int incrementalLevel, iGeekLogger logger) throws IOException 
	{
		volumeFormat.prepareForBackup(session, curSrc, incrementalLevel, logger);
	}

	public void setBackupVersionTimeAndIncrementalLevel(LocalBackupSession session, Date versionTime,
			int incrementalLevel) throws IOException
	{
		// Version time and incremental level are set together in one format call.
		volumeFormat.setVersionTime(session, versionTime, incrementalLevel);
	}

	public String[] getSourceNames() 
	{
		// This uses the stored owner, so setBackupSetUser changes the names returned here.
		return volumeFormat.getSourceNames(backupSetOwner);
	}

	public BackupSrc[] listSources(LocalRestoreSession localRestoreSession) throws IOException 
	{
		// The session argument is not used; the format lists every source it holds.
		return volumeFormat.listSources();
	}

	public VersionInfo[] listVersionsForSource(LocalRestoreSession localRestoreSession, BackupSrc source,
			FilePath filePath) throws IOException 
	{
		// For the root, the format's versions are returned as they are. For any other path, each
		// version is rebuilt with the same date plus the status the format reports for that path
		// at that date. For example, three versions lead to three getVersionStatus calls and a new
		// three-element array.
		if (filePath.isRoot())
		{
			return volumeFormat.getAvailableVersions(source);
		}
		else
		{
			VersionInfo[] versions = volumeFormat.getAvailableVersions(source);
			VersionInfo[] returnInfo = new VersionInfo[versions.length];
			for (int checkVersionNum = 0; checkVersionNum < versions.length; checkVersionNum++)
			{
				VersionInfo.VersionStatus curStatus = volumeFormat.getVersionStatus(localRestoreSession, source, filePath, versions[checkVersionNum].getVersionDate());
				returnInfo[checkVersionNum] = new VersionInfo(versions[checkVersionNum].getVersionDate(), curStatus);
			}
			return returnInfo;
		}
	}
}
