package com.qualatia.util.exceptions;

/**
 * Thrown when a feature (Fast Start, power management ...) is not available on this platform.
 */
public class FeatureNotSupportedException extends Exception
{
	public FeatureNotSupportedException()
	{
		super();
	}

	public FeatureNotSupportedException(String errorMessage)
	{
		super(errorMessage);
	}
}
