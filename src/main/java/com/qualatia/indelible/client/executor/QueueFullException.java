/*
 * Executor version of the queue-full exception, carrying where the scanner should restart.
 */
package com.qualatia.indelible.client.executor;

public class QueueFullException extends com.qualatia.indelible.client.operationqueue.QueueFullException 
{
	public QueueFullException(ScannerRestartInfo inPathQueueFullAt)
	{
		super(inPathQueueFullAt);
	}
}
