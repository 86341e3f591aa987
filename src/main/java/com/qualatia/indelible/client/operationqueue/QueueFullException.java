package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.ScannerRestartInfo;
import com.qualatia.util.pauseabort.AbortedException;

/**
 * Thrown when a queue is full and the scan may not wait. It carries the path to restart from.
 */
public class QueueFullException extends AbortedException 
{
	private static final long serialVersionUID = 1L;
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
