/*
 * A debug log message from the executor message bundle, with no arguments.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.DebugLogMessage;

class InitializingSASLMsg extends DebugLogMessage
{
    InitializingSASLMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.1", new Object[]{});
    }
}
