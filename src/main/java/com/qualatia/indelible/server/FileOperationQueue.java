/*
 * Bounded producer-consumer queue of BackupItems that also keeps each queued item in a directory
 * tree, one tree per root. Producers call addFile or addDirectory, which find or create the parent
 * by path, attach a child and queue it. Consumers block in getNext until retrieval has started,
 * take items oldest first, and return them through finishedWithItem, which prunes the tree. Adds
 * fail above stallMark, and getNext clears the stall once the queue falls below startMark.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.pauseabort.PauserControllerIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.pauseabort.AbortedException;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FileOperationQueue 
{
	/**
	 * Cached result of the last getParent lookup, so consecutive adds into one directory skip the
	 * tree walk.
	 */
	String lastParentName;
	BackupItemDirectory [] roots;
	BackupItemDirectory lastParent;
	/**
	 * Intermediate directories created by getItemByPath are appended here too.
	 */
	Vector queue;
	
	static String pathSeparator = SystemInfo.getSystemInfo().getSeparator();
	boolean finished = false;
	/**
	 * Set when the queue first holds more than startMark items, or by setFinished; until then
	 * getNext waits even if items are queued.
	 */
	boolean retrievalsStarted = false;
	boolean queueStalled = false;
	
	/**
	 * With the defaults, retrieval starts at 3 queued items, adds are refused once 5 are queued,
	 * and a stalled queue is released when it drops below 2.
	 */
	int startMark, stallMark;
	Logger logger;
	
	public FileOperationQueue(int numRoots, Logger inLogger)
	{
		roots = new BackupItemDirectory[numRoots];
		lastParentName = null;
		lastParent = null;
		queue = new Vector();
		startMark = 2;
		stallMark = 4;
		logger = inLogger;
	}
	
	public synchronized void waitForStart()
	{
		 
	}
	/**
	 * Waits in one-second slices so pause and abort are checked without a notify; an interrupt is
	 * only logged. Returns null only when the queue is empty after setFinished.
	 */
	public synchronized BackupItem getNext(PauserControlleeIF pauser) throws AbortedException
	{
		while (queue.size() == 0 || !retrievalsStarted)
		{
			if (queue.size() == 0 && finished)
				return null;
			
			try
			{
				wait(1000);
			}
			catch (InterruptedException e)
			{
				logger.error("getNext got interrupted exception", e);
			}
			pauser.checkPauseAndAbort();
		}
		BackupItem returnItem = (BackupItem) queue.get(0);
		queue.remove(0);
		if (queueStalled)
		{
			if (queue.size() < startMark)
			{
				queueStalled = false;
				notify();
			}
		}
		return returnItem;
	}
	
	/**
	 * Pruning walks upward. Finishing the last file in a/b detaches it from b, then b from a if a
	 * has nothing else attached, and so on. A root has no parent and stays.
	 */
	public synchronized void finishedWithItem(BackupItem finishedItem)
	{
		boolean doRemove = false;
		if (finishedItem instanceof BackupItemDirectory)
		{
			BackupItemDirectory finishedDir = (BackupItemDirectory)finishedItem;
			if (finishedDir.getNumAttachedChildren() == 0)
				doRemove = true;
		}
		else
			doRemove = true;
		// Detach from the parent, and release the parent as well once it has no children left
		BackupItemDirectory parent = finishedItem.getParent();
		if (doRemove && parent != null)
		{
			parent.removeChild(finishedItem);
			if (parent.getNumAttachedChildren() == 0)
				finishedWithItem(parent);
		}
	}
	
	/**
	 * Also marks retrieval as started, so consumers drain a queue left at or below startMark and
	 * then get null.
	 */
	public synchronized void setFinished()
	{
		finished = true;
		retrievalsStarted = true;
		notify();
	}
	
	public BackupItemDirectory getRoot(int rootNum)
	{
		return roots[rootNum];
	}
	/**
	 * Sums each root's ancestors counter; the three counting methods below sum other per-root
	 * counters the same way.
	 */
	public int getTotalObjects()
	{
		if (roots != null)
		{
			int totalObjects = 0;
			for (int curRootNum = 0; curRootNum < roots.length; curRootNum++)
			{
				totalObjects += roots[curRootNum].ancestors;
			}
			return totalObjects;
		}
		return 0;
	}
	
	public synchronized int getQueuedObjects()
	{
		return queue.size();
	}
	
	public int getNumFiles()
	{
		if (roots != null)
		{
			int totalFiles = 0;
			for (int curRootNum = 0; curRootNum < roots.length; curRootNum++)
			{
				totalFiles += roots[curRootNum].getNumAncestorFiles();
			}
			return totalFiles;
		}
		return 0;
	}
	
	public int getNumDirectories()
	{
		if (roots != null)
		{
			int totalDirectories = 0;
			for (int curRootNum = 0; curRootNum < roots.length; curRootNum++)
			{
				totalDirectories += roots[curRootNum].getNumAncestorDirectories();
			}
			return totalDirectories;
		}
		return 0;
	}
	
	public int getNumToBackup()
	{
		if (roots != null)
		{
			int totalToBackup = 0;
			for (int curRootNum = 0; curRootNum < roots.length; curRootNum++)
			{
				totalToBackup += roots[curRootNum].getNumAncestorObjectsToBackup();
			}
			return totalToBackup;
		}
		return 0;
	}
	
	/**
	 * Creates the root on first use, named after the path's first component: "home/a" gives "home"
	 * and "/a" gives the empty name. The root takes that first item's operation.
	 */
	boolean checkOrCreateRoot(int rootNum, String pathname, int operation)
	{
		int endPos = pathname.lastIndexOf(pathSeparator);
		String parentName;
		if (endPos <= 0)
			parentName = "";
		else
			parentName = pathname.substring(0, endPos);
		if (roots[rootNum] == null)
		{
			int firstPos = pathname.indexOf(pathSeparator);
			String rootName;
			if (firstPos == 0)
			{
				rootName = "";
			}
			else
			{
				rootName = pathname.substring(0, firstPos);
			}
			roots[rootNum] = new BackupItemDirectory(null, rootName, operation, rootNum);
		}
		if (endPos == pathname.length() && parentName.equals(roots[rootNum].getName()))
			return true;
		return false;
	}
	
	/**
	 * The parent path is everything before the last separator: "/a/b.txt" has parent "/a", and
	 * "/b.txt" has parent "", the empty-named root. The child is named from sourceFile.getName(),
	 * not from the path.
	 */
	public synchronized boolean addFile(int rootNum, String pathname, ClientFile sourceFile, int operation, PauserControllerIF pauser) throws AbortedException
	{
		if (checkOrCreateRoot(rootNum, pathname, operation))
			return true;
		// OK, now we have an existing root - can we find the parent?
		int endPos = pathname.lastIndexOf(pathSeparator);
		String parentName = pathname.substring(0, endPos);
		
		BackupItemDirectory parent = getParent(rootNum, parentName, operation);
		BackupItem newItem = parent.createChild(sourceFile.getName(), sourceFile, sourceFile.length(), operation);
		boolean returnVal = queueItem(newItem, pauser);
		// Detaching a refused item leaves no node for it in the tree.
		if (!returnVal)
		{
			parent.removeChild(newItem);
		}
		return returnVal;
	}
	
	/**
	 * Same steps as addFile, except that the directory is named from the last path component.
	 */
	synchronized boolean addDirectory(int rootNum, String pathname, ClientFile sourceDirectory, int operation, PauserControllerIF pauser) throws AbortedException
	{
		if (checkOrCreateRoot(rootNum, pathname, operation))
			return true;
		// OK, now we have an existing root - can we find the parent?
		int endPos = pathname.lastIndexOf(pathSeparator);
		String parentName = pathname.substring(0, endPos);
		String fileName = pathname.substring(endPos + 1);
		
		BackupItemDirectory parent = getParent(rootNum, parentName, operation);
		BackupItemDirectory newItem = parent.createChildDirectory(fileName, operation);
		newItem.source = sourceDirectory;
		boolean returnVal = queueItem(newItem, pauser);
		if (!returnVal)
		{
			parent.removeChild(newItem);
		}
		return returnVal;
	}

	
	/**
	 * Misses walk the tree with all creation flags on, so missing directories are created and
	 * queued.
	 */
	protected synchronized BackupItemDirectory getParent(int rootNum, String parentPath, int operation)
	{
		BackupItemDirectory parent = null;
		if (lastParent != null && lastParent.rootNum == rootNum && parentPath.equals(lastParentName))
		{
			parent = lastParent;
		}
		else
		{
			parent = (BackupItemDirectory)getItemByPath(rootNum, parentPath, true, true, true);
			lastParentName = parentPath;
			lastParent = parent;
		}
		return parent;
	}
	
	/**
	 * With default marks, the third item makes the size 3, which exceeds startMark 2, so a waiter
	 * is notified and retrieval starts; after that every add notifies.
	 */
	protected synchronized boolean queueItem(BackupItem itemToQueue, PauserControllerIF pauser) throws AbortedException
	{
		if (queue.size() > stallMark)
		{
			queueStalled = true;
			return false;
		}
		else
		{
			queue.add(itemToQueue);
			if (retrievalsStarted || queue.size() > startMark)
			{
				notify();
				if (!retrievalsStarted && queue.size() > startMark)
					retrievalsStarted = true;
			}
			return true;
		}
	}
	
	/**
	 * Checks only the size, not queueStalled, and polls each second so pause and abort are seen.
	 */
	public synchronized void waitForQueueUnstall(PauserControlleeIF pauser) throws AbortedException
	{
		while(queue.size() > stallMark)
		{
			try
			{
				wait(1000);
			}
			catch (InterruptedException e)
			{
				logger.error("doNotify got interrupted exception", e);
			}
			pauser.checkPauseAndAbort();
		}
	}
	/**
	 * StringTokenizer drops empty components, so a leading separator adds nothing. With
	 * createPath, a missing component becomes a directory when more components follow or
	 * createDirectory is set, and otherwise a file child with no source and length 0. Returns null
	 * when a component is missing without createPath, or when a file sits where a directory is
	 * needed.
	 */
	public BackupItem getItemByPath(int rootNum, String pathname, boolean createPath, boolean createDirectory, boolean addNewItemsToList)
	{
		if (pathname.equals(roots[rootNum].getName()))
			return roots[rootNum];
		
		BackupItemDirectory curDirectory = roots[rootNum];
		BackupItem nextItem = null;
		StringTokenizer tokenizer = new StringTokenizer(pathname, pathSeparator);
		if (!tokenizer.hasMoreElements())
			return null;
		if (roots[rootNum].getName().length() > 0)	// If the root name is blank, skip the next check because this would be the root
		{
			String firstPart = tokenizer.nextToken();
			if (!roots[rootNum].getName().equals(firstPart))
				return null;
		}
		while(tokenizer.hasMoreElements())
		{
			if (curDirectory == null)
			{
				nextItem = null;
				break;
			}
			String curFileName = tokenizer.nextToken();
			
			nextItem = curDirectory.getChild(curFileName);
			if (nextItem == null)
			{
				if (createPath)
				{
					boolean moreElements = tokenizer.hasMoreElements();
					if (moreElements || createDirectory)	// If we're pathing to a deeper directory or if we're creating a directory, create a directory next
					{
						nextItem = curDirectory.createChildDirectory(curFileName, moreElements ? 0 : 1);
						// Added directly, without queueItem's stall check or notify.
						if (addNewItemsToList)
							queue.add(nextItem);
						logger.debug("Creating path without actual source file for "+nextItem.getPathName());
					}
					else
					{
						nextItem = curDirectory.createChild(curFileName, null, 0, 1);
					}
				}
				else
				{
					break;
				}
			}
			BackupItemDirectory nextDirectory;
			if (nextItem instanceof BackupItemDirectory)
				nextDirectory = (BackupItemDirectory)nextItem;
			else
				nextDirectory = null;
			curDirectory = nextDirectory;
		}
		return nextItem;
	}
	public boolean isFinished()
	{
		return finished;
	}
	public int getStallMark() {
		return stallMark;
	}
	public void setStallMark(int stallMark) {
		this.stallMark = stallMark;
	}
	public int getStartMark() {
		return startMark;
	}
	/**
	 * getNext releases a stall only when the size falls below startMark, and queueItem starts
	 * retrieval when the size exceeds it.
	 */
	public void setStartMark(int startMark) {
		this.startMark = startMark;
	}
	
}
