/*
 * Marks a LogMessage for info logging; every constructor delegates to LogMessage, which keeps the
 * arguments and builds the text only when printed.
 */
package com.qualatia.util.logging;

/**
 * An information message, logged with logger.info. Constructors as in LogMessage.
 */
public class InfoLogMessage extends LogMessage
{
	public InfoLogMessage(String bundleName, String key, Object [] args)
	{
		super(bundleName, key, args);
	}

	public InfoLogMessage(String formatString, Object... args)
	{
		super(formatString, args);
	}

	/**
	 * A first string such as "app.Info" is read as a bundle with a key, and "Saved {0}" is read as
	 * a pattern whose single argument is keyOrArg.
	 */
	public InfoLogMessage(String bundleNameOrFormatString, String keyOrArg)
	{
		super(bundleNameOrFormatString, keyOrArg);
	}

	public InfoLogMessage(String formatString)
	{
		super(formatString);
	}
}
