/*
 * Error log message with fixed text, logged after catching a ClassNotFoundException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class ClassNotFoundLogMessage extends ErrorLogMessage {
	public ClassNotFoundLogMessage()
	{
		super("Caught exception ClassNotFoundException");
	}
}
