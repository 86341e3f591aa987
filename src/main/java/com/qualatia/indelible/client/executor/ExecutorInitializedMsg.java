/*
 * An info log message from the executor message bundle, with no arguments.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.InfoLogMessage;

class ExecutorInitializedMsg extends InfoLogMessage
{
    ExecutorInitializedMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.14", new Object[]{});
    }
}
