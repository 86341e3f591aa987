package com.qualatia.indelible.client.indelible3ui;

import org.perf4j.LoggingStopWatch;

/**
 * A stopwatch that prints its tag and elapsed time to standard error when stopped.
 */
public class PrintStopwatch extends LoggingStopWatch
{
	public PrintStopwatch(String tag)
	{
		super(tag);
	}
}
