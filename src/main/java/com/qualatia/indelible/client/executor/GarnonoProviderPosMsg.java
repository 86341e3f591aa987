/*
 * Debug log message carrying an integer position, boxed and formatted from key Executor.2 of the
 * executor message bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class GarnonoProviderPosMsg extends DebugLogMessage
{
	GarnonoProviderPosMsg(int pos)
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.2",
				new Object [] {new Integer(pos)});
	}

}
