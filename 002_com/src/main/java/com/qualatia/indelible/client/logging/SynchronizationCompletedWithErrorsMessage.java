package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;

import java.util.Date;

public class SynchronizationCompletedWithErrorsMessage extends CompletedMessage
{
	/**
	 * finishedSet is stored at index 0 and returned by getCompletedSet.
	 */
	public SynchronizationCompletedWithErrorsMessage(OperationSet finishedSet, Date completedTime, long filesSelected, long filesCopied,
			long bytesCopied,
			int numberOfErrors, int numConflicts, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted) {
		// The text uses {0} to {6}. Indices 7 to 9 hold the log paths and the abort flag and are
		// read only by the getters, so inserting a field shifts all of them.
		super ("{0} finished at {1} - {2} files selected, {3} files synchronized, {4} bytes copied\n{5} errors occured, {6} files had conflicts",
				new Object[]{finishedSet, completedTime, new Long(filesSelected), new Long(filesCopied), new Long(bytesCopied),
							 new Integer(numberOfErrors),  new Integer(numConflicts), verboseLogFilePath,
							 summaryLogFilePath, new Boolean(wasAborted)});
	}
	public OperationSet getCompletedSet()
	{
		return (OperationSet)args[0];
	}
	public Date getCompletedTime()
	{
		return (Date)args[1];
	}
	public long getFilesSelected()
	{
		return ((Long)args[2]).longValue();
	}
	public long getFilesCopied()
	{
		return ((Long)args[3]).longValue();
	}
	public long getBytesCopied()
	{
		return ((Long)args[4]).longValue();
	}
	public int getNumberOfErrors()
	{
		return (Integer)args[5];
	}
	public int getNumberOfConflicts()
	{
		return (Integer)args[6];
	}
	public String getVerboseLogFilePath()
	{
		return (String)args[7];
	}
	public String getSummaryLogFilePath()
	{
		return (String)args[8];
	}
	public boolean wasAborted()
	{
		return ((Boolean)args[9]).booleanValue();
	}
}
