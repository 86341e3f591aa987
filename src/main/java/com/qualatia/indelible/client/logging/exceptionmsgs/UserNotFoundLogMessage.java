/*
 * Error log message with fixed text, logged after catching a UserNotFoundException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class UserNotFoundLogMessage extends ErrorLogMessage {
	public UserNotFoundLogMessage()
	{
		super("Caught exception UserNotFoundException");
	}
}
