/*
 * A fatal log message from the executor message bundle, with no arguments.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.FatalLogMessage;

class ExecutorInitializationFailedMsg extends FatalLogMessage
{
    ExecutorInitializationFailedMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.13", new Object[]{});
    }
}
