/*
 * Unchecked error thrown by PrestagingDirManager.getPrestagingDir when the staging volume cannot
 * hold a request; it keeps the requested size, the free space left after the reserve and the
 * volume's raw free space, and formats all three into its message.
 */
package com.qualatia.indelible.client.executor;

import java.text.MessageFormat;

public class NoSpaceForPrestagingError extends Error {
	private static final long serialVersionUID = -4159299889291090621L;
	private long spaceRequested;
	private long spaceAvailable;
	private long totalSpaceAvailable;
	
	
	public NoSpaceForPrestagingError(long spaceRequested, long spaceAvailable, long totalSpaceAvailable)
	{
		super(MessageFormat.format("Requested {0} bytes for prestaging but only {1} ({2} with reserve) bytes are available", new Long(spaceRequested), new Long(spaceAvailable), new Long(totalSpaceAvailable)));
		this.spaceRequested = spaceRequested;
		this.spaceAvailable = spaceAvailable;
		this.totalSpaceAvailable = totalSpaceAvailable;
	}
	
	public long getSpaceAvailable() {
		return spaceAvailable;
	}

	public long getSpaceRequested() {
		return spaceRequested;
	}

	public long getTotalSpaceAvailable() {
		return totalSpaceAvailable;
	}
}
