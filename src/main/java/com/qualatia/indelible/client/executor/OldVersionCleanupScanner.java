/*
 * Deletes every directory with a given version name under a root, along with everything inside it,
 * and reports each removal and the scanning progress. setDirAndVersionToCleanUp must be called
 * before a traversal, as it sets the root, replaces the rules and resets both counters. Files are
 * deleted as they are visited, and matching directories are deleted in postprocessDirectory once
 * their contents have been handled. Mount points are skipped.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FSTraverser;
import com.qualatia.util.FileLike;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.rules.NameRule;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class OldVersionCleanupScanner extends FSTraverser {

	BackupServerProgressIndicator progress;
	long filesScanned;
	long filesRemoved;
	public OldVersionCleanupScanner(Logger inLogger, BackupServerProgressIndicator inProgress)
	{
		super(inLogger);
		this.progress = inProgress;
		shouldntChangeTooMuch = false;
	}
	
	public void setDirAndVersionToCleanUp(FileLike root, String versionDirName)
	{
		setSourceRoot(root);
		setIncludeRules(null);
		setExcludeRules(null);
		// Only a directory called versionDirName and the paths beneath it are included, so the
		// version directory itself goes too. The previous include and exclude rules are cleared
		// first, so rules from an earlier run do not carry over.
		NameRule versionDirMatchRule = new NameRule("/**/"+versionDirName+"/**", false, true);
		addIncludeRule(versionDirMatchRule);
		filesScanned = 0;
		filesRemoved = 0;
	}
	@Override
	public void preprocessDirectory(FileLike curDirectory,
			PauserControlleeIF pauser) throws AbortedException, IOException {
		// Nothing to do before descending into a directory
	}

	@Override
	public void handleFile(FileLike curFile, PauserControlleeIF pauser)
	throws AbortedException, IOException {
		// Directories are left alone here and deleted in postprocessDirectory, once their children
		// are gone.
		if (!curFile.isDirectory())
		{
			ClientFile removeFile = (ClientFile)curFile;
			removeFile.delete();
			logger.info(new InfoLogMessage(Localizable.getString("OldVersionCleanupScanner.removedOldVersionFileMsg"), new Serializable[]{removeFile.getAbsolutePath()})); //$NON-NLS-1$
			progress.fileRemoved(removeFile);
			filesRemoved++;
		}

	}

	@Override
	public void postprocessDirectory(FileLike curDirectory,
			PauserControlleeIF pauser) throws AbortedException, IOException {
		// shouldHandle applies the version-directory include rule, and the call also counts the
		// directory as scanned.
		if (shouldHandle(curDirectory))
		{
			ClientFile removeDirectory = (ClientFile)curDirectory;
			removeDirectory.delete();
			logger.info(new InfoLogMessage(Localizable.getString("OldVersionCleanupScanner.3"), new Serializable[]{removeDirectory.getAbsolutePath()})); //$NON-NLS-1$
			progress.fileRemoved(removeDirectory);
			filesRemoved++;
		}
	}

	@Override
	public void handleMountPoint(FileLike mountPoint,
			PauserControlleeIF pauser) throws AbortedException, IOException {
		// Skip over mount points
		
	}
	
	/**
	 * Counts every entry checked and reports progress for each directory and for every 50th entry;
	 * for example, a run of plain files triggers updates at counts 50, 100 and so on.
	 */
	protected boolean shouldHandle(FileLike checkFile)
	{
		filesScanned++;
		if (checkFile.isDirectory() || (filesScanned % 50) == 0)
			progress.updateOldVersionCleanupScanningProgress(checkFile, filesScanned, filesRemoved);
		return super.shouldHandle(checkFile);
	}
}
