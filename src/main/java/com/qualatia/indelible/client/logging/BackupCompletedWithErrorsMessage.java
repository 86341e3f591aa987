/*
 * Records the end of a backup that hit errors, was aborted or failed, as a log message whose
 * format text comes from Messages and whose twelve values travel in one Serializable array held by
 * the parent. Each getter unboxes its value from args at a fixed index, and the parent's abstract
 * getReason, failed and wasAborted are answered from indices 10, 9 and 7.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.User;

import java.io.Serializable;
import java.util.Date;

public class BackupCompletedWithErrorsMessage extends CompletedWithErrorsMessage
{
	private static final long serialVersionUID = -5022412487266817533L;

	/**
	 * filesSelected is passed third but stored at index 8, after wasAborted. Getters index args by
	 * position, so any reordering here must be matched in every getter, or the casts throw
	 * ClassCastException.
	 */
	public BackupCompletedWithErrorsMessage(OperationSet completedSet, Date completedTime, long filesSelected, long filesCopied, long bytesCopied, 
				int numberOfErrors, String verboseLogFilePath, String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason, User initiatingUser)
	{
		// Primitives are boxed because the array holds only Serializable objects; the getters
		// unbox them again with longValue, intValue or booleanValue.
		super(Messages.getString("BackupCompletedWithErrorsMessage.BackupCompletedWithErrorsMsg"),  //$NON-NLS-1$
				new Serializable[] {completedSet, completedTime, new Long(filesCopied), new Long(bytesCopied), new Integer(numberOfErrors), 
									verboseLogFilePath, summaryLogFilePath, new Boolean(wasAborted), new Long(filesSelected), new Boolean(failed), reason, initiatingUser});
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
		// Index 4 holds an Integer, not a Long, so this getter's cast must stay Integer.
		return ((Integer)args[4]).intValue();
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
	
	public long getFilesSelected()
	{
		return ((Long)args[8]).longValue();
	}
	
	public boolean failed()
	{
		return ((Boolean)args[9]).booleanValue();
	}

	public OperationFailureReason getReason()
	{
		// A null reason is stored and returned as null, since casting null never throws.
		return (OperationFailureReason)args[10];
	}
	
	public User getInitiatingUser()
	{
		return (User)args[11];
	}
}
