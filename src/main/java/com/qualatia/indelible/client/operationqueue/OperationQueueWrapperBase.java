/*
 * Forwards every FileOperationQueue and stored-object call to one wrapped queue and keeps no queue
 * state of its own, so items, roots, stall and start marks, counters, owner and properties all
 * live in the base queue. Subclasses add their own ways of queuing items, while reads, waits and
 * finishing go straight through. Code holding the base queue directly sees the same contents as
 * the wrapper.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Base of the typed queues (FileCopyQueue, FileSynchronizationQueue): a FileOperationQueue (and
 * stored object) that hands every call to the queue it wraps, so subclasses only add their own
 * ways of adding items.
 */
public class OperationQueueWrapperBase implements FileOperationQueue, IndelibleObject
{
	/**
	 * Set once by the constructor and dereferenced by every forwarding method, so it must not be
	 * null.
	 */
	protected FileOperationQueue baseQueue;
	protected Logger logger;
	
	public OperationQueueWrapperBase(FileOperationQueue baseQueue)
	{
		this.baseQueue = baseQueue;
		// getClass() returns the runtime class, so a subclass's log entries carry the subclass's
		// name rather than this class's.
		setLogger();
	}
	
	public void setLogger()
	{
		logger = Logger.getLogger(getClass());
	}
	
	public FileOperationQueue getBaseQueue()
	{
		return baseQueue;
	}

	public void open() throws IOException
	{
		baseQueue.open();
	}

	public boolean isOpen()
	{
		return baseQueue.isOpen();
	}

	public void close() throws IOException
	{
		baseQueue.close();
	}

	public void waitForStart(PauserControlleeIF pauser) throws AbortedException
	{
		baseQueue.waitForStart(pauser);
	}

	/**
	 * Blocks or returns exactly as the base queue does; the wrapper adds no wait of its own, so
	 * pause and abort handling come from the base queue's use of the pauser.
	 */
	public BackupItem getNext(PauserControlleeIF pauser) throws AbortedException, IOException
	{
		return baseQueue.getNext(pauser);
	}

	public BackupItem peekForward(long howMany) throws IOException
	{
		return baseQueue.peekForward(howMany);
	}

	public void setFinished()
	{
		baseQueue.setFinished();
	}

	public boolean isFinished()
	{
		return baseQueue.isFinished();
	}

	public BackupItemDirectory getRoot(int rootNum)
	{
		return baseQueue.getRoot(rootNum);
	}

	public int getNumRoots()
	{
		return baseQueue.getNumRoots();
	}

	public BackupItemDirectory[] getRoots()
	{
		return baseQueue.getRoots();
	}

	public int getNumQueuedObjects()
	{
		return baseQueue.getNumQueuedObjects();
	}

	public boolean addFile(int rootNum, FilePath relativePath, int operation) throws IOException
	{
		return baseQueue.addFile(rootNum, relativePath, operation);
	}

	public boolean addDirectory(int rootNum, FilePath relativePath, int operation) throws IOException
	{
		return baseQueue.addDirectory(rootNum, relativePath, operation);
	}

	public void waitForQueueUnstall(PauserControlleeIF unpauser) throws AbortedException
	{
		baseQueue.waitForQueueUnstall(unpauser);
	}

	/**
	 * The flags are passed through unchanged, so the base queue alone decides whether missing path
	 * components are created and queued.
	 */
	public BackupItem getItemByPath(int rootNum, FilePath normalizedPath, boolean createPath, boolean createDirectory,
			boolean addNewItemsToList) throws IOException
	{
		return baseQueue.getItemByPath(rootNum, normalizedPath, createPath, createDirectory, addNewItemsToList);
	}

	public int getStallMark()
	{
		return baseQueue.getStallMark();
	}

	public void setStallMark(int stallMark)
	{
		baseQueue.setStallMark(stallMark);
	}

	public int getStartMark()
	{
		return baseQueue.getStartMark();
	}

	public void setStartMark(int startMark)
	{
		baseQueue.setStartMark(startMark);
	}

	/**
	 * The wrapper has no ID of its own: it reports the base queue's object ID and owner, so both
	 * name the same stored object.
	 */
	public ObjectID getOID()
	{
		return baseQueue.getOID();
	}

	public User getOwner()
	{
		return baseQueue.getOwner();
	}

	public void setOwner(User owner)
	{
		baseQueue.setOwner(owner);
	}

	public long getCacheHits()
	{
		return baseQueue.getCacheHits();
	}

	public long getCacheMisses()
	{
		return baseQueue.getCacheMisses();
	}

	public long getTotalObjectsAdded()
	{
		return baseQueue.getTotalObjectsAdded();
	}

	/**
	 * Properties are read and written on the base queue, so a property set through the wrapper is
	 * visible through the base queue, and the reverse.
	 */
	public Serializable getProperty(String propertyName)
	{
		return baseQueue.getProperty(propertyName);
	}

	public void setProperty(String propertyName, Serializable newProperty)
	{
		baseQueue.setProperty(propertyName, newProperty);
	}

	public void removeProperty(String removePropertyName)
	{
		baseQueue.removeProperty(removePropertyName);
	}

	public String[] listPropertyNames()
	{
		return baseQueue.listPropertyNames();
	}
}
