/*
 * Abstract base for completion status messages. Each constructor form passes straight to
 * StatusLogMessage, and every subclass must report the initiating user.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.User;
import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public abstract class CompletedMessage extends StatusLogMessage 
{
	public CompletedMessage(String packageName, String key,	Serializable[] inArgs) 
	{
		super(packageName, key, inArgs);
	}

	public CompletedMessage(String formatString, Serializable[] inArgs) 
	{
		super(formatString, inArgs);
	}

	public CompletedMessage(String formatString) 
	{
		super(formatString);
	}

	public CompletedMessage(String bundleName, String key) 
	{
		super(bundleName, key);
	}

	/**
	 * Each subclass decides which argument slot holds the user; BackupCompletedSuccessfullyMessage
	 * reads slot 5.
	 */
	public abstract User getInitiatingUser();
}
