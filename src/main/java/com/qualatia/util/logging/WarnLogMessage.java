/*
 * Marks a LogMessage for warning logging; the constructors only delegate, so the message's text
 * and arguments are handled entirely by LogMessage.
 */
package com.qualatia.util.logging;

/**
 * A warning, logged with logger.warn. Constructors as in LogMessage.
 */
public class WarnLogMessage extends LogMessage
{
	public WarnLogMessage(String bundleName, String key, Object [] args)
	{
		super(bundleName, key, args);
	}

	public WarnLogMessage(String formatString, Object... args)
	{
		super(formatString, args);
	}

	/**
	 * A first string such as "app.Warn" is read as bundle and key, and "Skipped {0}" is read as a
	 * pattern with keyOrArg as its only argument.
	 */
	public WarnLogMessage(String bundleNameOrFormatString, String keyOrArg)
	{
		super(bundleNameOrFormatString, keyOrArg);
	}

	public WarnLogMessage(String formatString)
	{
		super(formatString);
	}
}
