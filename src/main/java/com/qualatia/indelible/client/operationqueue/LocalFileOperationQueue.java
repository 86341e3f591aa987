/*
 * Couples an inventory of backup items with a queue of their Long IDs, so producer threads add
 * items and consumer threads take them back in order. addFile and addDirectory record the item in
 * the InventoryManager and push its ID through queueItem. getNext pops an ID and loads the item
 * through a cache handle on the inventory. Two marks gate the flow: retrievals are held until more
 * than startMark IDs are queued or setFinished is called, and when stallMark is positive, adds are
 * refused while more than stallMark IDs wait. All threads share this object's monitor, using
 * one-second timed waits and notifyAll to hand off.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.client.objectstorage.IndelibleObjectHandle;
import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.oid.FileOperationQueueID;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.oid.QueueID;
import com.qualatia.util.FilePath;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class LocalFileOperationQueue extends SimpleIndelibleObject
implements Serializable, FileOperationQueueReader, FileOperationQueue
{
    private static final long serialVersionUID = -4087065738403226557L;
    /**
     * finished means no more items will be added; retrievalsStarted releases consumers;
     * queueStalled records a refused add so getNext can wake waiting producers.
     */
    boolean finished = false, retrievalsStarted = false, queueStalled = false;
    /**
     * startMark is the queue size that must be exceeded before retrievals begin; stallMark is the
     * size above which adds are refused, and 0 or less turns stalling off. init sets both to 0.
     */
    int startMark, stallMark;
    long totalObjectsAdded = 0;
    /**
     * Set only when the backing inventory or queue is an IndelibleObject; open() uses them to find
     * both again, since the transient fields below are not serialized.
     */
    protected IndelibleObjectHandle inventoryHandle, queueHandle;
    transient InventoryManager inventory;
    transient Queue queue;
    transient boolean open;
	public LocalFileOperationQueue(int numRoots)
    {
		// Runs on an in-memory inventory and queue with no object ID; exceptions from opening them
		// are logged, not thrown.
		oid = null; 
		try
		{
        	init(new MemoryInventory(), new MemoryQueue());
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
    }
    
    public LocalFileOperationQueue(FileOperationQueueID oid, Inventory backingInventory, Queue queue) throws IOException, CorruptedFileException
	{
    	this.oid = oid;
    	setLogger();
		init(backingInventory, queue);
	}
    
    void init(Inventory backingInventory, Queue inQueue) throws IOException, CorruptedFileException
    {
    	// Both stores are opened before the InventoryManager is built on the inventory.
    	backingInventory.open();
    	inQueue.open();
    	setLogger();
        
        queue = inQueue;
        startMark = 0;
        stallMark = 0;
        inventory = new InventoryManager(backingInventory, logger);
        if (backingInventory instanceof IndelibleObject)
        	inventoryHandle = new IndelibleObjectHandle(backingInventory);
        if (queue instanceof IndelibleObject)
        	queueHandle = new IndelibleObjectHandle((IndelibleObject)queue);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, CorruptedFileException
    {
    	in.defaultReadObject();
    	// The transient inventory, queue and open fields stay unset until open() rebuilds them.
    	setLogger();
    }
    
	public synchronized void waitForStart(PauserControlleeIF pauser) throws AbortedException
	{
		// Rechecks every second and lets the pauser pause or abort the wait; interrupts are
		// ignored.
		while(queue.getQueueSize() < startMark)
        {
        	try
			{
				wait(1000);
			} catch (InterruptedException e)
			{
			}
        	pauser.checkPauseAndAbort();
        }
	}
    
	public synchronized BackupItem getNext(PauserControlleeIF pauser) throws AbortedException, IOException
    {
        LocalBackupItem returnItem;
        try
        {
        	// Retries the timed getNext in one-second steps, checking for pause or abort between
        	// tries; null comes back only once the queue is finished and empty.
        	while((returnItem = getNext(1000)) == null)
        		pauser.checkPauseAndAbort();
		} catch (QueueEmptyException e)
		{
			return null;
		}
        return returnItem;
    }
	
	public synchronized LocalBackupItem getNext(long msToWait) throws IOException, QueueEmptyException
	{
		// Waits at most once for msToWait ms while the queue is empty or retrievals are held, but
		// an empty queue that is finished ends reading with QueueEmptyException instead.
		if (queue.getQueueSize() == 0 || retrievalsStarted == false)
        {
        	if (queue.getQueueSize() == 0 && finished)
        		throw new QueueEmptyException();
        	try
            {
                wait(msToWait); // Wait for items to be queued or for retrievals to start
            } catch (InterruptedException e)
            {
                logger.error("getNext got interrupted exception", e);
            }
        }
        // Only emptiness returns null, so a non-empty queue is popped after one wait even if
        // retrievals never started.
        if (queue.getQueueSize() == 0)
        	return null;
        Long returnItemID = queue.popQueue();
        
        CachableObjectHandle returnItemHandle = new CachableObjectHandle(returnItemID, inventory);
        
        LocalBackupItem returnItem = (LocalBackupItem)returnItemHandle.getCachableObject();
        
        // After a refused add, producers in waitForQueueUnstall are woken once the queue falls
        // below startMark.
        if (queueStalled && queue.getQueueSize() < startMark)
        {
            queueStalled = false;
            notifyAll();
        }
        return returnItem;
    }
    
    public synchronized void setFinished()
    {
        finished = true;
        // Consumers held by a queue no longer than startMark then drain what is left instead of
        // waiting.
        retrievalsStarted = true; // Jog the reading thread
        notifyAll();
    }
    
	public BackupItemDirectory getRoot(int rootNum)
    {
        return inventory.getRoot(rootNum);
    }
    
    public int getNumRoots()
    {
    	return inventory.getNumRoots();
    }
    
	public BackupItemDirectory[] getRoots()
	{
    	return inventory.getRoots();
	}
    
    public synchronized int getNumQueuedObjects()
    {
    	return (int)queue.getQueueSize();
    }
    
    public synchronized boolean addFile(int rootNum, FilePath pathname, int operation) throws IOException
    {
    	if (isQueueStalled())
    		return false;
    	// A null result from the inventory queues nothing and still reports success.
    	BackupItem newItem = inventory.addFile(rootNum, pathname, operation, queue);
        boolean returnVal = true;
    	if (newItem != null)
    		returnVal = queueItem(newItem);
    	return returnVal;
    }
    
    public synchronized boolean addDirectory(int rootNum, FilePath pathname, int operation) throws IOException
    {
        if (isQueueStalled())
            return false;
        BackupItemDirectory newItem = inventory.addDirectory(rootNum, pathname, operation, queue);
        boolean returnVal = true;
        if (newItem != null)
        {
            returnVal = queueItem(newItem);
        }
        return returnVal;
    }
    
    protected synchronized boolean queueItem(BackupItem itemToQueue) throws IOException
    {
        if (isQueueStalled())
            return false;
        queue.addItemToQueue((Long)itemToQueue.getIDObject());
        // Example with startMark 30: adds 1 to 30 notify nobody; the 31st makes the size 31, which
        // is over 30, so it wakes consumers and sets retrievalsStarted, and every later add
        // notifies.
        if (retrievalsStarted || queue.getQueueSize() > startMark)
        {
            notifyAll(); // Tell the retrieval threads, if any, that there's items available
            if (!retrievalsStarted && queue.getQueueSize() > startMark)		// Did we just wake up retrievals?
                retrievalsStarted = true; // Yes.  Set the flag so we can get some work done w/o waiting for stalls
        }
        // Counts accepted adds only; refused adds return before this.
        totalObjectsAdded ++;
        return true;
    }
    
    /**
     * Not synchronized itself, but addFile, addDirectory and queueItem all call it while holding
     * the lock.
     */
    protected boolean isQueueStalled()
    {
        if (stallMark > 0 && queue.getQueueSize() > stallMark)
        {
            queueStalled = true;
            return true;
        }
        return false;
    }
    
	public synchronized void waitForQueueUnstall(PauserControlleeIF pauser) throws AbortedException
    {
        // With stalling off there is nothing to wait for; otherwise this polls every second until
        // the size is at most stallMark.
        if (stallMark <= 0)
            return;
        while(queue.getQueueSize() > stallMark)
        {
        	try {
				wait(1000);
			} catch (InterruptedException e) {
                logger.error("doNotify got interrupted exception", e);
			}
        	pauser.checkPauseAndAbort();
        }
    }
    
	public BackupItem getItemByPath(int rootNum,
			FilePath pathname, boolean createPath, boolean createDirectory, boolean addNewItemsToList) throws IOException
	{
		return inventory.getItemByPath(rootNum, pathname, createPath, createDirectory, addNewItemsToList, queue);
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getStallMark()
	{
		return stallMark;
	}

	public void setStallMark(int stallMark)
	{
		this.stallMark = stallMark;
	}

	public int getStartMark()
	{
		return startMark;
	}

	public void setStartMark(int startMark)
	{
		this.startMark = startMark;
	}
	
	public long getCacheHits()
	{
		return inventory.getCacheHits();
	}
	
	public long getCacheMisses()
	{
		return inventory.getCacheMisses();
	}

	public long getTotalObjectsAdded()
	{
		// Raises the count to the current queue size when the queue holds more IDs than were added
		// through this object, so the total is never below the queue size.
		if (queue.getQueueSize() > totalObjectsAdded)
			totalObjectsAdded = queue.getQueueSize();
		return totalObjectsAdded;
	}

	public InventoryManager getInventory()
	{
		return inventory;
	}

	public Queue getQueue()
	{
		return queue;
	}
	
	/**
	 * Returns the item at the nextItem + itemsToSkip position in the queue without removing it
	 * @param itemsToSkip
	 * @return the item, or null if there is none at that position
	 * @throws IOException
	 */
	public synchronized BackupItem peekForward(long itemsToSkip) throws IOException 
	{
		// itemsToSkip 0 gives the item getNext would return next.
		Long returnItemID = queue.peekQueue(itemsToSkip);
		if (returnItemID == null)
			return null;
		CachableObjectHandle returnItemHandle = new CachableObjectHandle(returnItemID, inventory);
		return (LocalBackupItem)returnItemHandle.getCachableObject();
	}

	public void open() throws IOException
	{
		// The casts require the handles to point at a FileInventory and a FileQueue; a corrupted
		// inventory surfaces as an IOException.
		Inventory backingInventory = (FileInventory) inventoryHandle.getObject();
		queue = (FileQueue) queueHandle.getObject();
		try
		{
			backingInventory.open();
			if (!queue.isOpen())
				queue.open();
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Backing inventory is corrupted");
		}
		inventory = new InventoryManager(backingInventory, logger);
		open = true;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void close() throws IOException
	{
		// A second close does nothing.
		if (open)
		{
			inventory.close();
			queue.close();
			open = false;
		}
	}

	public QueueID getQueueID() 
	{
		return (QueueID) queueHandle.getOID();
	}

	public InventoryID getInventoryID() 
	{
		return (InventoryID) inventoryHandle.getOID();
	}
}
