/*
 * Reports a failed script, keeping its name and exit code as given; getReason formats both into
 * the localized message each time it is called.
 */
package com.qualatia.indelible.client.logging;

import java.text.MessageFormat;

public class ScriptFailedFailureReason extends OperationFailureReason
{
	String scriptName;
	int exitCode;

	public ScriptFailedFailureReason(String scriptName, int exitCode)
	{
		this.scriptName = scriptName;
		this.exitCode = exitCode;
	}

	public String getReason() 
	{
		// The script name fills placeholder {0}, its exit code {1}.
		return MessageFormat.format(Messages.getString("ScriptFailedFailureReason.ScriptFailedMsg"), scriptName, new Integer(exitCode)); //$NON-NLS-1$
	}
}
