/*
 * An info log message from the executor message bundle, whose arguments are the application name
 * from VendorProperties and the start date.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.logging.InfoLogMessage;

import java.util.Date;

class ExecutorStartingMsg extends InfoLogMessage
{
    ExecutorStartingMsg(Date startDate)
    {
        super("com.qualatia.indelible.client.executor.logMessages", "Executor.0", new Object[]{VendorProperties.getAppNameString(), startDate});
    }
}
