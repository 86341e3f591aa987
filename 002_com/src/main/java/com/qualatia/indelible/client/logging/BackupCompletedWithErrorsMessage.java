/*
 * Log message for a backup set that finished with errors. Constructor values are boxed into a
 * nine-slot array that the getters read back by index. The log file paths and the abort flag are
 * kept for callers but are not printed in the text.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;

import java.util.Date;

public class BackupCompletedWithErrorsMessage extends CompletedMessage
{
	public BackupCompletedWithErrorsMessage(OperationSet completedSet, Date completedTime, long filesSelected,
                                            long filesCopied, long bytesCopied,
			int numberOfErrors, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted) {
		// filesSelected is stored last, at index 8, so the template prints it as {8}. Slots 2 to 4
		// keep the meaning they have in the success message, and slots 5 to 7 hold the two paths
		// and the abort flag.
		super ("{0} finished at {1} - {8} files selected, {2} files copied, {3} bytes copied\n{4} errors occured",
				new Object[]{completedSet, completedTime, new Long(filesCopied), new Long(bytesCopied),
							 new Integer(numberOfErrors), verboseLogFilePath,
							 summaryLogFilePath, new Boolean(wasAborted), new Long(filesSelected)});
	}
	public OperationSet getCompletedSet()
	{
		return (OperationSet)args[0];
	}
	public Date getCompletedTime()
	{
		return (Date)args[1];
	}
	public long getFilesCopied()
	{
		return ((Long)args[2]).longValue();
	}
	public long getBytesCopied()
	{
		return ((Long)args[3]).longValue();
	}
	public int getNumberOfErrors()
	{
		// The Integer at index 4 is unboxed automatically.
		return (Integer)args[4];
	}
	public String getVerboseLogFilePath()
	{
		return (String)args[5];
	}
	public String getSummaryLogFilePath()
	{
		return (String)args[6];
	}
	public boolean wasAborted()
	{
		return ((Boolean)args[7]).booleanValue();
	}
}
