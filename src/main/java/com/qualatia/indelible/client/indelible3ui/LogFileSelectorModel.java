/*
 * Maps each log kind chosen in the selector to the matching LogFileManager list and returns it
 * sorted by start time, newest first. The kGUILogsSelected choice is answered with
 * getDataBackupLogs.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.indelible.client.executor.LogFileManager;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The text log files in the log directory, by kind, newest first.
 */
public class LogFileSelectorModel extends IndelibleChangeModel
{
	private LogFileManager logFileManager = new LogFileManager();

	public LogFileInfo[] getLogFiles(LogFileSelectorViewIF.LogFileType logFileType)
	{
		LogFileInfo [] logFiles = null;
		switch (logFileType)
		{
		case kExecutorLogsSelected:
			logFiles = logFileManager.getExecutorLogs();
			break;
		case kGUILogsSelected:
			logFiles = logFileManager.getDataBackupLogs();
			break;
		case kSummaryBackupLogsSelected:
			logFiles = logFileManager.getSummaryBackupLogs();
			break;
		case kVerboseBackupLogsSelected:
			logFiles = logFileManager.getVerboseBackupLogs();
			break;
		}
		// Comparing info2 to info1 reverses the natural order, so a log started later comes before
		// an earlier one.
		Arrays.sort(logFiles, new Comparator<LogFileInfo>()
		{
			public int compare(LogFileInfo info1, LogFileInfo info2)
			{
				return info2.getStart().compareTo(info1.getStart());
			}
		});
		return logFiles;
	}
}
