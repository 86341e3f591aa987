/*
 * Checks that LogFileCleanUpAction deletes log files whose names carry a date older than the
 * retention setting, keeps newer ones and files of other names, and removes nothing when automatic
 * purging is off. Each test points the log-directory preference at a folder under the test
 * preferences. It then creates empty files whose names are formatted from a date a given number of
 * days back.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

public class LogFileCleanUpActionTest
{
	private static final long kDayMillis = 24L * 60 * 60 * 1000;
	private File logDir;

	@Before
	public void setUpPreferences() throws IOException
	{
		logDir = new File(TestPreferences.init("logCleanUp"), "logs");
		logDir.mkdirs();
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.LogFileDirectory", logDir.getAbsolutePath());
	}

	private File logStartedDaysAgo(int days, String nameFormat) throws IOException
	{
		// The date goes into the file name while the file itself is created now, so any age the
		// action sees must come from the name; for example, 7 days with 'executor.log.'yyyy-MM-dd
		// gives "executor.log." followed by that date. Because kDayMillis is long, days times
		// kDayMillis cannot overflow.
		File logFile = new File(logDir, new SimpleDateFormat(nameFormat).format(new Date(System.currentTimeMillis() - days * kDayMillis)));
		logFile.createNewFile();
		return logFile;
	}

	@Test
	public void logsOlderThanTheRetentionSettingGoAndNewerOnesStay() throws Exception
	{
		// A retention of 5 days puts the cutoff between the 7-day-old files and the 3-day-old
		// files.
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.DaysToRetainLogFiles", "5");
		File oldExecutorLog = logStartedDaysAgo(7, "'executor.log.'yyyy-MM-dd");
		File oldVerboseLog = logStartedDaysAgo(7, "yyyy-MM-dd-HH-mm-ss'.execlog'");
		File newExecutorLog = logStartedDaysAgo(3, "'executor.log.'yyyy-MM-dd");
		File newSummaryLog = logStartedDaysAgo(3, "yyyy-MM-dd-HH-mm-ss'.summarylog'");
		// A 7-day-old name that matches neither log pattern must be left alone.
		File otherFile = logStartedDaysAgo(7, "'notes.'yyyy-MM-dd");

		// The logger is the only argument given; the other three are null.
		new LogFileCleanUpAction().execute(Logger.getLogger(getClass()), null, null, null);

		assertFalse(oldExecutorLog.exists());
		assertFalse(oldVerboseLog.exists());
		assertTrue(newExecutorLog.exists());
		assertTrue(newSummaryLog.exists());
		assertTrue(otherFile.exists());
	}

	@Test
	public void nothingIsRemovedWhenPurgingIsOff() throws Exception
	{
		// With purging set to N, even a 30-day-old executor log must stay.
		IndelibleClientPreferences.getProperties().setProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "N");
		File oldExecutorLog = logStartedDaysAgo(30, "'executor.log.'yyyy-MM-dd");

		new LogFileCleanUpAction().execute(Logger.getLogger(getClass()), null, null, null);

		assertTrue(oldExecutorLog.exists());
	}
}
