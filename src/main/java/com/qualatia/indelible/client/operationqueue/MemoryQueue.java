/*
 * Holds queued item IDs in an ArrayList in first-in, first-out order. open() always starts a new
 * empty list and close() drops it, so nothing survives a close, and isTemporary reports true.
 */
package com.qualatia.indelible.client.operationqueue;

import java.io.IOException;
import java.util.ArrayList;

public class MemoryQueue implements Queue
{
	private ArrayList queue;
	private boolean open;

	public synchronized void addItemToQueue(Long addObject) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		queue.add(addObject);		
	}
	public synchronized long getQueueSize()
	{
		return queue.size();
	}

	public synchronized Long popQueue() throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// An empty list makes get(0) throw IndexOutOfBoundsException, so callers check the size
		// first, as LocalFileOperationQueue.getNext does.
		Long returnObject = (Long)queue.get(0);
		queue.remove(0);
		return returnObject;
	}
	
	public boolean isTemporary()
	{
		return true;
	}

	public Long peekQueue(long itemsToSkip) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// Skip 0 is the head; a position past the end gives null.
		if (itemsToSkip < queue.size())
			return (Long)queue.get((int)itemsToSkip);
		else
			return null;
	}

	public void open() throws IOException
	{
		open = true;
		queue = new ArrayList();
	}
	public boolean isOpen()
	{
		return open;
	}
	public void close() throws IOException
	{
		queue = null;
		open = false;
	}
}
