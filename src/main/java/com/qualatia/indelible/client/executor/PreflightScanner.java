/*
 * Walks a source tree through the traverser's callbacks and asks the backup server, for each file,
 * whether it must be backed up. It counts the files scanned, the files needing backup and their
 * bytes, and pushes those counts to the progress indicator. setSource and setBackupDestination
 * must both run before traversal, because handleFile uses the source and the server they set.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FSTraverser;
import com.qualatia.util.FileLike;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;
import java.util.Date;

/**
 * Preflight scanner examines the source volume and checks to see what files need to be backed up and sends that information
 * to the progress tracker.
 *
 */
public class PreflightScanner extends FSTraverser
{
	private BackupDest destination;
	private BackupSrc source;
	private BackupServer backupServer;
	/**
	 * Running totals that grow across the whole traversal and are not reset by any method here.
	 */
	private long filesScanned;
	private long filesToBackup;
	private long bytesToBackup;
	private BackupServerProgressIndicator progress;
	
	
	public PreflightScanner(IndelibleLogger inLogger, BackupServerProgressIndicator inProgress)
	{
		super(inLogger);
		progress = inProgress;
	}

	@Override
	public void preprocessDirectory(FileLike curDirectory, PauseAbort pauser)
			throws AbortedException, IOException
	{
		
	}


	public void setSourceRoot(ClientFile newSourceRoot)
	{
		super.setSourceRoot(newSourceRoot);
	}
	
	/**
	 * Keeps the source for the backupRequired checks and roots the traversal at that source's
	 * root.
	 */
	public void setSource(BackupSrc newSource)
	{
		source = newSource;
		super.setSourceRoot(source.getBackupSrcRoot());
	}
	
	/**
	 * The progress argument goes only to the server; preflight updates still use the indicator
	 * from the constructor.
	 */
	public void setBackupDestination(BackupDest newDestination, Date versionTime, int incrementalLevel, String destinationFolderName, BackupServerProgressIndicator progress) throws IOException
	{
		destination = newDestination;
		backupServer = destination.getBackupServer(destinationFolderName, versionTime, incrementalLevel, (IndelibleLogger)logger, progress, true);
	}

	@Override
	public void handleFile(FileLike curFileLike, PauseAbort pauser)
			throws AbortedException, IOException
	{
		ClientFile curFile = (ClientFile)curFileLike;
		filesScanned ++;
		if (backupServer.backupRequired(source, curFile))
		{
			filesToBackup++;
			// Bytes are counted with totalLength, so the total covers everything reported for each
			// file needing backup.
			bytesToBackup += curFile.totalLength();
		}
		// Progress is sent only when the entry is a directory, so the indicator gets the running
		// totals once per directory rather than once per plain file.
		if (curFile.isDirectory())
			progress.updatePreflightProgress(curFile, filesScanned, filesToBackup, bytesToBackup);
	}

	@Override
	public void postprocessDirectory(FileLike curDirectory, PauseAbort pauser)
			throws AbortedException, IOException
	{
	}

	@Override
	public void handleMountPoint(FileLike mountPoint, PauseAbort pauser)
			throws AbortedException, IOException
	{
		
	}
	
	/**
	 * Valid as a total only after traversal finishes.
	 */
	public long getBytesToBackup()
	{
		return bytesToBackup;
	}

	public long getFilesToBackup()
	{
		return filesToBackup;
	}
}
