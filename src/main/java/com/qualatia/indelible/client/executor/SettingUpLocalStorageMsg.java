/*
 * Debug log message, key Executor.5, with no arguments, about setting up local storage.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.logging.DebugLogMessage;

class SettingUpLocalStorageMsg extends DebugLogMessage
{
    SettingUpLocalStorageMsg()
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.5", new Object[0]);
    }
}
