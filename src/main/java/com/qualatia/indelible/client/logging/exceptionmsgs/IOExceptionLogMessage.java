/*
 * Error log message with fixed text, logged after catching an IOException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class IOExceptionLogMessage extends ErrorLogMessage {
	public IOExceptionLogMessage()
	{
		super("Caught IOException");
	}
}
