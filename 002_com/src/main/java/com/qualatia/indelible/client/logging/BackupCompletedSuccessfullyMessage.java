/*
 * Log message for a backup set that finished without errors. The five values are boxed into a
 * positional array, and both the format template and each getter read them back by index.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.indelible.client.OperationSet;

import java.util.Date;

public class BackupCompletedSuccessfullyMessage extends CompletedMessage
{
    public BackupCompletedSuccessfullyMessage(OperationSet completedSet, Date completedTime, long filesCopied,
			long bytesCopied, long filesSelected) {
		// Template indexes follow array order, so filesSelected sits at index 4 but is printed
		// first, e.g. "5 files selected, 3 files copied, 900 bytes copied".
		super ("{0} finished at {1} - {4} files selected, {2} files copied, {3} bytes copied",
				new Object[]{completedSet, completedTime, new Long(filesCopied),
				 new Long(bytesCopied), new Long(filesSelected)});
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
}
