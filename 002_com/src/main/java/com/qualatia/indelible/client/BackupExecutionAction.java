/*
 * Runs one backup set from start to finish. It mounts each source and each local destination, then
 * for each destination walks the sources: it scans a directory source into a FileCopyQueue and
 * copies it on a second thread, or backs up a single-file source directly. It then releases the
 * volumes and reports the outcome through a BackupServerProgressIndicator. The fields curSrc,
 * items, backupServer, progress and the counters are shared with that copy thread, which runs
 * processList through run(). processSrcs must therefore set them before it starts the thread.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.BackupScanner;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.QueueFullException;
import com.qualatia.indelible.client.executor.ScannerRestartInfo;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.FatalLogMessage;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupItem;
import com.qualatia.indelible.server.BackupItemDirectory;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.FileCopyQueue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.AbortedException;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXNativeSystemCalls;
import com.qualatia.util.macos.macosx.MacOSXVolumeBootInfo;
import com.qualatia.util.rules.NameRule;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Serialization keeps only setToBackup among the fields declared here. Every other field is
 * transient and is re-initialised by execute at the start of each run.
 */
public class BackupExecutionAction extends ExecutionAction implements Serializable, Runnable
{
	static final long serialVersionUID = -28030598509345070L;
    /**
     * Backup set being run; it supplies the sources, destinations, exclude rules and incremental
     * level read throughout execute and processSrcs.
     */
    BackupSet setToBackup;
    /**
     * Reset to zero by execute. objectsToBackup and bytesToBackup are added to for every scanned
     * source and are never reset between destinations, so they cover the whole run. numberOfErrors
     * is raised both by execute and by processList on the copy thread.
     */
    transient int objectsToBackup, objectsBackedUp, numberOfErrors;
    transient long bytesToBackup;
    transient long bytesBackedUp;
    /**
     * Source currently being processed, set by processSrcs before the copy thread starts and read
     * by run. The loops in execute declare locals of the same name, so only processSrcs and the
     * finally block touch this field.
     */
    transient BackupSrc curSrc = null;
    /**
     * Replaced by setupBackupServer for each source. It is used by the scanning thread, the copy
     * thread and the version-pruning code.
     */
    transient BackupServer backupServer = null;
    /**
     * Queue filled by the scanner on the executing thread and drained by processList on the copy
     * thread.
     */
    transient FileCopyQueue items = null;
    /**
     * scanning is true from the prescan until the queue is marked finished, and copying becomes
     * true when the first item is taken. wasAborted is set only for abort reason 1.
     */
    transient boolean scanning, copying, wasAborted;
    /**
     * Created fresh by execute for each run and set to null once the final result has been
     * reported.
     */
    transient BackupServerProgressIndicator progress;
    
    public void setBackupSet(BackupSet newBackupSet)
    {
        setToBackup = newBackupSet;
    }
    
    public BackupSet getBackupSet()
    {
        return setToBackup;
    }

    /**
     * Body of the copy thread that processSrcs starts. Any exception or Error other than
     * AbortedException is logged as fatal and turned into abort reason 2 on the shared pauser. The
     * scanning side, which checks the same pauser, then stops as well.
     */
    public void run()
    {                 
        try
        {            
            // processList returns once the queue hands back null, which happens only after
            // processSrcs calls setFinished on it.
            processList(curSrc, items, items.getRoot(), logger, backupServer, pauser, progress);
        }
        catch(AbortedException e)
        {
            // Only abort reason 1 marks the run as aborted. Reason 2, which this class raises
            // itself on failures, leaves wasAborted false so the run is reported with errors
            // instead.
            if (pauser.getAbortReason() == 1)
            {
                wasAborted = true;
            }
        }
        catch (Exception e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.0"), e);//$NON-NLS-1$ //$NON-NLS-2$
            pauser.abort(2);
        }
        catch (Error e)
        {
            logger.fatal(new FatalLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.1"), e);//$NON-NLS-1$ //$NON-NLS-2$
            pauser.abort(2);
        }
    }
        
    /**
     * Returns true only when every destination was processed, no reason-1 abort happened and
     * numberOfErrors stayed at zero. Early returns and exceptions still pass through the finally
     * block, which releases the volumes, closes the server and reports through the progress
     * indicator.
     */
    @Override
    public boolean execute(Logger regLogger, ExecutionEngine inEngine, User executionInitiatorUser, PauseAbort inPauser)
    throws AbortedException
    {
        boolean returnStatus = false; 
        IndelibleLogger inLogger = (IndelibleLogger)regLogger;
        logger = inLogger;
        pauser = inPauser;
        engine = inEngine;
        // These counters are transient and the same action can be executed again, so every run
        // starts them from zero.
        objectsBackedUp = 0;
        bytesBackedUp = 0;
        objectsToBackup = 0;
        bytesToBackup = 0;
        numberOfErrors = 0;
        wasAborted = false;
        progress = new BackupServerProgressIndicator(logger);
        boolean completedBackup = false;
        BackupSrc[] srcs = null;
        BackupDest[] dests = null;

        srcs = setToBackup.getBackupSrcs();
        dests = setToBackup.getBackupDestinations();

        try
        {
            IncrementalBackupInfoManager incrementalManager = null;

            // A single manager serves all destinations; setIncrementalDate reads from it and
            // finishedIncremental writes to it.
            incrementalManager = IncrementalBackupInfoManager.getManager(IndelibleClientPreferences.getProperties());
            
            BackupScanner curScanner;

            // One scanner is shared by all destinations. setExcludeRules runs once before the
            // destination loop, so rules added per local destination build up across destinations.
            curScanner = new BackupScanner(inLogger, progress);
            logger.warn(setToBackup.getLongDescription());
            logger.debug("euid = "+MacOSXNativeSystemCalls.geteuid()+", uid = "+MacOSXNativeSystemCalls.getuid());//$NON-NLS-1$ //$NON-NLS-2$
            VolumeManager curVolumeManager = SystemInfo.getSystemInfo().getVolumeManager();
            // Mount all of the source volumes and keep them from being dismounted while the backup runs
            for (int mountedSrcIdx = 0; mountedSrcIdx < srcs.length; mountedSrcIdx++)
            {
            	// Checked before each mount. An abort throws AbortedException, caught below with
            	// completedBackup false.
            	pauser.checkPauseAndAbort();
                BackupSrc curSrc = srcs[mountedSrcIdx];
                ClientFile curSrcRoot = curSrc.getBackupSrcRoot();
                Volume curSrcVolume = curSrcRoot.getVolume();
                // Any non-zero status counts as failure. The early return still runs the finally
                // block, which calls allowDismount for every source and reports through
                // backupCompletedWithErrors, because completedBackup is false.
                int mountStatus = curVolumeManager.mountVolume(curSrcVolume, 10000, false);
                if (mountStatus != 0)
                {
                    logger.fatal(new FatalLogMessage(Messages.getString("BackupExecutionAction.couldNotMountSourceError"), new  Object[] {curSrcVolume, curSrc}));//$NON-NLS-1$
                    return false;
                }
                else
                {
                    // Paired with allowDismount in the finally block, so source volumes stay
                    // mounted while any destination is being processed.
                    curSrcVolume.inhibitDismount();
                }

            }
            curScanner.setExcludeRules(setToBackup.getExcludeRules());
            for (int curBackupDestNum = 0; curBackupDestNum < dests.length; curBackupDestNum++)
            {
            	pauser.checkPauseAndAbort();
                BackupDest curBackupDest = dests[curBackupDestNum];
                if (curBackupDest instanceof LocalFSBackupDest)
                {
                    LocalFSBackupDest curLocalFSBackupDest = (LocalFSBackupDest)curBackupDest;
                    Volume destVolume = curLocalFSBackupDest.getDestinationVolume();
                    int mountStatus = curVolumeManager.mountVolume(destVolume, 10000, false);
                    if (mountStatus != 0)
                    {
                        logger.fatal(new FatalLogMessage(Messages.getString("BackupExecutionAction.couldNotMountDestError"), new Object[] {destVolume, curBackupDest}));//$NON-NLS-1$
                        return false;
                    }
                    
                    ClientFile destRootDir = curLocalFSBackupDest.getRoot();
                    // A missing destination root ends the whole run. The AbortedException is
                    // caught below, and wasAborted is set only if the pauser already reports
                    // reason 1.
                    if(!destRootDir.exists())
                    {
                        logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.2", 
                        		new Object[]{destRootDir.getAbsolutePath()}));//$NON-NLS-1$ //$NON-NLS-2$
                        throw new AbortedException("Destination root "+destRootDir.getAbsolutePath()+" does not exists");//$NON-NLS-1$//$NON-NLS-2$
                    }
                    // Keeps the destination's info directory out of the scan. One rule covers the
                    // name itself and the other covers anything below a directory of that name at
                    // any depth, so a destination placed inside a source does not back up its own
                    // bookkeeping.
                    curScanner.addExcludeRule(new NameRule(curLocalFSBackupDest.getInfoDirName(), true));
                    curScanner.addExcludeRule(new NameRule("/**/"+curLocalFSBackupDest.getInfoDirName() + "/**", true)); //$NON-NLS-1$ //$NON-NLS-2$			
                }

                ////
                // Prescan to determine the size of the job
                ////
                scanning = true;
                engine.setStatus(1);
                // Does the prescan and the copy of every source to this destination before the
                // loop moves to the next one.
                processSrcs(incrementalManager, curScanner, srcs,
						curBackupDest, executionInitiatorUser, progress);
                // This is set after each destination; an abort part way through a later
                // destination clears it again, and errors or abort then decide the result.
                completedBackup = true;
            }
        } 
        catch (IOException e)
        {
            // An IOException stops the remaining destinations. The error count makes the result
            // fail even if completedBackup was set by an earlier destination.
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.7"), e);//$NON-NLS-1$ //$NON-NLS-2$
            numberOfErrors++;
        }
        catch (AbortedException e)
        {
            completedBackup = false;
            if (pauser.getAbortReason() == 1)
            {
                wasAborted = true;
            }
        }
        finally
        {
        	// Allow the source volumes to be dismounted again
            for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
            {
                BackupSrc curSrc = srcs[curSrcNum];
                ClientFile curSrcRoot = curSrc.getBackupSrcRoot();
                Volume curSrcVolume = curSrcRoot.getVolume();
                try
                {
                    // A failure here is only logged, and the loop goes on releasing the remaining
                    // sources.
                    curSrcVolume.allowDismount();
                }
                catch (IOException e)
                {
                	Logger exceptionLogger = Logger.getLogger(getClass());
                	exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
                }
            }
            curSrc = null;
            try
            {
                if (backupServer != null)
                {
                    // Only the server still held in the field is closed here. A close failure is
                    // logged but does not count toward numberOfErrors.
                    backupServer.close();
                }
            }
            catch (IOException e)
            {
            	Logger exceptionLogger = Logger.getLogger(getClass());
            	exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
            }
            backupServer = null;
            items = null;
            // Caps the reported count at the scanned total. For example, 105 copied against 100
            // counted is reported as 100.
            if (objectsBackedUp > objectsToBackup)
                objectsBackedUp = objectsToBackup;
        
            // All three conditions are needed. For example, one destination finished with a single
            // copy error still goes to backupCompletedWithErrors.
            if (completedBackup && !wasAborted && numberOfErrors <= 0)
            {
                progress.backupCompletedSuccessfully(setToBackup, objectsBackedUp);
                progress = null;
                returnStatus = true;
            }
            else
            {
                // The error report also receives the engine's verbose and summary log paths and
                // whether the run was aborted.
                progress.backupCompletedWithErrors(setToBackup, objectsBackedUp, numberOfErrors, inEngine.getVerboseLogFilePath(), inEngine.getSummaryLogFilePath(), wasAborted);
                progress = null;
                returnStatus = false;
            }
        }
        return returnStatus;
    }

	/**
	 * Handles one destination across all sources. A directory source is scanned first. If the
	 * queue fills during that first pass, a scan-only pass from the stop point completes the
	 * totals, the copy thread is started, and scanning resumes from the same point to feed the
	 * queue while it drains. A single-file source is backed up on this thread without a scanner or
	 * copy thread. Incremental completion is recorded per source only when its copy added no
	 * errors.
	 */
	private void processSrcs(
			IncrementalBackupInfoManager incrementalManager,
			BackupScanner curScanner, BackupSrc[] srcs,
			BackupDest curBackupDest, User owner,
			BackupServerProgressIndicator progress) throws IOException, AbortedException {
		ScannerRestartInfo restartInfo;
		boolean doSecondPass;
		for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
		{
		    boolean makeBootable = false;
		    Volume srcVolume = null, destVolume = null;
		    curSrc = srcs[curSrcNum];
		    // For incremental destinations the source's last-backup date is set before scanning.
		    if (curBackupDest.getOptions().isIncremental())
		        setIncrementalDate(curSrc, setToBackup.getIncrementalLevel(), incrementalManager);
		    ClientFile curSourceRoot = curSrc.getBackupSrcRoot();
		    // A directory source is its own base; a file source uses its parent. processList
		    // resolves paths the same way.
		    if (curSourceRoot.isDirectory())
		        curSourceRoot.setBase(curSourceRoot);
		    else
		        curSourceRoot.setBase(curSourceRoot.getParent());

		    String destinationFolderName = null;

		    // Make sure our permissions are always enabled
		    curSourceRoot.getVolume().enablePermissions();
		    ((LocalFSBackupDest)curBackupDest).getRoot().getVolume().enablePermissions();
		    if (curSourceRoot.isDirectory())
		    {								
		        curScanner.setSource(curSrc);				
		        items = curScanner.getBackupItems();
		        items.setStallMark(10000);
		        items.setStartMark(1000);
		        // With one source and no new-folder option, the backup goes straight into the
		        // destination root and destinationFolderName stays null. Only in that case is a
		        // bootable clone considered.
		        if (srcs.length <= 1 && !curBackupDest.getOptions().createNewFolders())
		        {
		            if (curBackupDest.getOptions().isClone() && curBackupDest instanceof LocalFSBackupDest)
		            {
		                ClientFile destRoot = ((LocalFSBackupDest)curBackupDest).getDestRoot();
		                destVolume = destRoot.getVolume();
		                // The clone counts as a whole-volume clone only when the destination root
		                // is the root of its volume.
		                if (destRoot.getAbsolutePath().equals(destVolume.getRoot().getAbsolutePath()))
		                {
		                    srcVolume = curSrc.getSourceVolume();
		                    // We're cloning a volume
		                    if (srcVolume != null && srcVolume.isBootable())
		                    {
		                        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.8", new Object[]{destVolume.getVolumeName()}));//$NON-NLS-1$ //$NON-NLS-2$
		                        // Only flagged here; the boot information is written after the
		                        // copy thread has finished.
		                        makeBootable = true;
		                    }
		                }
		            }
		        }
		        else
		        {
		            ClientFile srcRoot = curSrc.getBackupSrcRoot();
		            srcVolume = srcRoot.getVolume();
		            // A source at its volume root is stored under the volume's name, and any other
		            // directory under its own name. For example, a source folder named Documents
		            // gives a destination folder Documents.
		            if (srcVolume.getRoot().getAbsolutePath().equals(srcRoot.getAbsolutePath()))
		                destinationFolderName = srcRoot.getVolume().getVolumeName();
		            else
		            {
		                if (srcRoot.isDirectory())
		                    destinationFolderName = curSrc.getBackupSrcRoot().getName();
		            }
		        }
		        // Taken before the server is set up and scanning starts, then passed to
		        // finishedIncremental as the continue-from date. It therefore marks the start of
		        // this copy, not its end.
		        Date backupVersionTime = new Date();
		        try
		        {
		            // The server is rebuilt for each source. A key mismatch is turned into
		            // AbortedException so the run stops instead of overwriting the saved keys.
		            setupBackupServer(curBackupDest, destinationFolderName,
		                    backupVersionTime, owner,
		                    progress);
		        }
		        catch (KeysDontMatchException e)
		        {
		            logger.fatal(new FatalLogMessage("Different encryption key from saved key - cannot overwrite saved keys, aborting"));
		            throw new AbortedException("Different encryption key from saved key - cannot overwrite saved keys, aborting");
		        }
		        logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.9", new Object[]{curSourceRoot, ((LocalFSBackupDest)curBackupDest).getDestRoot()}));//$NON-NLS-1$ //$NON-NLS-2$
		        if (curBackupDest instanceof LocalFSBackupDest)
		        {
		            LocalFSBackupDest curLocalFSBackupDest = (LocalFSBackupDest)curBackupDest;
		            // Old versions are pruned only when the destination is versioned, the purge
		            // preference is "Y" (default "N") and versionsToKeep is above zero. The
		            // default is 0, and an unparsable value is also treated as 0.
		            if (curLocalFSBackupDest.getOptions().isVersioned())
		            {
		                logger.debug("Versioned backup - checking to see if we should remove old versions");//$NON-NLS-1$
		                if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "N").equals("Y"))//$NON-NLS-1$//$NON-NLS-1$//$NON-NLS-2$					
		                {
		                    logger.debug("We want to remove old versions");//$NON-NLS-1$
		                    String versionsToKeepStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.versionsToKeep", "0");//$NON-NLS-1$ //$NON-NLS-2$
		                    int versionsToKeep;
		                    try
		                    {
		                        versionsToKeep = Integer.parseInt(versionsToKeepStr);
		                    }
		                    catch (NumberFormatException nfe)
		                    {
		                        versionsToKeep = 0;
		                    }
		                    logger.debug("versionsToKeepStr = "+versionsToKeepStr+", versionsToKeep = "+versionsToKeep); //$NON-NLS-1$ //$NON-NLS-2$
		                    if (versionsToKeep > 0)
		                    {
		                        ClientFile subDir = curLocalFSBackupDest.getRoot();
		                        // If we're backing up multiple sources or if the options indicate we want to create new folders, we have a subdir
		                        if (curLocalFSBackupDest.getOptions().createNewFolders() || srcs.length > 1)
		                        {
		                            FilePath subDirPath = FilePath.getFilePath(curLocalFSBackupDest.getRoot()).getChild(destinationFolderName);
		                            subDir = SystemInfo.getSystemInfo().getClientFileForPath(subDirPath);
		                            logger.debug("subdir = "+subDir.getAbsolutePath());//$NON-NLS-1$
		                            curLocalFSBackupDest.setSelectedSubDir(subDir);
		                        }
		                        int versionsAvailable = curLocalFSBackupDest.getAvailableVersions().length;
		                        logger.debug("versionsAvailable = "+versionsAvailable);//$NON-NLS-1$
		                        // Deletes oldest versions one at a time. For example, 7 available
		                        // with 5 to keep deletes two.
		                        while (versionsAvailable > versionsToKeep)
		                        {
		                            logger.warn("Automatically removing oldest version, versions in backup = "+versionsAvailable+", versions to keep ="+versionsToKeep);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		                            engine.setStatus(9);
		                            backupServer.deleteOldestVersion(pauser);
		                            versionsAvailable--;
		                            // Make sure the version actually went away
		                            if (versionsAvailable != curLocalFSBackupDest.getAvailableVersions().length)
		                            {
		                                throw new IOException("Failed removing oldest version");//$NON-NLS-1$
		                            }
		                            logger.warn("Oldest version removed");//$NON-NLS-1$
		                        }
		                        // Clears the subfolder selection whether or not one was made
		                        // above.
		                        curLocalFSBackupDest.setSelectedSubDir(null);
		                    }
		                }
		            }
		        }
		        curScanner.setBackupDestination(backupServer, curBackupDest);
		        // Turned on for the first pass and the scan-only pass, then turned off before the
		        // resumed second pass.
		        curScanner.setUpdatePreflightScanning(true);
		        restartInfo = null;
		        doSecondPass = false;
		        Thread listProcessorThread = null;
		        boolean scanCompleted = false;
		        // numberOfErrors already holds errors from earlier sources, so this snapshot lets
		        // the incremental check below look only at errors added while this source was
		        // copied.
		        int errorsBeforeCopy = numberOfErrors;
		        try
		        {
		            try
		            {
		                // First pass, which fills the queue. QueueFullException reports where the
		                // queue ran out of room.
		                curScanner.scan(false, pauser);
		            }
		            catch (QueueFullException e)
		            {
		                doSecondPass = true;
		                restartInfo = e.getPathQueueFullAt();
		                
		                curScanner.setStartPoint(restartInfo);
		                curScanner.setScanOnly(true);
		                // Resumes from the stop point in scan-only mode, so the totals read below
		                // include the part of the source the queue could not hold.
		                curScanner.scan(true, pauser);
		            }
		            
		            // Added to, not assigned: the totals cover every source and destination in the
		            // run.
		            objectsToBackup += (int)curScanner.getItemsToProcess();
		            bytesToBackup+=curScanner.getBytesToProcess();
		            
		            logger.warn(new WarnLogMessage(Messages.getString("BackupExecutionAction.finishedScanningSourceMsg"), new Object[]{ //$NON-NLS-1$
		                    curSrc.toString(), 
		                    new Long(curScanner.getFilesScanned()),
		                    new Long(curScanner.getItemsToProcess())}));

		            // The thread runs this object's run method, which reads curSrc, items,
		            // backupServer and progress as set above for this source.
		            listProcessorThread = new Thread(this);
		            
		            listProcessorThread.start();
		            engine.setStatus(2);
		            // The resumed pass now feeds the queue from the stop point while the copy
		            // thread drains it.
		            if (doSecondPass)
		            {
		                curScanner.setUpdatePreflightScanning(false);
		                curScanner.setScanOnly(false);
		                curScanner.setStartPoint(restartInfo);
		                curScanner.scan(true, pauser);
		            }
		            scanCompleted = true;
		        }
		        finally
		        {
		            // Runs even when a scan throws. Marking the queue finished is what lets
		            // getNext return null, so the copy thread can leave its loop and the join
		            // below can return. If a scan threw after the copy thread started, wait for
		            // it here so the server is not closed while it is still in use.
		            scanning = false;
		            // (Precedes the join in the finally block.) If a scan throws, the exception
		            // leaves processSrcs after this block, so the code below runs only after all
		            // scanning succeeded.
		            items.setFinished();
		            if (!scanCompleted && listProcessorThread != null)
		            {
		                try
		                {
		                    listProcessorThread.join();
		                }
		                catch (InterruptedException e)
		                {
		                }
		            }
		        }
		        // With no root item in the queue the server is given zero totals; otherwise it
		        // gets the run-wide totals.
		        BackupItemDirectory root = items.getRoot();
		        if(root != null)
		        {
		           backupServer.setOverallBackupStats(objectsToBackup, bytesToBackup);
		        }
		        else
		        {
		            backupServer.setOverallBackupStats(0, 0);
		        }
		        try
		        {
		            // Waits for the copy thread to finish. An interrupt is ignored and skips the
		            // abort check and the incremental recording.
		            listProcessorThread.join();
		            // An abort raised on the copy thread, such as a full destination, surfaces
		            // here and prevents the incremental date from being recorded.
		            pauser.checkPauseAndAbort();
		            if (curBackupDest.getOptions().isIncremental() && numberOfErrors == errorsBeforeCopy)
		                finishedIncremental(curSrc, backupVersionTime, setToBackup.getIncrementalLevel(), incrementalManager);
		        }
		        catch (InterruptedException e)
		        {
		        }
		        if (makeBootable)
		        {
		            logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.10", new Object[]{destVolume.getDeviceName()}));//$NON-NLS-1$ //$NON-NLS-2$

		            // Builds the destination's boot information by mapping each boot folder the
		            // source has (OS 9, OS X and System) to the same volume-relative path on the
		            // destination.
		            MacOSXVolumeBootInfo prototypeInfo = (MacOSXVolumeBootInfo)srcVolume.getBootInfo();
		            MacOSXVolumeBootInfo targetInfo = new MacOSXVolumeBootInfo();
		            if (prototypeInfo.getOs9Folder() != null)
		            {
		                String relPath = prototypeInfo.getOs9Folder().getVolumeRelativePath();
		                targetInfo.setOs9Folder((MacOSXClientFile)destVolume.getRelativeClientFile(relPath));
		            }
		            if (prototypeInfo.getOsXFolder() != null)
		            {
		                String relPath = prototypeInfo.getOsXFolder().getVolumeRelativePath();
		                targetInfo.setOsXFolder((MacOSXClientFile)destVolume.getRelativeClientFile(relPath));
		            }
		            if (prototypeInfo.getSystemFolder() != null)
		            {
		                String relPath = prototypeInfo.getSystemFolder().getVolumeRelativePath();
		                targetInfo.setSystemFolder((MacOSXClientFile)destVolume.getRelativeClientFile(relPath));
		            }
		            destVolume.makeBootable(targetInfo);
		        }
		        logger.warn(new WarnLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.11", new Object[]{curSourceRoot, curBackupDest.toString(), new Integer(objectsToBackup)}));//$NON-NLS-1$ //$NON-NLS-2$
		    }
		    else
		    {
		        // A single-file source: no scanner or copy thread, and the stats are one item of
		        // the file's length. It is copied only if the server reports a backup is required,
		        // and incremental completion is then recorded without an error check.
		        Date startTime = new Date();
		        try
		        {
		            setupBackupServer(curBackupDest, destinationFolderName,
		                    startTime, owner,
		                    progress);
		        }
		        catch (KeysDontMatchException e)
		        {
		            logger.fatal(new FatalLogMessage("Different encryption key from saved key - cannot overwrite saved keys, aborting"));
		            throw new AbortedException("Different encryption key from saved key - cannot overwrite saved keys, aborting");
		        }
		        if (backupServer.backupRequired(curSrc, curSourceRoot))
		        {
		            engine.setStatus(2);
		            backupServer.setOverallBackupStats(1, curSourceRoot.length());
		            backupServer.backupFileOrDirectory(curSrc, curSourceRoot, pauser);
		            if (curBackupDest.getOptions().isIncremental())
		                finishedIncremental(curSrc, startTime, setToBackup.getIncrementalLevel(), incrementalManager);
		        }							
		    }
		}
	}

	/**
	 * Sets the lower date bound for an incremental scan. Level 0 uses the earliest representable
	 * date, meaning everything is included. For other levels it uses the per-level completion
	 * times from the manager; a source directory's times replace the volume's when both exist.
	 * With times for levels present, the later of entries level-1 and level is used. For example,
	 * level 2 with times [100, 300, 200] gives 300. Otherwise entry level-1 is used, or the
	 * earliest date when neither is available.
	 */
	private void setIncrementalDate(BackupSrc src, int level, IncrementalBackupInfoManager manager)
    {
        Date setDate;
        
        if (level == 0)
                setDate = new Date(Long.MIN_VALUE);
        else
        {
            Volume srcVolume = src.getSourceVolume();
            Date[] datesForLevels = null;
            if (srcVolume != null)
                datesForLevels = manager.backupTimes(srcVolume);
            ClientFile srcDirectory = src.getSourceDirectory();
            if (srcDirectory != null)
                datesForLevels = manager.backupTimes(srcDirectory);
            // Only reached for non-zero levels; a negative level is rejected after the lookups
            // above.
            if (level < 0)
                throw new IllegalArgumentException("Negative incremental levels not allowed");
            else
            if (datesForLevels != null && datesForLevels.length-1 >= level && (datesForLevels.length <= level || datesForLevels[level] != null))
                if (datesForLevels[level-1] != null && datesForLevels[level-1].getTime() > datesForLevels[level].getTime())
                setDate = datesForLevels[level-1];
                else
                    setDate = datesForLevels[level];
            else
                if (datesForLevels != null && datesForLevels.length-1 >= level-1 && datesForLevels[level-1] != null)
                        setDate = datesForLevels[level-1];
                else
                    setDate = new Date(Long.MIN_VALUE);
        }
        // The chosen date is stored on the source as its last-backup date.
        src.setLastBackupDate(setDate);
    }
    
    /**
     * Records completion at this level for the source volume and for the source directory,
     * whichever are non-null, matching the lookups in setIncrementalDate.
     */
    private void finishedIncremental(BackupSrc src, Date continueFromDate, int level, IncrementalBackupInfoManager infoManager) throws IOException
    {
        Volume srcVolume = src.getSourceVolume();
        if (srcVolume != null)
            infoManager.backupCompleted(srcVolume, level, continueFromDate);
        
        ClientFile srcDirectory = src.getSourceDirectory();
        if (srcDirectory != null)
            infoManager.backupCompleted(srcDirectory, level, continueFromDate);
    }

    /**
     * Replaces the backupServer field, which both the scanner and the copy thread then use. The
     * incremental level comes from the backup set.
     */
    void setupBackupServer(BackupDest curBackupDest,
            String destinationFolderName, 
            Date versionTime,
            User owner,
            BackupServerProgressIndicator progress)
  	throws AbortedException,IOException,
  	KeysDontMatchException
    {
        backupServer = curBackupDest.getBackupServer(destinationFolderName, 
        		versionTime, setToBackup.getIncrementalLevel(), owner, logger, progress, false);
    }

    /**
     * Drains the queue on the copy thread. A stack of open directories is kept, and each directory
     * is post-processed and released only after the items under it. The stack logic expects each
     * directory to arrive before its contents. When a new directory's path does not start with the
     * top entry's path, entries are popped and post-processed until one does. For example, with
     * stack [/a, /a/b], a new directory /c pops /a/b and /a, then pushes /c. Files are released as
     * soon as they have been copied.
     */
    void processList(BackupSrc curSrc, FileCopyQueue list, BackupItemDirectory inDir, IndelibleLogger logger, BackupServer backupServer, PauseAbort pauser, BackupServerProgressIndicator progress)
    throws AbortedException
    {	

        BackupItem curItem = null;
        boolean firstItem = true;
        Vector<BackupItem> directoryStack = new Vector<BackupItem>();
        ClientFile curFile;
        long lastMessageSentTime = 0;
        ClientFile srcRoot = curSrc.getBackupSrcRoot();  // This is the user visible root
        Volume volume = srcRoot.getVolume();  // This is the base on the volume which may represent more than a single folder
        // For a file source, paths are resolved against the parent, as processSrcs does with
        // setBase. For a directory source, the root directory itself is backed up first. A failure
        // there is counted, and the loop still runs.
        if (!srcRoot.isDirectory())
        {
            try
            {
                srcRoot = srcRoot.getParentClientFile();
            } catch (IOException e)
            {
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.12", new Object[] {srcRoot}), e);//$NON-NLS-1$ //$NON-NLS-2$
                throw new AbortedException();
            }
        }
        else
        {
            try
            {
                backupServer.backupFileOrDirectory(curSrc, curSrc.getBackupSrcRoot(), pauser);
            } catch (IOException e)
            {
            	Logger exceptionLogger = Logger.getLogger(getClass());
            	exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
                numberOfErrors++;
            }	
        }
        // Ends once getNext returns null, which follows processSrcs marking the queue finished.
        while ((curItem = list.getNext(pauser)) != null)
        {
            // The thread starts only after the prescan, so the totals passed here are already
            // known.
            if (firstItem == true)
            {
                copying = true;
                engine.setStatus(2);
                backupServer.setOverallBackupStats(objectsToBackup, bytesToBackup);
                firstItem = false;
            }
            // Checked for every item; an abort leaves processList as AbortedException and is
            // handled in run.
            pauser.checkPauseAndAbort();
            try
            {
                if (curItem instanceof BackupItemDirectory)
                {
                    BackupItemDirectory inProcessDir = null;
                    if (directoryStack.size() > 0)
                    {
                        inProcessDir = (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1);
                        // If post-processing fails, the error is counted and the remaining
                        // directories that are not ancestors are popped and released without
                        // post-processing. The stack then still satisfies the prefix rule before
                        // the new directory is pushed.
                        try
                        {
	                        while (directoryStack.size() != 0 && !curItem.getPathName().startsWith(inProcessDir.getPathName()))
	                        {
	                            ClientFile curDirectory = volume.getClientFile(srcRoot, inProcessDir.getPathName());
	                            backupServer.postProcessDirectory(curSrc, curDirectory, pauser);
	                            logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.13", new Object[] {curDirectory.getAbsolutePath()}));//$NON-NLS-1$ //$NON-NLS-2$
	                            directoryStack.remove(directoryStack.size() - 1);
	                            list.finishedWithItem(inProcessDir);
	                            if (directoryStack.size() > 0)
	                                inProcessDir = (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1);
	                            else
	                                inProcessDir = null;
                        	}
                        }
                        catch (IOException e)
                        {
                            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.14", new Object[] {curItem.getPathName()}), e);//$NON-NLS-1$ //$NON-NLS-2$
                            numberOfErrors++;
                            while (directoryStack.size() != 0 && !curItem.getPathName().startsWith(inProcessDir.getPathName()))
                            {
                                BackupItemDirectory finishedDirectory = (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1);
                                list.finishedWithItem(finishedDirectory);
                                directoryStack.remove(directoryStack.size() - 1);
                                inProcessDir = directoryStack.size() > 0 ? (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1) : null;
                            }
                        }
                        catch (NullPointerException e)
                        {
                            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.14", new Object[] {curItem.getPathName()}), e);//$NON-NLS-1$ //$NON-NLS-2$
                            numberOfErrors++;
                            while (directoryStack.size() != 0 && !curItem.getPathName().startsWith(inProcessDir.getPathName()))
                            {
                                BackupItemDirectory finishedDirectory = (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1);
                                list.finishedWithItem(finishedDirectory);
                                directoryStack.remove(directoryStack.size() - 1);
                                inProcessDir = directoryStack.size() > 0 ? (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1) : null;
                            }
                        }

                    }
                    // Pushed after popping, so the top entry is always the innermost directory
                    // whose contents may still arrive.
                    directoryStack.add(curItem);
                }
                // The counters and the progress call run only after a successful copy, so a failed
                // item adds nothing to objectsBackedUp.
                curFile = volume.getClientFile(srcRoot, curItem.getPathName());
                backupServer.backupFileOrDirectory(curSrc, curFile, pauser);
                objectsBackedUp++;
                bytesBackedUp+=curFile.length();
                progress.fileCopied(curFile, objectsToBackup, objectsBackedUp, bytesToBackup, bytesBackedUp);  
            }
            catch (DestinationFullException e)
            {						
                // A full destination aborts with reason 2, so the next pause check here or on the
                // scanning thread ends the run. wasAborted stays false, and the result is reported
                // with errors.
                logger.fatal(new FatalLogMessage(Messages.getString("BackupExecutionAction.destinationFullError")), e); //$NON-NLS-1$
                numberOfErrors++;
                pauser.abort(2);
            }
            catch (IOException e)
            {
                numberOfErrors++;
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.17", new Object[] {curItem.getPathName()}), e);//$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (NullPointerException e)
            {
                numberOfErrors++;
                logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.17", new Object[] {curItem.getPathName()}), e);//$NON-NLS-1$ //$NON-NLS-2$
            }
            // Directories are released later, when they are popped from the stack.
            if (!(curItem instanceof BackupItemDirectory))
                list.finishedWithItem(curItem);
        }
        // Make sure the items that are left on the stack get properly handled
        BackupItemDirectory inProcessDir = null;
        // Post-processes the directories still open, innermost first, and the source root last. An
        // IOException skips all that remain.
        try
        {
	        while (directoryStack.size() != 0)
	        {
	            inProcessDir = (BackupItemDirectory)directoryStack.get(directoryStack.size() - 1);
	            directoryStack.remove(directoryStack.size() - 1);
	            ClientFile curDirectory = volume.getClientFile(srcRoot, inProcessDir.getPathName());
	            backupServer.postProcessDirectory(curSrc, curDirectory, pauser);
	            logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.20", new Object[]{curDirectory.getAbsolutePath()}));//$NON-NLS-1$ //$NON-NLS-2$
	        }
	        inProcessDir = null;
	        backupServer.postProcessDirectory(curSrc, srcRoot, pauser);
	        logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.20", new Object[]{srcRoot.getAbsolutePath()}));//$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (IOException e)
        {
            numberOfErrors++;
            Object cantPostProcessTarget;

            // inProcessDir is set to null after the loop, so a failure while post-processing the
            // root is reported with the root's path.
            if (inProcessDir != null)
            {
                cantPostProcessTarget = inProcessDir.getPathName();
            }
            else
            {
                cantPostProcessTarget = srcRoot.getPath();
            }
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "BackupExecutionAction.14", new Object[] {cantPostProcessTarget}), e);//$NON-NLS-1$ //$NON-NLS-2$
    }
    }

    public void onSuccess(Logger logger)
    {
    }

    public void onError(Logger logger)
    {
    }
    
    /**
     * Includes the set's name when a backup set is assigned, and falls back to a generic message
     * otherwise.
     */
    public String toString()
    {
        if (setToBackup != null)
            return MessageFormat.format(Messages.getString("BackupExecutionAction.38"), setToBackup.getName()); //$NON-NLS-1$
        return Messages.getString("BackupExecutionAction.39"); //$NON-NLS-1$
    }
    
    public boolean logToOwnFile()
    {
        return true;
    }
}
