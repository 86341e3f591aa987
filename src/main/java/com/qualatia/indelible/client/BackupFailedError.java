package com.qualatia.indelible.client;

import com.qualatia.indelible.client.logging.OperationFailureReason;

/**
 * Thrown when a backup cannot go on; carries the reason reported for the failed run.
 */
public class BackupFailedError extends Error
{
	private static final long serialVersionUID = 1L;
	private OperationFailureReason reason;
	
	public BackupFailedError(String message, OperationFailureReason reason)
	{
		super(message);
		this.reason = reason;
	}

	public OperationFailureReason getReason()
	{
		return reason;
	}
}
