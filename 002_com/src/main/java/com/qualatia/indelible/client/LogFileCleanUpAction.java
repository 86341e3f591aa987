/*
 * Deletes executor, data, verbose and summary backup log files that started before a cutoff,
 * midnight today minus a retention day count. The day count comes from the client preferences, and
 * 14 is used when the key is missing or is not a number. execute fetches each LogFileManager set
 * in turn and passes it to cleanLogFileSet, which logs and deletes each file older than the
 * cutoff.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.indelible.client.executor.LogFileManager;
import com.qualatia.indelible.client.logging.WarnLogMessage;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.AbortedException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * LogFileCleanUpAction is responsible for cleaning up the log directory by deleting log files
 * older than the configured retention period.
 **/
public class LogFileCleanUpAction extends ExecutionAction
{
	/**
	 * Set at the start of execute so that cleanLogFileSet can log to the caller's logger.
	 */
	Logger myLogger;

	public LogFileCleanUpAction() 
	{
	}

	public boolean execute(Logger logger, ExecutionEngine inEngine, User executionInitiatorUser, PauseAbort pauser) throws AbortedException
	{
		myLogger = logger;
		engine = inEngine;
		LogFileManager lfm = new LogFileManager();
		
		// initProperties writes no default for this key, so a fresh install gets 14 from the
		// getProperty fallback.
		int daysToRetain = 14;
		try
		{
			String daysToRetainStr = IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kDaysToRetainLogFilesPropertyName, "14");
			daysToRetain = Integer.parseInt(daysToRetainStr);
		}
		catch (NumberFormatException e)
		{
			daysToRetain = 14;
		}
		GregorianCalendar calcCalendar = new GregorianCalendar();
		calcCalendar.setTime(new Date());
		// Truncating to midnight makes the cutoff fall on a day boundary, whatever the time of day
		// the action runs.
		calcCalendar.set(Calendar.HOUR_OF_DAY, 0);
		calcCalendar.set(Calendar.MINUTE, 0);
		calcCalendar.set(Calendar.SECOND, 0);
		calcCalendar.set(Calendar.MILLISECOND, 0);
		// Example: run at any hour on day D with 14 days to keep gives a cutoff at 00:00 on D
		// minus 14.
		calcCalendar.add(Calendar.DAY_OF_YEAR, - daysToRetain);
		Date deleteDate = calcCalendar.getTime();
		myLogger.warn(new WarnLogMessage(Messages.getString("LogFileCleanUpAction.deletingLogFilesMsg"), new Object []{deleteDate}));

		LogFileInfo [] currentCleanSet = lfm.getExecutorLogs();
		cleanLogFileSet(currentCleanSet, deleteDate);
		currentCleanSet = lfm.getDataBackupLogs();
		cleanLogFileSet(currentCleanSet, deleteDate);
		currentCleanSet = lfm.getVerboseBackupLogs();
		cleanLogFileSet(currentCleanSet, deleteDate);
		currentCleanSet = lfm.getSummaryBackupLogs();
		cleanLogFileSet(currentCleanSet, deleteDate);
		myLogger.warn(new WarnLogMessage(Messages.getString("LogFileCleanUpAction.finishedDeletingLogFilesMsg")));
		return true;
	}

	void cleanLogFileSet(LogFileInfo [] currentCleanSet, Date deleteDate)
	{
		for (int curLogFileNum = 0; curLogFileNum < currentCleanSet.length; curLogFileNum++)
		{
			LogFileInfo curLogFileInfo = currentCleanSet[curLogFileNum];
			// before is strict: a log starting exactly at the cutoff midnight is kept, while one
			// from 23:00 the day before is deleted.
			if (curLogFileInfo.getStart().before(deleteDate))
			{
				myLogger.warn(new WarnLogMessage(Messages.getString("LogFileCleanUpAction.3"), new Object[]{curLogFileInfo.getLogFile().getName()}));
				curLogFileInfo.getLogFile().delete();
			}
		}
	}
	
	public void onSuccess(Logger logger) 
	{
	}

	public void onError(Logger logger) 
	{
	}
	public boolean logToOwnFile()
	{
		return false;
	}
}
