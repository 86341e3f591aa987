/*
 * Records a synchronization that ended with errors, conflicts, an abort or a failure. Thirteen
 * values go into one array, and the text formats the first seven. The getters read each value back
 * by casting its fixed index, so the array order in the constructor is the contract every getter
 * depends on.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;

import com.qualatia.util.User;

import java.io.Serializable;
import java.util.Date;

public class SynchronizationCompletedWithErrorsMessage extends CompletedWithErrorsMessage
{
	/**
	 * finishedSet is stored at index 0 and returned by getCompletedSet.
	 */
	public SynchronizationCompletedWithErrorsMessage(OperationSet finishedSet, Date completedTime, long filesSelected, long filesCopied,
			long bytesCopied,
			int numberOfErrors, int numConflicts, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted,
			boolean failed, OperationFailureReason reason, User initiatingUser) {
		// The text uses {0} to {6}. Indices 7 to 9 hold the log paths and the abort flag and are
		// read only by the getters, so inserting a field shifts all of them.
		super ("{0} finished at {1} - {2} files selected, {3} files synchronized, {4} bytes copied\n{5} errors occured, {6} files had conflicts",
				new Serializable[]{finishedSet, completedTime, new Long(filesSelected), new Long(filesCopied), new Long(bytesCopied),
							 new Integer(numberOfErrors),  new Integer(numConflicts), verboseLogFilePath,
							 summaryLogFilePath, new Boolean(wasAborted), new Boolean(failed), reason, initiatingUser});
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
	/**
	 * Conflicts sit at index 6, right after errors at index 5. Both are boxed from ints, so
	 * unboxing never meets null. For example, numConflicts 3 returns 3.
	 */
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
	/**
	 * Indices 10 to 12 hold failed, reason and user, and the text formats none of them.
	 */
	public boolean failed()
	{
		return ((Boolean)args[10]).booleanValue();
	}
	public OperationFailureReason getReason()
	{
		return (OperationFailureReason)args[11];
	}
	public User getInitiatingUser()
	{
		return (User)args[12];
	}
}
