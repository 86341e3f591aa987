/*
 * A debug log message from the executor message bundle, with no arguments.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.DebugLogMessage;

class InitializingSecurityMsg extends DebugLogMessage
{
    InitializingSecurityMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.4", new Object[]{});
    }
}
