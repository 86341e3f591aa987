/*
 * Records a finished restore as a message: the constructor packs five values into one array, the
 * pattern formats indices 0 to 3, and each getter casts its fixed index back to the type stored
 * there.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.User;

import java.io.Serializable;
import java.util.Date;

/**
 * There is no OperationSet here, so completed time takes index 0 and the counts follow at 1 to 3.
 */
public class RestoreCompletedSuccessfullyMessage extends CompletedMessage
{

	public RestoreCompletedSuccessfullyMessage(Date completedTime, long filesSelected, long filesCopied,
			long bytesCopied, User initiatingUser) {
		super ("Restore finished at {0} - {1} files selected, {2} files copied, {3} bytes copied",
				new Serializable[]{completedTime, new Long(filesSelected), new Long(filesCopied), new Long(bytesCopied), initiatingUser});
	}
	public Date getCompletedTime()
	{
		return (Date)args[0];
	}
	public long getFilesSelected()
	{
		return ((Long)args[1]).longValue();
	}
	public long getFilesCopied()
	{
		return ((Long)args[2]).longValue();
	}
	public long getBytesCopied()
	{
		return ((Long)args[3]).longValue();
	}
	/**
	 * Index 4 has no placeholder, so the user is kept for callers but is not shown in the text.
	 */
	public User getInitiatingUser()
	{
		return (User)args[4];
	}
}
