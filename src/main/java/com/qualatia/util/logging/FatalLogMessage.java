/*
 * Marks a LogMessage for fatal logging; construction is pure delegation, so how bundle, key,
 * pattern and arguments are handled is decided entirely in LogMessage.
 */
package com.qualatia.util.logging;

/**
 * A fatal error, logged with logger.fatal. Constructors as in LogMessage.
 */
public class FatalLogMessage extends LogMessage
{
	public FatalLogMessage(String bundleName, String key, Object [] args)
	{
		super(bundleName, key, args);
	}

	public FatalLogMessage(String formatString, Object... args)
	{
		super(formatString, args);
	}

	/**
	 * A first string such as "app.Fatal" is taken as a bundle name, and "Failed {0}" is taken as a
	 * pattern filled by keyOrArg.
	 */
	public FatalLogMessage(String bundleNameOrFormatString, String keyOrArg)
	{
		super(bundleNameOrFormatString, keyOrArg);
	}

	public FatalLogMessage(String formatString)
	{
		super(formatString);
	}
}
