/*
 * Error log message with fixed text, logged after catching an AbortedException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class AbortedLogMessage extends ErrorLogMessage {
	public AbortedLogMessage()
	{
		super("Caught exception AbortedException");
	}
}
