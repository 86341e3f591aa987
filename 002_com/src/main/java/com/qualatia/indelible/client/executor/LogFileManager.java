/*
 * Lists the client's log files in the configured log directory and describes each as a LogFileInfo
 * holding the file, a display name and the time span it covers. Each of the four getters lists one
 * kind of log through its own filename filter. It takes each entry's time from the file name, or
 * from the current time for the log still being written, and turns that into a start and end date.
 * Entries whose names do not parse are dropped. Display names come from the executor's localizable
 * bundle, with the parsed date as argument {0}.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

public class LogFileManager 
{
    SystemInfo systemInfo;
    Properties executorProperties;
    /**
     * Read once at construction from the LogFileDirectory client preference, so a changed
     * preference is only seen by a new instance. If the property is absent, getProperty returns
     * null and the File constructor throws NullPointerException.
     */
    File logDirectory;
    
    public LogFileManager()
    {
        systemInfo = SystemInfo.getSystemInfo();
        executorProperties = IndelibleClientPreferences.getProperties();
        logDirectory = new File(executorProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
    }
    
    /**
     * Executor logs: the current executor.log covers today up to now, and each rotated copy covers
     * the whole calendar day named by its date suffix.
     */
    public LogFileInfo [] getExecutorLogs()
    {
        Vector<LogFileInfo>returnVec = new Vector<LogFileInfo>();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File files[] = logDirectory.listFiles(new ExecutorLogFilter());
        // listFiles returns null when the directory does not exist, is not a directory or cannot
        // be read, which gives an empty result instead of an exception.
        if (files == null)
            return new LogFileInfo[0];
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd");
        MessageFormat presentationFormatter = new MessageFormat(Messages.getString("LogFileManager.2"));
        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            String name;
            Date startDate, endDate;
            // The unrotated log is still being written, so its span runs from local midnight today
            // to the moment of this call.
            if (curLogFile.getName().equals("executor.log"))
            {
                name = Messages.getString("LogFileManager.4"); //$NON-NLS-1$
                Date logDate = new Date();
                endDate = logDate;
                workCalendar.setTime(logDate);
                workCalendar.set(Calendar.HOUR_OF_DAY, 0);
                workCalendar.set(Calendar.MINUTE, 0);
                workCalendar.set(Calendar.SECOND, 0);
                workCalendar.set(Calendar.MILLISECOND, 0);
                startDate = workCalendar.getTime();
            }
            else
            {
                String logDateString = curLogFile.getName();
                // Keeps only the text after the last '.', the rotation date suffix; with no dot,
                // lastIndexOf gives -1 and the whole name is parsed.
                logDateString = logDateString.substring(logDateString.lastIndexOf('.') + 1);
                Date logDate;
                try {
                    // Text that does not begin with a yyyy-MM-dd date throws ParseException, and
                    // that file is left out of the result.
                    logDate = executorFormatter.parse(logDateString);
                } catch (ParseException e) {
                    // Skip files whose names carry no date
                    continue;
                }
                name = presentationFormatter.format(new Object[]{logDate});
                // Start is 00:00:00.000 and end is 23:59:59.999 of the parsed day in the default
                // time zone. getTime returns a new Date, so changing the calendar's fields
                // afterwards does not alter startDate.
                workCalendar.setTime(logDate);
                workCalendar.set(Calendar.HOUR_OF_DAY, 0);
                workCalendar.set(Calendar.MINUTE, 0);
                workCalendar.set(Calendar.SECOND, 0);
                workCalendar.set(Calendar.MILLISECOND, 0);
                startDate = workCalendar.getTime();
                workCalendar.set(Calendar.HOUR_OF_DAY, 23);
                workCalendar.set(Calendar.MINUTE, 59);
                workCalendar.set(Calendar.SECOND, 59);
                workCalendar.set(Calendar.MILLISECOND, 999);
                endDate = workCalendar.getTime();
            }
            
            LogFileInfo curInfo = new LogFileInfo(curLogFile, name, startDate, endDate);
            returnVec.add(curInfo);
                
        }
        // Copied into an array of exactly the kept count; the order is whatever listFiles
        // returned, which is not sorted.
        LogFileInfo [] returnVals = new LogFileInfo[returnVec.size()];
        returnVec.toArray(returnVals);
        return returnVals;
    }

    /**
     * Verbose backup logs: each file name is a full timestamp, and the file is taken to run from
     * that moment until its last modification.
     */
    public LogFileInfo [] getVerboseBackupLogs()
    {
        Vector<LogFileInfo>returnVec = new Vector<LogFileInfo>();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File files[] = logDirectory.listFiles(new VerboseBackupLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        // The entire name must match, including the literal .execlog suffix, for example fields
        // yyyy-MM-dd-HH-mm-ss followed by ".execlog".
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'execlog'");
        MessageFormat presentationFormatter = new MessageFormat(Messages.getString("LogFileManager.6")); //$NON-NLS-1$
        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            Date logDate;
            try {
                logDate = executorFormatter.parse(curLogFile.getName());
            } catch (ParseException e) {
                continue;
            }
            String name = presentationFormatter.format(new Object [] {logDate});
            Date startDate = logDate;
            // The last-modified time stands in for when the backup stopped writing; lastModified
            // returns 0 if the file has vanished since it was listed.
            Date endDate = new Date(curLogFile.lastModified());

            LogFileInfo curInfo = new LogFileInfo(curLogFile, name, startDate, endDate);
            returnVec.add(curInfo);    
        }
        LogFileInfo [] returnVals = new LogFileInfo[returnVec.size()];
        returnVec.toArray(returnVals);
        return returnVals;
    }

    /**
     * Summary backup logs are handled the same way as verbose ones, but the names must end in the
     * literal .summarylog.
     */
    public LogFileInfo [] getSummaryBackupLogs()
    {
        Vector<LogFileInfo>returnVec = new Vector<LogFileInfo>();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File files[] = logDirectory.listFiles(new SummaryBackupLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'summarylog'");
        MessageFormat presentationFormatter = new MessageFormat(Messages.getString("LogFileManager.8")); //$NON-NLS-1$
        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            Date logDate;
            try {
                logDate = executorFormatter.parse(curLogFile.getName());
            } catch (ParseException e) {
                continue;
            }
            String name = presentationFormatter.format(new Object [] {logDate});
            Date startDate = logDate;
            Date endDate = new Date(curLogFile.lastModified());

            LogFileInfo curInfo = new LogFileInfo(curLogFile, name, startDate, endDate);
            returnVec.add(curInfo);    
        }
        LogFileInfo [] returnVals = new LogFileInfo[returnVec.size()];
        returnVec.toArray(returnVals);
        return returnVals;
    }
    
    /**
     * Data backup logs follow the executor-log scheme, except that the current log is the one
     * named by VendorProperties.getUILogFileName().
     */
    public LogFileInfo [] getDataBackupLogs()
    {
        Vector<LogFileInfo>returnVec = new Vector<LogFileInfo>();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File files[] = logDirectory.listFiles(new DataBackupLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd");
        MessageFormat presentationFormatter = new MessageFormat(Messages.getString("LogFileManager.10")); //$NON-NLS-1$
        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            String name;
            Date startDate, endDate;
            // This current UI log gets the span from today's local midnight to now; every other
            // listed file needs a parseable date suffix.
            if (curLogFile.getName().equals(VendorProperties.getUILogFileName()))
            {
                name = Messages.getString("LogFileManager.12"); //$NON-NLS-1$
                Date logDate = new Date();
                endDate = logDate;
                workCalendar.setTime(logDate);
                workCalendar.set(Calendar.HOUR_OF_DAY, 0);
                workCalendar.set(Calendar.MINUTE, 0);
                workCalendar.set(Calendar.SECOND, 0);
                workCalendar.set(Calendar.MILLISECOND, 0);
                startDate = workCalendar.getTime();
            }
            else
            {
                String logDateString = curLogFile.getName();
                logDateString = logDateString.substring(logDateString.lastIndexOf('.') + 1);
                Date logDate;
                try {
                    logDate = executorFormatter.parse(logDateString);
                } catch (ParseException e) {
                    // Skip files whose names carry no date
                    continue;
                }
                name = presentationFormatter.format(new Object[]{logDate});
                workCalendar.setTime(logDate);
                workCalendar.set(Calendar.HOUR_OF_DAY, 0);
                workCalendar.set(Calendar.MINUTE, 0);
                workCalendar.set(Calendar.SECOND, 0);
                workCalendar.set(Calendar.MILLISECOND, 0);
                startDate = workCalendar.getTime();
                workCalendar.set(Calendar.HOUR_OF_DAY, 23);
                workCalendar.set(Calendar.MINUTE, 59);
                workCalendar.set(Calendar.SECOND, 59);
                workCalendar.set(Calendar.MILLISECOND, 999);
                endDate = workCalendar.getTime();
            }
                
            LogFileInfo curInfo = new LogFileInfo(curLogFile, name, startDate, endDate);
            returnVec.add(curInfo);
            }
            LogFileInfo [] returnVals = new LogFileInfo[returnVec.size()];
            returnVec.toArray(returnVals);
            return returnVals;
    }
}
