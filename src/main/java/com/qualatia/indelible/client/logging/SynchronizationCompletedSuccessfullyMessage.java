/*
 * Records a finished synchronization as a message. The OperationSet, the time and three counts
 * fill indices 0 to 4 and are formatted into the text. The user at index 5 is read back only by
 * getInitiatingUser. Each getter casts its fixed index.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;

import com.qualatia.util.User;

import java.io.Serializable;
import java.util.Date;

public class SynchronizationCompletedSuccessfullyMessage extends CompletedMessage
{
    /**
     * Unlike the backup message, filesSelected sits at index 2 here, and the getter indices follow
     * this array order.
     */
    public SynchronizationCompletedSuccessfullyMessage(OperationSet completedSet, Date completedTime, long filesSelected, long filesCopied,
			long bytesCopied, User initiatingUser) {
		super ("{0} finished at {1} - {2} files selected, {3} files copied, {4} bytes copied",
				new Serializable[]{completedSet, completedTime, new Long(filesSelected), new Long(filesCopied), new Long(bytesCopied), initiatingUser});
	}
	public OperationSet getCompletedSet()
	{
		return (OperationSet)args[0];
	}
	public Date getCompletedTime()
	{
		return (Date)args[1];
	}
	/**
	 * Example: filesSelected 10 is boxed to Long 10 at index 2, and this returns 10.
	 */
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
	public User getInitiatingUser()
	{
		return (User)args[5];
	}
}
