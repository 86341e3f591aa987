/*
 * Debug log message carrying the server name, formatted from key Executor.10 of the executor
 * message bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class BindingServerMsg extends DebugLogMessage
{
	BindingServerMsg(String serverName)
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.10",
				new Object [] {serverName});
	}

}
