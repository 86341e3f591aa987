/*
 * Compares a primary and a secondary ClientFile tree and queues, into a temporary
 * FileSynchronizationQueue, the copies, deletions and conflicts found by checking modification
 * times against the last sync time and each file's recorded backup time. scan handles the root,
 * then recurseDirectory splits each directory pair into common, primary-only and secondary-only
 * names, sends files through handleFile and determineAction, and descends into directories present
 * on both sides. One-sided directories are copied whole by queueDirectoryForCopy, and every queue
 * entry is added by queueFile. When the queue refuses an entry and the caller chose not to wait,
 * queueFile throws QueueFullException carrying the current path and the processing stack. Passing
 * that restart info to setStartPoint before the next scan makes the scanner skip ahead to where it
 * stopped.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.indelible.client.operationqueue.FileSynchronizationQueue;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.rules.Rule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class  SynchronizationScanner extends IndelibleScanner
{
	/**
	 * Roots of the two trees; scan throws a RuntimeException if either is null.
	 */
	ClientFile primary, secondary;
	/**
	 * Created per scanner in the constructor; every queued copy, delete or conflict lands here and
	 * is exposed through getSynchronizationQueue and getOperationQueue.
	 */
	FileSynchronizationQueue synchronizationQueue;
	/**
	 * Milliseconds, as returned by Date.getTime(), so it compares directly with
	 * ClientFile.lastModified() values in determineAction.
	 */
	long lastSyncTime;
	/**
	 * Running totals built by handleFile and queueDirectoryForCopy even when scanOnly is set and
	 * nothing is queued.
	 */
	long filesToProcess;
	long bytesToProcess;
	/**
	 * Holds one SynchronizationScannerDirProcessingInfo per directory level currently being
	 * walked; it is rebuilt on each scan and handed to the restart info when the queue fills.
	 */
	SynchronizationScannerDirProcessingStack processingStack;
	/**
	 * Same object as restartInfo, already cast; set only by setStartPoint.
	 */
	SynchronizationScannerRestartInfo ssRestartInfo;
	/**
	 * Action codes returned by determineAction and switched on in queueFile.
	 */
	static final int kNoAction = 0;
	static final int kCopyAction = 1;
	static final int kDeleteAction = 2;
	static final int kConflictAction = 3;
	private boolean isInPrimary;
	/**
	 * True from setStartPoint with non-null info until the walk reaches the recorded restart
	 * point; while set, file handling is skipped and only the path toward that point is followed.
	 */
	private boolean searchForStartPoint;
	private ScannerRestartInfo restartInfo;
	
	/**
	 * The scanner works only through the ClientFile overload that takes a paired file, so this
	 * single-file entry point always fails.
	 */
	@Override
	public void handleFile(FileLike curFile, PauserControlleeIF pauser) throws AbortedException, IOException
	{
		throw new InternalError("Can't call handleFile(FIleLike, PauseAbort on SynchronizationScanner");
	}
	
	/**
	 * inLastSyncTime must be non-null since getTime() is called on it; the queue's stall and start
	 * marks are set here before any entry is added.
	 */
	public SynchronizationScanner(ClientFile inPrimary, ClientFile inSecondary, Date inLastSyncTime, 
			SynchronizationOptions options, Logger inLogger, BackupServerProgressIndicator inProgress) throws IOException
	{
		super(inLogger, inProgress);
		primary = inPrimary;
		secondary = inSecondary;
		lastSyncTime = inLastSyncTime.getTime();
		synchronizationQueue = ObjectStorage.getFileOperationQueueStorage().createTemporaryFileSynchronizationQueue();
		synchronizationQueue.setStallMark(5);
		synchronizationQueue.setStartMark(4);
	}

	/**
	 * inWaitForQueueReady decides what queueFile does with a full queue: block until it unstalls,
	 * or throw QueueFullException.
	 */
	@Override
	public void scan(boolean inWaitForQueueReady, PauseAbort pauser) throws AbortedException, IOException
	{
		waitForQueueReady = inWaitForQueueReady;
		if (primary == null || secondary == null)
			throw new RuntimeException("primary or secondary not set");
		else
		{
			processingStack = new SynchronizationScannerDirProcessingStack();
			pauser.checkPauseAndAbort();
			Date startTime = new Date();
			// When the restart path is one of the roots themselves, the search ends at once so the
			// root is handled again below.
			if (searchForStartPoint && restartInfo != null)
				if (((SynchronizationScannerRestartInfo)restartInfo).matchesStartPath(primary) || 
						((SynchronizationScannerRestartInfo)restartInfo).matchesStartPath(secondary))
				{
					searchForStartPoint = false;
				}

			// The root's parent modification time (the last sync time for a filesystem root) stands
			// in for a directory modification time, as it does for children.
			if (!searchForStartPoint)	// Only handle the root on the first time around
			{
				// The root has no directory listing above it in this walk, so its parent's
				// modification time is used, falling back to lastSyncTime for a filesystem root.
				handleFile(primary, true, primary.getParentFile() != null ? primary.getParentFile().lastModified() : lastSyncTime, secondary, false, pauser);
			}
			pauser.checkPauseAndAbort();
			if (primary.isDirectory())
				recurseDirectory(primary, secondary, 0, pauser);
			
			Date endTime = new Date();
		}
	}

	/**
	 * level is the depth below the roots and indexes the saved processing stack on a resumed scan;
	 * primary and secondary are the matching directories at this depth.
	 */
	void recurseDirectory(ClientFile primary, ClientFile secondary, int level, PauseAbort pauser) throws AbortedException
	{

		long primaryLastModTime = 0;
		long secondaryLastModTime = 0;
		pauser.checkPauseAndAbort();
		SynchronizationScannerDirProcessingInfo curInfo;
		
		ArrayList<String> commonFiles;
		ArrayList<String> primaryOnly, secondaryOnly;
		boolean inStopDir = false;
		// On a resumed scan the name lists saved at this level are reused instead of listing the
		// directories again, so positions line up with the run that stopped.
		if (searchForStartPoint == true && ssRestartInfo != null)
		{
			curInfo = ssRestartInfo.getProcessingStack().getInfoForLevel(level);
			// Reaching the directory where the queue filled ends the search; inStopDir then tells
			// the file handlers to skip ahead to the recorded name.
			if (ssRestartInfo.inLastCommonDir(primary, secondary))
			{
				searchForStartPoint = false;
				inStopDir = true;
			}
			commonFiles = curInfo.getCommon();
			primaryOnly = curInfo.getPrimaryOnly();
			secondaryOnly = curInfo.getSecondaryOnly();
			primaryLastModTime = curInfo.getPrimaryLastModTime();
			secondaryLastModTime = curInfo.getSecondaryLastModTime();
		}
		else
		{
			curInfo = new SynchronizationScannerDirProcessingInfo();
			String[] primaryNames, secondaryNames;
			if (primary != null)
			{
				// Both name arrays are sorted because extractCommonAndUniqueNames performs a merge
				// that assumes the same ordering on each side.
				primaryNames = primary.list();
				primaryLastModTime = primary.lastModified();
				Arrays.sort(primaryNames);
			}
			else
				primaryNames = new String[0];
	
			if (secondary != null)
			{
				secondaryNames = secondary.list();
				secondaryLastModTime = secondary.lastModified();
				Arrays.sort(secondaryNames);
			}
			else
				secondaryNames = new String[0];
	
			commonFiles = new ArrayList<String>();
			primaryOnly = new ArrayList<String>();
			secondaryOnly = new ArrayList<String>();
			extractCommonAndUniqueNames(primaryNames, secondaryNames, commonFiles, primaryOnly, secondaryOnly);
			curInfo.setCommon(commonFiles);
			curInfo.setPrimaryOnly(primaryOnly);
			curInfo.setSecondaryOnly(secondaryOnly);
			curInfo.setPrimaryLastModTime(primaryLastModTime);
			curInfo.setSecondaryLastModTime(secondaryLastModTime);
		}

		// Handle the common files

		processingStack.pushDirProcessingInfo(curInfo);

		Iterator commonIterator = commonFiles.iterator();
		String curChildName;
		// While still searching, no files are handled here; only the second loop runs, to descend
		// toward the restart point.
		if (searchForStartPoint == false)
		{
			// When the stop happened while copying a one-sided tree, the common files of the stop
			// directory were already done before it, so they are not visited again.
			if (!(inStopDir && ssRestartInfo.getAction() == SynchronizationScannerRestartInfo.kContinueCopyingTree))
			{
				inStopDir = processCommonNonDirectoryFiles(commonIterator, primary, secondary, primaryLastModTime,
						secondaryLastModTime, inStopDir, pauser);
			}
		
			// Handle the primary-only files
		
			inStopDir = handleNameList(primary, true, primaryLastModTime, primaryOnly, inStopDir, pauser);
		
			// Handle the secondary - only files
		
			inStopDir = handleNameList(secondary, false, secondaryLastModTime, secondaryOnly, inStopDir, pauser);
		}
		
		// Second pass over the common names: processCommonNonDirectoryFiles removes each
		// non-directory it visits once the search is over, so what remains here is mostly
		// subdirectories.
		commonIterator = commonFiles.iterator();
		while (commonIterator.hasNext())
		{
			curChildName = (String)commonIterator.next();
			
			ClientFile curPrimaryFile, curSecondaryFile;
			try
			{
				curPrimaryFile = primary.getChild(curChildName);
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(this.getClass());
				exceptionLogger.error("Caught exception IOException", e);
				// The name is dropped from the list so a later restart from the saved stack does
				// not try it again.
				commonIterator.remove();
				continue;
			}

			// Mount points on either side are not followed, so the walk stays within each tree's
			// own filesystem.
			if (curPrimaryFile.exists() && curPrimaryFile.isDirectory() && !curPrimaryFile.isMountPoint())
			{
				try 
				{
					curSecondaryFile = secondary.getChild(curChildName);
				} catch (IOException e)
				{
					Logger exceptionLogger = Logger.getLogger(this.getClass());
					exceptionLogger.error("Caught exception IOException", e);
					continue;
				}

				if (curSecondaryFile.isDirectory() && !curSecondaryFile.isMountPoint())
				{
					// During a search only the child lying on the restart path is entered;
					// getSearchName picks it from the two current directories.
					if (!searchForStartPoint || ssRestartInfo.getSearchName(primary, secondary).equals(curChildName))
					{
						recurseDirectory(curPrimaryFile, curSecondaryFile, level + 1, pauser);
					}
				}
			}

		}
		// Popped only after all children are done, so the stack depth always matches the recursion
		// depth.
		processingStack.popDirProcessingInfo();
		
	}

	/**
	 * Handles common names that are regular files on the primary side and returns the updated
	 * inStopDir flag to recurseDirectory.
	 */
	private boolean processCommonNonDirectoryFiles(Iterator commonIterator,
			ClientFile primary, ClientFile secondary, long primaryLastModTime, long secondaryLastModTime, boolean inStopDir, PauseAbort pauser) throws AbortedException
	{
		String curChildName;
		while(commonIterator.hasNext())
		{
			curChildName = (String)commonIterator.next();
			ClientFile curPrimaryFile, curSecondaryFile;
			try
			{
				curPrimaryFile = primary.getChild(curChildName);
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(this.getClass());
				exceptionLogger.error("Caught exception IOException", e);
				commonIterator.remove();
				continue;
			}
			String searchForName = null;
			// Local copy of the cast restart info; only read when inStopDir is true, which
			// requires a resumed scan.
			SynchronizationScannerRestartInfo ssRestartInfo = (SynchronizationScannerRestartInfo)restartInfo;
			if (inStopDir)
				searchForName = ssRestartInfo.getPathToStartFrom().getName();
			// Names that vanished from the primary side since listing are dropped and not handled.
			if (!curPrimaryFile.exists())
			{
				commonIterator.remove();
				continue;
			}

			if (!curPrimaryFile.isDirectory())
			{
				if (!searchForStartPoint)
				{
					if (inStopDir)
					{
						// In the stop directory, files before the recorded name are removed
						// without handling; the recorded file itself is handled again and ends the
						// skip.
						if (ssRestartInfo.getAction() == SynchronizationScannerRestartInfo.kContinueScanning
								&& curChildName.equals(searchForName))
						{
							inStopDir = false;
						}
						else
						{
							commonIterator.remove();
							continue;
						}
					}
					try 
					{
						curSecondaryFile = secondary.getChild(curChildName);
					} catch (IOException e)
					{
						Logger exceptionLogger = Logger.getLogger(this.getClass());
						exceptionLogger.error("Caught exception IOException", e);
						commonIterator.remove();
						continue;
					}
					try 
					{
						// Only the primary file is tested by shouldHandle; when it passes both
						// sides are judged, each against the other as its sync file. Example: if
						// both were modified after lastSyncTime, each call yields kConflictAction,
						// so one conflict entry is queued per root.
						if (shouldHandle(curPrimaryFile))
						{
							handleFile(curPrimaryFile, true, primaryLastModTime, curSecondaryFile, false, pauser);
							handleFile(curSecondaryFile, false, secondaryLastModTime, curPrimaryFile, false, pauser);
						}
					} catch (IOException e)
					{
						Logger exceptionLogger = Logger.getLogger(this.getClass());
						exceptionLogger.error("Caught exception IOException", e);
					}
				}
				// Every regular file is taken out of the common list here, leaving directories for
				// the recursion pass in recurseDirectory.
				commonIterator.remove();
			}
		}
		return inStopDir;
	}

	/**
	 * Returns inStopDir as it stands after the list: false once the restart point was found in it.
	 */
	private boolean handleNameList(ClientFile parentDir, boolean isPrimary,
			long parentLastModTime, ArrayList nameList, boolean inStopDir, PauseAbort pauser) throws AbortedException
	{
		Iterator nameIterator = nameList.iterator();
		String curChildName;
		String searchForName = null;
		boolean searchInHandleFile = false;
		SynchronizationScannerRestartInfo ssRestartInfo = (SynchronizationScannerRestartInfo)restartInfo;
		if (inStopDir)
		{
			// A scan that stopped while scanning resumes at the exact file name recorded in the
			// restart path.
			if (ssRestartInfo.getAction() == SynchronizationScannerRestartInfo.kContinueScanning)
				searchForName = ssRestartInfo.getPathToStartFrom().getName();
			else
			{
				// This can be a little confusing as it can happen in two cases:
				//	1) The lastCommonDir is an ancestor
				//	2) The lastCommonDir is the directory we're looking in
				// We figure this out using numComponents compared to curDir.getNumComponents()
				// If numComponents == curDir.getNumComponents() then we are in the last common dir
				// When we hit the matching name, we need to handle that file before we move onto the next
				// To facilitate this, we set searchInHandleFile = true
				searchForName = ssRestartInfo.getPathToStartFrom().getComponent(ssRestartInfo.getLastCommonDir().getNumComponents());
				FilePath parentPath = FilePath.getFilePath(parentDir);
				// Example: with parentDir a/b and restart path a/b/c/d, d lies two levels down, so
				// the matched name c is a directory whose tree copy must itself search down to d.
				if (ssRestartInfo.getPathToStartFrom().getNumComponents() > parentPath.getNumComponents() + 1)
					searchInHandleFile = true;	// Flag search so that we can process the matching directory
			}
		}

		while (nameIterator.hasNext())
		{
			curChildName = (String)nameIterator.next();
			if (inStopDir)
			{
				// Names before the match are skipped but kept in the list; the matching name is
				// handled again.
				if (curChildName.equals(searchForName))
				{
					inStopDir = false;
				}
				else
					continue;
			}
			ClientFile curCheckFile;
			try 
			{
				curCheckFile = parentDir.getChild(curChildName);
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(this.getClass());
				exceptionLogger.error("Caught exception IOException", e);
				continue;
			}

			if (!curCheckFile.exists())
				continue;

		try 
		{
			if (shouldHandle(curCheckFile))
				{		
					handleFile(curCheckFile, isPrimary, parentLastModTime, null, searchInHandleFile, pauser);
				}
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(this.getClass());
				exceptionLogger.error("Caught exception IOException", e);
			} finally {searchInHandleFile = false;}
		}
		return inStopDir;
	}

	/** 
	 * Given two sorted lists extract out the common elements and the unique to each
	 * @param primaryNames - first list to compare
	 * @param secondaryNames - second list to compare
	 * @param commonFiles - list of common elements
	 * @param primaryOnly - list of elements that are only in primaryNames
	 * @param secondaryOnly - list of elements that are only in secondaryNames
	 */
	
	static void extractCommonAndUniqueNames(String[] primaryNames, String[] secondaryNames, ArrayList commonFiles, ArrayList primaryOnly, ArrayList secondaryOnly)
	{
		/* To keep this efficient, the algorithm works as follows. Since the names are sorted, we can do a "word merge"
		 * operation to pull out the common names.  For names that are common, we'll add them to the common list. For 
		 * names that are unique in the primary, we'll add them to the primaryOnly list.  For names that are unique in the
		 * secondary, we'll add them to the secondaryOnly list.
		 */
		
		String[] longer, shorter;
		// Whichever array has more entries is walked as longer; equal lengths put the secondary
		// names there.
		ArrayList longerOnly, shorterOnly;
		if (primaryNames.length > secondaryNames.length)
		{
			longer = primaryNames;
			shorter = secondaryNames;
			longerOnly = primaryOnly;
			shorterOnly = secondaryOnly;
		}
		else
		{
			longer = secondaryNames;
			shorter = primaryNames;
			longerOnly = secondaryOnly;
			shorterOnly = primaryOnly;
		}
		int curShorterNameNum = 0, curLongerNameNum = 0;
		while (curShorterNameNum < shorter.length && curLongerNameNum < longer.length)
		{
			// Example: primary a,c,d and secondary b,c. b: a is added to primaryOnly, c does not
			// equal b so b goes to secondaryOnly; c: c matches and goes to common; the tail loop
			// then adds d to primaryOnly.
			while (curLongerNameNum < longer.length && longer[curLongerNameNum].compareTo(shorter[curShorterNameNum]) < 0)
				longerOnly.add(longer[curLongerNameNum++]);
			
			if (curLongerNameNum < longer.length && longer[curLongerNameNum].equals(shorter[curShorterNameNum]))
			{
				commonFiles.add(longer[curLongerNameNum++]);
			}
			else
				shorterOnly.add(shorter[curShorterNameNum]);

			curShorterNameNum++;
		}
		// Whatever is left in either array after the merge has no partner, and an empty array
		// leaves the other side's names all unique.
		while (curShorterNameNum < shorter.length)
			shorterOnly.add(shorter[curShorterNameNum++]);
		while (curLongerNameNum < longer.length)
			longerOnly.add(longer[curLongerNameNum++]);
	}


		
	/**
	 * Empty: this scanner walks the trees itself in recurseDirectory.
	 */
	public void preprocessDirectory(FileLike curDirectory,
			PauserControlleeIF pauser) throws AbortedException
	{
		return;
	}

	/**
	 * syncFile is the matching file on the other side, or null for a one-sided name; searching
	 * tells queueDirectoryForCopy to skip ahead to the restart path.
	 */
	public void handleFile(ClientFile checkFile, boolean isPrimary,
			long cfParentLastModified, ClientFile syncFile, boolean searching, PauseAbort pauser) throws AbortedException, IOException
	{
		long cflastModified = checkFile.lastModified();
		
		int action = determineAction(checkFile, cfParentLastModified, syncFile, cflastModified);
		
		if (action != kNoAction)
		{
			if (!checkFile.isDirectory())
				bytesToProcess += checkFile.length();
			// Counted for every action, conflicts included; bytes are counted only for regular
			// files.
			filesToProcess++;
			// The parent of the file, or of the top of a copied tree, is what the restart info
			// records as the stop point.
			FilePath stopPoint = FilePath.getFilePath(checkFile.getParentFile());
			if (checkFile.isDirectory())
			{
				// A directory is copied only when the other side lacks it, and determineAction
				// returns kCopyAction for directories only in that case.
				if ((syncFile == null || !syncFile.exists()) && action == kCopyAction)
				{
					queueDirectoryForCopy(checkFile, isPrimary, searching, stopPoint, pauser);
				}
				// With scanOnly set, nothing is queued but copied trees are still walked so their
				// files and bytes are counted.
				if (!scanOnly && action == kDeleteAction)
					queueFile(checkFile, action, isPrimary, SynchronizationScannerRestartInfo.kContinueScanning, stopPoint, pauser);
			}
			else
			{
				if (!scanOnly)
				{
					queueFile(checkFile, action, isPrimary, SynchronizationScannerRestartInfo.kContinueScanning, stopPoint, pauser);
				}
			}
			
		}
	}

	/**
	 * Pairs of regular files are compared by modification time; directory pairs and file/directory
	 * mismatches yield kNoAction, the mismatch also being logged as an error.
	 */
	private int determineAction(ClientFile checkFile,
			long cfParentLastModified, ClientFile syncFile, long cflastModified)
			throws IOException
	{
		long backupTime;
		int action = kNoAction;
		if (syncFile != null && syncFile.exists())
		{
			if (checkFile.isDirectory() == syncFile.isDirectory())	// Are these both directories or both regular files?
			{
				if (!checkFile.isDirectory())
				{
					// A file untouched since the last sync is left for the other side's call to
					// decide; only the side that changed queues anything.
					if (cflastModified > lastSyncTime)	// Modified since last sync
					{
						if (syncFile.lastModified() > lastSyncTime)
							action = kConflictAction;
						else
							action = kCopyAction;
					}
				}
			}
			else if (checkFile.exists() && syncFile.exists())
			{
				Object args[] = new Object[2];
				if (checkFile.isDirectory())
				{
					args[0] = checkFile;
					args[1] = syncFile;
				}
				else
				{
					args[0] = syncFile;
					args[1] = checkFile;
				}
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "SynchronizationScanner.directoryFileMismatchMsg", args));
			}
		}
		else
		{
			// Backup time is reduced to whole seconds; a missing backup time becomes 0, which
			// never satisfies the delete test.
			Date lastBackupDate = checkFile.getMetaData().getBackupTime();
			if (lastBackupDate != null)
				backupTime = lastBackupDate.getTime() / 1000;
			else
				backupTime = 0;
			// Delete needs all three: the file and its parent both older than lastSyncTime and an
			// odd backup-second value. Example: lastSyncTime 1000000, file 900000, parent 950000,
			// backup 1001 seconds gives delete; backup 1000 seconds gives copy.
			if (cflastModified < lastSyncTime && (backupTime & 1) == 1 && cfParentLastModified < lastSyncTime)
			{
				// The file was modified before last sync - it exists in destination but not source where it used to exist
				// It's been backed up it must be the case that it's been deleted here where ever 
				logger.debug(checkFile + "exists only - delete" + " - cflastModified = " + cflastModified + ", lastSyncTime = " + lastSyncTime + ", backupTime = " + backupTime + ", cfParentLastModified = " + cfParentLastModified);
				action = kDeleteAction;
			}
			else
			{
				logger.debug(checkFile + "exists only - copy" + " - cflastModified = " + cflastModified + ", lastSyncTime = " + lastSyncTime + ", backupTime = " + backupTime + ", cfParentLastModified = " + cfParentLastModified);
				action = kCopyAction;
			}
		}
		return action;
	}
	
	/**
	 * Queues the directory, then its regular files, then each subdirectory recursively; stopPoint
	 * is passed down unchanged, so every entry in the tree records the parent of its top
	 * directory.
	 */
	private void queueDirectoryForCopy(ClientFile curDirectory, boolean isPrimary, boolean searching, 
			FilePath stopPoint, PauseAbort pauser) throws AbortedException, QueueFullException, IOException
	{
		FilePath searchPath = null;
		SynchronizationScannerRestartInfo ssRestartInfo = (SynchronizationScannerRestartInfo)restartInfo;
		pauser.checkPauseAndAbort();
		ClientFile[] children;
		boolean searchingForSubDir = false, searchingForChild = false;
		FilePath curPath = null;
		String searchName = null;
		if (searching && ssRestartInfo != null)
		{
			searchPath = ssRestartInfo.getPathToStartFrom();
		}
		if (searchPath != null)
		{
			curPath = FilePath.getFilePath(curDirectory);
			// A resumed tree copy must be on the recorded path; otherwise the walk has diverged
			// and an InternalError is thrown.
			if (!searchPath.startsWith(curPath))
				throw new InternalError(new StringBuffer("Wound up in the wrong directory - searchPath = '").append(searchPath).append("', curDir = '").append(curPath).append("'").toString());
			searchName = searchPath.getComponent(curPath.getNumComponents());
			// If the restart path is a direct child, files before it are skipped here; if it is
			// deeper, this directory's files are skipped and only the named subdirectory chain is
			// followed.
			if (searchPath.getNumComponents() == curPath.getNumComponents() + 1)
				searchingForChild = true;
			else
				searchingForSubDir = true;	
		}
		// The directory itself is queued first, with kContinueCopyingTree as the action a restart
		// from here should take.
		if (!scanOnly)
			queueFile(curDirectory, kCopyAction, isPrimary, SynchronizationScannerRestartInfo.kContinueCopyingTree, stopPoint, pauser);
		
		children = curDirectory.listClientFiles();
		// A search for a deeper entry skips this directory's files entirely.
		if (!searchingForSubDir)
		{
			for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
			{
				ClientFile curChild = children[curChildNum];
				if (searchingForChild)
				{
					if (!curChild.getName().equals(searchName))
						continue;
					else
					{
						searchingForChild = false;	// We found our child so stop searching
						searching = false;
					}
				}
				
				if (!curChild.isDirectory() && shouldHandle(curChild))
				{
					if (!curChild.isDirectory())
						bytesToProcess += curChild.length();
					filesToProcess++;
					if (!scanOnly)
						queueFile(curChild, kCopyAction, isPrimary, SynchronizationScannerRestartInfo.kContinueCopyingTree, stopPoint, pauser);
				}
			}
		}
		
		// Subdirectories come after all files of this directory; directories before the searched
		// name are skipped and those after it are copied in full.
		for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
		{
			ClientFile curChild = children[curChildNum];
			if (curChild.isDirectory())
			{
				if (searchingForSubDir)
				{
					if (!curChild.getName().equals(searchName))
						continue;
					else
					{
						searchingForSubDir = false;
						// If we're saerching, we'll only find one subdir so set searching to false
					}
				}
				// Each subdirectory adds one item here, since the recursive call counts only its
				// contents.
				filesToProcess++;
				queueDirectoryForCopy(curChild, isPrimary, searching, stopPoint, pauser);
				// After the first recursion the search has been carried down once, so later
				// siblings are copied without searching.
				searching = false;
			}
		}
	}

	/**
	 * actionOnContinue and stopPoint are not used for queuing; they only go into the restart info
	 * if the queue refuses the entry.
	 */
	private void queueFile(ClientFile curFile, int action, boolean isPrimary, int actionOnContinue, FilePath stopPoint, PauseAbort pauser) throws AbortedException, QueueFullException, IOException
	{
		int curRootToAddTo;
		// Entries are tagged with the root they came from, so the queue knows which side holds the
		// source file.
		if (isPrimary)
			curRootToAddTo = FileSynchronizationQueue.kPrimaryRoot;
		else
			curRootToAddTo = FileSynchronizationQueue.kSecondaryRoot;
		switch(action)
		{
		case kCopyAction:
		{
			// Retries the add until it succeeds; with waitForQueueReady false the first refusal
			// throws instead of blocking.
			while (!synchronizationQueue.addFileToCopy(curRootToAddTo, curFile))
			{
				if (!waitForQueueReady)
					throw new QueueFullException(new SynchronizationScannerRestartInfo(FilePath.getFilePath(curFile), 
							stopPoint, isPrimary, actionOnContinue, processingStack));
				synchronizationQueue.waitForQueueUnstall(pauser);
			}
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "SynchronizationScanner.fileWillBeCopiedMsg", new Object[]{curFile, primary, secondary}));
		}
		break;
		
		case kDeleteAction:
		{
			while(!synchronizationQueue.addFileToDelete(curRootToAddTo, curFile))
			{
				if (!waitForQueueReady)
					throw new QueueFullException(new SynchronizationScannerRestartInfo(FilePath.getFilePath(curFile), 
							stopPoint, isPrimary, actionOnContinue, processingStack));
				synchronizationQueue.waitForQueueUnstall(pauser);
			}
			// The message names the root opposite to the one the file was found in.
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "SynchronizationScanner.fileWillBeDeletedMsg", new Object[]{curFile, curRootToAddTo == FileSynchronizationQueue.kPrimaryRoot ? secondary : primary}));
		}
		break;
		
		case kConflictAction:
		{
			while (!synchronizationQueue.addConflictedFile(curRootToAddTo, curFile))
			{
				if (!waitForQueueReady)
					throw new QueueFullException(new SynchronizationScannerRestartInfo(FilePath.getFilePath(curFile), 
							stopPoint, isPrimary, actionOnContinue, processingStack));
				synchronizationQueue.waitForQueueUnstall(pauser);
			}
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.executor.logMessages", "SynchronizationScanner.conflictMsg", new Object[]{curFile}));
		}
		break;
		}
	}


	public void postprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) throws AbortedException
	{
		return;
	}

	public void handleMountPoint(FileLike mountPoint, PauserControlleeIF pauser) throws AbortedException
	{
		return;
	}

	public FileSynchronizationQueue getSynchronizationQueue()
	{
		return synchronizationQueue;
	}

	/**
	 * Returns the same queue object, seen through its reader interface.
	 */
	public FileOperationQueueReader getOperationQueue()
	{
		return synchronizationQueue;
	}

	public long getBytesToProcess()
	{
		return bytesToProcess;
	}
	
	/**
	 * queueItems stays at zero with scanOnly set, while filesToProcess still grows.
	 */
	public long getItemsToProcess()
	{
		long queueItems = synchronizationQueue.getTotalObjectsAdded();
		// The larger of the queue's total and the scanner's own running count is reported.
		if (queueItems > filesToProcess)
			return queueItems;
		return filesToProcess;
	}

	/**
	 * Scans without waiting, so a full queue makes queueFile throw QueueFullException instead of
	 * blocking.
	 */
	public void scan(PauseAbort pauser) throws AbortedException, IOException
	{
		scan(false, pauser);
	}

	/**
	 * inRestartInfo must be a SynchronizationScannerRestartInfo or null; null clears any pending
	 * search, so the next scan starts from the roots.
	 */
	public void setStartPoint(ScannerRestartInfo inRestartInfo)
	{
		super.setStartPoint(inRestartInfo);
		restartInfo = inRestartInfo;
		searchForStartPoint = (inRestartInfo != null);
		ssRestartInfo = (SynchronizationScannerRestartInfo)restartInfo;
	}
}
