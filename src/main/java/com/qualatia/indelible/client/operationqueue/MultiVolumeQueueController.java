package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

/**
 * Decides which of a MultiVolumeQueueReader's queues is read next (for example after the user
 * loads another volume).
 */
public interface MultiVolumeQueueController
{
	/**
	 * Returns the index of the queue to read next, or a negative number when none is left.
	 * curQueueNum is the queue just exhausted, -1 on the first call.
	 */
	public int getNextQueueToRead(MultiVolumeQueueReader reader, int curQueueNum, PauserControlleeIF pauser) throws AbortedException, IOException;
}
