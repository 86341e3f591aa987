/*
 * Lists the log files in the configured log directory and describes each as a LogFileInfo with a
 * display name and the time span it covers. Each getter filters the directory with its own filter
 * class, takes a date from the file name and skips names that do not parse. Executor and data
 * backup logs are per day: the live file (executor.log, or the vendor's UI log name) covers today
 * from midnight to now, and each rotated file takes its date from the text after the last dot and
 * covers that whole day. Verbose and summary backup logs carry a start timestamp in the name and
 * end at the file's last-modified time.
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

public class LogFileManager {

    SystemInfo systemInfo;
    Properties executorProperties;
    /**
     * Read once from the LogFileDirectory property; if the property is missing, new File(null)
     * throws NullPointerException from the constructor.
     */
    File logDirectory;

    public LogFileManager ()
    {
        systemInfo = SystemInfo.getSystemInfo();
        executorProperties = IndelibleClientPreferences.getProperties();
        logDirectory = new File(executorProperties.getProperty("com.qualatia.indelible.client.LogFileDirectory"));
    }

    /**
     * Returns the executor logs in listFiles order, which File does not guarantee to be sorted.
     */
    public LogFileInfo [] getExecutorLogs()
    {
        Vector returnVec = new Vector();
        GregorianCalendar workCalendar = new GregorianCalendar();
        // listFiles returns null when the directory is missing or cannot be read: no logs then.
        File[] files = logDirectory.listFiles(new ExecutorLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        // DateFormat.parse only needs the start of the text to match, and the formatter is
        // lenient, so trailing characters after the yyyy-MM-dd stamp are ignored and out-of-range
        // fields roll over rather than fail.
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd");

        MessageFormat presentationFormatter = new MessageFormat(Localizable.getString("LogFileManager.2"));

        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            Date startDate, endDate;
            String name;
            // The live log has no date in its name, so its span runs from midnight today, in the
            // default time zone, up to the time of this call.
            if (curLogFile.getName().equals("executor.log"))
            {
                name = Localizable.getString("LogFileManager.4");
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
                // lastIndexOf returns -1 when the name has no dot, and then the whole name is
                // parsed, which fails unless it starts with a date.
                logDateString = logDateString.substring(logDateString.lastIndexOf('.')+ 1);
                Date logDate;
                try
                {
                    logDate = executorFormatter.parse(logDateString);
                }
                catch (ParseException e)
                {
                    // Not a dated log file name, skip it
                    continue;
                }
                // The localized pattern receives the parsed Date as argument 0.
                name = presentationFormatter.format(new Object[]{logDate});
                workCalendar.setTime(logDate);
                workCalendar.set(Calendar.HOUR_OF_DAY, 0);
                workCalendar.set(Calendar.MINUTE, 0);
                workCalendar.set(Calendar.SECOND, 0);
                workCalendar.set(Calendar.MILLISECOND, 0);
                startDate = workCalendar.getTime();

                // Reusing the same calendar keeps the day and sets the end to 23:59:59.999, so the
                // span covers the whole day.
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

    /**
     * Each name is parsed as a whole against a timestamp pattern ending in the literal .execlog; a
     * name that does not start with that timestamp is skipped.
     */
    public LogFileInfo [] getVerboseBackupLogs()
    {
        Vector returnVec = new Vector();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File[] files = logDirectory.listFiles(new VerboseBackupLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'execlog'");

        MessageFormat presentationFormatter = new MessageFormat(Localizable.getString("LogFileManager.6"));

        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            Date startDate, endDate;
            String name;
            Date logDate;
            try
            {
                logDate = executorFormatter.parse(curLogFile.getName());
            }
            catch (ParseException e)
            {
                // Not a dated log file name, skip it
                continue;
            }
            name = presentationFormatter.format(new Object[]{logDate});
            startDate = logDate;
            // File.lastModified returns 0 when the file is gone or cannot be read, which makes the
            // end the epoch.
            endDate = new Date(curLogFile.lastModified());

            LogFileInfo curInfo = new LogFileInfo(curLogFile, name, startDate, endDate);
            returnVec.add(curInfo);
        }
        LogFileInfo [] returnVals = new LogFileInfo[returnVec.size()];
        returnVec.toArray(returnVals);
        return returnVals;
    }

    /**
     * Works like getVerboseBackupLogs but with the .summarylog suffix and its own display pattern.
     */
    public LogFileInfo [] getSummaryBackupLogs()
    {
        Vector returnVec = new Vector();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File[] files = logDirectory.listFiles(new SummaryBackupLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.'summarylog'");

        MessageFormat presentationFormatter = new MessageFormat(Localizable.getString("LogFileManager.8"));

        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            Date startDate, endDate;
            String name;
            Date logDate;
            try
            {
                logDate = executorFormatter.parse(curLogFile.getName());
            }
            catch (ParseException e)
            {
                // Not a dated log file name, skip it
                continue;
            }
            name = presentationFormatter.format(new Object[]{logDate});
            startDate = logDate;
            endDate = new Date(curLogFile.lastModified());

            LogFileInfo curInfo = new LogFileInfo(curLogFile, name, startDate, endDate);
            returnVec.add(curInfo);
        }
        LogFileInfo [] returnVals = new LogFileInfo[returnVec.size()];
        returnVec.toArray(returnVals);
        return returnVals;
    }

    /**
     * Works like getExecutorLogs, except that the live file is the vendor's UI log name and
     * rotated files use their own display pattern.
     */
    public LogFileInfo [] getDataBackupLogs()
    {
        Vector returnVec = new Vector();
        GregorianCalendar workCalendar = new GregorianCalendar();
        File[] files = logDirectory.listFiles(new DataBackupLogFilter());
        if (files == null)
            return new LogFileInfo[0];
        SimpleDateFormat executorFormatter = new SimpleDateFormat("yyyy-MM-dd");

        MessageFormat presentationFormatter = new MessageFormat(Localizable.getString("LogFileManager.10"));

        for (int curLogFileNum = 0; curLogFileNum < files.length; curLogFileNum++)
        {
            File curLogFile = files[curLogFileNum];
            Date startDate, endDate;
            String name;
            // The name comes from VendorProperties on each file, so the live file follows whatever
            // name that class returns.
            if (curLogFile.getName().equals(VendorProperties.getUILogFileName()))
            {
                name = Localizable.getString("LogFileManager.12");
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
                logDateString = logDateString.substring(logDateString.lastIndexOf('.')+ 1);
                Date logDate;
                try
                {
                    logDate = executorFormatter.parse(logDateString);
                }
                catch (ParseException e)
                {
                    // Not a dated log file name, skip it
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
