/*
 * Debug log message with no arguments, looked up by key Executor.1 in the executor's logMessages
 * bundle.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

import java.io.Serializable;

class InitializingSASLMsg extends DebugLogMessage
{
	private static final long serialVersionUID = -8298169499370082855L;

	InitializingSASLMsg()
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.1", new Serializable[0]);
	}
}
