/*
 * Status log message for a removed file path, which getPathRemoved reads back from argument slot
 * zero.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

public class RemoveFileMessage extends StatusLogMessage {
	
	public RemoveFileMessage(String filePathRemoved)
	{
		super("Removed file {0}", new Object [] {filePathRemoved});
	}
	
	public String getPathRemoved()
	{
		return (String)args[0];
	}

}
