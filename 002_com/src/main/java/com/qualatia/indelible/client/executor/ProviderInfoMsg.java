/*
 * Debug log message for executor key Executor.3, formatted with a provider's position and its
 * name.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.DebugLogMessage;

class ProviderInfoMsg extends DebugLogMessage
{
    ProviderInfoMsg(int pos, String providerName)
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.3", new Object[]{new Integer(pos), providerName});
    }
}
