/*
 * Error log message with fixed text, logged after catching a RemoteException.
 */
package com.qualatia.indelible.client.logging.exceptionmsgs;

import com.qualatia.util.logging.ErrorLogMessage;

public class RemoteLogMessage extends ErrorLogMessage {
	public RemoteLogMessage()
	{
		super("Caught exception RemoteException");
	}
}
