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
 * Keeps track of how much space is left on the prestaging dir and determines if
 * a requested prestaging dir can actually be created
 */
public class PrestagingDirManager implements Runnable
{
	private static PrestagingDirManager prestagingDirManager;
	
	/**
	 * Creates the manager on first use. Construction sets up the directories and starts the
	 * cleanup thread.
	 */
	public static PrestagingDirManager getPrestagingDirManager() throws IOException
	{
		if (prestagingDirManager == null)
		{
			prestagingDirManager = new PrestagingDirManager();
		}
		return prestagingDirManager;
	}
	private int nextStageDirNum;
	private ClientFile stagingDirCF;
	private ClientFile workDirCF;
	private ClientFile removeDirCF;
	private Thread cleanupThread;
	private Vector cleanupQueue;
	private Logger logger;
	private PauseAbort pauser;
	private long spaceReserved;
	
	private PrestagingDirManager() throws IOException
	{
		nextStageDirNum = 0;
		logger = Logger.getLogger(this.getClass());
		pauser = new PauseAbort(logger);
		String prestagingDirStr = IndelibleClientPreferences.getProperties().getProperty(
				"com.qualatia.indelible.client.CDDVDPrestagingDir");
		// The reserve property must hold a number, or construction fails with
		// NumberFormatException.
		spaceReserved = Long.parseLong(IndelibleClientPreferences.getProperties().getProperty(
				"com.qualatia.indelible.client.PrestagingSpaceReserver"));
		File stagingDir = new File(prestagingDirStr);
		// A non-directory at the path is deleted so the directory can be created. When nothing
		// exists there, the delete does nothing.
		if (stagingDir.isDirectory() == false)
		{
			logger.warn(stagingDir+" was a regular file - deleting and creating directory");
			stagingDir.delete();
		}
		if (stagingDir.exists() == false)
			stagingDir.mkdirs();
		stagingDirCF = SystemInfo.getSystemInfo().getClientFileForPath(stagingDir.getAbsolutePath());
		cleanupQueue = new Vector();
		// The cleanup thread starts before the queue is filled. It waits on this object's monitor,
		// so entries added below are picked up through notifyAll.
		cleanupThread = new Thread(this, "Prestaging dir cleaner");
		cleanupThread.start();
		workDirCF = stagingDirCF.getChild("workDir");
		if (workDirCF.isFile())
		{
			logger.warn(workDirCF+" was a regular file - deleting and creating directory");
			workDirCF.delete();
		}
		if (workDirCF.exists() == false)
			workDirCF.mkdir();
		removeDirCF = stagingDirCF.getChild("removeDir");
		if (removeDirCF.isFile())
		{
			logger.warn(removeDirCF+" was a regular file - deleting and creating directory");
			removeDirCF.delete();
		}
		if (removeDirCF.exists() == false)
			removeDirCF.mkdir();
		// Entries left in removeDir by an earlier run are queued in place for removal.
		ClientFile [] oldRemoveDirs = removeDirCF.listClientFiles();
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
		// Prestaging dirs left in workDir are moved to removeDir and deleted. Numbering restarts
		// at 0, so their names would otherwise collide with new ones.
		ClientFile [] oldStagingDirs = workDirCF.listClientFiles();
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
	 * The directory is moved under removeDir before queueing, because run only removes trees whose
	 * path lies inside removeDir. The cleanup thread is then woken.
	 */
	private synchronized void queueForDeletion(ClientFile curRemoveDir) throws IOException
	{
		ClientFile destFile;
		destFile = removeDirCF.getChild(curRemoveDir.getName());
		if (!curRemoveDir.renameTo(destFile))
		{
			logger.error(new ErrorLogMessage("Could not move {0} to {1} - not queued for removal", new Serializable[]{curRemoveDir, destFile}));
			return;
		}

		cleanupQueue.add(destFile);
		this.notifyAll();

	}

	/**
	 * Loops until free space minus the reserve covers the request. It fails only once the queue is
	 * empty and the shortfall exceeds a tenth of the reserve. For example, with reserve 1000,
	 * request 5000 and free 5500, usable space is 4500, which is below 5000 minus the fudge of
	 * 100, so it throws.
	 */
	public ClientFile getPrestagingDir(long spaceRequired, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		boolean logWarning = true;
		long  totalFreeSpace = stagingDirCF.getVolume().freeSpace();
		long freeSpace = (totalFreeSpace - spaceReserved);
		
		while (freeSpace < spaceRequired)
		{
			if (logWarning)
			{
				logger.warn(new WarnLogMessage("Requesting {0} but only {1} is available on volume {2}", 
						new Serializable[]{new Long(spaceRequired), new Long(freeSpace), stagingDirCF.getVolume()}));
				logWarning = false;
			}
			// Check here to see if there is an outstanding cleanup job - if so, wait on it since it should free up
			// some space if there was enough available
			if (cleanupQueue.size() > 0)
			{
				// Wait ten seconds for the cleanup to happen and then check again - this also lets people pause us
				logger.warn(new WarnLogMessage("Waiting 10 seconds for prestaging cleanup jobs to finish before checking space again"));
				try
				{
					// Each sleep is followed by a pause/abort check, so callers can stop a long
					// wait.
					Thread.sleep(1000 * 10);
				}
				catch (InterruptedException e)
				{
					logger.error("Got interrupted exception", e);
				}
				pauser.checkPauseAndAbort();
			}
			totalFreeSpace = stagingDirCF.getVolume().freeSpace();
			freeSpace = (totalFreeSpace - spaceReserved);
			// Check to make sure that we've really used the cleanup msgs we have queued.  Otherwise, we'll throw an error for a request that
			// may have just met the error threshold if we went through the cleanupQueue check once more
			if (cleanupQueue.size() == 0)
			{
				long fudge = spaceReserved /10;
				if (freeSpace < spaceRequired - fudge)
				{
					throw new NoSpaceForPrestagingError(spaceRequired, freeSpace, totalFreeSpace);
				}
				break;
			}
		}
		
		// Directories are named prestage0, prestage1 and so on, unique within this run.
		String prestageDirName = "prestage"+nextStageDirNum;
		nextStageDirNum++;
		ClientFile newPrestagingDir = workDirCF.getChild(prestageDirName);
		// mkdir returns false if the directory already exists or cannot be made; both cases are
		// reported as IOException.
		if (newPrestagingDir.mkdir() == false)
			throw new IOException("Creation of prestaging dir "+newPrestagingDir.getAbsolutePath()+" failed");
		return newPrestagingDir;

	}
	
	public void finishedWithPrestagingDir(ClientFile finishedDir) throws IOException
	{
		// A null directory is ignored.
		if (finishedDir != null)
			queueForDeletion(finishedDir);
	}
	/**
	 * Tells the prestaging manager that we need all of the available disk bandwidth for a while, so it should cease
	 * any background prestaging activity that isn't critical and wait
	 */
	public void fullDiskBandwidthNeeded()
	{
		// The cleanup thread's tree removal scans with this pauser, so pausing stalls deletions
		// until resume.
		pauser.pause();
	}
	
	public void fullDiskBandwidthNotNeeded()
	{
		pauser.resume();
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				if (cleanupQueue.size() != 0)
				{
					// The head entry stays queued while it is removed, so getPrestagingDir still
					// sees cleanup in progress. The finally drops it even when removal fails.
					ClientFile removeDirectory = (ClientFile)cleanupQueue.get(0);
					try
					{
						// Trees outside removeDir are never deleted.
						if (removeDirectory.getFilePath().startsWith(removeDirCF.getFilePath()))
						{
							FileTreeRemover treeRemover = new FileTreeRemover(logger);
							treeRemover.setSourceRoot(removeDirectory);
							treeRemover.scan(pauser);
						}
						else
						{
							logger.error(new ErrorLogMessage("Asked to remove non-prestaging dir "
									+"{0} - skipping", 
									new Serializable[]{removeDirectory}));
						}
					}
					finally
					{
						cleanupQueue.remove(0);
					}
				}
				else
				{
					synchronized(this)
					{
						if (cleanupQueue.size() == 0)
							wait();
					}
					
				}
			}
			catch (Throwable t)
			{
				// Catching Throwable keeps the cleanup thread alive after any failure.
				logger.error(new ErrorLogMessage("Caught exception cleaning prestaging directory"), t);
			}
		}
	}
}
