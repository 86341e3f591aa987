package com.qualatia.util.logging;

import com.qualatia.indelible.client.logging.IndelibleLogger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Named in the log4j property log4j.loggerFactory. It makes the older IndelibleLogger, a subclass of
 * iGeekLogger, so that code casting a logger to either name gets it.
 */
public class iGeekLoggerFactory implements LoggerFactory
{
	public Logger makeNewLoggerInstance(String name)
	{
		return new IndelibleLogger(name);
	}
}
