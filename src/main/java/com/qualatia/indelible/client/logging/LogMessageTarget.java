/*
 * Callback that receives a log message and updates itself from it.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.LogMessage;

public interface LogMessageTarget {
	public void updateFromMessage(LogMessage message);
}
