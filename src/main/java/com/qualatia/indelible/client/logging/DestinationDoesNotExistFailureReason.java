/*
 * Failure reason for a destination path that does not exist. getReason substitutes the path into
 * the localized message with MessageFormat on each call.
 */
package com.qualatia.indelible.client.logging;

import java.text.MessageFormat;

public class DestinationDoesNotExistFailureReason extends OperationFailureReason
{
	private static final long serialVersionUID = -4789386002884567680L;
	/**
	 * Kept as a non-transient field, so the path is serialized with the reason.
	 */
	String destinationPath;
	
	public DestinationDoesNotExistFailureReason(String destinationPath)
	{
		this.destinationPath = destinationPath;
	}
	public String getReason() 
	{
		return MessageFormat.format(Messages.getString("DestinationDoesNotExistFailureReason.DestinationDoesNotExistMessage"), destinationPath); //$NON-NLS-1$
	}

}
