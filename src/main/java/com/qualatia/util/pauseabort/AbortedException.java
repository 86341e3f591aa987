package com.qualatia.util.pauseabort;

/**
 * Thrown when an operation is aborted. It extends the older com.qualatia.util.exceptions.AbortedException,
 * so code that still catches the older class catches an abort too.
 */
public class AbortedException extends com.qualatia.util.exceptions.AbortedException
{
	public AbortedException()
	{
		super();
	}

	public AbortedException(String errorMessage)
	{
		super(errorMessage);
	}
}
