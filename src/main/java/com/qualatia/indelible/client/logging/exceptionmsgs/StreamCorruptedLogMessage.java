/*
 * Error log message with fixed text, built without arguments, for a caught stream-corrupted
 * exception.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class StreamCorruptedLogMessage extends ErrorLogMessage {
	public StreamCorruptedLogMessage()
	{
		super("Caught exception StreamCorruptedLogMessage");
	}
}
