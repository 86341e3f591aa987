package com.qualatia.util.exceptions;

import java.io.IOException;

/**
 * Thrown when the destination has no room left for the data being written.
 */
public class DestinationFullException extends IOException
{
	public DestinationFullException()
	{
		super();
	}

	public DestinationFullException(String errorMessage)
	{
		super(errorMessage);
	}
}
