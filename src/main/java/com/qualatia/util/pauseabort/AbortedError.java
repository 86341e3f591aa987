package com.qualatia.util.pauseabort;

/**
 * Carries an AbortedException out of code that can not throw checked exceptions (iterators and the like).
 */
public class AbortedError extends Error
{
	public AbortedError(AbortedException cause)
	{
		super(cause.getMessage(), cause);
	}
}
