package com.qualatia.util.logging;

/**
 * Base of progress and status messages, logged with iGeekLogger.status and sent to the user
 * interface. Constructors as in LogMessage.
 */
public abstract class StatusLogMessage extends LogMessage
{
	public StatusLogMessage(String bundleName, String key, Object [] args)
	{
		super(bundleName, key, args);
	}

	public StatusLogMessage(String formatString, Object... args)
	{
		super(formatString, args);
	}

	public StatusLogMessage(String bundleNameOrFormatString, String keyOrArg)
	{
		super(bundleNameOrFormatString, keyOrArg);
	}

	public StatusLogMessage(String formatString)
	{
		super(formatString);
	}
}
