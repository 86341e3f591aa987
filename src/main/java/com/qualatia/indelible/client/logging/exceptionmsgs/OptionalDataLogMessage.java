/*
 * Error log message with fixed text, logged after catching an OptionalDataException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class OptionalDataLogMessage extends ErrorLogMessage {
	public OptionalDataLogMessage()
	{
		super("Caught exception OptionalDataException");
	}
}
