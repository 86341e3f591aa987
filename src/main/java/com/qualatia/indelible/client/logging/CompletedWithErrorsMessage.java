package com.qualatia.indelible.client.logging;

import java.io.Serializable;

/**
 * Subclasses must expose a failure reason, a failed flag and an aborted flag in addition to the
 * completion data.
 */
public abstract class CompletedWithErrorsMessage extends CompletedMessage 
{
	public CompletedWithErrorsMessage(String packageName, String key,	Serializable[] inArgs) 
	{
		super(packageName, key, inArgs);
	}

	public CompletedWithErrorsMessage(String formatString, Serializable[] inArgs) 
	{
		super(formatString, inArgs);
	}

	public CompletedWithErrorsMessage(String formatString) 
	{
		super(formatString);
	}

	public CompletedWithErrorsMessage(String bundleName, String key) 
	{
		super(bundleName, key);
	}

	public abstract OperationFailureReason getReason();
	public abstract boolean failed();
	public abstract boolean wasAborted();
}
