/*
 * Log4j appender that passes the message carried by each IndelibleLoggingEvent to its target and
 * ignores every other event.
 */
package com.qualatia.indelible.client.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class UpdaterAppender extends AppenderSkeleton {
	
	LogMessageTarget target;
	
	public UpdaterAppender(LogMessageTarget inTarget)
	{
		target = inTarget;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		// No layout is needed because the message object is forwarded as-is rather than formatted
		// as text.
		return false;
	}

	@Override
	protected void append(LoggingEvent event) {
		if (event instanceof IndelibleLoggingEvent)
		{
			target.updateFromMessage(((IndelibleLoggingEvent)event).indelibleMessage);
		}
	}

}
