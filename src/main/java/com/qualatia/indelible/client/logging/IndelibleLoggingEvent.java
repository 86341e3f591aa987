package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.LogMessage;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A logging event that keeps its LogMessage. Like the message of any LoggingEvent, it is not
 * serialized: an event that crosses a socket carries only the rendered text.
 */
public class IndelibleLoggingEvent extends LoggingEvent
{
	public transient LogMessage indelibleMessage;

	public IndelibleLoggingEvent(String fqcn, Category logger, Priority level, LogMessage message, Throwable t)
	{
		super(fqcn, logger, level, message, t);
		indelibleMessage = message;
	}
}
