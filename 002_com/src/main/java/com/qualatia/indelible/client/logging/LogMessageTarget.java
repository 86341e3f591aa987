package com.qualatia.indelible.client.logging;

/**
 * Receives the LogMessage carried by each IndelibleLoggingEvent that UpdaterAppender accepts.
 */
public interface LogMessageTarget {
	public void updateFromMessage(LogMessage message);
}
