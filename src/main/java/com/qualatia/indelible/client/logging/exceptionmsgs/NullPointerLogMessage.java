/*
 * Error log message with fixed text, logged after catching a NullPointerException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class NullPointerLogMessage extends ErrorLogMessage {
	public NullPointerLogMessage()
	{
		super("Caught exception NullPointerException");
	}
}
