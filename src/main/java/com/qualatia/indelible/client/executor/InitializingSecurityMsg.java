/*
 * Debug log message with no arguments, looked up by key Executor.4 in the executor's logMessages
 * bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

import java.io.Serializable;

class InitializingSecurityMsg extends DebugLogMessage
{
	private static final long serialVersionUID = 5387095244500311723L;

	InitializingSecurityMsg()
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.4", new Serializable[0]);
	}
}
