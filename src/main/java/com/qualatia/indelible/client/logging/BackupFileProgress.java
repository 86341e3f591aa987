/*
 * Progress message for copying one file, with or without overall totals. It stores seven argument
 * slots, read by index through the getters, under key BackupFileProgress.0 of the logMessages
 * bundle.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class BackupFileProgress extends StatusLogMessage implements Serializable {
	private static final long serialVersionUID = -6333288270341719255L;

	public BackupFileProgress(String inFileName, long inLength, long inBytesCopied) {
		// The short form fills the four total slots with zeros so that every getter finds its
		// slot; getTotalFiles then returns 0. The null check must come after super, which has to
		// be the first statement.
		super("com.qualatia.indelible.server.logMessages", "BackupFileProgress.0", new Serializable[] { inFileName, new Long(inLength), new Long(inBytesCopied), new Integer(0), new Integer(0), new Long(0), new Long(0) });	//$NON-NLS-1$ //$NON-NLS-2$
		if (inFileName == null)
			throw new IllegalArgumentException("Can't have a null file name"); //$NON-NLS-1$
	}
	
	public BackupFileProgress(String inFileName, long inLength, long inBytesCopied, int inTotalFiles, int inFileNumOutOfTotal, long inTotalBytes, long inTotalBytesCopied) {
		super("com.qualatia.indelible.server.logMessages", "BackupFileProgress.0", new Serializable[] { inFileName, new Long(inLength), new Long(inBytesCopied), new Integer(inTotalFiles), new Integer(inFileNumOutOfTotal), new Long(inTotalBytes), new Long(inTotalBytesCopied) }); //$NON-NLS-1$ //$NON-NLS-2$
		if (inFileName == null)
			throw new IllegalArgumentException("Can't have a null file name"); //$NON-NLS-1$
	}

	/**
	 * Slots: 0 name, 1 length, 2 bytes copied, 3 total files, 4 file number, 5 total bytes, 6
	 * total bytes copied. Slots 3 and 4 are Integer, and the rest are Long.
	 */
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
