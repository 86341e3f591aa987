/*
 * Status message for a backup that completed successfully. It carries the set, completion time,
 * files copied, bytes copied, files selected and initiating user in a fixed-position argument
 * array, and each getter casts its own slot back.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.User;

import java.io.Serializable;
import java.util.Date;

public class BackupCompletedSuccessfullyMessage extends CompletedMessage
{
	private static final long serialVersionUID = 207964350420325082L;

	public BackupCompletedSuccessfullyMessage(OperationSet completedSet, Date completedTime, long filesCopied, long bytesCopied, long filesSelected, User initiatingUser)
	{
		// The array order fixes the getter indices: set 0, time 1, files copied 2, bytes copied 3,
		// files selected 4, user 5.
		super(Messages.getString("BackupCompletedSuccessfullyMessage.BackupCompletedSuccessfullyMsg"),  //$NON-NLS-1$
				new Serializable[] {completedSet, completedTime, new Long(filesCopied), new Long(bytesCopied), new Long(filesSelected), initiatingUser});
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

	public long getFilesSelected()
	{
		return ((Long)args[4]).longValue();
	}
	
	public User getInitiatingUser()
	{
		return (User)args[5];
	}
}
