package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.logging.iGeekLogger;

import org.apache.log4j.Priority;

/**
 * The older name of iGeekLogger. iGeekLoggerFactory makes loggers of this class, so a logger can be
 * cast to either name. A LogMessage is logged in an IndelibleLoggingEvent, which UpdaterAppender
 * hands to its target.
 */
public class IndelibleLogger extends iGeekLogger
{
	public IndelibleLogger(String name)
	{
		super(name);
	}

	protected void forcedLog(String fqcn, Priority level, Object message, Throwable t)
	{
		if (message instanceof LogMessage)
			callAppenders(new IndelibleLoggingEvent(fqcn, this, level, (LogMessage)message, t));
		else
			super.forcedLog(fqcn, level, message, t);
	}
}
