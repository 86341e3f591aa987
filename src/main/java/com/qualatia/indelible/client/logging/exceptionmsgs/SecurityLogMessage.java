/*
 * Error log message with fixed text, logged after catching a SecurityException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class SecurityLogMessage extends ErrorLogMessage {
	public SecurityLogMessage()
	{
		super("Caught exception SecurityException");
	}
}
