/*
 * Info log message with key Executor.9 from the executor message bundle; the port is boxed as its
 * only argument.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.InfoLogMessage;

import java.io.Serializable;

class IndelibleRegistryCreatedMsg extends InfoLogMessage
{
	private static final long serialVersionUID = -34114154099938203L;

	IndelibleRegistryCreatedMsg(int port)
	{
		super("com.qualatia.indelible.client.executor.logMessages", "Executor.9", new Serializable[]{new Integer(port)});
	}
}
