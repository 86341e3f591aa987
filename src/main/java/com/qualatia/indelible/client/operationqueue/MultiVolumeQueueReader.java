/*
 * Presents several operation queue readers as one and reads them one after another. addQueue
 * registers a reader and sums its queued and added counts. getNext blocks until setFinished is
 * called, drains the current reader, and then asks the MultiVolumeQueueController which reader
 * comes next, stopping when it answers with a negative number. open and close pass through to
 * every added reader.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MultiVolumeQueueReader implements FileOperationQueueReader
{
	/**
	 * Readers in the order added; a reader's index is the number addQueue returned, which the
	 * controller uses to choose.
	 */
	private ArrayList queues;
	private FileOperationQueueReader curQueue;
	private int curQueueNum;
	private MultiVolumeQueueController controller;
	private int numQueuedObjects;
	private int totalObjectsAdded;
	private boolean finished, open;
	public MultiVolumeQueueReader(MultiVolumeQueueController controller)
	{
		queues = new ArrayList();
		curQueue = null;
		// -1 means no reader is chosen yet; it is passed to the controller on the first getNext.
		curQueueNum = -1;
		this.controller = controller;
	}
	
	public synchronized int addQueue(FileOperationQueueReader addQueue)
	{
		queues.add(addQueue);
		// Counts are taken when the reader is added; later adds to that reader are not reflected
		// here.
		numQueuedObjects += addQueue.getNumQueuedObjects();
		totalObjectsAdded += addQueue.getTotalObjectsAdded();
		return queues.size() - 1;
	}
	
	public synchronized void setReadingQueue(int queueToReadFrom)
	{
		curQueue = (FileOperationQueueReader) queues.get(queueToReadFrom);
		curQueueNum = queueToReadFrom;
	}
	
	public long getCacheHits()
	{
		return 0;
	}

	public long getCacheMisses()
	{
		return 0;
	}

	public synchronized BackupItem getNext(PauserControlleeIF pauser) throws AbortedException, IOException
	{
		// No item is handed out until setFinished; the one-second polls let the pauser pause or
		// abort, and interrupts are ignored.
		while(!finished)
        {
        	try
			{
				wait(1000);
			} catch (InterruptedException e)
			{
			}
        	pauser.checkPauseAndAbort();
        }
		BackupItem returnItem = null;
		if (curQueue != null)
			returnItem = curQueue.getNext(pauser);
		// A null from a reader means it is exhausted, so the controller is asked again until some
		// reader yields an item or the answer is negative.
		while (returnItem == null)
		{
			// Current queue is exhausted, ask the controller which queue to read next
			int nextQueue = controller.getNextQueueToRead(this, curQueueNum, pauser);
			if (nextQueue < 0)
				return null;
			setReadingQueue(nextQueue);
			returnItem = curQueue.getNext(pauser);
		}
		if (returnItem != null)
			numQueuedObjects--;
		return returnItem;
	}

	public int getNumQueuedObjects()
	{
		return numQueuedObjects;
	}

	public long getTotalObjectsAdded()
	{
		return totalObjectsAdded;
	}

	public boolean isFinished()
	{
		return finished;	// Note that this isn't the same as a subsequent getNext() returning null - there may be a partial queue we could read from
	}

	public synchronized void setFinished()
	{
		finished = true;
		notifyAll();
	}
	
	public void close() throws IOException
	{
		if (open)
		{
			Iterator queueIterator = queues.iterator();
			while(queueIterator.hasNext())
			{
				FileOperationQueueReader closeQueue = (FileOperationQueueReader) queueIterator.next();
				closeQueue.close();
			}
			open = false;
		}
	}

	public boolean isOpen()
	{
		return open;
	}

	public void open() throws IOException
	{
		if (!open)
		{
			Iterator queueIterator = queues.iterator();
			while(queueIterator.hasNext())
			{
				FileOperationQueueReader openQueue = (FileOperationQueueReader) queueIterator.next();
				openQueue.open();
			}
			open = true;
		}
	}
}
