package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

/**
 * The reading side of a file operation queue: items come out in the order they were queued, and
 * getNext returns null once the queue is finished and drained.
 */
public interface FileOperationQueueReader
{
	public void open() throws IOException;
	public boolean isOpen();
	public void close() throws IOException;
	/**
	 * Waits for the next item, checking the pauser while waiting.
	 */
	public BackupItem getNext(PauserControlleeIF pauser) throws AbortedException, IOException;
	public void setFinished();
	public boolean isFinished();
	public int getNumQueuedObjects();
	public long getTotalObjectsAdded();
	public long getCacheHits();
	public long getCacheMisses();
}
