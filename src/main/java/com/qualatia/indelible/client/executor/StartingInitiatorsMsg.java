/*
 * Debug log message with no arguments, whose text comes from key Executor.11 in the executor
 * message bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class StartingInitiatorsMsg extends DebugLogMessage
{
	StartingInitiatorsMsg()
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.11", new Object[]{});
	}
}
