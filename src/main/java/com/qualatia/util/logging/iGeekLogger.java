package com.qualatia.util.logging;

import org.apache.log4j.Logger;

/**
 * A log4j Logger with the STATUS level. Loggers are made by iGeekLoggerFactory, which log4j uses
 * for the loggers its configuration names when log4j.loggerFactory names that factory.
 */
public class iGeekLogger extends Logger
{
	private static final String FQCN = iGeekLogger.class.getName();

	public iGeekLogger(String name)
	{
		super(name);
	}

	public void status(Object message)
	{
		if (repository.isDisabled(iGeekLevel.STATUS_INT))
			return;
		if (iGeekLevel.STATUS.isGreaterOrEqual(getEffectiveLevel()))
			forcedLog(FQCN, iGeekLevel.STATUS, message, null);
	}
}
