/*
 * Error log message with fixed text, logged after catching a FileNotFoundException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class FileNotFoundLogMessage extends ErrorLogMessage {
	public FileNotFoundLogMessage()
	{
		super("Caught exception FileNotFoundException");
	}
}
