/*
 * Marks a LogMessage for debug logging; each constructor hands its arguments unchanged to the
 * matching LogMessage constructor, where all parsing and formatting happen.
 */
package com.qualatia.util.logging;

/**
 * A debugging message, logged with logger.debug. Constructors as in LogMessage.
 */
public class DebugLogMessage extends LogMessage
{
	public DebugLogMessage(String bundleName, String key, Object [] args)
	{
		super(bundleName, key, args);
	}

	public DebugLogMessage(String formatString, Object... args)
	{
		super(formatString, args);
	}

	/**
	 * "app.Messages" as the first string is read as bundle and key, while "Copied {0}" is read as
	 * a pattern with one argument.
	 */
	public DebugLogMessage(String bundleNameOrFormatString, String keyOrArg)
	{
		super(bundleNameOrFormatString, keyOrArg);
	}

	public DebugLogMessage(String formatString)
	{
		super(formatString);
	}
}
