/*
 * An info log message from the executor message bundle that carries the registry port number as
 * its only argument.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.InfoLogMessage;

class IndelibleRegistryCreatedMsg extends InfoLogMessage
{
    IndelibleRegistryCreatedMsg(int port)
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.9", new Object[]{new Integer(port)});
    }
}
