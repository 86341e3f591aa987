/*
 * Debug log message with no arguments, whose text comes from key Executor.12 in the executor
 * message bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class StartingExecutionEngineMsg extends DebugLogMessage
{
	StartingExecutionEngineMsg()
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.12", new Object[]{});
	}
}
