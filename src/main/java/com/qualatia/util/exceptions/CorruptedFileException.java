package com.qualatia.util.exceptions;

/**
 * Thrown when a file the program wrote itself (an inventory, a queue) can not be read back.
 */
public class CorruptedFileException extends Exception
{
	public CorruptedFileException(String errorMessage)
	{
		super(errorMessage);
	}
}
