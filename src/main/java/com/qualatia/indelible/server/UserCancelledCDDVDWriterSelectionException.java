package com.qualatia.indelible.server;

import java.io.IOException;

/**
 * Thrown when the user cancels choosing a CD/DVD writer for a backup.
 */
public class UserCancelledCDDVDWriterSelectionException extends IOException
{
	private static final long serialVersionUID = 1L;

	public UserCancelledCDDVDWriterSelectionException()
	{
		super("User cancelled CD/DVD writer selection");
	}
}
