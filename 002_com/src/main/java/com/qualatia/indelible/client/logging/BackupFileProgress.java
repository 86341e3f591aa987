/*
 * Serializable progress report for one file being backed up, formatted from key
 * BackupFileProgress.0 in the server log message bundle. Both constructors build the same
 * seven-slot array, so every getter works whichever constructor was used. The short form fills the
 * overall file and byte totals with zero.
 */
package com.qualatia.indelible.client.logging;

import java.io.Serializable;

public class BackupFileProgress extends StatusLogMessage implements Serializable
{
	public BackupFileProgress(String inFileName, long inLength, long inBytesCopied)
	{
		super("com.qualatia.indelible.server.logMessages", "BackupFileProgress.0", 
				new Object[]{inFileName, new Long(inLength), new Long(inBytesCopied), new Integer(0), new Integer(0), new Long(0L), new Long(0L)});
		// The null check comes after super because the superclass call must be the first
		// statement. A null name still causes the constructor to throw.
		if (inFileName == null)
			throw new IllegalArgumentException("Can't have a null file name");
	}
	
	/**
	 * Index 4 holds this file's position among inTotalFiles. Indexes 5 and 6 hold byte counts
	 * across all files.
	 */
	public BackupFileProgress(String inFileName, long inLength, long inBytesCopied, int inTotalFiles, int inFileNumOutOfTotal, long inTotalBytes, long inTotalBytesCopied)
	{
		super("com.qualatia.indelible.server.logMessages", "BackupFileProgress.0", 
				new Object[]{inFileName, new Long(inLength), new Long(inBytesCopied), new Integer(inTotalFiles), new Integer(inFileNumOutOfTotal), new Long(inTotalBytes), new Long(inTotalBytesCopied)});
		if (inFileName == null)
			throw new IllegalArgumentException("Can't have a null file name");
	}
	public String getFileName()
	{
		return (String)args[0];
	}
	public long getLength()
	{
		return ((Long)args[1]).longValue();
	}
	public long getBytesCopied()
	{
		return ((Long)args[2]).longValue();
	}
	public int getTotalFiles()
	{
		return ((Integer)args[3]).intValue();
	}
	public int getFileNumOutOfTotal()
	{
		return ((Integer)args[4]).intValue();
	}
	public long getTotalBytes()
	{
		return ((Long)args[5]).longValue();
	}
	public long getTotalBytesCopied()
	{
		return ((Long)args[6]).longValue();
	}
}
