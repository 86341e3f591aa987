/*
 * Debug log message with no arguments, formatted from key Executor.8 of the executor message
 * bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class CreatingRegistryMsg extends DebugLogMessage
{
	CreatingRegistryMsg()
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.8",
				new Object [] {});
	}

}
