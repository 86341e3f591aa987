package com.qualatia.indelible.client.operationqueue;

/**
 * Thrown by LocalFileOperationQueue.getNext when the queue is finished and holds no more items.
 */
public class QueueEmptyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public QueueEmptyException()
	{
		super();
	}
}
