/*
 * Marks a LogMessage for error logging; every constructor passes its arguments straight to
 * LogMessage, which formats the text lazily in toString.
 */
package com.qualatia.util.logging;

/**
 * An error, logged with logger.error. Constructors as in LogMessage.
 */
public class ErrorLogMessage extends LogMessage
{
	public ErrorLogMessage(String bundleName, String key, Object [] args)
	{
		super(bundleName, key, args);
	}

	public ErrorLogMessage(String formatString, Object... args)
	{
		super(formatString, args);
	}

	/**
	 * The first string picks the meaning: a dotted name like "app.Errors" gives bundle and key,
	 * and any other string gives a pattern plus one argument.
	 */
	public ErrorLogMessage(String bundleNameOrFormatString, String keyOrArg)
	{
		super(bundleNameOrFormatString, keyOrArg);
	}

	public ErrorLogMessage(String formatString)
	{
		super(formatString);
	}
}
