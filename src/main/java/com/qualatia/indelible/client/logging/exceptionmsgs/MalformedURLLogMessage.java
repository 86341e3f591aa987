/*
 * Error log message with fixed text, logged after catching a MalformedURLException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class MalformedURLLogMessage extends ErrorLogMessage {
	public MalformedURLLogMessage()
	{
		super("Caught exception MalformedURLException");
	}
}
