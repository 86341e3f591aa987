/*
 * Exports the entries of a LogFileViewerModel to a text file on a daemon thread, reporting through
 * property events. The entry count is fixed at construction; run formats each entry with a log4j
 * PatternLayout plus any stack trace lines and fires progress every kProgressStep entries. On
 * finishing, cancelling or an I/O failure it fires a last progress event and then finished. cancel
 * only sets a flag checked before each entry.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes the messages a log viewer model shows to a text file, in the executor's text log layout,
 * on a thread of its own.
 */
public class LogFileExportModel extends IndelibleChangeModel implements Runnable
{
	public static final String kProgressPropertyName = "progress";
	public static final String kFinishedPropertyName = "finished";
	/**
	 * The layout of the executor's own text logs.
	 */
	public static final String kExportLayout = "%d %-5p [%t]: %m%n";
	/**
	 * With a step of 100, an export of 250 entries fires progress at 100 and 200, then 250 at the
	 * end.
	 */
	private static final int kProgressStep = 100;

	private LogFileViewerModel logModel;
	private FilePath exportPath;
	/**
	 * Volatile because the export thread writes it while listeners read it from other threads.
	 */
	private volatile long numExported = 0;
	private long numToExport;
	private volatile boolean cancelled = false;

	public LogFileExportModel(LogFileViewerModel logModel, FilePath exportPath)
	{
		this.logModel = logModel;
		this.exportPath = exportPath;
		numToExport = logModel.getNumEntries();
	}

	public FilePath getExportPath()
	{
		return exportPath;
	}

	public long getNumExported()
	{
		return numExported;
	}

	public long getNumToExport()
	{
		return numToExport;
	}

	/**
	 * Starts the export and returns.
	 */
	public void exportLogFile()
	{
		Thread exportThread = new Thread(this, "Log export");
		exportThread.setDaemon(true);
		exportThread.start();
	}

	public void cancel()
	{
		cancelled = true;
	}

	public void run()
	{
		PatternLayout layout = new PatternLayout(kExportLayout);
		try
		{
			Writer exportWriter = new OutputStreamWriter(new FileOutputStream(exportPath.toString()), VendorProperties.getLogFileEncoding());
			try
			{
				// Entries added after construction are not exported, since the bound was read
				// once.
				for (int curEntryNum = 0; curEntryNum < numToExport && !cancelled; curEntryNum++)
				{
					LoggingEvent curEvent = logModel.getLoggingEvent(curEntryNum);
					// A null event is skipped but still counted, so progress can still reach the
					// total.
					if (curEvent != null)
					{
						exportWriter.write(layout.format(curEvent));
						String [] throwableLines = curEvent.getThrowableStrRep();
						if (throwableLines != null)
						{
							for (String curLine:throwableLines)
								exportWriter.write(curLine + System.getProperty("line.separator"));
						}
					}
					numExported = curEntryNum + 1;
					if (numExported % kProgressStep == 0)
						firePropertyChange(kProgressPropertyName, null, Long.valueOf(numExported));
				}
			}
			finally
			{
				exportWriter.close();
			}
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception exporting log to {0}", exportPath), e);
		}
		firePropertyChange(kProgressPropertyName, null, Long.valueOf(numExported));
		firePropertyChange(kFinishedPropertyName, false, true);
	}
}
