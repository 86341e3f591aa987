/*
 * Debug log message, key Executor.7, with no arguments, about setting up initiators.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class SettingUpInitiatorsMsg extends DebugLogMessage
{
    SettingUpInitiatorsMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.7", new Object[0]);
    }
}
