/*
 * Hands out numbered prestaging directories under a configured staging directory and deletes
 * returned ones on a background thread. The constructor makes sure the staging directory and its
 * workDir and removeDir children exist as directories, then queues leftovers: entries already in
 * removeDir are queued directly, entries in workDir are first renamed into removeDir.
 * getPrestagingDir creates a new "prestage" directory in workDir once the volume has enough free
 * space beyond the configured reserve, waiting on pending cleanups if it must.
 * finishedWithPrestagingDir moves a directory into removeDir for the run loop to remove, and
 * fullDiskBandwidthNeeded and fullDiskBandwidthNotNeeded pause and resume that removal through the
 * shared PauseAbort.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FileTreeRemover;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Provides a central directory into which all prestaging directories are created
 * Deletes prestaging directories that are handed back to it
 */
public class PrestagingDirManager implements Runnable {
    private static PrestagingDirManager prestagingDirManager;
    /**
     * Creates the single instance on the first call; if the constructor throws IOException the
     * field stays null, so a later call tries again.
     */
    public static PrestagingDirManager getPrestagingDirManager() throws IOException
    {
        if (prestagingDirManager == null)
            prestagingDirManager = new PrestagingDirManager();
        return prestagingDirManager;
    }
    
    /**
     * Suffix for each directory name handed out; it restarts at 0 with each new manager, and those
     * names are free because the constructor moves leftover workDir entries into removeDir, unless
     * such a move failed.
     */
    private int nextStageDirNum = 0;
    private ClientFile stagingDirCF, workDirCF, removeDirCF;
    private Thread cleanupThread;
    /**
     * ClientFile directories awaiting removal; the cleanup thread reads index 0 and drops it only
     * after that tree's removal ends, so a non-empty queue also covers a removal in progress,
     * which getPrestagingDir relies on when deciding to wait.
     */
    private Vector cleanupQueue;
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Shared with the cleanup thread's FileTreeRemover scans, so pause() here holds tree removal
     * until resume().
     */
    private PauseAbort pauser = new PauseAbort(logger);
    /**
     * Bytes of free space getPrestagingDir keeps back, from the PrestagingSpaceReserver property;
     * a missing or non-numeric value makes Long.parseLong throw NumberFormatException out of the
     * constructor.
     */
    private long spaceReserved;
    
    private PrestagingDirManager() throws IOException
    {
        String prestagingDirStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.CDDVDPrestagingDir");
        spaceReserved = Long.parseLong(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.PrestagingSpaceReserver"));
        
        File stagingDir = new File(prestagingDirStr);
        // A regular file at the configured path is replaced by a directory; mkdirs also creates
        // missing parent directories.
        if (stagingDir.exists() && !stagingDir.isDirectory())
        {
        	logger.warn(stagingDir+" was a regular file - deleting and creating directory");
        	stagingDir.delete();
        }
        if (!stagingDir.exists())
        	stagingDir.mkdirs();
        stagingDirCF = SystemInfo.getSystemInfo().getClientFileForPath(stagingDir.getAbsolutePath());

        cleanupQueue = new Vector();
        // The thread starts before workDir and removeDir are set up; it waits on this object while
        // the queue is empty, and entries are only queued below, after removeDirCF is set.
        cleanupThread = new Thread(this, "Prestaging dir cleaner"); //$NON-NLS-1$
        cleanupThread.start();

        workDirCF = (ClientFile)stagingDirCF.getChild("workDir");   //$NON-NLS-1$
        if (workDirCF.isFile()) {
        	logger.warn(workDirCF+" was a regular file - deleting and creating directory");
            workDirCF.delete();
        }
        if (!workDirCF.exists())
        	workDirCF.mkdir();

        removeDirCF = (ClientFile)stagingDirCF.getChild("removeDir");   //$NON-NLS-1$
        if (removeDirCF.isFile()) {
        	logger.warn(removeDirCF+" was a regular file - deleting and creating directory");
            removeDirCF.delete();
        }
        if (!removeDirCF.exists())
            removeDirCF.mkdir();

        // Entries left in removeDir are already where run expects them, so they are queued without
        // a rename; notifyAll must hold this object's monitor to wake the waiting thread.
        ClientFile[] oldRemoveDirs = removeDirCF.listClientFiles();
        if (oldRemoveDirs != null)
        {
            for (int oldRemoveDirNum = 0; oldRemoveDirNum < oldRemoveDirs.length; oldRemoveDirNum++)
            {
                ClientFile curOldRemoveDir = oldRemoveDirs[oldRemoveDirNum];
                cleanupQueue.add(curOldRemoveDir);
                synchronized(this)
                {
                    notifyAll();
                }
            }
        }
        // Leftover prestaging directories are moved into removeDir and queued, which empties
        // workDir before numbering starts again at prestage0.
        ClientFile[] oldStagingDirs = workDirCF.listClientFiles();
        if (oldStagingDirs != null)
        {
            for (int oldStagingDirNum = 0; oldStagingDirNum < oldStagingDirs.length; oldStagingDirNum++)
            {
                ClientFile curOldStagingDir = oldStagingDirs[oldStagingDirNum];
                queueForDeletion(curOldStagingDir);
            }
        }
    }

    /**
     * Renames the directory into removeDir under the same name and queues the new path, because
     * run only removes paths under removeDir; a failed rename is logged and nothing is queued.
     * Synchronized so notifyAll holds the monitor.
     */
    private synchronized void queueForDeletion(ClientFile curRemoveDir) throws IOException
    {
        ClientFile destFile = (ClientFile)removeDirCF.getChild(curRemoveDir.getName());
        if (!curRemoveDir.renameTo(destFile))
        {
            logger.error(new ErrorLogMessage("Could not move {0} to {1} - not queued for removal", new Serializable[]{curRemoveDir, destFile})); //$NON-NLS-1$
            return;
        }
        cleanupQueue.add(destFile);
        notifyAll();
    }
    
    /**
     * Compares the volume's free space minus the reserve against the request, rechecking while
     * cleanups are pending; once the queue is empty it accepts a shortfall of up to a tenth of the
     * reserve, otherwise it throws NoSpaceForPrestagingError.
     */
    public ClientFile getPrestagingDir(long spaceRequired, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        // Only the first shortfall in a call is logged, not every recheck.
        boolean logWarning = true;
        long totalFreeSpace = stagingDirCF.getVolume().freeSpace();
        long freeSpace = totalFreeSpace - spaceReserved;
        
        while (freeSpace < spaceRequired)
        {
            if (logWarning)
            {
                logger.warn(new WarnLogMessage("Requesting {0} but only {1} is available on volume {2}", new Serializable[]{new Long(spaceRequired), new Long(freeSpace), stagingDirCF.getVolume()})); //$NON-NLS-1$
                logWarning = false;
            }
            
            // While removals are pending it sleeps 10 seconds and then checks the caller's pauser
            // (which shadows the field), so an abort ends the wait with AbortedException; an
            // interrupt is only logged.
            if (cleanupQueue.size() > 0)
            {
                logger.warn(new WarnLogMessage("Waiting 10 seconds for prestaging cleanup jobs to finish before checking space again")); //$NON-NLS-1$
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    logger.error("Got interrupted exception", e); //$NON-NLS-1$
                }
                pauser.checkPauseAndAbort();
            }
            totalFreeSpace = stagingDirCF.getVolume().freeSpace();
            freeSpace = totalFreeSpace - spaceReserved;
            // With nothing left to clean, no more space will be freed, so the request either fits
            // within the fudge or fails. Example: reserve 1,000,000,000 bytes and 5,000,000,000
            // free gives freeSpace 4,000,000,000; a request of 4,050,000,000 passes because the
            // fudge lowers the need to 3,950,000,000, while 4,200,000,000 (needing 4,100,000,000)
            // throws.
            if (cleanupQueue.size() == 0)
            {
            	// Allow a 10% fudge on the reserved space
            	long fudge = spaceReserved / 10;
                if (freeSpace < spaceRequired - fudge)
                {
                    throw new NoSpaceForPrestagingError(spaceRequired, freeSpace, totalFreeSpace);
                }
                break;
            }
        }
        // The counter is not synchronized, so names are distinct only while calls to this method
        // do not overlap.
        String prestageDirName = "prestage" + nextStageDirNum; //$NON-NLS-1$
        nextStageDirNum ++;
        ClientFile newPrestagingDir = (ClientFile)workDirCF.getChild(prestageDirName);
        // mkdir returns false if the name already exists or workDir is missing, and that becomes
        // an IOException.
        if (!newPrestagingDir.mkdir())
        {
            throw new IOException("Creation of prestaging dir "+newPrestagingDir.getAbsolutePath()+" failed");
        }
        return newPrestagingDir;
    }
    
    public void finishedWithPrestagingDir(ClientFile finishedDir) throws IOException
    {
    	// A non-null directory is moved into removeDir and queued; if the move fails it is only
    	// logged and left where it was.
    	if(finishedDir != null) {	// null may mean "don't remove"
    		queueForDeletion(finishedDir);
    	}
    }
    
    /**
     * Pauses the cleanup thread's tree removal through the shared PauseAbort until
     * fullDiskBandwidthNotNeeded resumes it.
     */
    public void fullDiskBandwidthNeeded()
    {
        pauser.pause();
    }
    public void fullDiskBandwidthNotNeeded()
    {
        pauser.resume();
    }

    /**
     * Removes queued directory trees one at a time, oldest first, and sleeps on this object's
     * monitor when the queue is empty.
     */
    public void run()
    {
    	while (true)	// Keep running, and catching exceptions (rather than dying...)
    	{
	        try
	        {
		        while(true)
		        {
		            if (cleanupQueue.size() > 0)
		            {
		                ClientFile removeDirectory = (ClientFile) cleanupQueue.get(0);
		                try
		                {
		                    // Only paths whose string starts with removeDir's path are deleted;
		                    // any other queued entry is logged and dropped.
		                    if (removeDirectory.getFilePath().startsWith(removeDirCF.getFilePath()))
		                    {
		                        FileTreeRemover treeRemover = new FileTreeRemover(logger);
		                        treeRemover.setSourceRoot(removeDirectory);
		                        // Scans with the field pauser, so fullDiskBandwidthNeeded can hold
		                        // the removal part way through a tree.
		                        treeRemover.scan(pauser);
		                    }
		                    else
		                    {
		                        logger.error(new ErrorLogMessage("Asked to remove non-prestaging dir {0} - skipping", new Serializable[]{removeDirectory})); //$NON-NLS-1$
		                    }
		                }
		                finally
		                {
		                    // Runs even when removal throws, so a failing directory is dropped
		                    // rather than retried forever; the exception then reaches the outer
		                    // catch and the loop starts again.
		                    cleanupQueue.remove(0);
		                }
		            }
		            else
		            {
		                synchronized(this)
		                {
		                    // Rechecks under the monitor, because both queueing paths add before
		                    // calling notifyAll under this lock; an entry added after the
		                    // unsynchronized size check is seen here and no wakeup is lost.
		                    if (cleanupQueue.size() == 0)
		                        wait();
		                }
		            }
		        }
		    }
	        catch (Throwable t)
	        {
	        	logger.error(new ErrorLogMessage("Caught exception cleaning prestaging directory"), t);
	        }
        }
    }
}
