package com.qualatia.indelible.client.operationqueue;

import java.io.IOException;

/**
 * A FIFO of item IDs behind a file operation queue.
 */
public interface Queue
{
	public void open() throws IOException;
	public boolean isOpen();
	public void close() throws IOException;
	public void addItemToQueue(Long addObject) throws IOException;
	public long getQueueSize();
	public Long popQueue() throws IOException;
	/**
	 * Returns the ID howMany places after the head without removing it, or null past the end.
	 */
	public Long peekQueue(long howMany) throws IOException;
	public boolean isTemporary();
}
