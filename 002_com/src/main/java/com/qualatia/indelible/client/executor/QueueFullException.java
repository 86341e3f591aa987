package com.qualatia.indelible.client.executor;

import com.qualatia.util.exceptions.AbortedException;

/**
 * Thrown when a queue is full and the scan may not wait. It carries the path to restart from.
 */
public class QueueFullException extends AbortedException 
{
	private ScannerRestartInfo pathQueueFullAt;
	
	public QueueFullException(ScannerRestartInfo inPathQueueFullAt)
	{
		pathQueueFullAt = inPathQueueFullAt;
	}
	
	public String toString()
	{
		return "Queue full at file " + pathQueueFullAt.getPathToStartFrom();
	}

	public ScannerRestartInfo getPathQueueFullAt() {
		return pathQueueFullAt;
	}
}
