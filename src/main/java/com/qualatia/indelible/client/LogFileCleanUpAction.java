/*
 * Deletes old client log files when automatic purging is turned on. execute reads two preference
 * values, works out a cutoff at local midnight a set number of days back, and passes four log sets
 * from LogFileManager through cleanLogFileSet. cleanLogFileSet deletes each file that started
 * before that cutoff. execute stores the logger in a field that cleanLogFileSet uses, so execute
 * must run first. The success and error hooks do nothing.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.indelible.client.executor.LogFileManager;
import com.qualatia.util.User;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class LogFileCleanUpAction extends ExecutionAction
{
	private static final long serialVersionUID = 3350004199147295959L;
	/**
	 * Set on each execute call and read by cleanLogFileSet, which would hit a null logger if
	 * called before execute.
	 */
	Logger myLogger;
	
    public boolean execute(Logger logger, ExecutionEngine inEngine, User executionInitiatorUser,
	        ExecutionEnginePauseAbort pauser) throws AbortedException
    {
        myLogger = logger;
        engine = inEngine;
        LogFileManager lfm = new LogFileManager();
        int daysToRetain = 14;
        
        String purgeOldLogFiles = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "Y");
        // Only the exact, case-sensitive value "Y" runs the purge; any other value skips it.
        if (purgeOldLogFiles.equals("Y"))
        {
            try
            {
                String daysToRetainStr = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.DaysToRetainLogFiles", "14");
                daysToRetain = Integer.parseInt(daysToRetainStr);
            } catch (NumberFormatException e)
            {
                // A retention value that is not a whole number falls back to the same 14-day
                // default.
                daysToRetain = 14;
            }

            // Delete everything that started before midnight daysToRetain days ago
            GregorianCalendar calcCalendar = new GregorianCalendar();
            calcCalendar.setTime(new Date());
            calcCalendar.set(Calendar.HOUR_OF_DAY, 0);
            calcCalendar.set(Calendar.MINUTE, 0);
            calcCalendar.set(Calendar.SECOND, 0);
            calcCalendar.set(Calendar.MILLISECOND, 0);
            // Example: a run at 15:30 on the 20th with 14 days gives a cutoff of 00:00 on the 6th,
            // so a log started at 23:00 on the 5th is deleted.
            calcCalendar.add(Calendar.DAY_OF_YEAR, -daysToRetain);
            Date deleteDate = calcCalendar.getTime();
            myLogger.warn(new WarnLogMessage(Localizable.getString("LogFileCleanUpAction.deletingLogFilesMsg"), new Serializable[]{deleteDate}));
            LogFileInfo [] currentCleanSet = lfm.getExecutorLogs();
            cleanLogFileSet(currentCleanSet, deleteDate);
            currentCleanSet = lfm.getDataBackupLogs();
            cleanLogFileSet(currentCleanSet, deleteDate);
            currentCleanSet = lfm.getVerboseBackupLogs();
            cleanLogFileSet(currentCleanSet, deleteDate);
            currentCleanSet = lfm.getSummaryBackupLogs();
            cleanLogFileSet(currentCleanSet, deleteDate);
            myLogger.warn(new WarnLogMessage(Localizable.getString("LogFileCleanUpAction.finishedDeletingLogFilesMsg")));
        }
        // The action reports true whether the purge ran or was skipped.
        return true;
    }
    
    void cleanLogFileSet(LogFileInfo [] currentCleanSet, Date deleteDate)
    {
        for (int curLogFileNum = 0; curLogFileNum < currentCleanSet.length; curLogFileNum++)
        {
            LogFileInfo curLogFileInfo = currentCleanSet[curLogFileNum];
            // Uses a strict comparison, so a log that started exactly at the cutoff is kept.
            if (curLogFileInfo.getStart().before(deleteDate))
            {
                myLogger.warn(new WarnLogMessage(Localizable.getString("LogFileCleanUpAction.3"), new Serializable[]{curLogFileInfo.getLogFile().getName()}));
                // The boolean result of delete is not checked, so a file that cannot be removed
                // gets no further message after the one above.
                curLogFileInfo.getLogFile().delete();
            }
        }
    }

    public void onSuccess(Logger logger)
    {
    	// Nothing to do
    }

    public void onError(Logger logger)
    {
    	// Nothing to do
    }

    public boolean logToOwnFile()
    {
        return false;
    }
}
