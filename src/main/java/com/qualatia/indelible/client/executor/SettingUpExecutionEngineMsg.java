/*
 * Debug log message, key Executor.6, with no arguments, about setting up an execution engine.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class SettingUpExecutionEngineMsg extends DebugLogMessage
{
    SettingUpExecutionEngineMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.6", new Object[0]);
    }
}
