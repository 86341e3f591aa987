/*
 * Checks that status messages from an iGeekLogger reach an UpdaterAppender target only while the
 * logger's level lets the STATUS level through, and that STATUS ranks between INFO and WARN.
 */
package com.qualatia.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.logging.RemoveFileMessage;
import com.qualatia.indelible.client.logging.UpdaterAppender;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Test;

public class iGeekLoggerFactoryTest
{
	@After
	public void resetLog4j()
	{
		// Resetting after each test drops the factory, levels and appenders, so one test's setup
		// cannot affect the next.
		LogManager.resetConfiguration();
	}

	private static void configure(String loggerName, String level)
	{
		Properties properties = new Properties();
		properties.put("log4j.rootLogger", "ERROR");
		// Setting the logger factory makes Logger.getLogger create iGeekLogger instances, which
		// the cast in the test relies on.
		properties.put("log4j.loggerFactory", iGeekLoggerFactory.class.getName());
		properties.put("log4j.logger."+loggerName, level);
		PropertyConfigurator.configure(properties);
	}

	@Test
	public void statusMessagesReachTheUpdaterAppenderOnlyAtStatusLevel()
	{
		configure("test.factory.Status", "INFO");
		iGeekLogger logger = (iGeekLogger)Logger.getLogger("test.factory.Status");
		final ArrayList<com.qualatia.util.logging.LogMessage> received = new ArrayList<com.qualatia.util.logging.LogMessage>();
		logger.addAppender(new UpdaterAppender(new LogMessageTarget()
		{
			public void updateFromMessage(com.qualatia.util.logging.LogMessage message)
			{
				received.add(message);
			}
		}));
		RemoveFileMessage first = new RemoveFileMessage("/a");
		logger.status(first);
		logger.setLevel(Level.WARN);
		// At WARN the second message is filtered out, so exactly one message, the same object as
		// first, reaches the target.
		logger.status(new RemoveFileMessage("/b"));

		assertEquals(1, received.size());
		assertSame(first, received.get(0));
		assertTrue(iGeekLevel.STATUS.isGreaterOrEqual(Level.INFO));
		assertTrue(Level.WARN.isGreaterOrEqual(iGeekLevel.STATUS));
	}
}
