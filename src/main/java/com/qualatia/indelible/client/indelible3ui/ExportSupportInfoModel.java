/*
 * The constructor reads the finished runs once, newest first, through HistoryModel.getRunStatuses;
 * a failure is logged and leaves the list empty. exportSupportInfo turns the chosen row numbers
 * into those runs' log files, adds the executor and program logs from the log-file folder, and
 * streams every file into one new zip. Files not on disk are skipped rather than failing the
 * export.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * The recorded runs, and the export of support information: one zip file with the logs of the
 * runs chosen (the run's own log and its summary and verbose text logs) and the current executor
 * and program logs.
 */
public class ExportSupportInfoModel extends IndelibleChangeModel
{
	/**
	 * Each run's log path has its extension swapped for each suffix in turn.
	 */
	private static final String [] kRunLogSuffixes = {".xml", ".summarylog", ".execlog"};
	private ExecutionPlanStatus [] statuses = new ExecutionPlanStatus[0];

	public ExportSupportInfoModel()
	{
		try
		{
			statuses = HistoryModel.getRunStatuses(MVCFactory.getMVCFactory().getExecutorControl().getExecutionPlanStatusManager(), null);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception reading the history"), e);
		}
	}

	public ExecutionPlanStatus[] getStatuses()
	{
		return statuses;
	}

	/**
	 * Writes the zip file into exportDirectory and returns it.
	 */
	public File exportSupportInfo(int[] statusNums, FilePath exportDirectory) throws IOException
	{
		ArrayList<File> exportFiles = new ArrayList<File>();
		for (int curStatusNum:statusNums)
		{
			String runLogPath = statuses[curStatusNum].getLogFilePath();
			// For example, ".../run42.xml" gives the base ".../run42", so run42.xml,
			// run42.summarylog and run42.execlog are each added if they exist.
			String runLogBase = runLogPath.substring(0, runLogPath.lastIndexOf('.'));
			for (String curSuffix:kRunLogSuffixes)
			{
				File runLogFile = new File(runLogBase + curSuffix);
				if (runLogFile.exists())
					exportFiles.add(runLogFile);
			}
		}
		File logDirectory = new File(IndelibleClientPreferences.getProperties().getProperty(IndelibleClientPreferences.kLogFileDirectoryPropertyName));
		for (String curLogName:new String[]{"executor.log", VendorProperties.getUILogFileName()})
		{
			File curLogFile = new File(logDirectory, curLogName);
			if (curLogFile.exists())
				exportFiles.add(curLogFile);
		}
		// The name carries the time only to the second, so a second export into the same folder
		// within that second overwrites the first.
		String zipName = VendorProperties.getAppTitle() + " Support Info " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".zip";
		File zipFile = new File(exportDirectory.toString(), zipName);
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			byte [] buffer = new byte[65536];
			for (File curFile:exportFiles)
			{
				// Entries are flat and named by file name alone; ZipOutputStream rejects a second
				// entry with the same name with a ZipException.
				zipStream.putNextEntry(new ZipEntry(curFile.getName()));
				InputStream fileStream = new FileInputStream(curFile);
				try
				{
					int bytesRead;
					// Copies in chunks of up to 64 KiB until read reports end of stream.
					while ((bytesRead = fileStream.read(buffer)) > 0)
						zipStream.write(buffer, 0, bytesRead);
				}
				finally
				{
					// The input is closed even when writing to the zip fails.
					fileStream.close();
				}
				zipStream.closeEntry();
			}
		}
		finally
		{
			// Closing the zip stream writes the zip's directory and closes the file.
			zipStream.close();
		}
		return zipFile;
	}
}
