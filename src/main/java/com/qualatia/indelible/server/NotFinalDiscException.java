package com.qualatia.indelible.server;

import java.io.IOException;

/**
 * Thrown when a multi-volume restore is started from a volume other than the last one of the set.
 */
public class NotFinalDiscException extends IOException
{
	private static final long serialVersionUID = 1L;

	public NotFinalDiscException()
	{
		super("Not the final disc of the set");
	}
}
