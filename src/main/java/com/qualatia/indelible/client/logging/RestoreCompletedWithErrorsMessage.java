/*
 * Records a restore that ended with errors, an abort or a failure. Eleven values go into one array
 * in constructor order, and the text shows the first five. Each getter casts one fixed index back
 * to its stored type, so the array order and the getter indices must change together.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.User;

import java.io.Serializable;
import java.util.Date;

public class RestoreCompletedWithErrorsMessage extends CompletedWithErrorsMessage
{
	public RestoreCompletedWithErrorsMessage(Date completedTime, long filesSelected, long filesCopied,
			long bytesCopied,
			int numberOfErrors, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted,
			boolean failed, OperationFailureReason reason, User initiatingUser) {
		// Only {0} to {4} appear in the text. Indices 5 to 7 hold the log paths and the abort flag
		// for the getters.
		super ("Restore finished at {0} - {1} files selected, {2} files copied, {3} bytes copied\n{4} errors occured",
				new Serializable[]{completedTime, new Long(filesSelected), new Long(filesCopied), new Long(bytesCopied),
							 new Integer(numberOfErrors), verboseLogFilePath,
							 summaryLogFilePath, new Boolean(wasAborted), new Boolean(failed), reason, initiatingUser});
	}
	public Date getCompletedTime()
	{
		return (Date)args[0];
	}
	/**
	 * This reads index 2. Index 1 holds files selected, which is formatted as {1}.
	 */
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
		// Always an Integer built from an int, so unboxing cannot meet null.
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
	/**
	 * Index 8 holds the failed flag, separate from the abort flag at index 7. Both come from the
	 * constructor's primitive booleans, so unboxing never meets null.
	 */
	public boolean failed()
	{
		return ((Boolean)args[8]).booleanValue();
	}
	public OperationFailureReason getReason()
	{
		return (OperationFailureReason)args[9];
	}
	public User getInitiatingUser()
	{
		return (User)args[10];
	}
}
